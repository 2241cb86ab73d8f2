/*
 * Encrypts and decrypts bytes with AES/CBC/PKCS5Padding. The key string's UTF-8 bytes are the key,
 * and their first 16 bytes are the IV.
 */
package com.bytedance.sdk.shortplay.internal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the key's first 16 bytes as IV.
 */
public class AES {

    private static byte[] run(int mode, byte[] data, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's byte length picks the AES size. Any length other than 16, 24 or 32 bytes makes
        // init throw.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            return run(Cipher.ENCRYPT_MODE, data, key);
        } catch (Exception e) {
            ConsoleLogger.e("aes encrypt fail", e);
            // Failures are logged and give an empty array, not null.
            return new byte[0];
        }
    }

    /** Returns null when the data doesn't decrypt under this key. */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return run(Cipher.DECRYPT_MODE, data, key);
        } catch (Exception e) {
            return null;
        }
    }
}
