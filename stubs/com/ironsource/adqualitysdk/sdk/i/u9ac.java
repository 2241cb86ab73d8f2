// Stand-in for the ad-quality SDK's status values (an ad service, not served), under the names its
// callers use; ﻐ is the status set after a failed run.
package com.ironsource.adqualitysdk.sdk.i;

public enum u9ac {
    ﻐ
}
