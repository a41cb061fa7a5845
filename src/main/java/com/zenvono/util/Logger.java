/*
 * Writes Android log entries under a fixed tag prefix, split into pieces of at most 4096
 * characters so long messages are not cut off. enabled starts false and this class never sets it,
 * so both methods return at once.
 */
package com.zenvono.util;

import android.util.Log;

public class Logger {

    private static String tagPrefix = "zenvono----";

    private static long lastLogTime = 0;

    private static boolean enabled = false;
    //使用:Logger.info(TAG, message);
    public static void info(String TAG,String s) {
        if (!enabled) return;
        // A null or empty message is logged under the bare prefix, without TAG.
        if(s == null || s.length()<=0){
            Log.i(tagPrefix,s);
            return;
        }
        // Example: a 10000-character message goes out as 4096, 4096 and 1808 characters, while one
        // of exactly 4096 is logged once.
        int index = 0;
        int maxLength = 4096;
        String sub;
        int count=s.length();
        while (index<count){
            if (index + maxLength >= count) {
                sub = s.substring(index, count);
                Log.i(tagPrefix + TAG, sub);
                return;
            } else {
                sub = s.substring(index, index + maxLength);
            }
            index += maxLength;
            Log.i(tagPrefix + TAG, sub);
        }

    }

    public static void error(String TAG,String s) {
        if (!enabled) return;
        if(s == null || s.length()<=0){
            Log.e(tagPrefix,s);
            return;
        }

        int index = 0;
        int maxLength = 4096;
        String sub;
        int count=s.length();
        while (index < count) {
            if (index + maxLength >= count) {
                sub = s.substring(index, count);
                Log.e(tagPrefix + TAG, sub);
                return;
            } else {
                sub = s.substring(index, index + maxLength);
            }
            index += maxLength;
            Log.e(tagPrefix + TAG, sub);
        }
    }
}
