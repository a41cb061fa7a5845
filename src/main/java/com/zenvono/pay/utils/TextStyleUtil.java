/*
 * Two helpers: readComment returns the installed APK's zip comment, and highlight colors one range
 * of a text.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.zip.ZipFile;

public class TextStyleUtil {
    /**
     * 读取APK的zip注释，渠道打包时在其中写入配置JSON；没有时返回null
     */
    public static String readComment(Context context) {
        // try-with-resources closes the zip. An APK with no comment gives null from getComment,
        // and any read error also gives null.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            return apk.getComment();
        } catch (Exception e) {
            return null;
        }
    }

    public static CharSequence highlight(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start is inclusive and end exclusive, so highlight("abcdef", c, 1, 3) colors "bc". An
        // out-of-range index throws IndexOutOfBoundsException. Text inserted at either edge later
        // is not colored.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
