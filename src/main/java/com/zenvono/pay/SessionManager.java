/*
 * Sends a heartbeat once a minute on the main looper while the game activity is alive and a user
 * is logged in, passing each successful reply to the game's anti-addiction callback.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.utils.LogUtil;

/**
 * 登录后的心跳：游戏运行且已登录时每隔INTERVAL秒上报一次，应答（在线时长）交给防沉迷回调
 */
public class SessionManager {
    public static final int INTERVAL = 60;
    private static final SessionManager instance = new SessionManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable beat;

    public static SessionManager getInstance() {
        return instance;
    }

    public void start(final Activity activity) {
        // Cancels the pending beat of an earlier start so a repeated start does not leave the old
        // loop scheduled.
        handler.removeCallbacks(beat);
        beat = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop; after logout or once the activity
                // finishes, start must be called again to resume.
                if (activity.isFinishing() || !ZenvoNoPaySdk.getInstance().isLoggedIn()) return;
                send(activity);
                handler.postDelayed(this, INTERVAL * 1000L);
            }
        };
        // The first heartbeat is sent immediately on the calling thread; later ones follow every
        // 60000 ms on the main looper.
        beat.run();
    }

    private void send(Activity activity) {
        UserInfo user = ZenvoNoPaySdk.getInstance().getUserInfo();
        // Stays 0 when the uid is not numeric or the user is missing, since the resulting
        // exception is caught and logged.
        int uid = 0;
        try {
            uid = Integer.parseInt(user.getUid());
        } catch (Exception e) {
            LogUtil.e("SessionManager", e);
        }
        ZenvoNoApi.getAccountApi().sendHeartbeat(activity, INTERVAL, uid, new String[0], new HttpCallback(activity) {
            @Override
            public void onResponse(int code, String data) {
                if (code == 1 && ZenvoNoPaySdk.getInstance().getSdkListener() != null) {
                    ZenvoNoPaySdk.getInstance().getSdkListener().onPreventWallowQuery(data);
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.e(TAG, "heartbeat failed: " + error);
            }
        });
    }
}
