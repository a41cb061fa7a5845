/*
 * Formats byte counts as megabytes, where 1 MB is 1048576 bytes, with one decimal and a dot as
 * separator. For example, 8192 of 1048576 gives "0.0M/1.0M".
 */
package com.zenvono.pay.utils;

import java.util.Locale;

public class SizeUtil {
    /**
     * 下载进度文字，如 0.5M/2.0M
     */
    public static String progress(long done, long total) {
        return String.format(Locale.US, "%.1fM/%.1fM", done / 1048576f, total / 1048576f);
    }
}
