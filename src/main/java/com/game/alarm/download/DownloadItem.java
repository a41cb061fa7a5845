/*
 * Wraps one recommended game parsed from JSON and answers questions about it: its current download
 * record from the shared DownloadService, whether it is installed, and whether the installed
 * version differs from the recommended one.
 */
package com.game.alarm.download;

import android.content.Context;

import com.zenvono.util.PhoneUtil;

import org.json.JSONObject;

/**
 * 推荐列表中的一个游戏
 */
public class DownloadItem {
    private final Context context;
    private final String name;
    private final String packageName;
    private final String url;
    private final String fileName;
    private final String version;

    /**
     * Missing JSON keys become empty strings through optString, and the application context is
     * kept so the item does not hold an activity.
     */
    public DownloadItem(Context context, JSONObject game) {
        this.context = context.getApplicationContext();
        name = game.optString("name");
        packageName = game.optString("package_name");
        url = game.optString("url");
        fileName = game.optString("file_name");
        version = game.optString("version");
    }

    public DownloadState getDownloadState() {
        return DownloadService.getInstance(context).getState(packageName);
    }

    public boolean isInstalled() {
        return PhoneUtil.isPackageInstalled(context, packageName);
    }

    /**
     * 已安装的版本与推荐的版本不同
     */
    public boolean hasUpdate() {
        try {
            // Any exception, such as the package not being installed, yields false, so only an
            // installed package whose versionName differs counts as an update.
            return !version.equals(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (Exception e) {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
