// Stand-in for the Mobile Ads next-gen SDK's paid-event value (not served): what an ad earned. The
// app only passes it on; nothing loads here, so no ad ever reports one.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdValue {
}
