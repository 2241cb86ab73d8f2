// Stand-in for the Mobile Ads next-gen SDK's native ad (not served): the headline a template shows,
// the response info, and destroy. The stand-in ad library never loads one.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

public final class NativeAd {

    private final String headline;
    private final ResponseInfo responseInfo;
    private boolean destroyed;

    public NativeAd(String headline, ResponseInfo responseInfo) {
        this.headline = headline;
        this.responseInfo = responseInfo;
    }

    public String getHeadline() {
        return destroyed ? null : headline;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Releases the ad; a destroyed ad shows nothing. */
    public void destroy() {
        destroyed = true;
    }
}
