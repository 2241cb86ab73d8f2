// Stand-in for the crash monitor's upload-URL holder (scrambled name), which can't be had.
package com.apmps.insight;

public final class amazingly_2 {
    private static final parroquet.sonoluminescence_2 URLS = new parroquet.sonoluminescence_2();

    public static parroquet.sonoluminescence_2 three() {
        return URLS;
    }
}
