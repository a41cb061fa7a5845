/*
 * A fixed "zenvono" directory at the external storage root; init creates it and any missing
 * parents, and calling it again when the directory exists changes nothing.
 */
package com.zenvono.pay.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * SDK在外部存储上的目录，放入log.en或debug.en可打开日志或调试模式
     */
    public static final File baseDir = new File(Environment.getExternalStorageDirectory(), "zenvono");

    public static void init() {
        baseDir.mkdirs();
    }
}
