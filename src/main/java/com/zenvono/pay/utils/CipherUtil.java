/*
 * Encrypts and decrypts strings with AES under a text key, with Base64 text as the ciphertext. The
 * key is hashed to 16 bytes. No IV is produced, so decrypting needs only the key. Any failure
 * comes out as an unchecked IllegalStateException.
 */
package com.zenvono.pay.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地存储用的AES加解密，密文为Base64文本
 */
public class CipherUtil {
    public static String encrypt(String text, String key) {
        // A null text passes through as null. An empty text still gives one padded block: 16
        // bytes, which is 24 Base64 characters.
        if (text == null) return null;
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // This also catches a null key and, when decrypting, malformed Base64 or a key that
            // does not match the one used to encrypt.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) {
        if (text == null) return null;
        try {
            // NO_WRAP matches the single-line output of encrypt.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The MD5 digest is always 16 bytes, so any key length gives an AES-128 key.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        // A new Cipher is made on each call, so concurrent calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
