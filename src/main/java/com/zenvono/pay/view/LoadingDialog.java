/*
 * Loading dialog built from the af_dialog_loading layout. Its message can be changed through
 * setLoadingText, and it registers itself with DialogManager when built.
 */
package com.zenvono.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenvono.pay.dialog.DialogManager;
import com.zenvono.pay.utils.ResUtil;

public class LoadingDialog extends Dialog {
    private final TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(ResUtil.getLayoutId(context, "af_dialog_loading"));
        // Must come after setContentView; before it, findViewById finds no view.
        tvLoading = findViewById(ResUtil.getId(context, "tv_loading"));
        DialogManager.add(this);
    }

    public void setLoadingText(String text) {
        tvLoading.setText(text);
    }
}
