// Stand-in for the ad-quality SDK's update kinds (an ad service, not served), under the names its
// callers use.
package com.ironsource.adqualitysdk.sdk.i;

public enum u9a2 {
    ﻏ
}
