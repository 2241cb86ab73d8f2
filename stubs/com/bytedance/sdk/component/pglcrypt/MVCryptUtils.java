// Stand-in for the short-play SDK's closed crypto component (pglcrypt), which can't be had:
// the "v4" cipher that NetClient and the loopback server both use. AES-128/GCM with a random
// 12-byte IV; a ciphertext is base64(iv + sealed bytes). Status 0 means success, -1 failure.
package com.bytedance.sdk.component.pglcrypt;

import android.util.Base64;
import android.util.Pair;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MVCryptUtils {

    private static final MVCryptUtils INSTANCE = new MVCryptUtils();
    private static final byte[] KEY = "mv-v4-loopback!!".getBytes(StandardCharsets.UTF_8);
    private final SecureRandom random = new SecureRandom();

    public static MVCryptUtils getInstance() {
        return INSTANCE;
    }

    private String seal(String plain) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Encrypts the JSON into {"message": ciphertext}. */
    public Pair<Integer, JSONObject> cypher4Encrypt(JSONObject origin) {
        try {
            JSONObject out = new JSONObject();
            out.put("message", seal(origin.toString()));
            return new Pair<>(0, out);
        } catch (Exception e) {
            return new Pair<>(-1, null);
        }
    }

    public Pair<Integer, String> cypher4Decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new Pair<>(0, new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new Pair<>(-1, null);
        }
    }
}
