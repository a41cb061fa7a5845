/*
 * Wraps one private SharedPreferences file named "zenvono_sdk"; getters return the default for
 * absent keys. Every caller shares that one file, so keys from different callers must not clash.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("zenvono_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns before the disk write, but the new value is in memory at once, so an
        // immediate getString returns it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with putString through getBoolean throws
        // ClassCastException.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
