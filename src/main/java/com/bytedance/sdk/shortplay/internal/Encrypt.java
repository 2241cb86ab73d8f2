package com.bytedance.sdk.shortplay.internal;

import java.security.SecureRandom;

/**
 * Salts and AES keys for requests sent without v4 encryption. The key is derived from the salt
 * that travels in the request's "Salt" header.
 */
public class Encrypt {

    private static final String SALT_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String salt() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length())));
        }
        return sb.toString();
    }

    /** A 32-character key: the md5 of the salt with the SDK's name. */
    public static String buildAesKey(String salt) {
        return DeviceUtils.md5("pssdk" + salt);
    }
}
