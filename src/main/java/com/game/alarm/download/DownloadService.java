/*
 * Runs APK downloads on a two-thread pool and keeps one DownloadState per package name, which
 * callers poll for status and progress. addDownload creates a fresh record and queues it; a worker
 * thread then streams the file into the app's external download folder, updating the record's
 * volatile fields as it goes. pauseDownload only raises a flag that the worker checks between
 * buffer reads, and install hands the finished file to the system installer.
 */
package com.game.alarm.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvono.pay.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载游戏安装包，并保存每个包名的下载记录
 */
public class DownloadService {
    /**
     * Single process-wide instance, created lazily under the class lock in getInstance.
     */
    private static DownloadService instance;
    private final Context context;
    /**
     * Keyed by package name, so a new download of the same package replaces the earlier record;
     * guarded by this object's lock.
     */
    private final Map<String, DownloadState> states = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Increments per queued download, giving each record a distinct id that pauseDownload matches
     * against.
     */
    private int nextTaskId = 1;

    private DownloadService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadService getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadService(context);
        }
        return instance;
    }

    synchronized DownloadState getState(String packageName) {
        return states.get(packageName);
    }

    /**
     * 加入下载队列；暂停或失败过的记录从头重新下载
     */
    public synchronized void addDownload(String url, String packageName, String fileName, String name, boolean hasUpdate) {
        File apk = new File(context.getExternalFilesDir("download"), fileName);
        // A new record always starts at zero bytes, which is why a paused or failed package
        // downloads again from the beginning.
        final DownloadState state = new DownloadState(context, nextTaskId++, url, packageName, apk.getPath(), hasUpdate);
        state.status = DownloadState.WAITING;
        states.put(packageName, state);
        LogUtil.e("DownloadService", "下载" + name + ": " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(state);
            }
        });
    }

    private void download(DownloadState state) {
        state.status = DownloadState.LOADING;
        File apk = new File(state.apkPath);
        apk.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(state.url).openConnection();
            // getContentLength returns -1 when the server gives no length, so totalSize may be
            // negative.
            state.totalSize = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int read;
                // The flag is checked before each read, so a pause takes effect on the next
                // iteration, after the chunk already read has been written.
                while (!state.paused && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    state.downloadedSize += read;
                }
            }
            // The streams are closed by try-with-resources before this status is set, so DONE
            // means the bytes are written to the file.
            state.status = state.paused ? DownloadState.PAUSE : DownloadState.DONE;
        } catch (Exception e) {
            LogUtil.e("DownloadService", e);
            state.status = DownloadState.FAILURE;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public synchronized void pauseDownload(int taskId) {
        for (DownloadState state : states.values()) {
            if (state.getTaskId() == taskId) state.paused = true;
        }
    }

    public void install(DownloadState state, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(state.getApkPath())), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
