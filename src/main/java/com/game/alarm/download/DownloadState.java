/*
 * Holds one download's fixed inputs and its changing progress, written by the DownloadService
 * worker thread and read by UI code.
 */
package com.game.alarm.download;

import android.content.Context;

import com.zenvono.util.PhoneUtil;

/**
 * 一条下载记录；状态 0开始 1等待 2下载中 3暂停 4完成 5失败
 */
public class DownloadState {
    /**
     * Status codes in lifecycle order; a queued record goes from WAITING to LOADING and ends in
     * PAUSE, DONE or FAILURE.
     */
    public static final int START = 0, WAITING = 1, LOADING = 2, PAUSE = 3, DONE = 4, FAILURE = 5;
    private final Context context;
    private final int taskId;
    final String url;
    final String packageName;
    final String apkPath;
    final boolean hasUpdate;
    /**
     * Volatile so values written on the download thread are seen by threads that read them without
     * taking a lock.
     */
    volatile int status = START;
    volatile long totalSize;
    volatile long downloadedSize;
    volatile boolean paused;

    DownloadState(Context context, int taskId, String url, String packageName, String apkPath, boolean hasUpdate) {
        this.context = context;
        this.taskId = taskId;
        this.url = url;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.hasUpdate = hasUpdate;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * 下载的是更新包时，已安装的旧版本不算
     */
    public boolean isInstalled() {
        return !hasUpdate && PhoneUtil.isPackageInstalled(context, packageName);
    }

    public int getTaskId() {
        return taskId;
    }

    public String getApkPath() {
        return apkPath;
    }

    @Override
    public String toString() {
        // A record halfway through a 10240-byte file prints its package name followed by status=2,
        // 5120/10240.
        return "DownloadState{" + packageName + ", status=" + status + ", " + downloadedSize + "/" + totalSize + "}";
    }
}
