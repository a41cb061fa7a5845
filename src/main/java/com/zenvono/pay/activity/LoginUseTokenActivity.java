/*
 * Shows a remembered username and logs in with the token passed in the intent, using the shared
 * LoginCallback for the reply.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.api.ZenvoNoApi;

/**
 * 记住的账号：用其token登录
 */
public class LoginUseTokenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("af_activity_login_token");
        TextView tvUsername = view("tv_username");
        tvUsername.setText(getIntent().getStringExtra("username"));
        // Read once at creation, so every tap resends this same token.
        final String token = getIntent().getStringExtra("token");
        view("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenvoNoApi.getAccountApi().tokenLogin(LoginUseTokenActivity.this, token, new LoginCallback());
            }
        });
    }
}
