/*
 * A shared singleton that requests one page of recommended games through RequestHelper. It posts
 * page and count and passes the raw response string to the callback.
 */
package com.zenvono.a.recommend;

import android.content.Context;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;

public class RecommendApi extends ApiParams {
    private static RecommendApi instance = new RecommendApi();

    public static RecommendApi getInstance() {
        return instance;
    }

    public void requestRecommendGames(Context context, int page, int limit,
            Callback<String> callback) {
        RequestHelper.execute(context, "msa/v4/recommend_game_list", pageParams(page, limit),
                callback);
    }
}
