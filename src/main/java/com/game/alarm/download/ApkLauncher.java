/*
 * Starts an installed app's launcher activity, accepting either a package name or the path of an
 * installation package whose own package name is read first. Nothing happens when no package name
 * or launch intent is found.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 启动已安装的应用；给的是安装包路径时按包中的包名启动
 */
public class ApkLauncher {

    public static void launch(Activity activity, String packageOrApk) {
        PackageManager pm = activity.getPackageManager();
        String packageName = packageOrApk;
        if (new File(packageOrApk).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(packageOrApk, 0);
            packageName = info == null ? null : info.packageName;
        }
        Intent intent = packageName == null ? null : pm.getLaunchIntentForPackage(packageName);
        if (intent != null) activity.startActivity(intent);
    }
}
