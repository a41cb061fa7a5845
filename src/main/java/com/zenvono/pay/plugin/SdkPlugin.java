/*
 * Interface a plugin implements. onApplicationCreate takes only the Application, init gets the
 * game's listener for reporting results, and the other calls take the current Activity. pay
 * receives its values as a PluginParams string map, and reportRole takes the same role fields that
 * RoleInfo holds.
 */
package com.zenvono.pay.plugin;

import android.app.Activity;
import android.app.Application;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * 聚合插件（com.zenvono.sdk.Sdk）实现的接口，由接入方另行添加
 */
public interface SdkPlugin {
    void onApplicationCreate(Application application);

    void init(Activity activity, ZenvoNoSDKListener listener);

    void login(Activity activity);

    void changeUser(Activity activity);

    void pay(Activity activity, PluginParams params);

    void showUserCenter(Activity activity);

    void reportRole(Activity activity, String roleId, String roleName, int level, String zoneId, String zoneName);
}
