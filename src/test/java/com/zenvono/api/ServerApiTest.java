/*
 * Drives the account, order, message, coupon, gift and recommend calls of ZenvoNoApi through
 * TestEnv.call against the StubServer that TestEnv.reset returns, and asserts on the code and data
 * each callback delivers. The ok and refused helpers split answers by whether the code is 1, and
 * signIn also stores the returned user in ZenvoNoPaySdk so that later calls carry its token.
 * Inside each test the order of calls matters: later steps read server state left by earlier ones,
 * such as sent codes, paid marks, hidden orders and read flags.
 */
package com.zenvono.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yjwy.novas.TestEnv;
import com.zenvono.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.server.StubServer;
import com.zenvono.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Each call as a caller makes it: ZenvoNoApi -> RequestHelper -> HttpUtil -> the server stand-in
 * -> the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * The Robolectric application, passed as the context to every API call.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountApi account = ZenvoNoApi.getAccountApi();
    /**
     * Replaced before each test by startApp; the tests use it to read sent SMS codes, mark orders
     * paid and stop the server.
     */
    private StubServer server;

    /**
     * Fails the test unless the answer code is 1, with the answer data as the failure message,
     * then parses the data as one JSON object. Empty data or the literal "null" gives null, so a
     * caller that chains getString on such an answer gets a NullPointerException.
     */
    private JSONObject ok(Consumer<TestEnv.Answer> request) throws Exception {
        TestEnv.Answer answer = TestEnv.call(request);
        assertEquals(answer.data, 1, (int) answer.code);
        // For example, data "{\"uid\":\"7\"}" gives an object with uid "7", while "" or "null"
        // gives null.
        return answer.data.isEmpty() || answer.data.equals("null") ? null : new JSONObject(answer.data);
    }

    /**
     * Passes for any code other than 1 and returns the raw data, which the tests compare with the
     * server's refusal message.
     */
    private String refused(Consumer<TestEnv.Answer> request) {
        TestEnv.Answer answer = TestEnv.call(request);
        assertTrue(answer.data, answer.code != 1);
        return answer.data;
    }

    /**
     * Logs in as the SDK does after an answer: the user's token goes with each later call.
     */
    private JSONObject signIn(Consumer<TestEnv.Answer> request) throws Exception {
        JSONObject user = ok(request);
        // UserInfo.fromJson reads the object's string form, so user must be non-null here; a null
        // answer from ok would throw at toString.
        ZenvoNoPaySdk.getInstance().setUserInfo(UserInfo.fromJson(user.toString()));
        return user;
    }

    @Before
    public void startApp() throws Exception {
        // The server is reset before the game starts, so the game's startup calls reach the new
        // server.
        server = TestEnv.reset();
        TestEnv.startGame();
    }

    @Test
    public void accounts() throws Exception {
        // A second register with the same name is refused even with another password, and a later
        // login with the first password returns the same uid.
        String uid = ok(c -> account.register(ctx, "alice", "pw1", c)).getString("uid");
        assertEquals("用户名已存在", refused(c -> account.register(ctx, "alice", "other", c)));
        JSONObject alice = ok(c -> account.login(ctx, "alice", "pw1", c));
        assertEquals(uid, alice.getString("uid"));
        assertEquals("账号或密码错误", refused(c -> account.login(ctx, "alice", "bad", c)));
        // Two guest logins with an empty argument must return one uid, as the assertion message
        // states.
        String guest = ok(c -> account.guestLogin(ctx, "", c)).getString("uid");
        assertEquals("one guest a device", guest, ok(c -> account.guestLogin(ctx, "", c)).getString("uid"));
        // The token from alice's login answer logs in by token to alice's uid, while an unknown
        // token is refused with a message containing the expired-login text.
        assertEquals(uid, ok(c -> account.tokenLogin(ctx, alice.optString("token"), c)).getString("uid"));
        assertTrue(refused(c -> account.tokenLogin(ctx, "not-a-token", c)).contains("登录已失效"));
        JSONObject oauth = ok(c -> account.oauthLogin(ctx, "facebook", "fb-1", "a@b.c", c));
        // The provider login with the same open id as the oauthLogin above resolves to the same
        // uid.
        assertEquals(oauth.getString("uid"), ok(c -> account.facebookLogin(ctx, "fb-1", null, c)).getString("uid"));
        // bindOauth binds to the signed-in user, so alice is signed in first; a new open id binds
        // with code 1, while the open id already tied to the oauth user is refused.
        signIn(c -> account.login(ctx, "alice", "pw1", c));
        assertEquals(1, (int) TestEnv.call(c -> account.bindOauth(ctx, "line", "ln-9", c)).code);
        assertEquals("该账号已绑定其他用户", refused(c -> account.bindOauth(ctx, "facebook", "fb-1", c)));
        // listBindings answers with a JSON array rather than an object, so it skips ok and parses
        // the data directly; its first entry is the binding just made.
        TestEnv.Answer list = TestEnv.call(c -> account.listBindings(ctx, c));
        assertEquals("ln-9", new JSONArray(list.data).getJSONObject(0).getString("openid"));
    }

    @Test
    public void accountSecurity() throws Exception {
        signIn(c -> account.register(ctx, "bob", "pw1", c));
        // Sending the SMS makes the server record a code for the number; a wrong code is refused,
        // and codeSentTo then reads the real one.
        ok(c -> account.sendSmsBindPhone(ctx, "13800001111", c));
        assertEquals("验证码错误", refused(c -> account.bindPhone(ctx, "13800001111", "000000x", c)));
        String code = server.codeSentTo("13800001111");
        assertEquals("13800001111", ok(c -> account.bindPhone(ctx, "13800001111", code, c)).getString("mobile"));
        // A wrong old password is refused; after the reset from pw1 to pw2, only the new password
        // is used to log in.
        assertEquals("原密码错误", refused(c -> account.resetPasswordByOld(ctx, "bad", "pw2", c)));
        ok(c -> account.resetPasswordByOld(ctx, "pw1", "pw2", c));
        ok(c -> account.login(ctx, "bob", "pw2", c));
        // sendSmsResetPassword takes no number and depends on the phone bound above; the code is
        // read inside the lambda, which runs after the send has completed.
        ok(c -> account.sendSmsResetPassword(ctx, c));
        ok(c -> account.resetPasswordByPhone(ctx, server.codeSentTo("13800001111"), "pw3", c));
        // The bound mobile number logs in as a user name with the newest password.
        ok(c -> account.login(ctx, "13800001111", "pw3", c));
    }

    @Test
    public void ordersAndPayment() throws Exception {
        signIn(c -> account.guestLogin(ctx, "", c));
        OrderInfo byProduct = new OrderInfo();
        // An order by product id alone takes its fee from the server: p_60 comes back as "6.00".
        byProduct.setProductId("p_60");
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        JSONObject order = ok(c -> ZenvoNoApi.getOrderApi().createOrder(ctx, byProduct, role, c));
        assertEquals("6.00", order.getString("fee"));
        // The first pay method's api is reused below for both requestPayUrl calls.
        JSONObject method = order.getJSONArray("pay_methods").getJSONObject(0);
        OrderInfo byFee = new OrderInfo();
        byFee.setGoodsName("礼包");
        // A free-form amount comes back formatted to two places: "1.5" becomes "1.50", and "2" in
        // the free order below becomes "2.00".
        byFee.setPayAmount("1.5");
        assertEquals("1.50", ok(c -> ZenvoNoApi.getOrderApi().createOrder(ctx, byFee, null, c)).getString("fee"));
        String id = order.getString("order_id");
        String payApi = method.getString("api");
        JSONObject free = ok(c -> ZenvoNoApi.getOrderApi().requestFreeOrder(ctx, "礼包", "", "2", null, c));
        assertEquals("2.00", free.getString("fee"));
        String freeId = free.getString("order_id");
        // The free order is unpaid, so paid is false; after markPaid the product order answers
        // paid true.
        assertFalse(ok(c -> ZenvoNoApi.getOrderApi().requestPayUrl(ctx, payApi, freeId, "alipay", null, null, null, null, c)).getBoolean("paid"));
        server.markPaid(id);
        assertTrue(ok(c -> ZenvoNoApi.getOrderApi().requestPayUrl(ctx, payApi, id, "alipay", null, null, null, null, c)).getBoolean("paid"));
        // Page 1 with size 1 lists one order while total counts all three created above: the
        // product order, the fee order and the free order.
        JSONObject consume = ok(c -> ZenvoNoApi.getOrderApi().requestConsume(ctx, 1, 1, c));
        assertEquals(3, consume.getInt("total"));
        assertEquals(1, consume.getJSONArray("list").length());
        JSONObject recharge = ok(c -> ZenvoNoApi.getOrderApi().requestRecharge(ctx, 1, 10, c));
        // The recharge list shows the paid order with role r1, taken from the role map passed to
        // createOrder.
        assertEquals("r1", recharge.getJSONArray("list").getJSONObject(0).getString("role_id"));
        ok(c -> ZenvoNoApi.getOrderApi().hideOrder(ctx, id, c));
        // Hiding the product order drops the consume total from 3 to 2.
        assertEquals(2, ok(c -> ZenvoNoApi.getOrderApi().requestConsume(ctx, 1, 10, c)).getInt("total"));
        assertEquals("收据无效", refused(c -> ZenvoNoApi.getOrderApi().requestGooglePlay(ctx, id, "receipt-1", c)));
    }

    @Test
    public void lists() throws Exception {
        signIn(c -> account.guestLogin(ctx, "", c));
        // The server holds two notices for the guest.
        assertEquals(2, ok(c -> ZenvoNoApi.getMessageApi().requestNotices(ctx, c)).getJSONArray("list").length());
        // Page 2 with size 2 holds only the third of three messages, so index 0 is the last one;
        // after markMessageRead the same page shows it as read.
        JSONObject messages = ok(c -> ZenvoNoApi.getMessageApi().requestMessages(ctx, 2, 2, c));
        assertEquals(3, messages.getInt("total"));
        String last = messages.getJSONArray("list").getJSONObject(0).getString("id");
        ok(c -> ZenvoNoApi.getMessageApi().markMessageRead(ctx, last, c));
        assertTrue(ok(c -> ZenvoNoApi.getMessageApi().requestMessages(ctx, 2, 2, c)).getJSONArray("list").getJSONObject(0).getBoolean("read"));
        assertEquals(2, ok(c -> ZenvoNoApi.getCouponApi().requestCoupons(ctx, 1, 10, c)).getInt("total"));
        // The first claim of a gift returns a non-empty code; a second claim of the same gift is
        // refused.
        String gift = ok(c -> ZenvoNoApi.getGiftApi().requestGifts(ctx, 1, 10, c)).getJSONArray("list").getJSONObject(0).getString("id");
        assertFalse(ok(c -> ZenvoNoApi.getGiftApi().requestGift(ctx, gift, c)).getString("code").isEmpty());
        assertEquals("已领取", refused(c -> ZenvoNoApi.getGiftApi().requestGift(ctx, gift, c)));
        JSONObject game = ok(c -> ZenvoNoApi.getRecommendApi().requestRecommendGames(ctx, 1, 10, c)).getJSONArray("list").getJSONObject(0);
        // A recommended game's url must be the server base url plus "files/" plus its file_name.
        assertEquals(server.baseUrl() + "files/" + game.getString("file_name"), game.getString("url"));
    }

    @Test
    public void badSignatureIsRefusedAndNoServerGivesOnError() {
        String key = HttpUtil.signKey;
        // With a wrong sign key the server answers code -1; the finally block restores the key, so
        // later tests sign correctly even if the assertion fails.
        HttpUtil.signKey = "wrong";
        try {
            assertEquals(-1, (int) TestEnv.call(c -> account.login(ctx, "alice", "pw1", c)).code);
        } finally {
            HttpUtil.signKey = key;
        }
        // With the server stopped, no answer arrives and the call must report Integer.MIN_VALUE as
        // its code.
        server.stop();
        assertEquals(Integer.MIN_VALUE, (int) TestEnv.call(c -> account.login(ctx, "alice", "pw1", c)).code);
    }
}
