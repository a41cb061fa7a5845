/*
 * Static cache over PrefUtil. init must run before saveUser or cacheData, since both use the
 * stored context. saveUser keeps only the most recent uid and name, and cacheData writes arbitrary
 * keys into the same file. trackLogin reports a Login event through the SDK. onResume and onPause
 * add foreground time to "play_time".
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * SDK的本地缓存：最近登录的用户、游戏写入的数据和前台游戏时长
 */
public class SdkCacheUtil {
    /**
     * Holds the application context, so the static field keeps no Activity alive.
     */
    private static Context context;
    private static long resumedAt;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void saveUser(UserInfo userInfo) {
        // Overwritten on each call, so only the latest user is kept.
        PrefUtil.putString(context, "last_uid", userInfo.getUid());
        PrefUtil.putString(context, "last_name", userInfo.getDisplayName());
    }

    /**
     * 保存JSON对象中的每个键值
     */
    public static void cacheData(String jsonKVs) {
        // If the whole text is not a JSON object, the failure is logged and nothing is written.
        try {
            JSONObject json = new JSONObject(jsonKVs);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are turned into text, so 5 is stored as "5" and a nested object as its
                // JSON text. Keys share the file with last_uid, last_name and play_time, so a key
                // named "play_time" replaces the counter.
                PrefUtil.putString(context, key, json.getString(key));
            }
        } catch (JSONException e) {
            LogUtil.e("SdkCacheUtil", e);
        }
    }

    public static void trackLogin(UserInfo userInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUid());
        params.put("username", userInfo.getDisplayName());
        // Uses the SDK's current activity, not the cached context.
        ZenvoNoPaySdk.getInstance().trackEvent(ZenvoNoPaySdk.getInstance().getCurrentActivity(), "Login", params);
    }

    public static void onResume(Activity activity) {
        // elapsedRealtime is not affected by wall-clock changes and keeps counting during sleep.
        resumedAt = SystemClock.elapsedRealtime();
    }

    /**
     * 累加前台游戏时长（毫秒）
     */
    public static void onPause(Activity activity) {
        // 0 means no resume is pending, so a second onPause in a row adds nothing.
        if (resumedAt == 0) return;
        // Uses the activity passed in, so this works before init; a stored value that is not a
        // number makes parseLong throw.
        long played = Long.parseLong(PrefUtil.getString(activity, "play_time", "0"));
        // Example: stored "1500", resumed at 10000 and paused at 13000 gives "4500".
        PrefUtil.putString(activity, "play_time", String.valueOf(played + SystemClock.elapsedRealtime() - resumedAt));
        resumedAt = 0;
    }
}
