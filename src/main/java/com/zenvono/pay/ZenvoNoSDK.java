/*
 * Static entry points for the game, each delegating to the ZenvoNoPaySdk singleton. sdkInit must
 * be called first, as it attaches the application and then initializes the SDK with the game's
 * listener, which later callbacks such as login and pay results are delivered to.
 */
package com.zenvono.pay;

import android.app.Activity;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.HashMap;

/**
 * SDK对游戏的静态接口
 */
public class ZenvoNoSDK {

    public static void sdkInit(Activity activity, ZenvoNoSDKListener listener) {
        ZenvoNoPaySdk.getInstance().attachApplication(activity.getApplication());
        ZenvoNoPaySdk.getInstance().initSdk(activity, listener);
    }

    /**
     * Reads the login state from ZenvoNoPaySdk each time; nothing is cached here.
     */
    public static boolean isLogin() {
        return ZenvoNoPaySdk.getInstance().isLoggedIn();
    }

    public static void Login(Activity activity) {
        ZenvoNoPaySdk.getInstance().autoLogin(activity);
    }

    public static void changeAccount(Activity activity) {
        ZenvoNoPaySdk.getInstance().changeUser(activity);
    }

    public static void pay(Activity activity, OrderInfo orderInfo) {
        ZenvoNoPaySdk.getInstance().pay(activity, orderInfo);
    }

    public static void Logout(Activity activity) {
        // The activity argument is not used, since logout takes none.
        ZenvoNoPaySdk.getInstance().logout();
    }

    public static void roleUpgrade(Activity activity, int level, String levelName) {
        ZenvoNoPaySdk.getInstance().reportLevelUp(activity, level, levelName);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, int level, String serverId, String serverName) {
        ZenvoNoPaySdk.getInstance().reportRole(activity, roleId, roleName, level, serverId, serverName);
    }

    public static void onEvent(Activity activity, String eventName, HashMap<String, String> params) {
        ZenvoNoPaySdk.getInstance().trackEvent(activity, eventName, params);
    }

    public static void CPEvent(String eventName) {
        // Records the event against the SDK's current activity with an empty parameter map.
        ZenvoNoPaySdk.getInstance().trackEvent(ZenvoNoPaySdk.getInstance().getCurrentActivity(), eventName, new HashMap<String, String>());
    }

    public static boolean isDebugMode() {
        return ZenvoNoPaySdk.isDebugMode();
    }
}
