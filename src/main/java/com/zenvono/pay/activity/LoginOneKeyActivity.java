/*
 * Shows a single guest button that calls guestLogin with an empty second argument and passes the
 * reply to the shared LoginCallback.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvono.api.ZenvoNoApi;

/**
 * 一键（游客）登录
 */
public class LoginOneKeyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("af_activity_login_one_key");
        view("btn_guest").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenvoNoApi.getAccountApi().guestLogin(LoginOneKeyActivity.this, "", new LoginCallback());
            }
        });
    }
}
