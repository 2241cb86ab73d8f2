// Stand-in for the yoadx ad library (com.yoadx.ad.lib, an ad aggregator that can't be had): it loads
// nothing. Every load answers "no fill" at once through the listener given, nothing can be shown,
// and a consent request is answered at once with the answer it holds: given, unless a test sets it.
package com.yoadx.ad.lib.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.yoadx.ad.lib.bean.LoadedAdObject;

public final class YoadAdSdk {

    /** The load error code for "no fill": no ad source had an ad for the request. */
    public static final int ERROR_NO_FILL = 3;

    private static boolean consentGiven = true;

    private YoadAdSdk() {}

    /** Whether the library serves ads in this app; it does, it only has no fill. */
    public static boolean isAdEnabled() {
        return true;
    }

    /** Asks the user's consent for personalised ads; here the answer held is given at once. */
    public static void requestConsent(Activity activity, ConsentCallback callback) {
        callback.onConsentResult(consentGiven);
    }

    /** Loads an ad of the format for the scene, carrying the app's data; here no ad fills. */
    public static <T> void loadAd(Context context, String format, String scene, T data, LoadListener<T> listener) {
        listener.onAdLoadFailed(ERROR_NO_FILL, "no fill");
    }

    /** Shows a loaded full-screen ad; nothing ever loads here, so it fails to show. */
    public static <T> void showAd(Activity activity, LoadedAdObject<T> ad, ShowListener listener) {
        listener.onAdShowFailed();
    }

    public interface ConsentCallback {
        void onConsentResult(boolean given);
    }

    public interface LoadListener<T> {
        void onAdLoaded(LoadedAdObject<T> ad);

        void onAdLoadFailed(int code, String message);
    }

    public interface ShowListener {
        void onAdShown();

        void onAdShowFailed();

        void onAdClicked();

        void onAdClosed();

        void onAdPaid(AdValue value);
    }
}
