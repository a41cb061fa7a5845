/*
 * Keeps locally stored user accounts in one SQLite table named user and reads them back. UserDao
 * is reached through getInstance, which builds the shared DbHelper the first time it is called.
 * Every public method opens a writable database through openDatabase, runs one read or update
 * keyed by uid, and closes the handle in a finally block. saveUser writes the login record with
 * the name encrypted and then marks all other uids offline. getAllUsers decrypts names and sids on
 * the way out. Several one-time flags are stored as the text "1" and read back by paired is/set
 * methods.
 */
package com.zenvono.pay.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CipherUtil;
import com.zenvono.pay.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用sqlite存储用户信息
 */
public class UserDao {

    /**
     * Lazily created singleton. Nothing synchronizes its creation, so callers should reach it from
     * one thread.
     */
    private static UserDao instance;
    /**
     * Static and assigned together with instance, so every later call shares the helper built from
     * the first Context.
     */
    private static DbHelper dbHelper;
    private Context context;
    /**
     * Held only in memory and never written to the table here. It starts empty, and deleteUser
     * resets it to empty after removing a row.
     */
    private String token = "";

    private UserDao(Context mContext) {
        this.context = mContext;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    //使用单例

    public static UserDao getInstance(Context context) {
        // Only the first call uses its Context. Later calls return the existing instance and
        // ignore the argument.
        if (instance == null) {
            instance = new UserDao(context);
            //数据库的操作
            DatabaseSource databaseSource = new DatabaseSource(context);

            dbHelper = new DbHelper(databaseSource);
        }
        return instance;
    }

    /**
     * Turns any failure to open into a null return after logging it, so every caller must check
     * for null before touching the table.
     */
    private SQLiteDatabase openDatabase() {
        try {
            return dbHelper.getWritableDatabase();//返回一个可写的数据库
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        }
        return null;
    }

    /**
     * will only create user not exist, else update exist user
     */
    public void saveUser(UserInfo userInfo) {
        // A user without a token is never saved.
        if (TextUtils.isEmpty(userInfo.getToken())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            String encryptedName;
            ContentValues values = new ContentValues();
            // The name column holds ciphertext, so later lookups by name must compare against
            // encryptName of the plain name, as the fallback update and deleteUser do.
            encryptedName = encryptName(userInfo.name);
            values.put("name", encryptedName);
            values.put("token", userInfo.getToken());
            values.put("foreign_token", userInfo.getForeignToken());
            values.put("logintime", System.currentTimeMillis());
            // Each save stamps the current time and forces status and online to "1". This
            // logintime is what getAllUsers later sorts on.
            values.put("status", "1");

            values.put("online", "1");
            values.put("uid", userInfo.getUid());
            values.put("mobile", userInfo.getMobile());
            values.put("email", userInfo.getEmail());


            // Upsert in three steps: first by uid, then by encrypted name, then insert. For
            // example, a row saved earlier under the same name but a different uid gets 0 from
            // this update and 1 from the name update, so that row takes the new uid instead of a
            // second row being added.
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});

            if (count == 0) {
                // 按uid未更新到记录时，再按用户名更新
                count = db.update("user", values, "name=?", new String[]{encryptedName});
            }
            LogUtil.e("UserDao", "更新用户状态" + userInfo.name + "---" + count);
            // Reached only when neither uid nor encrypted name matched an existing row.
            if (count == 0) {

                db.insert("user", null, values);

                LogUtil.e("UserDao", "插入用户" + userInfo.name);

            }

            // 同一时刻只有一个在线
            logoutOtherUsers(userInfo.getUid());
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                // Closing here happens after logoutOtherUsers has opened and closed its own handle
                // inside the try.
                db.close();
            }
        }

    }

    /**
     * Writes the given token as is, including null or empty, to the row with this uid. An unknown
     * uid changes zero rows and is only logged.
     */
    public void updateToken(String uid, String token) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }


        try {
            ContentValues values = new ContentValues();
            values.put("token", token);
            // The return count is only logged, so callers cannot tell whether the uid existed.
            int count = db.update("user", values, "uid=?", new String[]{uid});
            LogUtil.i("UserDao", "影响的行数:" + count);

        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Marks firstpay with the text "1" for the user's uid. Users with an empty uid are ignored.
     */
    public void setFirstPay(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getUid())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("firstpay", "1");
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});
            LogUtil.i("UserDao", "影响的行数:" + count);
        } catch (Exception e) {

            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Looks up the row by uid and reports true only when its firstpay column is exactly "1". A
     * missing row, a null column or a failed open all give false.
     */
    public boolean isFirstPay(UserInfo userInfo) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        String isFirst = "";

        // The query is not inside the try, so an exception it throws escapes to the caller, with
        // the database left open.
        Cursor cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // getString returns null for an unset column, which TextUtils.equals then treats
                // as not equal to "1".
                isFirst = cursor.getString(cursor.getColumnIndex("firstpay"));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();

            }
        }

        // Compares as text, so a stored "1" matches but any other value does not.
        return TextUtils.equals(isFirst, "1");

    }


    /**
     * Same read pattern as isFirstPay, applied to the isnewfor5 column.
     */
    public boolean isNewFor5(UserInfo userInfo) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        String isFirst = "";

        Cursor cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                isFirst = cursor.getString(cursor.getColumnIndex("isnewfor5"));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();

            }
        }

        return TextUtils.equals(isFirst, "1");

    }

    /**
     * Returns true only when the update matched at least one row for this uid. Zero matches or an
     * exception gives false.
     */
    public boolean markNewFor5(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getUid())) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("isnewfor5", "1");
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});
            LogUtil.i("UserDao", "影响的行数:" + count);
            // Returning from inside try still runs the finally block, so the handle is closed on
            // the success path too.
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {

            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;

    }

    /**
     * Same read pattern as isFirstPay, applied to the isnewforone column.
     */
    public boolean isNewForOne(UserInfo userInfo) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        String isFirst = "";

        Cursor cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                isFirst = cursor.getString(cursor.getColumnIndex("isnewforone"));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();

            }
        }

        return TextUtils.equals(isFirst, "1");

    }

    /**
     * Sets isnewforone to "1" for this uid. True means at least one row was changed.
     */
    public boolean setNewForOne(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getUid())) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("isnewforone", "1");
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});
            LogUtil.i("UserDao", "影响的行数:" + count);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {

            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;


    }

    /**
     * Same read pattern as isFirstPay, applied to the isnewfor10 column.
     */
    public boolean isNewFor10(UserInfo userInfo) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        String isFirst = "";

        Cursor cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                isFirst = cursor.getString(cursor.getColumnIndex("isnewfor10"));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();

            }
        }

        return TextUtils.equals(isFirst, "1");

    }

    /**
     * Sets isnewfor10 to "1" for this uid. True means at least one row was changed.
     */
    public boolean setNewFor10(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getUid())) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("isnewfor10", "1");
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});
            LogUtil.i("UserDao", "影响的行数:" + count);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {

            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;


    }

    /**
     * Same read pattern as isFirstPay, applied to the isnewfor30 column.
     */
    public boolean isNewFor30(UserInfo userInfo) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        String isFirst = "";

        Cursor cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                isFirst = cursor.getString(cursor.getColumnIndex("isnewfor30"));

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();

            }
        }

        return TextUtils.equals(isFirst, "1");

    }

    /**
     * Sets isnewfor30 to "1" for this uid. True means at least one row was changed.
     */
    public boolean setNewFor30(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getUid())) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("isnewfor30", "1");
            int count = db.update("user", values, "uid=?", new String[]{userInfo.getUid()});
            LogUtil.i("UserDao", "影响的行数:" + count);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {

            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return false;


    }


    /**
     * encryptName and decryptName use the same key literal, so a name written by saveUser can be
     * restored by getAllUsers. Changing the key leaves existing rows unreadable.
     */
    private String encryptName(String name) {
        return CipherUtil.encrypt(name, "USER_CIPHER_KEY_PLACEHOLDER");
    }

    private String decryptName(String name) {
        return CipherUtil.decrypt(name, "USER_CIPHER_KEY_PLACEHOLDER");
    }


    /**
     * marks every user except the given one as offline
     *
     * @param uid user id
     */
    private void logoutOtherUsers(String uid) {
        // Opens its own handle, independent of the one saveUser is still holding.
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("online", "0");
            // The uid<>? filter sets online to "0" on every row except the given uid, which leaves
            // at most one row whose online stays "1".
            db.update("user", values, "uid<>?", new String[]{uid});
        } catch (SQLException e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Sets online to "0" for one uid. The empty-uid check runs after the open, and the finally
     * block closes the handle on that early return too.
     */
    public void setOffline(String uid) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }
        try {

            if (TextUtils.isEmpty(uid)) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("online", "0");
            if (db != null) {
                db.update("user", values, "uid=?", new String[]{uid});
            }

        } catch (SQLException e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * read users, the last login user first
     *
     * @return user list
     */

    public List<UserInfo> getAllUsers() {

        // Returned as an empty list, never null, when the open fails, the cursor is null or an
        // exception stops the loop. In the exception case, rows read before the failure are kept.
        List<UserInfo> allUsers = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                // The newest logintime comes first, so index 0 is the user who most recently
                // passed through saveUser.
                cursor = db.query("user", null, null, null, null, null, "logintime  desc");
                if (cursor == null) {
                    return allUsers;
                }

                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = decryptName(cursor.getString(cursor.getColumnIndex("name")));
                    String sid = cursor.getString(cursor.getColumnIndex("sid"));
                    String token = "";
                    String savedToken = cursor.getString(cursor.getColumnIndex("token"));
                    String foreignToken = cursor.getString(cursor.getColumnIndex("foreign_token"));

                    // Token fallback: a non-empty token column wins, otherwise foreign_token is
                    // used, otherwise the result is empty. For example, token "" and foreign_token
                    // "abc" give "abc".
                    if (!TextUtils.isEmpty(savedToken)) {
                        token = savedToken;
                    } else if (!TextUtils.isEmpty(foreignToken)) {
                        token = foreignToken;
                    }

                    LogUtil.e("UserDao", "读取的用户的token为空:" + TextUtils.isEmpty(token));
                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    // Read as an int although saveUser writes "1" and "0" as text.
                    int online = cursor.getInt(cursor.getColumnIndex("online"));

                    UserInfo userInfo = new UserInfo(uid, name, token, mobile);
                    // sid is decrypted only when present. Otherwise userInfo.sid keeps whatever
                    // UserInfo's constructor left in it.
                    if (!TextUtils.isEmpty(sid)) {
                        userInfo.sid = decryptName(sid);
                    }

                    userInfo.online = online;

                    allUsers.add(userInfo);

                }
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                e.printStackTrace();

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return allUsers;

    }

    /**
     * Removes a user by uid, falling back to the encrypted name. The in-memory token is cleared
     * only if some row was actually deleted.
     */
    public void deleteUser(String uid, String name) {
        SQLiteDatabase db = openDatabase();
        try {
            // A uid match deletes every row with that uid and skips the name fallback.
            int count = db.delete("user", "uid=?", new String[]{uid});
            if (count > 0) {
                LogUtil.i("UserDao", "删除了用户1");

            } else if (count == 0) {
                // The name is encrypted first because the column holds ciphertext. A plain-name
                // comparison would never match.
                count = db.delete("user", "name=?", new String[]{encryptName(name)});

                if (count == 0) {
                    LogUtil.i("UserDao", "删除用户失败");
                } else {
                    LogUtil.i("UserDao", "删除了用户2");
                }
            }

            // count holds the result of whichever delete ran last, so a success by either uid or
            // name clears the token.
            if (count > 0) {
                setToken("");
            }
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

}
