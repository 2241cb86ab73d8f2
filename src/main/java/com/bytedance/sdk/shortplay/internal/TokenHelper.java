/*
 * Keeps one random access token per installation. init loads it from the "pssdk_token" prefs, or
 * creates and saves it on first run; getToken returns it from memory.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The access token the SDK sends with each request, kept in the SDK's prefs.
 */
public class TokenHelper {

    private static volatile String sToken;

    public static void init() {
        Context context = PSSDKInternal.getContext();
        // Without a context the token stays unset, and getToken returns null.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("pssdk_token", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // 32 hex characters: a random UUID with its four dashes removed.
            token = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk asynchronously; the token is usable at once from sToken.
            sp.edit().putString("token", token).apply();
        }
        sToken = token;
    }

    public static String getToken() {
        return sToken;
    }
}
