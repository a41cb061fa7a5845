/*
 * A shared singleton fetches gift data: either a paged gift list or one gift by its id. Each
 * request is posted through RequestHelper, and the raw response string goes to the callback.
 */
package com.zenvono.a.gift;

import android.content.Context;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GiftApi extends ApiParams {

    private static GiftApi instance = new GiftApi();

    public static GiftApi getInstance() {
        return instance;
    }

    private GiftApi() {
    }

    public void requestGifts(Context context, int page, int limit, Callback<String> callback) {
        RequestHelper.execute(context, "msa/v4/gifts", pageParams(page, limit), callback);
    }
    
    public void requestGift(Context context, String id, Callback<String> callback) {
        RequestHelper.execute(context, "msa/v4/get_gift", giftParams(id), callback);
    }
    
    /**
     * Builds a fresh map that holds only gift_id; a null id is stored as it is, since HashMap
     * accepts null values.
     */
    private static Map<String, String> giftParams(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("gift_id", id);
        return param;
    }
}
