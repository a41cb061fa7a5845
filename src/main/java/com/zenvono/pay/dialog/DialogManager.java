/*
 * Keeps a static list of SDK dialogs so dismissAll can close whichever are showing and forget all
 * of them.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录SDK弹出的对话框，切换账号时全部关闭
 */
public class DialogManager {
    private static final List<Dialog> dialogs = new ArrayList<>();

    public static void add(Dialog dialog) {
        dialogs.add(dialog);
    }

    public static void dismissAll() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        dialogs.clear();
    }
}
