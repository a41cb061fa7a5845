/*
 * Builds request parameter maps shared by the API classes.
 */
package com.zenvono.api;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiParams {
    public static Map<String, String> pageParams(int page, int limit) {
        Map<String, String> param = new HashMap<String, String>();
        // Returns a new map on each call; page 2 and limit 20 give page=2 and count=20.
        param.put("page", String.valueOf(page));
        param.put("count", String.valueOf(limit));
        return param;
    }

    public static Map<String, String> emptyParams() {
        return new HashMap<String, String>();
    }
}
