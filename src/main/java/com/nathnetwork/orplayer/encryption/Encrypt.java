package com.nathnetwork.orplayer.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings such as the profile server and its credentials are stored as Base64 text of an AES
 * cipher with the key below.
 */
public class Encrypt {

    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Sixteen bytes of UTF-8, so this is AES-128. Any change makes every value already stored read
     * as "".
     */
    public static final byte[] KEY = "dmplay-settings!".getBytes(StandardCharsets.UTF_8);

    /** The plain text of a stored value. An empty or undecryptable value gives "". */
    public static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Any failure, such as bad Base64, bad padding or another key, gives "", so a corrupt
        // setting looks the same as a missing one.
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Base64.DEFAULT on decode skips line breaks, so text written with NO_WRAP or with
            // wrapping both decode.
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
