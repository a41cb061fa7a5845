/*
 * Shows the new version and, on the update button, downloads the package through HttpUtil and
 * opens it in the system installer. A forced update hides the cancel button and blocks dismissal
 * by back press or outside touch. The dialog registers itself with DialogManager so dismissAll can
 * close it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.utils.ResUtil;
import com.zenvono.util.HttpUtil;
import com.zenvono.util.ToastUtil;

import java.io.File;

/**
 * 新版本提示：下载后交给安装程序；强制更新时不能关闭
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(final Activity activity, final String downUrl, String version, boolean forceUpdate) {
        super(activity);
        setContentView(ResUtil.getLayoutId(activity, "af_dialog_update"));
        setCancelable(!forceUpdate);
        setCanceledOnTouchOutside(!forceUpdate);
        TextView tvVersion = findViewById(ResUtil.getId(activity, "tv_version"));
        // The version string is formatted into the af_update_tip resource, which takes it as a
        // format argument.
        tvVersion.setText(activity.getString(ResUtil.getStringId(activity, "af_update_tip"), version));
        View cancel = findViewById(ResUtil.getId(activity, "btn_cancel"));
        cancel.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final Button update = findViewById(ResUtil.getId(activity, "btn_update"));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for the whole download so a second tap cannot start another; it is
                // enabled again only on failure.
                update.setEnabled(false);
                HttpUtil.download(downUrl, new HttpUtil.DownloadListener() {
                    @Override
                    public void onStart() {
                        update.setText("0%");
                    }

                    @Override
                    public void onProgress(int progress) {
                        // The button label doubles as the progress display, so a progress of 42
                        // shows as 42%.
                        update.setText(progress + "%");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                        // Restores the button and its label so the user can retry after the
                        // failure toast.
                        update.setEnabled(true);
                        update.setText(ResUtil.getStringId(activity, "af_update"));
                        ToastUtil.show(activity, activity.getString(ResUtil.getStringId(activity, "af_update_failed")));
                    }
                });
            }
        });
        DialogManager.add(this);
    }
}
