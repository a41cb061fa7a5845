/*
 * Base class for the SDK's screens: it tracks every live instance in a static list so a finished
 * login can close them all, loads layouts and views by resource name, and turns a back press into
 * a cancel callback to the game. Its inner LoginCallback is shared by the login screens and runs
 * the steps that follow a successful login.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.utils.SdkCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面的基类；按返回键离开登录界面即取消登录
 */
public class BaseActivity extends Activity {
    private static final List<Activity> activities = new ArrayList<>();

    public static void finishAll() {
        // Iterates over a copy so changes to the list while activities finish cannot break the
        // loop; the list is then cleared at once rather than waiting for each onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    protected void setContentView(String layout) {
        setContentView(ResUtil.getLayoutId(this, layout));
    }

    protected <T extends View> T view(String id) {
        return findViewById(ResUtil.getId(this, id));
    }

    protected ZenvoNoSDKListener listener() {
        return ZenvoNoPaySdk.getInstance().getSdkListener();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, then the game is told; subclasses
        // choose which cancel event through onCanceled.
        super.onBackPressed();
        if (listener() != null) onCanceled(listener());
    }

    protected void onCanceled(ZenvoNoSDKListener listener) {
        listener.onLoginCancel();
    }

    /**
     * 各种登录方式的应答：成功时保存用户、启动SDK并通知游戏
     */
    protected class LoginCallback extends HttpCallback {
        public LoginCallback() {
            super(BaseActivity.this);
        }

        @Override
        public void onResponse(int code, String data) {
            // A reply counts as success only with code 1 and data that parses to a user; anything
            // else is shown as an error toast with the raw data.
            UserInfo user = code == 1 ? UserInfo.fromJson(data) : null;
            if (user == null) {
                onError(code, data);
                return;
            }
            ZenvoNoPaySdk sdk = ZenvoNoPaySdk.getInstance();
            sdk.setUserInfo(user);
            SdkCacheUtil.saveUser(user);
            UserDao.getInstance(BaseActivity.this).saveUser(user);
            sdk.onSdkStarted();
            SdkCacheUtil.trackLogin(user);
            if (listener() != null) listener().onLoginSuccess(user.getSessionId(), user.getToken());
            // Runs last, after the game is notified, closing every SDK screen including this one.
            finishAll();
        }

        @Override
        public void onError(int code, String error) {
            Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }
}
