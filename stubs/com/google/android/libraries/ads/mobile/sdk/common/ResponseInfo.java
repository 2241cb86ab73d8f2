// Stand-in for the Mobile Ads next-gen SDK's response info (not served): which mediation adapter
// filled the ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class ResponseInfo {

    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
