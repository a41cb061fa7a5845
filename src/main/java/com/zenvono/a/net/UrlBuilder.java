package com.zenvono.a.net;

import com.zenvono.pay.ZenvoNoSDK;

public class UrlBuilder {

    public static String buildUrl(String action) {
        // Both branches build the same URL, so debug mode does not change the host.
        if (ZenvoNoSDK.isDebugMode()) {
            return "https://api.example/" + action;
        } else {
            return "https://api.example/" + action;
        }
    }

}
