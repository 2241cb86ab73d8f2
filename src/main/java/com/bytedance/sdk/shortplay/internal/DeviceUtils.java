/*
 * Small static helpers built on the config and context that PSSDKInternal holds. They give a user
 * id, the SDK's cache folder, a cached user agent, chunked logging, recursive delete and an MD5
 * hex digest.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.webkit.WebSettings;

import com.bytedance.sdk.shortplay.api.PSSDK;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device facts, the SDK's cache folder and small helpers.
 */
public class DeviceUtils {

    private static final int LOG_CHUNK = 3000;
    private static String sUA;

    /** The device id of the event log; the host's user id stands for it. */
    public static String getAppLogDeviceId() {
        return getUserID();
    }

    public static String getUserID() {
        PSSDK.Config config = PSSDKInternal.getConfig();
        // Returns an empty string, never null, when there is no config or the config has no
        // userId.
        return config == null || config.userId == null ? "" : config.userId;
    }

    /** {@code <cacheDir>/pssdk}, or null before init. */
    public static File getCacheRootDir() {
        Context context = PSSDKInternal.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getCacheDir(), "pssdk");
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete can't remove a folder that still has
        // entries. Delete results are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String getUA() {
        // Computed once and reused. If WebSettings throws, the JVM's http.agent property is used
        // instead, or an empty string when that is unset.
        if (sUA == null) {
            try {
                sUA = WebSettings.getDefaultUserAgent(PSSDKInternal.getContext());
            } catch (Throwable e) {
                sUA = System.getProperty("http.agent", "");
            }
        }
        return sUA;
    }

    public static void printLongLog(String msg) {
        if (msg == null) {
            return;
        }
        // Logs in pieces of 3000 characters, so a 7000-character message logs as 3000, 3000 and
        // 1000.
        for (int i = 0; i < msg.length(); i += LOG_CHUNK) {
            ConsoleLogger.d(msg.substring(i, Math.min(msg.length(), i + LOG_CHUNK)));
        }
    }

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                // characters. A null input returns an empty string earlier.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
