/*
 * Gate for Android logging: all three methods print only after setLogEnabled(true), and the flag
 * starts false.
 */
package com.zenvono.pay.utils;

import android.util.Log;

public class LogUtil {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (logEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        // Logs the exception's message together with its stack trace.
        if (logEnabled) Log.e(tag, e.getMessage(), e);
    }

    public static void i(String tag, String msg) {
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }
}
