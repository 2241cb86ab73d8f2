/*
 * Maps the device's active connection to small integer codes, using the platform's connectivity
 * and telephony services. init must run first; it keeps the application context when there is one.
 * A query before init fails inside the try and answers the default.
 */
package com.bytedance.sdk.shortplay.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The network the device is on: {@link #getNetworkType()} gives 1 for Wi-Fi, 0 for mobile data and
 * -1 for none; {@link #getDataNetworkType()} gives 5 for 5G, 4 for 4G and 0 otherwise.
 */
public class NetworkUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static int getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // No active network, or no capabilities for it, reads as no connection.
            if (caps == null) return -1;
            // Ethernet counts as Wi-Fi here, so a wired device also answers 1.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return 1;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return 0;
        } catch (Throwable ignored) {
        }
        return -1;
    }

    public static int getDataNetworkType() {
        try {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
            }
        } catch (Throwable ignored) {
        }
        // Any other radio type, or a failure such as a missing phone-state permission, answers 0.
        return 0;
    }
}
