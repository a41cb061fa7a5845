/*
 * A single shared instance requests one page of coupons. It posts page and count to the
 * msa/v4/coupons action through RequestHelper and hands the raw response string to the callback.
 */
package com.zenvono.a.coupon;

import android.content.Context;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;

public class CouponApi extends ApiParams {

    private static CouponApi instance = new CouponApi();

    public static CouponApi getInstance() {
        return instance;
    }

    private CouponApi() {
    }

    public void requestCoupons(Context context, int page, int limit, Callback<String> callback) {
        RequestHelper.execute(context, "msa/v4/coupons", pageParams(page, limit), callback);
    }
}
