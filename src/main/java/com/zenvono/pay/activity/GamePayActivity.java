/*
 * Shows an order's name and amount, lists the pay methods from the static payMethods map as radio
 * buttons, and on the pay button asks the server for payment with the selected method. The
 * selection lives in static fields, so it carries over to the next time the screen opens. A reply
 * marked paid ends the screen with onPaySuccess; otherwise the game gets onPayUnderway and the
 * screen stays open, and a back press reports onPayCancel.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 收银台：显示订单和服务器给出的支付方式，按所选方式请求支付
 */
public class GamePayActivity extends BaseActivity {
    /**
     * Insertion order of this map decides the order of the buttons.
     */
    public static final LinkedHashMap<String, PayMethod> payMethods = new LinkedHashMap<>();
    public static PayMethod currentPayMethod;
    public static int currentPayIndex;
    public static boolean isIap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("af_activity_pay");
        final OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        ((TextView) view("tv_order_name")).setText(orderInfo.getGoodsName());
        ((TextView) view("tv_fee")).setText(orderInfo.getPayAmount());
        final List<PayMethod> methods = new ArrayList<>(payMethods.values());
        RadioGroup group = view("rg_pay_methods");
        for (int i = 0; i < methods.size(); i++) {
            RadioButton button = new RadioButton(this);
            // Button ids are index plus one, so index 0 gets id 1; the listener maps back with
            // checkedId - 1, so id 3 selects methods.get(2).
            button.setId(i + 1);
            button.setText(methods.get(i).type);
            group.addView(button);
        }
        // This check happens before the listener is attached, so it does not update
        // currentPayMethod; that field keeps its earlier value until the user picks a button.
        group.check(currentPayIndex + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentPayIndex = checkedId - 1;
                currentPayMethod = methods.get(currentPayIndex);
            }
        });
        view("btn_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPay(orderInfo.getGenerateOrderId());
            }
        });
    }

    private void requestPay(final String orderId) {
        ZenvoNoApi.getOrderApi().requestPayUrl(this, currentPayMethod.api, orderId, currentPayMethod.type,
                null, null, null, null, new HttpCallback(this) {
                    @Override
                    public void onResponse(int code, String data) {
                        if (code != 1) {
                            onError(code, data);
                            return;
                        }
                        try {
                            // A missing or non-boolean paid field throws JSONException and is
                            // shown as a toast.
                            if (new JSONObject(data).getBoolean("paid")) {
                                listener().onPaySuccess(orderId);
                                finish();
                            } else {
                                listener().onPayUnderway(orderId);
                            }
                        } catch (JSONException e) {
                            onError(code, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        Toast.makeText(GamePayActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCanceled(ZenvoNoSDKListener listener) {
        listener.onPayCancel();
    }
}
