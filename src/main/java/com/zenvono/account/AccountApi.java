/*
 * Wraps server endpoints for accounts, users and a few app settings, one public method per
 * endpoint. Each method builds a fresh string map of form fields with a private helper and hands
 * it to RequestHelper with a relative path and the caller's callback, so results arrive only
 * through that callback. Several helpers read static fields of PhoneUtil, which hold empty strings
 * until PhoneUtil.init has run. The single eagerly created instance also stores the user token,
 * which HttpUtil.commonParams reads and sends as "_token".
 */
package com.zenvono.account;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;
import com.zenvono.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录相关接口
 */
public final class AccountApi extends ApiParams {
	/**
	 * Only setToken writes this, so it stays null until a caller stores one.
	 */
	private String token; // 用户token,用来识别用户
	/**
	 * Created during class initialisation; the private constructor keeps this the only instance,
	 * so the token is shared by every caller in the process.
	 */
	private static AccountApi instance = new AccountApi();

	private AccountApi() {
	}

	public static AccountApi getInstance() {
		return instance;
	}

	/**
	 * Returns a new mutable map on every call, so entries added later to one request's map never
	 * show up in another's.
	 */
	public static Map<String, String> emptyParams() {
		return new HashMap<String, String>();
	}

	/**
	 * The uid argument is sent under the field name "num"; both ints become decimal strings, e.g.
	 * interval 30 and uid 7 give {interval=30, num=7}.
	 */
	private static Map<String, String> heartbeatParams(int interval, int uid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("interval", String.valueOf(interval));
		map.put("num", String.valueOf(uid));
		return map;
	}

	private static Map<String, String> subUserParams(String subUser) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_sub_id", subUser);
		return map;
	}

	private static Map<String, String> tokenParams(String token) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_token", token);
		return map;
	}

	/**
	 * Both values are PhoneUtil statics, so before PhoneUtil.init they are sent as empty strings.
	 */
	private static Map<String, String> appVersionParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_version", PhoneUtil.appVersion);
		map.put("_imei", PhoneUtil.imei);
		return map;
	}


	/**
	 * Unlike loginParams, registration also sends the device id as "_imei".
	 */
	private static Map<String, String> registerParams(String username,
			String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		map.put("_imei", PhoneUtil.imei);
		return map;
	}

    private static Map<String, String> loginParams(String username,
                                                   String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        return map;
    }

	private static Map<String, String> phoneParams(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		return map;
	}

	private static Map<String, String> phoneCodeParams(String phone, String code) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("code", code);
		return map;
	}

	private static Map<String, String> changePasswordParams(String oldPassword,String newPassword) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("old_password", oldPassword);
		map.put("new_password", newPassword);
		return map;
	}

	/**
	 * The new password goes in "password" here, not "new_password" as in changePasswordParams.
	 */
	private static Map<String, String> resetPasswordParams(String code, String newPassword) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("password", newPassword);
		return map;
	}

	private static Map<String, String> attestParams(String username,String cardId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", username);
		map.put("card_id", cardId);
		return map;
	}
	private static Map<String, String> orderConfigParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_imei", PhoneUtil.imei);
		return map;
	}
	/**
	 * The argument goes into the "password" field, and only when it is non-empty; with null or ""
	 * the map carries just "_imei".
	 */
	private static Map<String, String> guestParams(String username) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_imei", PhoneUtil.imei);
		if (!TextUtils.isEmpty(username)) {
			map.put("password", username);
		}
		return map;
	}

	/**
	 * "forced" is always "1", and "email" is always present: null or empty email is sent as an
	 * empty string.
	 */
	private static Map<String, String> oauthParams(String channelType, String openId, String email) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", channelType);
		map.put("forced", "1");
		map.put("openid", openId);
		if (TextUtils.isEmpty(email))
			map.put("email", "");
		else
			map.put("email", email);
		return map;
	}

	/**
	 * Same fields as oauthParams, without "forced" and "email".
	 */
	private static Map<String, String> bindOauthParams(String channelType, String openId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", channelType);
		map.put("openid", openId);
		return map;
	}

	private static Map<String, String> emailParams(String email) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		return map;
	}

	private static Map<String, String> emailCodeParams(String code) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		return map;
	}

	/**
	 * Posts only the app version and device id; the answer reaches the callback as a string.
	 */
	public void queryUsername(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/account/username", appVersionParams(), callback);
	}


	public String getToken() {
		return token;
	}

	/**
	 * Storing null or "" stops HttpUtil.commonParams from adding "_token" to signed requests.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Unlike every other call here this goes through executeWithErrorToast and passes a false flag
	 * and the caller's header array on to it.
	 */
	public void sendHeartbeat(Context context, int interval, int num, String[] headers, Callback<String> callback){
		RequestHelper.executeWithErrorToast(context, "msa/v4/app/heartbeat", heartbeatParams(interval, num),
				callback, false, headers);
	}

	public void register(Context context, String username, String password, Callback<String> callback){
		RequestHelper.execute(context, "api/account/register", registerParams(username, password), callback);
	}

	public void login(Context context, String username, String password, Callback<String> callback){
		RequestHelper.execute(context, "api/account/login", loginParams(username, password), callback);
	}

	public void tokenLogin(Context context, String token, Callback<String> callback){
		RequestHelper.execute(context, "api/account/token/login", tokenParams(token), callback);
	}

	/**
	 * Uses the same endpoint as tokenLogin but sends "user_sub_id" instead of "_token", so the two
	 * requests differ only in the field sent.
	 */
	public void subUserLogin(Context context, String subUserId, Callback<String> callback){
		RequestHelper.execute(context, "api/account/token/login", subUserParams(subUserId), callback);
	}

	/**
	 * Sends just the phone number; bindPhone then sends the same number together with the code.
	 */
	public void sendSmsBindPhone(Context context, String phone, Callback<String> callback){
		RequestHelper.execute(context, "api/user/sms_bind_phone", phoneParams(phone), callback);
	}

	public void bindPhone(Context context, String phone, String code, Callback<String> callback){
		RequestHelper.execute(context, "api/user/bind_phone", phoneCodeParams(phone, code), callback);
	}

	/**
	 * Sends an empty map, as does createSubUser, so neither names a sub-user.
	 */
	public void listSubUsers(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/user_sub/list", emptyParams(), callback);
	}

	public void createSubUser(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/user_sub/new", emptyParams(), callback);
	}

	public void resetPasswordByOld(Context context, String oldPassword, String newPassword, Callback<String> callback){
		RequestHelper.execute(context, "api/user/by_oldpassword_reset", changePasswordParams(oldPassword, newPassword), callback);
	}

	/**
	 * Sends an empty map; resetPasswordByPhone then takes only a code and the new password, with
	 * no phone number.
	 */
	public void sendSmsResetPassword(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/user/sms_phone_reset_password", emptyParams(), callback);
	}

	public void resetPasswordByPhone(Context context, String code, String newPassword, Callback<String> callback){
		RequestHelper.execute(context, "api/user/phone_reset_password", resetPasswordParams(code, newPassword), callback);
	}

	public void attest(Context context, String username, String cardId, Callback<String> callback){
	    RequestHelper.execute(context, "api/user/attest", attestParams(username, cardId), callback);
    }

    public void guestLogin(Context context, String username, Callback<String> callback){
	    RequestHelper.execute(context, "api/account/guest/login", guestParams(username), callback);
    }

    public void getOrderConfig(Context context, Callback<String> callback){
        RequestHelper.execute(context, "api/pay/order/config", orderConfigParams(), callback);
    }
    
    public void oauthLogin(Context context, String channelType, String openId, String email, Callback<String> callback){
    	RequestHelper.execute(context, "api/account/oauth/login", oauthParams(channelType, openId, email), callback);
    }

	/**
	 * Same request as oauthLogin with the channel type fixed to "facebook".
	 */
	public void facebookLogin(Context context, String openId, String email, Callback<String> callback) {
		oauthLogin(context, "facebook", openId, email, callback);
	}

    public void bindOauth(Context context, String channelType, String openId, Callback<String> callback){
    	RequestHelper.execute(context, "api/user/bind_oauth", bindOauthParams(channelType, openId), callback);
    }

    public void listBindings(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/user/bind_list", emptyParams(), callback);
	}

	public void getAreas(Context context, Callback<String> callback){
		RequestHelper.execute(context, "api/app/area", emptyParams(), callback);
	}


	/**
	 * Sends the address; bindEmail afterwards sends only the code, not the address.
	 */
	public void sendEmailCode(Context context, String email, Callback<String> callback) {
		RequestHelper.execute(context, "api/user/email/send", emailParams(email), callback);
	}

	public void bindEmail(Context context, String code, Callback<String> callback) {
		RequestHelper.execute(context, "api/user/email/bind", emailCodeParams(code), callback);
	}

}
