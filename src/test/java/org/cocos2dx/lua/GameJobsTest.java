/*
 * Plays the calls that the game's Lua side makes into PlatformZhangyou against StubServer, then
 * asserts on what reaches Lua, the SDK's state, toasts, UserDao records and EventRecorder events.
 * Each test starts with TestEnv.reset; most then start AppActivity with TestEnv.startGame and log
 * in with TestEnv.guestLogin, whose number is the Lua callback id that comes back as fn#N in the
 * answer. Login and pay callbacks answer success, followed for logins by the session id and token,
 * or the word faild. TestEnv.restartSdk between two startGame calls begins a second launch that
 * finds the users stored by the first.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.platform.PlatformZhangyou;
import com.yjwy.novas.R;
import com.yjwy.novas.TestEnv;
import com.zenvono.analytics.EventRecorder;
import com.zenvono.api.ZenvoNoApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.dao.UserDao;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.server.StubServer;
import com.zenvono.store.AppStore;
import com.zenvono.util.HttpUtil;
import com.zenvono.util.PhoneUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's jobs from AppActivity, as its Lua scripts call PlatformZhangyou.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private StubServer server;

    @Before
    public void freshInstall() throws Exception {
        server = TestEnv.reset();
    }

    private static ZenvoNoPaySdk sdk() {
        return ZenvoNoPaySdk.getInstance();
    }

    /**
     * UserDao is a singleton on the application, so this reads the same records that the SDK
     * writes.
     */
    private UserDao dao() {
        return UserDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the expected login answer: session "s9" with token "t9" gives "success|s9|t9".
     */
    private String success(UserInfo user) {
        return "success|" + user.getSessionId() + "|" + user.getToken();
    }

    @Test
    public void startAsksForTheStoragePermissionAndInitialises() {
        // imei is cleared first, so the non-empty value after the grant shows that it was read
        // only after permission was given; before the grant it stays "".
        PhoneUtil.imei = "";
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue("onInitSuccess", ZenvoNoPaySdk.initialized);
        // The SDK reports onInitSuccess and takes appId 1001 during setup, before any permission
        // answer.
        assertEquals("1001", HttpUtil.appId);
        CheckPermissionActivity ask = TestEnv.next(CheckPermissionActivity.class);
        assertEquals("", PhoneUtil.imei);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ask.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer finishes the permission activity and fills imei and the app version,
        // here 1.0.0.
        assertTrue(ask.isFinishing());
        assertFalse(PhoneUtil.imei.isEmpty());
        assertEquals("1.0.0", PhoneUtil.appVersion);
    }

    @Test
    public void refusedPermissionSaysWhatIsMissing() {
        Robolectric.buildActivity(AppActivity.class).setup();
        CheckPermissionActivity ask = TestEnv.next(CheckPermissionActivity.class);
        ask.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer shows the missing-storage toast.
        assertEquals(ask.getString(R.string.missing_sd_permssion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunGuestLoginThenSilentLoginOnTheNextStart() throws Exception {
        TestEnv.startGame();
        // The first run has no stored user, so callback 11 is answered by a guest login; the float
        // ball is shown and the welcome toast begins with the user's display name.
        String answer = TestEnv.guestLogin(11);
        UserInfo user = sdk().getUserInfo();
        assertEquals("fn#11 <- " + success(user), answer);
        assertTrue("float ball", ZenvoNoPaySdk.floatBallShown);
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg);
        assertTrue(welcome.getText().toString().startsWith(user.getDisplayName()));

        TestEnv.restartSdk();
        TestEnv.startGame();
        // On the second launch, login(12) is answered without any screen, with the same uid as
        // before.
        PlatformZhangyou.login(12);
        String again = TestEnv.lua();
        assertEquals("fn#12 <- " + success(sdk().getUserInfo()), again);
        assertEquals(user.getUid(), sdk().getUserInfo().getUid());
    }

    @Test
    public void afterSwitchingTheRememberedAccountLogsInByToken() {
        AppActivity game = TestEnv.startGame();
        TestEnv.guestLogin(21);
        // The user centre is open when switchAccount is called; the switch must close the latest
        // alert dialog, hide the float ball and mark the stored user offline.
        sdk().showUserCenter(game);
        PlatformZhangyou.switchAccount("");
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(ZenvoNoPaySdk.floatBallShown);
        assertEquals(0, dao().getAllUsers().get(0).getLoginState());
        PlatformZhangyou.login(22);
        // An offline stored user with a token is offered LoginUseTokenActivity, and its login
        // button answers callback 22 with success.
        TestEnv.next(LoginUseTokenActivity.class).findViewById(R.id.btn_login).performClick();
        String answer = TestEnv.lua();
        assertEquals("fn#22 <- " + success(sdk().getUserInfo()), answer);
        // Both logout and a confirmed account tip send floatSwitchAccount to Lua.
        PlatformZhangyou.logout("");
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
        PlatformZhangyou.changeAccountTip();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("floatSwitchAccount <- ", TestEnv.lua());
    }

    @Test
    public void aRefusedTokenFailsAndIsClearedAndBackCancels() throws Exception {
        TestEnv.startGame();
        TestEnv.guestLogin(31);
        // The stored token is replaced by one the server does not accept; on the next launch
        // login(32) answers faild, clears the stored token and starts LoginOneKeyActivity.
        dao().updateToken(sdk().getUserInfo().getUid(), "revoked");
        TestEnv.restartSdk();
        TestEnv.startGame();
        PlatformZhangyou.login(32);
        assertEquals("fn#32 <- faild", TestEnv.lua());
        assertEquals("", dao().getAllUsers().get(0).getToken());
        TestEnv.next(LoginOneKeyActivity.class);
        PlatformZhangyou.login(33);
        // A later login opens LoginActivity, and leaving it with back answers faild.
        TestEnv.next(LoginActivity.class).onBackPressed();
        assertEquals("fn#33 <- faild", TestEnv.lua());
    }

    @Test
    public void aStoredUserWithoutTokenLogsInByPassword() throws Exception {
        AppActivity game = TestEnv.startGame();
        // The account is registered directly through the API, then stored and given an empty
        // token, so login shows the password screen with the name filled in.
        String uid = new JSONObject(TestEnv.call(c -> ZenvoNoApi.getAccountApi().register(game, "alice", "pw1", c)).data).getString("uid");
        dao().saveUser(new UserInfo(uid, "alice", "t", ""));
        dao().updateToken(uid, "");
        PlatformZhangyou.login(41);
        LoginActivity login = TestEnv.next(LoginActivity.class);
        EditText password = login.findViewById(R.id.et_password);
        assertEquals("alice", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        // An empty password is refused with a toast at once, which is asserted right after the
        // click; a wrong password waits for the server's refusal toast.
        assertEquals(login.getString(R.string.af_input_empty), ShadowToast.getTextOfLatestToast());
        password.setText("bad");
        login.findViewById(R.id.btn_login).performClick();
        TestEnv.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("pw1");
        login.findViewById(R.id.btn_login).performClick();
        String answer = TestEnv.lua();
        assertEquals("fn#41 <- " + success(sdk().getUserInfo()), answer);
        assertEquals(uid, sdk().getUserInfo().getUid());
    }

    @Test
    public void payWithTheReportedRole() throws Exception {
        AppActivity game = TestEnv.startGame();
        TestEnv.guestLogin(51);
        // The role is reported with an empty name, which is stored as "default" and recorded in
        // the EnterGame event.
        PlatformZhangyou.submitLoginInfo("loginSuccess", "r1", "", "s1", "一区", 10, "0");
        TestEnv.await(() -> sdk().getUserInfo().getRoleInfo() != null);
        assertEquals("default", sdk().getUserInfo().getRoleInfo().roleName);
        assertTrue(EventRecorder.events.stream().anyMatch(e -> e.startsWith("EnterGame {") && e.contains("roleName=default")));

        PlatformZhangyou.pay(52, "cp-1", "s1", "一区", "p_60", "");
        GamePayActivity pay = TestEnv.next(GamePayActivity.class);
        // The pay screen for p_60 offers two methods; the first click, before the order is paid,
        // shows the in-progress toast.
        assertEquals(2, ((RadioGroup) pay.findViewById(R.id.rg_pay_methods)).getChildCount());
        pay.findViewById(R.id.btn_pay).performClick();
        TestEnv.await(() -> "支付进行中".equals(ShadowToast.getTextOfLatestToast()));
        // The order id comes from the orderInfo extra of the pay screen's intent; once that order
        // is marked paid, the next click answers callback 52 with success.
        server.markPaid(((OrderInfo) pay.getIntent().getSerializableExtra("orderInfo")).getGenerateOrderId());
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("fn#52 <- success", TestEnv.lua());
        // The paid order is listed under role r1, taken from the reported role.
        JSONObject paid = new JSONObject(TestEnv.call(c -> ZenvoNoApi.getOrderApi().requestRecharge(game, 1, 10, c)).data);
        assertEquals("r1", paid.getJSONArray("list").getJSONObject(0).getString("role_id"));

        PlatformZhangyou.pay(53, "cp-2", "s1", "一区", "p_60", "");
        // Leaving the pay screen with back answers faild.
        TestEnv.next(GamePayActivity.class).onBackPressed();
        assertEquals("fn#53 <- faild", TestEnv.lua());
        PlatformZhangyou.pay(54, "cp-3", "s1", "一区", "iap_month", "");
        // iap_month goes to the screenless pay activity; without a receipt the answer is faild,
        // and with a receipt that the server accepts it is success.
        TestEnv.next(GamePayNoScreenActivity.class);
        assertEquals("fn#54 <- faild", TestEnv.lua());
        AppStore.setReceiptForTest("iap_month", "receipt-54");
        server.acceptReceipt("receipt-54");
        PlatformZhangyou.pay(56, "cp-5", "s1", "一区", "iap_month", "");
        TestEnv.next(GamePayNoScreenActivity.class);
        assertEquals("fn#56 <- success", TestEnv.lua());
        // An unknown product answers faild at once and shows the server's message as a toast.
        PlatformZhangyou.pay(55, "cp-4", "s1", "一区", "no_such", "");
        assertEquals("fn#55 <- faild", TestEnv.lua());
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rolesReachTheServerAndEventsTheListener() {
        TestEnv.startGame();
        TestEnv.guestLogin(61);
        PlatformZhangyou.submitLoginInfo("createRole", "r7", "星辰", "s1", "一区", 1, "0");
        TestEnv.await(() -> sdk().getUserInfo().getRoleInfo() != null);
        // levelUp updates the stored role's level to 5 after the server answers, hence the await.
        PlatformZhangyou.submitLoginInfo("levelUp", "r7", "星辰", "s1", "一区", 5, "1");
        TestEnv.await(() -> sdk().getUserInfo().getRoleInfo().roleLevel == 5);
        RoleInfo role = sdk().getUserInfo().getRoleInfo();
        assertEquals("r7 星辰 s1 一区", role.roleId + " " + role.roleName + " " + role.zoneId + " " + role.zoneName);
        // The last argument lands in a different event field for each type: "g3" as guideId, then
        // for BattleLevel "t9" as taskid, "b2" as bmap, level 3 as mmap and "s4" as smap, and
        // "6.00" as payMoney; ADJUST_CPEVENT_BUY_MONTH records "c10 {}".
        PlatformZhangyou.submitLoginInfo("NoviceGuide", "r7", "星辰", "s1", "一区", 5, "g3");
        PlatformZhangyou.submitLoginInfo("BattleLevel", "r7", "星辰", "t9", "b2", 3, "s4");
        PlatformZhangyou.submitLoginInfo("PayOk", "r7", "星辰", "s1", "一区", 5, "6.00");
        PlatformZhangyou.submitLoginInfo("ADJUST_CPEVENT_BUY_MONTH", "r7", "星辰", "s1", "一区", 5, "1");
        String events = String.join("\n", EventRecorder.events);
        for (String expected : new String[]{"CreateRole {", "LevelUp {", "guideId=g3", "taskid=t9", "bmap=b2",
                "mmap=3", "smap=s4", "payMoney=6.00", "c10 {}"}) {
            assertTrue(expected + " in " + events, events.contains(expected));
        }
    }

    @Test
    public void exitFinishesTheGameAndEndsTheProcess() {
        AppActivity game = TestEnv.startGame();
        // exitStatus returns the status given to the process exit, 0 here, and the activity must
        // also be finishing; destroyGame is checked the same way on a newly started game.
        assertEquals(Integer.valueOf(0), TestEnv.exitStatus(() -> PlatformZhangyou.exitGame(71)));
        assertTrue(game.isFinishing());
        AppActivity again = TestEnv.startGame();
        assertEquals(Integer.valueOf(0), TestEnv.exitStatus(PlatformZhangyou::destroyGame));
        assertTrue(again.isFinishing());
    }

    @Test
    public void recallLuaAnswersOnceAndGlobalsAreCalledByName() {
        TestEnv.startGame();
        // Callback 81 is answered only once: "first" reaches it and "second" is dropped.
        PlatformZhangyou.setLuaFunc(81);
        PlatformZhangyou.recallLua("first");
        PlatformZhangyou.recallLua("second");
        // javaCallLuaFunc calls a Lua global by name; after both answers the bridge queue must be
        // empty.
        PlatformZhangyou.javaCallLuaFunc("onNotice", "hello");
        assertEquals("fn#81 <- first", TestEnv.lua());
        assertEquals("onNotice <- hello", TestEnv.lua());
        assertNull(org.cocos2dx.lib.Cocos2dxLuaJavaBridge.received.poll());
    }
}
