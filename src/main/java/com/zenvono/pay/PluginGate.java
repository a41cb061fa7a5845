/*
 * Holds the aggregated-plugin switch for the process: init loads the last saved value from
 * preferences, and start calls the server's initialize endpoint, then stores any new value and
 * shows an update dialog when the reply has an update object. checkPluginInited separately tracks
 * whether plugin setup has already run in this process.
 */
package com.zenvono.pay;

import android.app.Activity;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合插件的开关：由服务器的初始化应答决定，保存在本地
 */
public class PluginGate {
    private static final String KEY = "plugin_disabled";
    private static boolean pluginDisabled;
    /**
     * Static, so it resets only when the process restarts.
     */
    private static boolean pluginInited;

    interface Callback {
        void onChecked(boolean inited);
    }

    public static void init(Activity activity) {
        pluginDisabled = PrefUtil.getBoolean(activity, KEY, false);
    }

    static boolean isPluginDisabled() {
        return pluginDisabled;
    }

    /**
     * 每个进程只初始化一次插件
     */
    static void checkPluginInited(Activity activity, Callback callback) {
        boolean inited = pluginInited;
        // The callback receives the value from before this call: false the first time, true on
        // every later call.
        pluginInited = true;
        callback.onChecked(inited);
    }

    /**
     * 发送初始化请求：保存插件开关，有新版本时提示更新
     */
    static void start(final Activity activity) {
        ZenvoNoApi.initialize(activity, new HttpCallback(activity) {
            @Override
            public void onResponse(int code, String data) {
                if (code != 1) {
                    LogUtil.e(TAG, "initialize: " + data);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // A reply without the key keeps the current value, which is then saved again.
                    pluginDisabled = json.optBoolean(KEY, pluginDisabled);
                    PrefUtil.putBoolean(activity, KEY, pluginDisabled);
                    if (json.has("update")) {
                        ZenvoNoPaySdk.getInstance().showUpdateDialog(json.getJSONObject("update"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e);
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.e(TAG, "initialize failed: " + error);
            }
        });
    }
}
