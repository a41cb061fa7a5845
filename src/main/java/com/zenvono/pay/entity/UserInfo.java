/*
 * Holds the logged-in account: public fields for the main server values and private fields for
 * extras. fromJson builds it from a server answer; subId and roleInfo are filled later by other
 * code, as UserCenterDialog does with setSubId. Some getters are aliases for the same field, and
 * toString prints only a safe subset.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户；online即登录状态（1在线，0已退出）
 */
public class UserInfo {
    public String uid;
    public String name;
    public String token;
    public String phone;
    public String sid;
    /**
     * Neither the constructor nor fromJson sets this.
     */
    public String password;
    /**
     * Starts at 0 until setLoginState changes it.
     */
    public int online;
    private String foreignToken;
    private String email;
    private String subId;
    private RoleInfo roleInfo;

    /**
     * The mobile argument is stored in the phone field.
     */
    public UserInfo(String uid, String name, String token, String mobile) {
        this.uid = uid;
        this.name = name;
        this.token = token;
        this.phone = mobile;
    }

    /**
     * 解析服务器返回的用户，不是用户时返回null
     */
    public static UserInfo fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A JSON object without "uid" gives null; text that is not a JSON object lands in the
            // catch and also gives null.
            if (!obj.has("uid")) return null;
            // optString gives "" for missing keys, so {"uid":"7"} yields name, token, phone, sid
            // and email all "" rather than null.
            UserInfo user = new UserInfo(obj.getString("uid"), obj.optString("username"), obj.optString("token"), obj.optString("mobile"));
            user.sid = obj.optString("sid");
            user.email = obj.optString("email");
            // The null default keeps a missing foreign_token apart from an empty one.
            user.foreignToken = obj.optString("foreign_token", null);
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * Same value as getUid.
     */
    public String getUserId() {
        return uid;
    }

    public String getDisplayName() {
        // Only a null name, such as one passed to the constructor, is turned into "".
        return name == null ? "" : name;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return phone;
    }

    /**
     * Same field as getMobile.
     */
    public String getBoundPhone() {
        return phone;
    }

    public String getSessionId() {
        return sid;
    }

    public int getLoginState() {
        return online;
    }

    public void setLoginState(int state) {
        online = state;
    }

    public String getForeignToken() {
        return foreignToken;
    }

    public String getEmail() {
        return email;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        // Leaves out token, sid, password and email.
        return "UserInfo{uid=" + uid + ", name=" + name + ", phone=" + phone + ", online=" + online + "}";
    }
}
