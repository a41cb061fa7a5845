/*
 * Game-side callbacks for init, login, account change and logout, two queries that pass raw data
 * strings, and payment results. Pay success, failure and underway carry an order id, and pay
 * cancel carries none. UserCenterDialog calls onChangeUser after a sub-user is picked.
 */
package com.zenvono.pay.inter;

/**
 * 游戏接收SDK结果的回调
 */
public interface ZenvoNoSDKListener {
    void onInitSuccess();

    void onInitFailure(String msg);

    void onLoginSuccess(String sessionId, String token);

    void onLoginFailure(String msg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String data);

    void onRealNameRegister(String data);

    void onPaySuccess(String orderId);

    void onPayFailure(String orderId);

    void onPayCancel();

    void onPayUnderway(String orderId);
}
