// Stand-in for the yoadx ad library's full-screen ad state (shipped under scrambled names, can't be
// had): three flags, one per full-screen format, saying whether such an ad is on screen. Nothing
// loads here, so only the app sets them.
package com.yoadx.ad.lib.core;

public final class iges_2 {

    public static final iges_2 sonoluminescence = new iges_2();

    private boolean interstitialShowing;
    private boolean appOpenShowing;
    private boolean rewardedShowing;

    private iges_2() {}

    /** Whether any full-screen ad is on screen. */
    public boolean sonoluminescence() {
        return interstitialShowing || appOpenShowing || rewardedShowing;
    }

    public void reappointment(boolean showing) {
        interstitialShowing = showing;
    }

    public void policlinic(boolean showing) {
        appOpenShowing = showing;
    }

    public void xdr(boolean showing) {
        rewardedShowing = showing;
    }
}
