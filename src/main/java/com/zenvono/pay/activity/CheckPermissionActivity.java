/*
 * Requests the permissions named in its permissions extra and then closes; only when every one is
 * granted does it run PhoneUtil and PluginGate initialization, otherwise it shows a
 * missing-permission toast.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvono.pay.PluginGate;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.util.PhoneUtil;

/**
 * 申请intent中permissions所列的权限；授予后完成SDK初始化中依赖权限的部分
 */
public class CheckPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied; a single
        // denial in a non-empty array also makes the whole result false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            PhoneUtil.init(this);
            PluginGate.init(this);
        } else {
            Toast.makeText(this, ResUtil.getStringId(this, "missing_sd_permssion"), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
