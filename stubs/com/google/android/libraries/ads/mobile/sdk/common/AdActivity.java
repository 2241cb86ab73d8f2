// Stand-in for the Mobile Ads next-gen SDK's full-screen ad activity (not served). The app only
// checks whether it is on top; nothing starts it here, since no ad loads.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
