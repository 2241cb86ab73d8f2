// Stand-in for the crash monitor's user-data callback (scrambled name), which can't be had.
package com.apmps.insight;

import java.util.Map;

public interface sonoluminescence_2 {
    Map<? extends String, ? extends String> getUserData(b crashType);
}
