/*
 * Each test starts from TestEnv.reset, drives PlatformZhangyou or the SDK's dialogs, and reads
 * what reached Lua through TestEnv.lua, one received string per call in the form "name <-
 * argument". Results that arrive after network answers are polled with TestEnv.await instead of
 * being asserted at once. Login answers are compared with the session id and token in
 * ZenvoNoPaySdk's current UserInfo, so getUserInfo is read only after the login has completed.
 */
package com.zenvono.pay;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.platform.PlatformZhangyou;
import com.sun.net.httpserver.HttpServer;
import com.yjwy.novas.R;
import com.yjwy.novas.TestEnv;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.PrefUtil;
import com.zenvono.server.StubServer;
import com.zenvono.util.HttpUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

/**
 * The SDK's own screens after the game's start: float ball, user centre, update offer, heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * Used to grant permissions, read strings and preferences, and pick up activities that the SDK
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void freshInstall() throws Exception {
        server = TestEnv.reset();
    }

    @Test
    public void floatBallOpensTheUserCentreWhoseSubAccountLogsInAgain() {
        // The storage permission is granted before the activity is set up, so this test never
        // answers CheckPermissionActivity by hand.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        TestEnv.guestLogin(1);
        UserInfo main = ZenvoNoPaySdk.getInstance().getUserInfo();
        // Confirming the account tip sends floatSwitchAccount with an empty argument to Lua.
        PlatformZhangyou.changeAccountTip();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
        // The next login is answered without any click, carrying the same user's session id and
        // token.
        PlatformZhangyou.login(2);
        String silent = TestEnv.lua();
        UserInfo same = ZenvoNoPaySdk.getInstance().getUserInfo();
        assertEquals("fn#2 <- success|" + same.getSessionId() + "|" + same.getToken(), silent);
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // The float ball is taken as the decor view's last child; it must be an ImageView that
        // pause hides with GONE and resume shows again.
        View ball = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(ball instanceof ImageView);
        assertEquals(View.VISIBLE, ball.getVisibility());
        controller.pause();
        assertEquals(View.GONE, ball.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.performClick();
        // Clicking the ball opens the user centre, whose name field shows the main user's display
        // name.
        Dialog centre = ShadowDialog.getLatestDialog();
        assertEquals(main.getDisplayName(), ((TextView) centre.findViewById(R.id.tv_username)).getText().toString());
        // The new sub account appears in the list only after the server answers, so the test
        // awaits one child before clicking it.
        centre.findViewById(R.id.btn_new_sub).performClick();
        LinearLayout subs = centre.findViewById(R.id.ll_sub_users);
        TestEnv.await(() -> subs.getChildCount() == 1);
        subs.getChildAt(0).performClick();
        // Choosing the sub account sends floatSwitchAccount; login(4) then answers with the sub
        // user's session, whose uid differs from the main user's, and a switch-success toast is
        // shown.
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
        PlatformZhangyou.login(4);
        String answer = TestEnv.lua();
        UserInfo sub = ZenvoNoPaySdk.getInstance().getUserInfo();
        assertEquals("fn#4 <- success|" + sub.getSessionId() + "|" + sub.getToken(), answer);
        assertNotEquals(main.getUid(), sub.getUid());
        assertEquals(app.getString(R.string.af_switch_succ), ShadowToast.getTextOfLatestToast());

        ZenvoNoPaySdk.getInstance().showUserCenter(controller.get());
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the centre loads the sub list again; btn_switch then sends floatSwitchAccount
        // and leaves no user logged in.
        TestEnv.await(() -> ((LinearLayout) again.findViewById(R.id.ll_sub_users)).getChildCount() == 1);
        again.findViewById(R.id.btn_switch).performClick();
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
        assertFalse(ZenvoNoPaySdk.getInstance().isLoggedIn());
    }

    @Test
    public void updateOfferDownloadsAndOpensTheInstaller() throws Exception {
        TestEnv.startGame();
        // The version check runs after startup, so the test waits for the offer dialog; version
        // 1.1.0 is offered and can be dismissed.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.tv_version)).getText().toString().contains("1.1.0"));
        assertTrue(shadowOf(update).isCancelable());
        update.findViewById(R.id.btn_update).performClick();
        Intent[] install = {null};
        // The installer intent is polled until the download finishes; it must carry the APK MIME
        // type and point to a file of 20480 bytes.
        TestEnv.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(20480, new File(install[0].getData().getPath()).length());

        // Port 0 lets the system choose a free port, and a response length of 0 makes the server
        // send chunked data with no Content-Length, so HttpUtil.download must save a body of
        // unknown length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10000]);
            exchange.close();
        });
        chunked.start();
        // One-element arrays let the listener and the await lambdas share a result.
        String[] outcome = {null};
        HttpUtil.download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/chunked.apk", new HttpUtil.DownloadListener() {
            public void onStart() {}
            public void onProgress(int progress) {}
            public void onSuccess(File file) { outcome[0] = "saved " + file.length(); }
            public void onFailure() { outcome[0] = "failed"; }
        });
        TestEnv.await(() -> outcome[0] != null);
        chunked.stop(0);
        assertEquals("a download of unknown length", "saved 10000", outcome[0]);
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndTheSameVersionGetsNone() throws Exception {
        // A forced offer of 1.2.0 cannot be cancelled and hides its cancel button.
        server.setLatestVersion("1.2.0", true);
        TestEnv.startGame();
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.findViewById(R.id.btn_cancel).getVisibility());

        // Both the server and ShadowDialog are reset, so the earlier forced dialog cannot satisfy
        // the null check below.
        server = TestEnv.reset();
        ShadowDialog.reset();
        server.setLatestVersion("1.0.0", false);
        TestEnv.startGame();
        // With 1.0.0 as the latest version no offer is expected; the test waits for the
        // plugin_disabled preference to turn true so the null check runs after that startup work.
        TestEnv.await(() -> PrefUtil.getBoolean(app, "plugin_disabled", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void heartbeatReportsOnlineTimeWhileLoggedIn() {
        TestEnv.startGame();
        // spyListener records each listener call as a string; the first online report after the
        // guest login carries online_time 60.
        List<String> calls = TestEnv.spyListener();
        TestEnv.guestLogin(3);
        TestEnv.await(() -> calls.stream().anyMatch(c -> c.startsWith("onPreventWallowQuery") && c.contains("\"online_time\":60")));
        // Advancing the main looper by one SessionManager.INTERVAL brings the next report, with
        // online_time 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SessionManager.INTERVAL));
        TestEnv.await(() -> calls.stream().anyMatch(c -> c.contains("\"online_time\":120")));
        ZenvoNoPaySdk sdk = ZenvoNoPaySdk.getInstance();
        // While logged in, the session token equals the user's session id.
        assertEquals(sdk.getUserInfo().getSessionId(), sdk.getSessionToken());
        // cacheSdkData stores each key of the JSON object as a preference, so vip reads "3" and
        // server reads "s1".
        sdk.cacheSdkData("{\"vip\":\"3\",\"server\":\"s1\"}");
        assertEquals("3", PrefUtil.getString(app, "vip", null));
        assertEquals("s1", PrefUtil.getString(app, "server", null));
        // Switching the account clears the session token to ""; lua() consumes the
        // floatSwitchAccount answer first.
        PlatformZhangyou.switchAccount("");
        TestEnv.lua();
        assertEquals("", sdk.getSessionToken());
    }
}
