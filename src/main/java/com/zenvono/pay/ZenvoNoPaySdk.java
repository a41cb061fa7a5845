/*
 * Central singleton that connects the host game to account, payment and role-reporting services.
 * Initialization reads an app id, key and channel, first from a JSON comment returned by
 * TextStyleUtil.readComment and otherwise from manifest meta-data, into HttpUtil statics and a
 * PayConfig. If the class com.zenvono.sdk.Sdk loads as an SdkPlugin and PluginGate does not
 * disable it, login, user switching, user center, payment and role reporting go to that plugin;
 * otherwise built-in activities, dialogs and HTTP APIs handle them. State lives in static fields
 * and in the singleton's user, config and listener, so attachApplication must come before any
 * resource lookup, and initSdk must deliver onInitSuccess before autoLogin acts.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.account.AccountApi;
import com.zenvono.api.ZenvoNoApi;
import com.zenvono.a.net.RequestHelper;
import com.zenvono.util.ConfigUtil;
import com.zenvono.util.HttpUtil;
import com.zenvono.util.PhoneUtil;
import com.zenvono.util.ToastUtil;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.plugin.PluginParams;
import com.zenvono.pay.plugin.SdkPlugin;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.dialog.DialogManager;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.dialog.UserCenterDialog;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayConfig;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ActivityLifecycleListener;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.EventListener;
import com.zenvono.pay.inter.PluginListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.FileUtil;
import com.zenvono.pay.utils.PrefUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.utils.SdkCacheUtil;
import com.zenvono.pay.utils.TextStyleUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、登录、支付、角色上报
 */
@SuppressWarnings("all")
public class ZenvoNoPaySdk {
    /**
     * Activity most recently passed to initSdk or autoLogin. Intent launching and onSdkStarted's
     * lifecycle binding all use it.
     */
    private static Activity currentActivity;
    /**
     * Static fields are initialized in text order, so this constructor runs before the static
     * block below. Any log it writes happens before LogUtil's enabled flag is set from the marker
     * files.
     */
    private static ZenvoNoPaySdk instance = new ZenvoNoPaySdk();
    private UserInfo userInfo;
    private PayConfig payConfig;
    private ZenvoNoSDKListener sdkListener;
    private PluginListener pluginListener;
    private SdkPlugin plugin;
    private EventListener eventListener;
    /**
     * Read on resume and pause to decide whether the float ball must be shown or hidden, and reset
     * to false when the tracked activity is destroyed.
     */
    public static boolean floatBallShown;
    /**
     * Set only by ListenerDelegate.onInitSuccess. Until then autoLogin returns without doing
     * anything.
     */
    public static boolean initialized;
    private static boolean debugMode;
    private static Application appContext;
    private static String lastValue = "";
    /**
     * At most one callback object is registered at a time, because each call to
     * registerLifecycleCallbacks unregisters the previous one first.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    static {
        // Creates the base directory if needed. Then the mere presence of the marker files log.en
        // and debug.en switches logging and debug mode on, and their absence leaves both off.
        // initSdk later forces logging on regardless of this.
        if (!FileUtil.baseDir.exists()) {
            FileUtil.init();
        }
        boolean logEn = false;
        boolean debugEn = false;
        if (FileUtil.baseDir.exists()) {
            logEn = new File(FileUtil.baseDir, "log.en").exists();
            debugEn = new File(FileUtil.baseDir, "debug.en").exists();
        }
        LogUtil.setLogEnabled(logEn);
        setDebugMode(debugEn);
    }

    /**
     * Loads the plugin by reflection. Any failure, such as a missing class, a failed instantiation
     * or a class that is not an SdkPlugin, is caught and leaves plugin null, and then every plugin
     * branch in this class is skipped.
     */
    private ZenvoNoPaySdk() {
        try {
            plugin = (SdkPlugin) (Class.forName("com.zenvono.sdk.Sdk").newInstance());
        } catch (Exception e) {
            LogUtil.e("ZenvoNoPaySDK", "当前没有是用聚合功能");
            e.printStackTrace();
        }
    }

    /**
     * Eagerly created, so every caller shares the same user, config and listeners.
     */
    public static ZenvoNoPaySdk getInstance() {
        return instance;
    }

    /**
     * 获得Resources对象
     *
     * @return
     */
    public static Resources getResources() {
        // Depends on getContext, so it dereferences null if attachApplication has not run.
        return getContext().getResources();
    }

    /**
     * Only logs when the application context is missing and still returns null, so callers that
     * dereference the result fail afterwards.
     */
    public static Context getContext() {
        if (appContext == null) {
            Log.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
        }
        return appContext;
    }

    public static String getStringByName(String name) {
        // Resolves the resource id by name through ResUtil, then reads the string. initSdk wraps
        // its google_app_id lookup in a try block, so a lookup that throws is reported as a
        // missing app id.
        return getResources().getString(ResUtil.getStringId(getContext(), name));
    }

    /**
     * 获取数组
     *
     * @param name
     * @return
     */
    public static String[] getStringArrayByName(String name) {
        // Same name-to-id lookup as getStringByName, but for a string-array resource.
        return getResources().getStringArray(ResUtil.getArrayId(getContext(), name));
    }

    /**
     * 获得调试模式
     *
     * @return
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置当前是否调试模式
     *
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        ZenvoNoPaySdk.debugMode = debugMode;
    }

    @SuppressWarnings("all")
    private static void registerLifecycleCallbacks(final Activity target, final ActivityLifecycleListener listener) {
        if (appContext == null) {
            Log.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
            return;
        }
        // Drops the previous registration so that an older target activity stops receiving events
        // and is not held by the callback.
        if (lifecycleCallbacks != null) appContext.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (target == activity) listener.onCreated(savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (target == activity) listener.onStarted();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (target == activity) listener.onResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (target == activity) listener.onPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (target == activity) listener.onStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (target == activity) listener.onSaveInstanceState(outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (target == activity) listener.onDestroyed();
            }
        };
        appContext.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static int getIdByName(String name) {
        return ResUtil.getId(getContext(), name);
    }

    /**
     * 获取单例中的用户信息
     *
     * @return
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Marks the user as logged in (state 1) before storing it, which is what makes isLoggedIn
        // return true. The token is also pushed to AccountApi for later requests. Callers check
        // fromJson's result for null first, because a null argument would throw here.
        userInfo.setLoginState(1);
        instance.userInfo = userInfo;
        AccountApi.getInstance().setToken(userInfo.getToken());
    }

    private boolean isPluginActive() {
        // A loaded plugin takes over only while PluginGate does not report it disabled, so the
        // result can change at runtime and is re-checked at each call site.
        return plugin != null && !PluginGate.isPluginDisabled();
    }

    /**
     * 聚合模式下的appliction  初始化调用
     *
     * @param application
     */
    public void attachApplication(Application application) {
        // Meant for the Application creation path. It sets the context that getContext, the
        // resource helpers and lifecycle registration rely on, and forwards application creation
        // to an active plugin.
        appContext = application;
        SdkCacheUtil.init(application);
        if (isPluginActive()) plugin.onApplicationCreate(application);
    }

    public void initSdk(final Activity activity, final ZenvoNoSDKListener listener) {
        LogUtil.setLogEnabled(true);
        currentActivity = activity;
        // Wraps the host listener so that a success callback also sets the static initialized
        // flag.
        setSdkListener(new ListenerDelegate(listener));
        ConfigUtil.loadConfig(activity);
        SdkCacheUtil.init(activity);
        // Read before the app-id check, but used only after it passes.
        String comment = TextStyleUtil.readComment(activity);
        try {
            // First gate: an empty google_app_id string, or one that cannot be looked up, ends
            // initialization with onInitFailure("google_appid_missing") and no further steps.
            if (TextUtils.isEmpty(getStringByName("google_app_id"))) {
                if (sdkListener != null) {
                    sdkListener.onInitFailure("google_appid_missing");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sdkListener != null) {
                sdkListener.onInitFailure("google_appid_missing");
            }
            return;
        }
        // Picks the config source. Without an embedded comment, manifest meta-data is used. With
        // one, the JSON is parsed, and a JSONException falls back to meta-data. Only a meta-data
        // failure reports onInitFailure.
        if (TextUtils.isEmpty(comment)) {
            try {
                readMetaData(currentActivity);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (sdkListener != null) {
                    sdkListener.onInitFailure("metaData" + getStringByName("af_msg_exception"));
                }
                return;
            }
        } else {
            try {
                // Logs only the comment's length, so the key inside it stays out of the log.
                Log.e(getClass().getSimpleName(), "comment:" + comment.length());
                parseConfigJson(comment);
            } catch (JSONException e) {
                try {
                    readMetaData(currentActivity);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    if (sdkListener != null) {
                        sdkListener.onInitFailure("metaData" + getStringByName("af_msg_exception"));
                    }
                    return;
                }
                // Reached after the meta-data fallback has succeeded, so initialization continues
                // with the meta-data values.
                LogUtil.e(getClass().getSimpleName(), "json" + getStringByName("af_parse_exception"));
            }

        }

        if (sdkListener != null) {
            // 6.0版本的机器要申请sd卡读写权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, PhoneUtil and PluginGate are initialized here only
                // when storage write permission is already granted. Otherwise
                // CheckPermissionActivity is opened with the permission list, and neither init
                // call runs in this method.
                if (checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(ResUtil.getStringId(activity, "missing_sd_permssion")))) {
                    PhoneUtil.init(activity);
                    PluginGate.init(activity);
                } else {
                    // 打开权限申请页
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    Intent intent = new Intent(activity, CheckPermissionActivity.class);
                    intent.putExtra("permissions", permissions);
                    activity.startActivity(intent);
                }
            } else {
                PhoneUtil.init(activity);
                PluginGate.init(activity);
            }
            if (plugin != null) {
                // The plugin is initialized only when PluginGate reports it is not yet inited. The
                // plugin gets its own ListenerDelegate, so its success callback can also set
                // initialized.
                PluginGate.checkPluginInited(activity, new PluginGate.Callback() {
                    @Override
                    public void onChecked(boolean inited) {
                        if (!inited) {
                            plugin.init(activity, new ListenerDelegate(listener));
                        }
                    }
                });
            }
            PluginGate.start(currentActivity);
            // Without an active plugin, success is reported right away. With one, onInitSuccess is
            // left to the plugin through the delegate passed above.
            if (!isPluginActive()) sdkListener.onInitSuccess();

        }

    }


    /**
     * 解析读取到的配置
     *
     * @param configJson
     * @throws JSONException
     */
    private void parseConfigJson(String configJson) throws JSONException {
        // Throws JSONException when AF_APPID, AF_APPKEY or AF_CHANNELID is missing or AF_APPID is
        // not numeric; initSdk then falls back to meta-data. Fields assigned before the failing
        // key stay set until readMetaData overwrites them. For example, an AF_APPID of 1024
        // becomes the string "1024", and AF_CHANNELID may be any JSON type because it is turned
        // into a string.
        JSONObject json = new JSONObject(configJson);
        HttpUtil.appId = String.valueOf(json.getInt("AF_APPID"));
        String appKey = json.getString("AF_APPKEY");
        HttpUtil.signKey = appKey;
        HttpUtil.channelId = json.get("AF_CHANNELID").toString();
        PayConfig payConfig = new PayConfig();
        payConfig.setAppId(HttpUtil.appId);
        payConfig.setAppKey(appKey);
        setPayConfig(payConfig);
        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "productid:" + HttpUtil.appId);
        // The key itself is masked in the log.
        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "appkey:" + "***");
        LogUtil.e("ZenvoNoPaySDK", "Comment:" + "retailer::" + HttpUtil.channelId);

    }

    private void readMetaData(Activity activity) throws PackageManager.NameNotFoundException {
        // NameNotFoundException is thrown only if the app's own package cannot be found. A null
        // meta-data bundle sets nothing and reports nothing, which leaves payConfig unchanged; if
        // it is still null, pay returns early.
        Bundle metaDatas = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        if (metaDatas != null) {
            // Bundle.getInt yields 0 when AF_APPID is absent or not an integer, so appId becomes
            // "0" in that case.
            HttpUtil.appId = String.valueOf(metaDatas.getInt("AF_APPID"));
            String appKey = metaDatas.getString("AF_APPKEY");
            HttpUtil.signKey = appKey;
            LogUtil.e("ZenvoNoPaySDK", "meta:" + "id" + HttpUtil.appId);
            LogUtil.e("ZenvoNoPaySDK", "meta:" + "appKey" + "***");
            // AF_CHANNELID must be present, because its value is dereferenced to build the channel
            // string.
            HttpUtil.channelId = metaDatas.get("AF_CHANNELID").toString();
            LogUtil.e("ZenvoNoPaySDK", "meta:" + "channelId::" + HttpUtil.channelId);
            setPayConfig(new PayConfig(HttpUtil.appId, appKey));
        }
    }

    /**
     * Called after a token login succeeds. It prepares the float ball and binds lifecycle
     * callbacks to currentActivity. It reads userInfo through showWelcomeToast, so the user must
     * already be stored.
     */
    public void onSdkStarted() {
        FloatBallManager.getInstance().prepare();
        registerLifecycleCallbacks(currentActivity, new ActivityLifecycleListener() {
            @Override
            public void onResumed() {
                LogUtil.e("ZenvoNoPaySDK", "activityOnResume");
                // Shows the ball on resume only when it is not already shown, a user is logged in
                // and no plugin is active. SdkCacheUtil.onResume runs in every case.
                if (!floatBallShown && isLoggedIn()) {
                    if (!isPluginActive()) {
                        LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                        FloatBallManager.getInstance().show(currentActivity);
                    }
                }
                SdkCacheUtil.onResume(currentActivity);
            }

            @Override
            public void onPaused() {
                LogUtil.e("ZenvoNoPaySDK", "activityOnPause");
                if (floatBallShown) {
                    LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                    // With an active plugin this return also skips SdkCacheUtil.onPause below, but
                    // only when the ball is flagged as shown.
                    if (isPluginActive()) return;
                    FloatBallManager.getInstance().hide(currentActivity);
                }
                SdkCacheUtil.onPause(currentActivity);
            }

            @Override
            public void onDestroyed() {
                // Clears the flag before destroying the ball, so the next onSdkStarted on a new
                // activity shows it again.
                floatBallShown = false;
                FloatBallManager.getInstance().destroy();
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onCreated(Bundle savedInstanceState) {
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
            }

            @Override
            public void onStopped() {
            }
        });
        // An active plugin handles its own UI, so the ball, the welcome toast and the session
        // start are all skipped.
        if (isPluginActive()) return;
        if (!floatBallShown) FloatBallManager.getInstance().show(currentActivity);
        showWelcomeToast(currentActivity);
        try {
            // Any exception from starting the session is caught and printed, so login still
            // completes.
            SessionManager.getInstance().start(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWelcomeToast(Activity activity) {
        // Builds a custom toast view from the view_login_toast layout and its tv_msg text view.
        View view = activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity, "view_login_toast"), null);
        TextView tvMsg = view.findViewById(ResUtil.getId(activity, "tv_msg"));

        // Inserts the display name into the welcome_game format, then colors characters 0 to the
        // name's length in #4080ff. The name is therefore expected at the very start of the
        // formatted text. For example, the name "Ann" colors characters 0 to 3.
        tvMsg.setText(TextStyleUtil.highlight(String.format(Locale.ENGLISH, activity.getString(ResUtil.getStringId(activity, "welcome_game")), userInfo.getDisplayName()), Color.parseColor("#4080ff"), 0, userInfo.getDisplayName().length()));

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 自动登录 {静默}
     *
     * @param activityRef
     */
    public void autoLogin(Activity activityRef) {
        // Does nothing until init has succeeded. Without a plugin, the path is chosen from the
        // cached user first, and otherwise from the first user stored in UserDao.
        if (!initialized) return;
        if (isPluginActive()) plugin.login(activityRef);
        else {
            currentActivity = activityRef;
            //判断当前单例对象是否缓存了用户登录信息
            if (isLoggedIn() && !TextUtils.isEmpty(userInfo.getSubId())) {
                switchAccount(currentActivity, userInfo.getSubId());
            } else {
                List<UserInfo> userInfos = UserDao.getInstance(currentActivity).getAllUsers();
                if (!userInfos.isEmpty()) {
                    // Only the first stored user is considered. If that entry is null, no login
                    // path is started at all.
                    UserInfo userInfo = userInfos.get(0);
                    if (userInfo != null) {
                        LogUtil.e("ZenvoNoPaySDK", "user--from database:" + userInfo.toString());
                        if (!TextUtils.isEmpty(userInfo.name)) {
                            if (!TextUtils.isEmpty(userInfo.token)) {
                                // Silent token login happens only when the isMemory preference is
                                // true (the default) and the stored user was last left logged in
                                // (state 1). A user with a token who was logged out instead gets
                                // the token-login screen to confirm.
                                if (PrefUtil.getBoolean(currentActivity, "isMemory", true) && userInfo.getLoginState() == 1) {
                                    tokenLogin(activityRef, userInfo);
                                } else {
                                    startTokenLoginActivity(activityRef, userInfo);
                                }
                            } else {
                                //当前登录用户退出登录
                                startLoginActivity(userInfo);
                            }
                        } else {
                            LogUtil.e("ZenvoNoPaySDK", "找到在线用户但username为空");
                            startOneKeyLogin();
                        }
                    }
                } else {
                    LogUtil.e("ZenvoNoPaySDK", "没找到在线用户2");
                    startOneKeyLogin();
                }
            }
        }
    }

    private void startOneKeyLogin() {
        // Started from currentActivity, which autoLogin has just set to the caller's activity.
        Intent intent = new Intent(currentActivity, LoginOneKeyActivity.class);
        currentActivity.startActivity(intent);
    }


    private void switchAccount(final Activity activity, final String subId) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setLoadingText(getStringByName("af_sub_id_switching"));
        // Unlike tokenLogin, a successful switch here does not call onSdkStarted. A response code
        // of 1 means success, and any other code shows the returned text as a toast.
        ZenvoNoApi.getAccountApi().subUserLogin(activity, subId, new HttpCallback(activity) {
            @Override
            public void onStart() {
                // The loading dialog is shown and dismissed only while the activity is not
                // finishing, so no window is attached to a dying activity.
                if (!activity.isFinishing()) dialog.show();
            }

            @Override
            public void onResponse(int code, String data) {
                if (!activity.isFinishing() && dialog.isShowing()) dialog.dismiss();
                if (code == 1) {
                    UserInfo userInfo = UserInfo.fromJson(data);
                    if (userInfo != null) {
                        instance.setUserInfo(userInfo);
                        SdkCacheUtil.saveUser(userInfo);
                        UserDao.getInstance(activity).saveUser(userInfo);
                        // setUserInfo stored this same object in the singleton, so clearing subId
                        // here means the next autoLogin no longer takes the sub-account branch.
                        userInfo.setSubId(null);
                        Toast.makeText(activity, getStringByName("af_switch_succ"), Toast.LENGTH_SHORT).show();
                        if (sdkListener != null) {
                            SdkCacheUtil.trackLogin(userInfo);
                            sdkListener.onLoginSuccess(userInfo.getSessionId(), userInfo.getToken());
                        }
                    } else {
                        // An unparsable response goes to onError, which only dismisses the dialog
                        // and shows a toast; no failure reaches the host listener.
                        onError(code, "json" + getStringByName("af_parse_exception"));
                    }
                } else {
                    Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (!activity.isFinishing() && dialog.isShowing()) dialog.dismiss();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void tokenLogin(final Activity activityRef, final UserInfo userInfo) {
        // The dialog is shown right away and again in onStart. It is not dismissable by touching
        // outside, so the user waits for the request to finish.
        final LoadingDialog dialog = new LoadingDialog(activityRef);
        dialog.setLoadingText(activityRef.getString(ResUtil.getStringId(activityRef, "af_loading")));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ZenvoNoApi.getAccountApi().tokenLogin(activityRef, userInfo.getToken(), new HttpCallback(activityRef) {
            @Override
            public void onStart() {
                if (!activityRef.isFinishing()) dialog.show();
            }

            @Override
            public void onResponse(int code, String data) {
                if (!activityRef.isFinishing() && dialog.isShowing()) dialog.dismiss();
                // On code 1 the user is stored in the singleton, the cache and the database.
                // onSdkStarted then runs before onLoginSuccess, which receives the session id and
                // the token.
                if (code == 1) {
                    UserInfo freshUserInfo = UserInfo.fromJson(data);
                    if (freshUserInfo != null) {
                        instance.setUserInfo(freshUserInfo);
                        SdkCacheUtil.saveUser(freshUserInfo);
                        UserDao.getInstance(activityRef).saveUser(freshUserInfo);
                        if (instance.sdkListener != null) {
                            ZenvoNoPaySdk.getInstance().onSdkStarted();
                            SdkCacheUtil.trackLogin(freshUserInfo);
                            instance.sdkListener.onLoginSuccess(freshUserInfo.getSessionId(), freshUserInfo.getToken());
                        }
                    } else {
                        onError(code, "json" + ZenvoNoPaySdk.getStringByName("af_parse_exception"));
                    }
                } else {
                    // Any non-1 code is handled as an error, with the server text as the message.
                    onError(code, data);
                }
            }

            @Override
            public void onError(int code, String error) {
                // Reports failure to the host and clears the stored token for this uid. The next
                // autoLogin therefore goes to the password login screen, and the one-key login
                // screen opens now.
                LogUtil.e(TAG, "登录失败");
                if (!activityRef.isFinishing() && dialog.isShowing()) dialog.dismiss();
                if (sdkListener != null) sdkListener.onLoginFailure(error);
                UserDao.getInstance(currentActivity).updateToken(userInfo.uid, "");
                Toast.makeText(activityRef, error, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(currentActivity, LoginOneKeyActivity.class);
                currentActivity.startActivity(intent);
            }
        });
    }

    private void startTokenLoginActivity(Activity activityRef, UserInfo userInfo) {
        Intent intent = new Intent(activityRef, LoginUseTokenActivity.class);
        if (TextUtils.isEmpty(userInfo.phone)) {
            // Shows the bound phone as the account name when a phone is set, and the display name
            // otherwise.
            intent.putExtra("username", userInfo.getDisplayName());
        } else {
            intent.putExtra("username", userInfo.getBoundPhone());
        }
        intent.putExtra("token", userInfo.getToken());
        activityRef.startActivity(intent);
    }

    private void startLoginActivity(UserInfo userInfo) {
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        if (!TextUtils.isEmpty(userInfo.phone)) {
            intent.putExtra("username", userInfo.getBoundPhone());
        } else {
            intent.putExtra("username", userInfo.getDisplayName());
        }
        // The password extra is added only when one is stored, so the login screen can prefill
        // both fields.
        if (!TextUtils.isEmpty(userInfo.password)) {
            intent.putExtra("password", userInfo.password);
        }
        currentActivity.startActivity(intent);

    }

    /**
     * 切换用户
     *
     * @param activityRef
     */
    public void changeUser(Activity activityRef) {
        // Without a plugin, the in-memory user is marked logged out (state 0, so isLoggedIn
        // becomes false) and set offline in the database. The float ball, the SDK activities and
        // the dialogs are then torn down before the host is notified.
        if (isPluginActive()) plugin.changeUser(activityRef);
        else {
            if (userInfo != null) {
                userInfo.setLoginState(0);
                UserDao.getInstance(activityRef).setOffline(userInfo.getUserId());
            }
            hideFloatBall();
            FloatBallManager.getInstance().destroy();
            BaseActivity.finishAll();
            DialogManager.dismissAll();
            if (sdkListener != null) {
                sdkListener.onChangeUser();
            }
        }

    }

    /**
     * 支付接口
     */
    public void pay(final Activity activityRef, final OrderInfo orderInfo) {
        // Same as the three-argument form with no notify URL.
        pay(activityRef, orderInfo, "");
    }

    public void pay(final Activity activityRef, final OrderInfo orderInfo, String notifyUrl) {
        // Returns silently when no config was loaded or no order is given. No order is created
        // either when no user is cached.
        if (payConfig == null || orderInfo == null) return;
        final HashMap<String, String> params = new HashMap<>();
        if (userInfo != null) {
            //对cp订单中的参数进行解析
            if (userInfo.getRoleInfo() != null) {
                params.put("zone_id", userInfo.getRoleInfo().zoneId);
                params.put("zone_name", userInfo.getRoleInfo().zoneName);
                params.put("role_id", userInfo.getRoleInfo().roleId);
                params.put("role_name", userInfo.getRoleInfo().roleName);
                params.put("role_level", String.valueOf(userInfo.getRoleInfo().roleLevel));
                if (!TextUtils.isEmpty(notifyUrl)) {
                    params.put("notify_url", notifyUrl);
                }
            }
            createOrder(activityRef, params, orderInfo);
        }
    }

    /**
     * Creates the order on the server, then picks the pay path from the response. A plugin in-app
     * purchase goes to the plugin. An in-app purchase without a plugin opens the screen-less pay
     * activity. Any other order opens the full pay activity.
     */
    private void createOrder(final Activity activityRef, final HashMap<String, String> params, final OrderInfo orderInfo) {
        final LoadingDialog dialog = new LoadingDialog(activityRef);
        dialog.setLoadingText(getStringByName("commit"));
        ZenvoNoApi.getOrderApi().createOrder(activityRef, orderInfo, params,
                new HttpCallback(activityRef) {
                    @Override
                    public void onStart() {
                        LogUtil.i(TAG, "创建订单....");
                        if (!activityRef.isFinishing()) dialog.show();
                    }

                    @Override
                    public void onResponse(int code, String data) {
                        if (!activityRef.isFinishing() && dialog.isShowing()) dialog.dismiss();
                        try {
                            LogUtil.e(TAG, "订单内容：" + data);
                            if (code == 1) {
                                // Rebuilds the static method table on every order. Entries are
                                // keyed by type, so a later duplicate type replaces an earlier
                                // one, while the first array element always becomes the
                                // preselected method at index 0. For example, methods of types a
                                // then b give current method a at index 0.
                                GamePayActivity.payMethods.clear();
                                JSONObject jsonObject = new JSONObject(data);
                                JSONArray array = jsonObject.getJSONArray("pay_methods");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject pay = (JSONObject) array.get(i);
                                    String payType = pay.getString("type");
                                    String apiAddress = pay.getString("api");
                                    PayMethod payMethod = new PayMethod(payType, apiAddress, pay.getInt("pay_type"));
                                    GamePayActivity.payMethods.put(payType, payMethod);
                                    if (i == 0) {
                                        GamePayActivity.currentPayMethod = payMethod;
                                        GamePayActivity.currentPayIndex = 0;
                                    }

                                }
                                // Missing response keys throw inside this try block. The exception
                                // is only printed, so neither the pay screen nor any host callback
                                // follows.
                                boolean isIap = jsonObject.getBoolean("iap");
                                //将数据进行填充并保存至OrderInfo
                                orderInfo.setGenerateOrderId(jsonObject.getString("order_id"));
                                orderInfo.setGoodsName(jsonObject.getString("order_name"));
                                orderInfo.setPayAmount(jsonObject.getString("fee"));
                                if (isPluginActive() && isIap) {
                                    PluginParams pm = new PluginParams();
                                    pm.put("pay_amount", jsonObject.getString("fee"));
                                    pm.put("goods_name", jsonObject.getString("order_name"));
                                    pm.put("order_id", jsonObject.getString("order_id"));
                                    pm.put("goods_desc", jsonObject.getString("order_desc"));
                                    pm.put("product_id", jsonObject.getString("product_id"));
                                    pm.put("cp_order_id", orderInfo.getOrderId());
                                    // Returns here, so the success log below is written only for
                                    // the built-in pay screens.
                                    plugin.pay(activityRef, pm);
                                    return;
                                } else {
                                    if (isIap) {
                                        Intent intent = new Intent(activityRef, GamePayNoScreenActivity.class);
                                        intent.putExtra("order_siap", isIap);
                                        intent.putExtra("orderInfo", orderInfo);
                                        intent.putExtra("orderResponse", data);
                                        activityRef.startActivity(intent);
                                    } else {
                                        GamePayActivity.isIap = isIap;
                                        Intent intent = new Intent(activityRef, GamePayActivity.class);
                                        intent.putExtra("orderInfo", orderInfo);
                                        intent.putExtra("orderResponse", data);
                                        activityRef.startActivity(intent);
                                    }
                                }
                                LogUtil.i(TAG, "创建订单成功");
                            } else {
                                // A non-1 code shows the server text and reports pay failure with
                                // the generated order id held by orderInfo at that moment.
                                ToastUtil.show(activityRef, data);
                                sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Transport errors only dismiss the dialog; the host listener is not
                        // called.
                        LogUtil.i(TAG, "error.... " + error);
                        Log.e("devtag", "failedOnError: " + error);
                        if (!activityRef.isFinishing() && dialog.isShowing()) dialog.dismiss();
                    }
                });
    }

    public ZenvoNoSDKListener getSdkListener() {
        return sdkListener;
    }

    public void setSdkListener(ZenvoNoSDKListener listener) {
        this.sdkListener = listener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PluginListener getPluginListener() {
        return pluginListener;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(PayConfig payConfig) {
        // Writes through the singleton reference, so the config is shared no matter which
        // reference calls it.
        instance.payConfig = payConfig;
    }

    public boolean isLoggedIn() {
        // True only for a stored user in login state 1. setUserInfo sets that state, and
        // changeUser resets it to 0.
        return userInfo != null && userInfo.getLoginState() == 1;
    }

    /**
     * 6.0版本权限判断
     *
     * @param activity
     * @param permission
     * @param error
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity, String permission, String error) {
        // Asks the platform directly. A denial logs and toasts the given message (when not empty)
        // and returns false, with no request dialog shown from here.
        int permissionCheck = activity.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(error)) {
                LogUtil.e("ZenvoNoPaySDK", error);
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    public void logout() {
        // With an active plugin this does nothing. userInfo and its login state are left as they
        // are here.
        if (isPluginActive()) return;
        hideFloatBall();
        BaseActivity.finishAll();
        if (sdkListener != null) {
            sdkListener.onLogout();
        }
    }

    /**
     * 隐藏浮动球
     */
    public void hideFloatBall() {
        if (isPluginActive()) return;
        // Skipped with an active plugin, which manages its own UI.
        FloatBallManager.getInstance().hide(currentActivity);
    }


    /**
     * 显示用户中心
     *
     * @param activityRef
     */
    public void showUserCenter(Activity activityRef) {
        if (isPluginActive()) plugin.showUserCenter(activityRef);
        else {
            // The null and finishing guard applies only to the built-in dialog, not to the plugin
            // path.
            if (activityRef == null || activityRef.isFinishing()) return;
            UserCenterDialog dialog = new UserCenterDialog(activityRef);
            dialog.show();
        }
    }

    /**
     * 跟踪事件接口
     *
     * @param eventName
     * @param params
     */
    public void trackEvent(final Activity activityRef, String eventName, Map<String, String> params) {
        // Forwards to the registered event listener only; with none set, the event is dropped.
        if (eventListener != null) eventListener.onEvent(eventName, params);
    }

    /**
     * 提交角色信息
     */
    public void reportRole(final Activity activityRef, final String roleId, final String roleName, final int level, final String zoneId, final String zoneName) {
        // The HTTP report is sent in every case, even when the plugin also receives the role. On
        // code 1 the role is kept on the current user, so later payments include it and
        // reportLevelUp can resend it. Errors are ignored.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zone_id", zoneId);
        params.put("zone_name", zoneName);
        params.put("role_id", roleId);
        params.put("role_level", String.valueOf(level));
        params.put("role_name", roleName);


        //插件生效时，由插件上报信息
        if (isPluginActive()) plugin.reportRole(activityRef, roleId, roleName, level, zoneId, zoneName);

        // The request uses the caller's activity, while the callback is built with
        // currentActivity.
        RequestHelper.execute(activityRef, "api/user/report_role", params, new HttpCallback(currentActivity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onResponse(int code, String data) {
                if (code == 1) {
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.zoneId = zoneId;
                    roleInfo.zoneName = zoneName;
                    roleInfo.roleId = roleId;
                    roleInfo.roleName = roleName;
                    roleInfo.roleLevel = level;
                    // The role is updated in memory only after the server confirms it, so a failed
                    // report keeps the previous role.
                    if (userInfo != null) userInfo.setRoleInfo(roleInfo);
                    LogUtil.e(TAG, "角色上传成功");
                }
            }
        });

    }


    /**
     * Requires the down_url, version and force_update keys. A missing key is caught as
     * JSONException, and no dialog is shown. Nothing is shown when there is no live current
     * activity.
     */
    void showUpdateDialog(JSONObject data) {
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            if (currentActivity != null && !currentActivity.isFinishing()) {
                LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + data);
                UpdateDialog dialog = new UpdateDialog(currentActivity, data.getString("down_url"), data.getString("version"), data.getBoolean("force_update"));
                dialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 角色升级
     *
     * @param activityRef
     * @param level
     * @param levelStr
     */
    public void reportLevelUp(final Activity activityRef, final int level, final String levelStr) {

        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + level + ",level_name:" + levelStr);
        // Resends the stored role with the new level and does nothing until a role has been
        // reported once. levelStr is only logged.
        if (userInfo != null && userInfo.getRoleInfo() != null) {
            RoleInfo role = userInfo.getRoleInfo();
            reportRole(activityRef, role.roleId, role.roleName, level, role.zoneId, role.zoneName);
        }

    }

    public String getSessionToken() {
        // Returns an empty string rather than null when no user is logged in.
        return isLoggedIn() ? userInfo.getSessionId() : "";
    }

    public void cacheSdkData(String jsonKVs) {
        // Passes the JSON key-value string to SdkCacheUtil unchanged.
        SdkCacheUtil.cacheData(jsonKVs);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Forwards every callback to the host listener. The only added behavior is that onInitSuccess
     * sets the static initialized flag before forwarding, so autoLogin is already enabled when the
     * host reacts to success.
     */
    private class ListenerDelegate implements ZenvoNoSDKListener {
        ZenvoNoSDKListener delegate;

        ListenerDelegate(ZenvoNoSDKListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onInitSuccess() {
            initialized = true;
            delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String cause) {
            delegate.onInitFailure(cause);
        }

        @Override
        public void onLoginSuccess(String sessionId, String username) {
            delegate.onLoginSuccess(sessionId, username);
        }

        @Override
        public void onLoginFailure(String cause) {
            delegate.onLoginFailure(cause);
        }

        @Override
        public void onLoginCancel() {
            delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            delegate.onLogout();
        }

        @Override
        public void onPreventWallowQuery(String data) {
            delegate.onPreventWallowQuery(data);
        }

        @Override
        public void onRealNameRegister(String data) {
            delegate.onRealNameRegister(data);
        }

        @Override
        public void onPaySuccess(String orderId) {
            delegate.onPaySuccess(orderId);
        }

        @Override
        public void onPayFailure(String orderId) {
            delegate.onPayFailure(orderId);
        }

        @Override
        public void onPayCancel() {
            delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String orderId) {
            delegate.onPayUnderway(orderId);
        }
    }
}
