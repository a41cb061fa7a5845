/*
 * Builds a user-center dialog that shows the current user's display name, a switch-account button,
 * a create button and one button per sub-user. The constructor fills the name and wires the
 * buttons, then asks the server for the sub-user list. Each sub-user object, from that list or
 * from a creation answer, goes through addSubUser, which appends a button to subUsers. Picking one
 * stores its id on the SDK's UserInfo and calls onChangeUser on the game's listener. Every server
 * answer passes through SubUserCallback, and the dialog registers itself with DialogManager.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.utils.ResUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心：账号名、切换账号、小号列表与新建小号；选中小号后让游戏重新登录为该小号
 */
public class UserCenterDialog extends Dialog {
    private final Activity activity;
    /**
     * Both the initial list and each later creation append here, in the order their answers
     * arrive, so buttons are never removed or reordered while the dialog lives.
     */
    private final LinearLayout subUsers;

    public UserCenterDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(ResUtil.getLayoutId(activity, "af_dialog_user_center"));
        TextView tvName = findViewById(ResUtil.getId(activity, "tv_username"));
        tvName.setText(ZenvoNoPaySdk.getInstance().getUserInfo().getDisplayName());
        subUsers = findViewById(ResUtil.getId(activity, "ll_sub_users"));
        findViewById(ResUtil.getId(activity, "btn_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZenvoNoPaySdk.getInstance().changeUser(activity);
            }
        });
        findViewById(ResUtil.getId(activity, "btn_new_sub")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends its own create request, so two quick clicks can add two
                // sub-users; a successful answer must be one JSON object with string "id" and
                // "name".
                ZenvoNoApi.getAccountApi().createSubUser(activity, new SubUserCallback() {
                    @Override
                    void onData(String data) throws JSONException {
                        addSubUser(new JSONObject(data));
                    }
                });
            }
        });
        // Sent once per dialog instance. Entries are added one by one, so if entry 3 lacks "id" or
        // "name", entries 0 to 2 stay shown, the rest are skipped and the exception message is
        // toasted.
        ZenvoNoApi.getAccountApi().listSubUsers(activity, new SubUserCallback() {
            @Override
            void onData(String data) throws JSONException {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    addSubUser(array.getJSONObject(i));
                }
            }
        });
        DialogManager.add(this);
    }

    /**
     * Both getString calls run before the button exists, so an object missing "id" or "name"
     * throws without adding a half-built button.
     */
    private void addSubUser(JSONObject sub) throws JSONException {
        final String id = sub.getString("id");
        Button button = new Button(activity);
        button.setText(sub.getString("name"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The sub id is stored before onChangeUser fires, so the listener already sees the
                // new value when it reads UserInfo.
                ZenvoNoPaySdk.getInstance().getUserInfo().setSubId(id);
                ZenvoNoPaySdk.getInstance().getSdkListener().onChangeUser();
            }
        });
        subUsers.addView(button);
    }

    /**
     * Inner class so it can use the dialog's activity. Code 1 sends the data text to onData; any
     * other code sends the server's msg text to onError.
     */
    private abstract class SubUserCallback extends HttpCallback {
        SubUserCallback() {
            super(activity);
        }

        abstract void onData(String data) throws JSONException;

        @Override
        public void onResponse(int code, String data) {
            try {
                if (code == 1) onData(data);
                else onError(code, data);
            } catch (JSONException e) {
                // A parse failure is reported with the server's code, which is 1 here, and the
                // parser's message instead of the data.
                onError(code, e.getMessage());
            }
        }

        @Override
        public void onError(int code, String error) {
            // HttpCallback also calls this with code 0 when the body itself is not JSON; the code
            // is ignored and only the text is shown.
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
