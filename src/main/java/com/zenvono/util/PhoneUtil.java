/*
 * Holds device and app values in static fields that other classes read directly, such as imei for
 * request fields and appVersion for AccountApi. init must run before those reads; until then the
 * strings are empty and the sizes 0. The device id is kept stable across launches by saving it in
 * preferences under "uuid" on first run.
 */
package com.zenvono.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenvono.pay.utils.PrefUtil;

public class PhoneUtil {
	public static String imei = "";
	public static String deviceId="";
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static String appVersion="";
	private static String TAG = "PhoneUtil";

	public static int dpToPx(Context context, int dp) {
		// Scales by densityDpi/160 and adds 0.5 before truncating: 3dp at 420dpi gives 7.875 + 0.5
		// = 8.375, so 8.
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f) + 0.5);
	}

	public static void init(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		String uuid=PrefUtil.getString(context,"uuid","");
		// Only a run with no stored id generates one; every run sets imei and deviceId to the same
		// value.
		if(TextUtils.isEmpty(uuid)){
			uuid=generateDeviceId(context);
			PrefUtil.putString(context,"uuid",uuid);
			imei=uuid;
		} else {
			imei=uuid;
		}
		deviceId=imei;
		Logger.error(TAG, "imei:" + imei);
		appVersion = getVersionName(context);
	}

	/**
	 * Reads the current metrics on each call, unlike the screenWidth field fixed at init.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {

		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {

		}

		// Any exception from the lookup counts as not installed.
		return info != null;
	}

	/**
	 * 生成一个手机端的设备标识（ANDROID_ID与序列号的md5）
	 */
	public static String generateDeviceId(Context context) {
		// ANDROID_ID and Build.SERIAL are concatenated and hashed with MD5 to lowercase hex; if
		// hashing throws, the raw concatenation is returned.
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
		try {
			uuid = Md5Util.md5(uuid).toLowerCase();
			return uuid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}


}
