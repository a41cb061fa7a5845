package com.zenvono.a.net;

import android.text.TextUtils;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.util.ConfigUtil;

public class UrlBuilder {

    public static String buildUrl(String action) {
        // The server's base URL comes from config.ini's "api_url" when it is set.
        String base = ConfigUtil.getConfig("api_url");
        if (TextUtils.isEmpty(base)) base = "https://api.example/";
        // Both branches build the same URL, so debug mode does not change the host.
        if (ZenvoNoSDK.isDebugMode()) {
            return base + action;
        } else {
            return base + action;
        }
    }

}
