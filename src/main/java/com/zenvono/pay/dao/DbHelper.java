/*
 * Creates the single user table of the SDK's SQLite database from the DatabaseSource settings.
 */
package com.zenvono.pay.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(DatabaseSource source) {
        super(source.context, source.name, null, source.version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, and every other column is text except logintime.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, token TEXT,"
                + " foreign_token TEXT, sid TEXT, mobile TEXT, email TEXT, logintime INTEGER, status TEXT,"
                + " online TEXT, firstpay TEXT, isnewfor5 TEXT, isnewforone TEXT, isnewfor10 TEXT, isnewfor30 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so stored users are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }
}
