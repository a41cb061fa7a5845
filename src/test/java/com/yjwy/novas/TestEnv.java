package com.yjwy.novas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.game.alarm.download.DownloadService;
import com.game.platform.PlatformZhangyou;
import com.zenvono.account.AccountApi;
import com.zenvono.analytics.EventRecorder;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.http.HttpCallback;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.server.StubServer;
import com.zenvono.util.ConfigUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

/**
 * What the tests share: the server stand-in in-process, a fresh SDK, and the app started as its
 * host starts it.
 */
public final class TestEnv {
    /**
     * Replaced by every reset. Tests read its baseUrl to build URLs.
     */
    public static StubServer server;

    /**
     * A new server stand-in on a free port that config.ini's api_url now names, and the SDK's
     * singletons as at a first start (Robolectric keeps static fields between tests).
     */
    @SuppressWarnings("unchecked")
    public static StubServer reset() throws Exception {
        // The previous test's server is stopped so that it stops serving.
        if (server != null) server.stop();
        server = new StubServer(0);
        server.start();
        // The SDK is rebuilt before the config is loaded, so a fresh instance sees the new
        // api_url.
        restartSdk();
        ConfigUtil.loadConfig(RuntimeEnvironment.getApplication());
        ((Map<String, String>) field(ConfigUtil.class, "configValues").get(null)).put("api_url", server.baseUrl());
        return server;
    }

    /**
     * The SDK as in a new process of the same app: what it keeps on disk stays.
     */
    public static void restartSdk() throws Exception {
        // The constructor is private. A new instance replaces the singleton instead of reusing one
        // with an earlier test's state.
        Constructor<ZenvoNoPaySdk> sdk = ZenvoNoPaySdk.class.getDeclaredConstructor();
        sdk.setAccessible(true);
        setStatic(ZenvoNoPaySdk.class, "instance", sdk.newInstance());
        ZenvoNoPaySdk.initialized = false;
        ZenvoNoPaySdk.floatBallShown = false;
        // Nulling these makes their getInstance build fresh ones.
        setStatic(UserDao.class, "instance", null);
        setStatic(DownloadService.class, "instance", null);
        AccountApi.getInstance().setToken(null);
        // Clears what Lua and the event recorder received, so lua() and event checks see only this
        // test's traffic.
        Cocos2dxLuaJavaBridge.received.clear();
        EventRecorder.events.clear();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The game as its host starts it, the storage permission already granted.
     */
    public static AppActivity startGame() {
        // The permission is granted before the activity is built, so startup never has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * A server call's outcome: the code and text that HttpCallback reads, or MIN_VALUE and the
     * error of onError.
     */
    public static class Answer extends HttpCallback {
        /**
         * code stays null until a result arrives. call() waits on exactly that.
         */
        public Integer code;
        public String data;

        Answer() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onResponse(int code, String data) {
            this.data = data;
            // data is set before code, because code is the signal that the answer is complete.
            this.code = code;
        }

        @Override
        public void onError(int code, String error) {
            this.data = error;
            // MIN_VALUE keeps errors apart from every server code, including the 0 that
            // HttpCallback gives for unreadable JSON.
            this.code = Integer.MIN_VALUE;
        }
    }

    public static Answer call(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        await(() -> answer.code != null);
        return answer;
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    public static void await(BooleanSupplier done) {
        // The condition is checked first, so the looper is not run when it already holds.
        boolean ok = done.getAsBoolean();
        // 1000 rounds of 10 ms give about 10 s. Idling runs main-thread tasks, and parking lets
        // background threads progress.
        for (int i = 0; i < 1000 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
            ok = done.getAsBoolean();
        }
        assertTrue("timed out", ok);
    }

    /**
     * The next string that Lua receives.
     */
    public static String lua() {
        await(() -> !Cocos2dxLuaJavaBridge.received.isEmpty());
        // poll removes the string, so the next call gets the one after it.
        return Cocos2dxLuaJavaBridge.received.poll();
    }

    /**
     * The activity that the app started last, created as the system would create it.
     */
    public static <T extends Activity> T next(Class<T> type) {
        // An array, because the lambda may only capture an effectively final variable.
        Intent[] intent = {null};
        // Each read takes one started intent off the queue.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /**
     * Lua's login(fn) on a first run, through the one-key screen; gives what Lua receives.
     */
    public static String guestLogin(int fn) {
        // fn is passed to login unchanged. The guest button then completes the login.
        PlatformZhangyou.login(fn);
        next(LoginOneKeyActivity.class).findViewById(R.id.btn_guest).performClick();
        return lua();
    }

    /**
     * Records each call that the SDK makes on the game's listener, and passes it on.
     */
    public static List<String> spyListener() {
        ZenvoNoSDKListener game = ZenvoNoPaySdk.getInstance().getSdkListener();
        List<String> calls = new ArrayList<>();
        ZenvoNoPaySdk.getInstance().setSdkListener((ZenvoNoSDKListener) Proxy.newProxyInstance(
                ZenvoNoSDKListener.class.getClassLoader(), new Class<?>[]{ZenvoNoSDKListener.class}, (proxy, method, args) -> {
                    // Calls without arguments record just the name, for example "onLogout". Others
                    // record the name with their arguments, for example "onPaySuccess[o1]".
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Every call is forwarded, so the game's listener still reacts.
                    return method.invoke(game, args);
                }));
        return calls;
    }

    /**
     * Runs the call with System.exit refused; gives the status that it asked for, or null.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable call) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing here stops the exit, and the status is kept for the caller.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            call.run();
        } catch (SecurityException refused) {
            System.out.println(refused.getMessage() + " refused");
        } finally {
            // The manager is removed even when the call throws something else.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
