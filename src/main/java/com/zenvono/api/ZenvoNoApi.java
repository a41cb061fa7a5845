/*
 * The entry point to the API layer. initialize posts the app version and device info to the
 * api/app/initialize action, and the getters return each area's shared singleton.
 */
package com.zenvono.api;

import android.content.Context;

import com.zenvono.account.AccountApi;
import com.zenvono.a.coupon.CouponApi;
import com.zenvono.a.gift.GiftApi;
import com.zenvono.a.message.MessageApi;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;
import com.zenvono.a.order.OrderApi;
import com.zenvono.a.recommend.RecommendApi;
import com.zenvono.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

public final class ZenvoNoApi {

    public static void initialize(Context context, Callback<String> callback) {

    	// The result string from initialize reaches the callback unparsed.
    	RequestHelper.execute(context, "api/app/initialize", commonParams(context), callback);
    }

    public static AccountApi getAccountApi() {
        return AccountApi.getInstance();
    }

    public static MessageApi getMessageApi() {
        return MessageApi.getInstance();
    }

    public static CouponApi getCouponApi() {
        return CouponApi.getInstance();
    }

    public static RecommendApi getRecommendApi() {
        return RecommendApi.getInstance();
    }

    
    public static OrderApi getOrderApi() {
    	return OrderApi.getInstance();
    }
    
    public static GiftApi getGiftApi() {
        return GiftApi.getInstance();
    }
    
    public static Map<String, String> commonParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // Builds a new map on each call, so callers may add keys. app_version is read from
        // PhoneUtil when the method runs, and device_info is always the literal empty JSON object
        // string.
        params.put("app_version", PhoneUtil.appVersion);
        params.put("device_info", "{}");
        return params;
    }
}
