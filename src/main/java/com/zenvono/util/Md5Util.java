/*
 * Gives the lowercase hex MD5 of the UTF-8 text, always 32 characters; a null text throws.
 */
package com.zenvono.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // The mask gives 0 to 255 and %02x pads to two digits, so 0x0a becomes "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
