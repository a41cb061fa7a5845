/*
 * Bundles the context, file name and schema version that DbHelper passes to SQLiteOpenHelper.
 */
package com.zenvono.pay.dao;

import android.content.Context;

/**
 * 用户数据库的位置和版本
 */
public class DatabaseSource {
    final Context context;
    final String name = "zenvono_user.db";
    final int version = 1;

    public DatabaseSource(Context context) {
        this.context = context;
    }
}
