/*
 * Runs an in-app purchase through AppStore without a layout of its own, sends the returned receipt
 * to the server for verification, and reports the result to the game's listener. Each path ends by
 * finishing the activity.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.store.AppStore;

/**
 * 应用商店内购：向商店购买订单的商品，再把收据交给服务器验证
 */
public class GamePayNoScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ZenvoNoSDKListener listener = ZenvoNoPaySdk.getInstance().getSdkListener();
        OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        final String orderId = orderInfo.getGenerateOrderId();
        // A null receipt is reported as onPayFailure without contacting the server.
        String receipt = AppStore.purchase(this, orderInfo.getProductId());
        if (receipt == null) {
            listener.onPayFailure(orderId);
            finish();
            return;
        }
        ZenvoNoApi.getOrderApi().requestGooglePlay(this, orderId, receipt, new HttpCallback(this) {
            @Override
            public void onResponse(int code, String data) {
                if (code == 1) {
                    listener.onPaySuccess(orderId);
                    finish();
                } else {
                    // A code other than 1 goes through onError, so the user sees the message and
                    // the game gets onPayFailure.
                    onError(code, data);
                }
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(GamePayNoScreenActivity.this, error, Toast.LENGTH_SHORT).show();
                listener.onPayFailure(orderId);
                finish();
            }
        });
    }
}
