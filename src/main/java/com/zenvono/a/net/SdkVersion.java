package com.zenvono.a.net;

import android.os.Build;

public class SdkVersion {

    /**
     * True if Zenvono SDK application is running on version 3.0 (Honeycomb) or higher.
     */
    public static boolean isHoneycombOrLater() {
        // Picks executeOnExecutor in RequestHelper, which exists only from API 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
