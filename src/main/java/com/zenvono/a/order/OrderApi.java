/*
 * A shared singleton for order and payment requests. It creates free or product orders, pages
 * consumption and recharge records, hides an order, and posts payment data to the mycard action,
 * the googleplay action or a caller-given pay URL. Each method builds a fresh parameter map and
 * hands it to RequestHelper.execute, which posts it and passes the raw response string to the
 * callback. Caller-supplied extra parameters are merged last, so they override any key set before
 * them.
 */
package com.zenvono.a.order;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;
import com.zenvono.pay.entity.OrderInfo;

import java.util.HashMap;
import java.util.Map;

public class OrderApi extends ApiParams {
    private static OrderApi instance = new OrderApi();

    public static OrderApi getInstance() {
        return instance;
    }

    private OrderApi() {
    }
    
    public void requestFreeOrder(Context context, String subject, String body, String fee, HashMap<String, String> extraParams, Callback<String> callback) {
    	RequestHelper.execute(context, "api/pay/order/f/new", orderParams(subject, body, fee, extraParams), callback);
    }
    
    public void createOrder(Context context, OrderInfo orderInfo, HashMap<String, String> extraParams, Callback<String> callback) {
    	RequestHelper.execute(context, "api/pay/order/new", orderInfoParams(orderInfo, extraParams), callback);
    }
    
    public void requestConsume(Context context, int page, int limit, Callback<String> callback) {
    	// Consume and recharge history both use the page and count format from pageParams.
    	RequestHelper.execute(context, "api/user/consume", pageParams(page, limit), callback);
    }
    
    public void requestRecharge(Context context, int page, int limit, Callback<String> callback) {
    	RequestHelper.execute(context, "api/user/recharge", pageParams(page, limit), callback);
    }
    
    private static Map<String, String> orderParams(String subject, String body, String fee, HashMap<String, String> extraParams) {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("subject", subject);
        params.put("body", body);
        params.put("fee", fee);
        // product_type is fixed at 1, but an extraParams entry with the same key replaces it
        // because putAll runs afterwards.
        params.put("product_type", "1");
        
        if (extraParams != null)
        	params.putAll(extraParams);
        
        return params;
    }

    /**
     * 有 productId 则不用传参数 subject   body    fee
     */
    private static Map<String, String> orderInfoParams(OrderInfo orderInfo, HashMap<String, String> extraParams) {
        Map<String, String> params = new HashMap<String, String>();

        // An empty or null product id sends subject, body and fee, taken from the goods name, the
        // description and the pay amount. Otherwise only product_id identifies the goods.
        if (TextUtils.isEmpty(orderInfo.getProductId())) {
            params.put("subject", orderInfo.getGoodsName());
            params.put("body", orderInfo.getGoodsDesc());
            params.put("fee", orderInfo.getPayAmount());
        } else {
            params.put("product_id", orderInfo.getProductId());
        }
        
        // vorderid carries the order's own id in both cases.
        params.put("vorderid", orderInfo.getOrderId());

        // Merged last, so for example extraParams {fee=1} overrides the fee taken from orderInfo.
        if (extraParams != null)
        	params.putAll(extraParams);
        
        return params;
    }

    /**
     * mycard充值
     */
    public void requestMyCard(Context context, String orderId, String payType, String callback,  String balance, Callback<String> listener) {
        // The String callback goes into the request as the callback parameter, while listener
        // receives the result.
        RequestHelper.execute(context, "api/pay/mycard/request", myCardParams(orderId, payType, callback, balance), listener);
    }

    public void hideOrder(Context context, String orderId,  Callback<String> callback) {
        // Posts only order_id to the order/hide action.
        Map<String,String> params = new HashMap<String, String>();
        params.put("order_id",orderId);
        RequestHelper.execute(context, "order/hide", params, callback);
    }

    /**
     * Posts the payment parameters to the given pay URL.
     */
    public void requestPayUrl(Context context, String payUrl, String orderId, String payType, String balance, String callback, String balanceValue, String callUrl, Callback<String> listener) {
        // payUrl is used as the action, so UrlBuilder appends it to the base URL.
        RequestHelper.execute(context, payUrl, payParams(orderId, payType, balance, callUrl, callback, balanceValue), listener);
    }


    /**
     * "callback" is sent when callback or callUrl is set; balance takes precedence over balanceValue.
     */
    private static Map<String, String> payParams(String orderId, String payType, String balance, String callUrl, String callback, String balanceValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        params.put("pay_type", payType);
        // Runs after callback, so a non-empty callUrl wins.
        if (!TextUtils.isEmpty(callback)) {
            params.put("callback", callback);
        }
        if (!TextUtils.isEmpty(callUrl)) {
            params.put("callback",callUrl);
        }
        // balanceValue is written first and balance second. For balanceValue "5" and balance "8"
        // the request sends balance=8; with balance empty, it sends 5.
        if (!TextUtils.isEmpty(balanceValue)) {
            params.put("balance",balanceValue);
        }
        if (!TextUtils.isEmpty(balance)) {
            params.put("balance",balance);
        }
        return params;
    }

    private static Map<String, String> myCardParams(String orderId, String payType, String callback, String balance) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        params.put("pay_type", payType);
        // callback is put even when empty, unlike balance, which is sent only when non-empty.
        params.put("callback", callback);
        if (!TextUtils.isEmpty(balance))
        	params.put("balance", balance);
        return params;
    }


    public void requestGooglePlay(Context context, String orderId, String receipt, Callback<String> listener){
        RequestHelper.execute(context, "api/pay/googleplay/request", googlePlayParams(orderId, receipt), listener);

    }

    private static Map<String, String> googlePlayParams(String orderId, String receipt){
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id",orderId);
        // The receipt is sent under the key token.
        params.put("token",receipt);
        return params;
    }
}
