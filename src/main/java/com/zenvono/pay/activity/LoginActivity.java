/*
 * Lets the user log in with username and password, prefilled from the intent extras, and hands the
 * reply to the shared LoginCallback.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.utils.ResUtil;

/**
 * 账号密码登录
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("af_activity_login");
        final EditText etUsername = view("et_username");
        final EditText etPassword = view("et_password");
        etUsername.setText(getIntent().getStringExtra("username"));
        etPassword.setText(getIntent().getStringExtra("password"));
        view("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is sent exactly as typed, so spaces in
                // a password are kept.
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();
                // An empty field shows a toast and sends no request; a username of only spaces
                // counts as empty after trimming.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, ResUtil.getStringId(LoginActivity.this, "af_input_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ZenvoNoApi.getAccountApi().login(LoginActivity.this, username, password, new LoginCallback());
            }
        });
    }
}
