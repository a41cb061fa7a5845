// Stand-in for the SDK's HTTP server, which cannot be had. It keeps all state in memory, starting
// from stubs/seed.json. The payment provider, the store's receipt check and the SMS and mail
// gateways are stand-ins as well: orders stay unpaid, receipts are refused and codes are only
// printed, unless a test says otherwise through markPaid, acceptReceipt or codeSentTo.
package com.zenvono.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] ORDER_EXTRAS =
            {"vorderid", "zone_id", "zone_name", "role_id", "role_name", "role_level", "notify_url"};

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, Function<Map<String, String>, Object>> actions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, User> oauth = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Set<String> receipts = new HashSet<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private static final class User {
        final String uid;
        final String token = hex(16);
        final Set<String> gifts = new HashSet<>();
        final Set<String> read = new HashSet<>();
        final Map<String, JSONObject> roles = new HashMap<>();
        final JSONArray binds = new JSONArray();
        String username, password, pendingEmail, parent, realName, cardId;
        String sid = "", mobile = "", email = "";
        long onlineSeconds;

        User(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    public StubServer(int port) throws IOException {
        try {
            seed = new JSONObject(Files.readString(Path.of("stubs/seed.json")));
        } catch (JSONException e) {
            throw new IOException("stubs/seed.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        route();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
        server.start();
        System.out.println("SDK server stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        put(order, "paid", true);
    }

    public synchronized void acceptReceipt(String receipt) {
        receipts.add(receipt);
    }

    public synchronized String codeSentTo(String mobileOrEmail) {
        return codes.get(mobileOrEmail);
    }

    public synchronized void setLatestVersion(String version, boolean force) {
        put(seed.optJSONObject("latest"), "version", version, "force_update", force);
    }

    private void route() {
        open("api/account/register", this::register);
        open("api/account/login", this::login);
        open("api/account/guest/login", this::guestLogin);
        open("api/account/token/login", this::tokenLogin);
        open("api/account/oauth/login", this::oauthLogin);
        open("api/account/username", p -> obj("username", freeUsername()));
        auth("api/user/sms_bind_phone", this::sendBindCode);
        auth("api/user/bind_phone", this::bindPhone);
        auth("api/user/email/send", this::sendEmailCode);
        auth("api/user/email/bind", this::bindEmail);
        auth("api/user/by_oldpassword_reset", this::changePassword);
        auth("api/user/sms_phone_reset_password", this::sendResetCode);
        auth("api/user/phone_reset_password", this::resetPassword);
        auth("api/user/attest", this::attest);
        auth("api/user/report_role", this::reportRole);
        auth("api/user_sub/list", this::listSubs);
        auth("api/user_sub/new", this::newSub);
        auth("api/user/bind_oauth", this::bindOauth);
        auth("api/user/bind_list", (u, p) -> u.binds);
        auth("api/user/consume", (u, p) -> orderList(u, p, false));
        auth("api/user/recharge", (u, p) -> orderList(u, p, true));
        open("api/app/initialize", this::initialize);
        open("api/app/area", p -> seed.optJSONArray("areas"));
        auth("msa/v4/app/heartbeat", this::heartbeat);
        auth("api/pay/order/new", this::newOrder);
        auth("api/pay/order/f/new", this::freeOrder);
        auth("api/pay/order/config", (u, p) -> obj("pay_methods", seed.optJSONArray("pay_methods")));
        auth("order/hide", this::hideOrder);
        JSONArray methods = seed.optJSONArray("pay_methods");
        for (int i = 0; i < methods.length(); i++) {
            auth(methods.optJSONObject(i).optString("api"), this::pay);
        }
        auth("api/pay/mycard/request", this::pay);
        auth("api/pay/googleplay/request", this::payByReceipt);
        auth("msa/v4/coupons", (u, p) -> page(p, seedList("coupons")));
        auth("msa/v4/gifts", (u, p) -> page(p, seedList("gifts")));
        auth("msa/v4/messages", this::messages);
        open("msa/v4/recommend_game_list", this::recommendedGames);
        open("msa/v4/notices", p -> obj("list", seed.optJSONArray("notices")));
        auth("msa/v4/get_gift", this::getGift);
        auth("msa/v4/message/read", this::readMessage);
    }

    private void open(String action, Function<Map<String, String>, Object> handler) {
        actions.put(action, handler);
    }

    private void auth(String action, BiFunction<User, Map<String, String>, Object> handler) {
        actions.put(action, p -> handler.apply(user(p), p));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Function<Map<String, String>, Object> action = actions.get(path);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
            } else if (action != null) {
                byte[] out = answer(action, new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        long size = seed.optJSONObject("files").optLong(name, -1);
        if (size < 0) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        OutputStream out = ex.getResponseBody();
        byte[] chunk = new byte[8192];
        for (long done = 0; done < size; ) {
            int n = (int) Math.min(chunk.length, size - done);
            for (int i = 0; i < n; i++) {
                chunk[i] = (byte) ((done + i) % 251);
            }
            out.write(chunk, 0, n);
            done += n;
        }
    }

    private synchronized String answer(Function<Map<String, String>, Object> action, String body) {
        try {
            Map<String, String> params = verify(body);
            return obj("code", 1, "msg", "", "data", action.apply(params)).toString();
        } catch (Refusal r) {
            return obj("code", r.code, "msg", r.getMessage(), "data", null).toString();
        }
    }

    private Map<String, String> verify(String body) {
        List<String> pairs = new ArrayList<>();
        String sign = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("_sign=")) {
                sign = pair.substring("_sign=".length());
            } else if (!pair.isEmpty()) {
                pairs.add(pair);
            }
        }
        pairs.sort(Comparator.comparing(pair -> pair.split("=", 2)[0]));
        Map<String, String> params = new HashMap<>();
        StringBuilder signed = new StringBuilder();
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            signed.append(pair).append('&');
        }
        String appKey = seed.optJSONObject("apps").optString(arg(params, "_appid"), null);
        if (appKey == null || sign == null || !md5(signed + "key=" + appKey).equals(sign)) {
            throw new Refusal(-1, "签名错误");
        }
        return params;
    }

    private Object register(Map<String, String> p) {
        String name = arg(p, "username");
        String password = arg(p, "password");
        check(!name.isEmpty() && !password.isEmpty(), "用户名和密码不能为空");
        check(!taken(name), "用户名已存在");
        return session(newUser(name, password), "");
    }

    private Object login(Map<String, String> p) {
        String name = arg(p, "username");
        User user = find(u -> name.equals(u.username) || !name.isEmpty() && name.equals(u.mobile));
        check(user != null && arg(p, "password").equals(user.password), "账号或密码错误");
        return session(user, "");
    }

    private Object guestLogin(Map<String, String> p) {
        String imei = arg(p, "_imei");
        String wanted = arg(p, "password");
        check(!imei.isEmpty(), "设备标识不能为空");
        User user = guests.get(imei);
        if (user == null) {
            user = newUser(wanted.isEmpty() || taken(wanted) ? "guest" + nextUid : wanted, null);
            guests.put(imei, user);
        }
        return session(user, "");
    }

    private Object tokenLogin(Map<String, String> p) {
        if (p.containsKey("user_sub_id")) {
            User owner = owner(user(p));
            User sub = users.get(arg(p, "user_sub_id"));
            check(sub != null && (sub == owner || owner.uid.equals(sub.parent)), "子账号不存在");
            return session(sub, "");
        }
        String token = arg(p, "_token");
        User user = find(u -> token.equals(u.token));
        check(user != null, "登录已失效，请重新登录");
        return session(user, "");
    }

    private Object oauthLogin(Map<String, String> p) {
        String type = arg(p, "type");
        String openid = arg(p, "openid");
        check(!type.isEmpty() && !openid.isEmpty(), "授权信息不完整");
        User user = oauth.get(type + "\n" + openid);
        if (user == null) {
            check("1".equals(arg(p, "forced")), "该账号尚未注册");
            user = newUser(type + "_" + nextUid, null);
            user.email = arg(p, "email");
            bind(user, type, openid);
        }
        return session(user, md5(type + openid));
    }

    private String freeUsername() {
        String name;
        do {
            name = "zn" + (1_000_000 + RANDOM.nextInt(9_000_000));
        } while (taken(name));
        return name;
    }

    private Object sendBindCode(User user, Map<String, String> p) {
        String mobile = arg(p, "mobile");
        check(mobile.matches("\\+?\\d{5,15}"), "手机号格式错误");
        check(find(u -> u != user && mobile.equals(u.mobile)) == null, "该手机号已绑定其他账号");
        sendCode("sms", mobile);
        return null;
    }

    private Object bindPhone(User user, Map<String, String> p) {
        String mobile = arg(p, "mobile");
        check(codeMatches(mobile, arg(p, "code")), "验证码错误");
        check(find(u -> u != user && mobile.equals(u.mobile)) == null, "该手机号已绑定其他账号");
        user.mobile = mobile;
        return userJson(user);
    }

    private Object sendEmailCode(User user, Map<String, String> p) {
        String email = arg(p, "email");
        check(email.matches("[^@\\s]+@[^@\\s]+"), "邮箱格式错误");
        check(find(u -> u != user && email.equalsIgnoreCase(u.email)) == null, "该邮箱已绑定其他账号");
        user.pendingEmail = email;
        sendCode("mail", email);
        return null;
    }

    private Object bindEmail(User user, Map<String, String> p) {
        check(user.pendingEmail != null && codeMatches(user.pendingEmail, arg(p, "code")), "验证码错误");
        user.email = user.pendingEmail;
        return userJson(user);
    }

    private Object changePassword(User user, Map<String, String> p) {
        check(arg(p, "old_password").equals(user.password), "原密码错误");
        return setPassword(user, arg(p, "new_password"));
    }

    private Object sendResetCode(User user, Map<String, String> p) {
        check(!user.mobile.isEmpty(), "未绑定手机");
        sendCode("sms", user.mobile);
        return null;
    }

    private Object resetPassword(User user, Map<String, String> p) {
        check(!user.mobile.isEmpty() && codeMatches(user.mobile, arg(p, "code")), "验证码错误");
        return setPassword(user, arg(p, "password"));
    }

    private Object setPassword(User user, String password) {
        check(!password.isEmpty(), "新密码不能为空");
        user.password = password;
        return null;
    }

    private Object attest(User user, Map<String, String> p) {
        String name = arg(p, "name").trim();
        String cardId = arg(p, "card_id");
        check(!name.isEmpty() && cardId.matches("(\\d{14}|\\d{17})[\\dXx]"), "实名信息有误");
        user.realName = name;
        user.cardId = cardId;
        return obj("attested", true);
    }

    private Object reportRole(User user, Map<String, String> p) {
        String zoneId = arg(p, "zone_id");
        String roleId = arg(p, "role_id");
        check(!roleId.isEmpty(), "角色信息不完整");
        JSONObject role = obj("zone_id", zoneId, "zone_name", arg(p, "zone_name"), "role_id", roleId,
                "role_name", arg(p, "role_name"), "role_level", arg(p, "role_level"),
                "time", System.currentTimeMillis());
        user.roles.put(zoneId + "\n" + roleId, role);
        return role;
    }

    private Object listSubs(User user, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (User sub : subs(owner(user))) {
            list.put(obj("id", sub.uid, "name", sub.username));
        }
        return list;
    }

    private Object newSub(User user, Map<String, String> p) {
        User owner = owner(user);
        User sub = newUser(owner.username + "_" + (subs(owner).size() + 1), null);
        sub.parent = owner.uid;
        return obj("id", sub.uid, "name", sub.username);
    }

    private Object bindOauth(User user, Map<String, String> p) {
        String type = arg(p, "type");
        String openid = arg(p, "openid");
        check(!type.isEmpty() && !openid.isEmpty(), "授权信息不完整");
        User bound = oauth.get(type + "\n" + openid);
        check(bound == null || bound == user, "该账号已绑定其他用户");
        if (bound == null) {
            bind(user, type, openid);
        }
        return user.binds;
    }

    private Object orderList(User user, Map<String, String> p, boolean paidOnly) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (user.uid.equals(order.optString("uid")) && !order.optBoolean("hidden")
                    && (!paidOnly || order.optBoolean("paid"))) {
                items.add(0, pick(order, "order_id", "order_name", "fee", "paid", "role_id", "time"));
            }
        }
        return page(p, items);
    }

    private Object initialize(Map<String, String> p) {
        JSONObject data = obj("plugin_disabled", seed.optBoolean("plugin_disabled"));
        JSONObject latest = seed.optJSONObject("latest");
        if (older(arg(p, "app_version"), latest.optString("version"))) {
            put(data, "update", obj("version", latest.optString("version"),
                    "down_url", baseUrl() + "files/" + latest.optString("file"),
                    "force_update", latest.optBoolean("force_update")));
        }
        return data;
    }

    private Object heartbeat(User user, Map<String, String> p) {
        int interval = Math.max(0, num(p, "interval", 0));
        user.onlineSeconds += interval;
        return obj("online_time", user.onlineSeconds, "interval", interval);
    }

    private Object newOrder(User user, Map<String, String> p) {
        String productId = arg(p, "product_id");
        JSONObject order;
        if (productId.isEmpty()) {
            order = order(user, arg(p, "subject"), arg(p, "body"), fee(arg(p, "fee")), "", false, false);
        } else {
            JSONObject product = seed.optJSONObject("products").optJSONObject(productId);
            check(product != null, "商品不存在");
            order = order(user, product.optString("name"), product.optString("desc"), product.optString("fee"),
                    productId, product.optBoolean("iap"), false);
        }
        for (String key : ORDER_EXTRAS) {
            if (p.containsKey(key)) {
                put(order, key, p.get(key));
            }
        }
        return orderAnswer(order);
    }

    private Object freeOrder(User user, Map<String, String> p) {
        JSONObject order = order(user, arg(p, "subject"), arg(p, "body"), fee(arg(p, "fee")), "", false, false);
        put(order, "product_type", arg(p, "product_type"));
        return orderAnswer(order);
    }

    private JSONObject order(User user, String name, String desc, String fee, String productId, boolean iap,
            boolean paid) {
        String id = String.format("ZN%08d", nextOrder++);
        JSONObject order = obj("order_id", id, "order_name", name, "order_desc", desc, "fee", fee,
                "product_id", productId, "iap", iap, "paid", paid, "time", System.currentTimeMillis(),
                "uid", user.uid);
        orders.put(id, order);
        return order;
    }

    private JSONObject orderAnswer(JSONObject order) {
        return put(pick(order, "order_id", "order_name", "order_desc", "fee", "product_id", "iap"),
                "pay_methods", seed.optJSONArray("pay_methods"));
    }

    private Object hideOrder(User user, Map<String, String> p) {
        put(ownOrder(user, p), "hidden", true);
        return null;
    }

    private Object pay(User user, Map<String, String> p) {
        JSONObject order = ownOrder(user, p);
        return put(pick(order, "order_id", "paid"), "pay_url", baseUrl() + "pay/" + order.optString("order_id"));
    }

    private Object payByReceipt(User user, Map<String, String> p) {
        JSONObject order = ownOrder(user, p);
        check(receipts.contains(arg(p, "token")), "收据无效");
        return pick(put(order, "paid", true), "order_id", "paid");
    }

    private JSONObject ownOrder(User user, Map<String, String> p) {
        JSONObject order = orders.get(arg(p, "order_id"));
        check(order != null && user.uid.equals(order.optString("uid")), "订单不存在");
        return order;
    }

    private Object messages(User user, Map<String, String> p) {
        List<JSONObject> items = seedList("messages");
        for (JSONObject item : items) {
            put(item, "read", user.read.contains(item.optString("id")));
        }
        return page(p, items);
    }

    private Object recommendedGames(Map<String, String> p) {
        List<JSONObject> items = seedList("recommend");
        for (JSONObject item : items) {
            put(item, "url", baseUrl() + "files/" + item.optString("file_name"));
        }
        return page(p, items);
    }

    private Object getGift(User user, Map<String, String> p) {
        String id = arg(p, "gift_id");
        check(seedList("gifts").stream().anyMatch(g -> id.equals(g.optString("id"))), "礼包不存在");
        check(user.gifts.add(id), "已领取");
        return obj("gift_id", id, "code", md5(id + "/" + user.uid).substring(0, 12).toUpperCase());
    }

    private Object readMessage(User user, Map<String, String> p) {
        String id = arg(p, "message_id");
        check(seedList("messages").stream().anyMatch(m -> id.equals(m.optString("id"))), "消息不存在");
        user.read.add(id);
        return obj("message_id", id, "read", true);
    }

    private User user(Map<String, String> p) {
        String token = arg(p, "_token");
        User user = find(u -> token.equals(u.token));
        if (user == null) {
            throw new Refusal(-2, "请先登录");
        }
        return user;
    }

    private User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private boolean taken(String username) {
        return find(u -> username.equals(u.username)) != null;
    }

    private User newUser(String username, String password) {
        User user = new User(String.valueOf(nextUid++), username, password);
        users.put(user.uid, user);
        return user;
    }

    private User owner(User user) {
        return user.parent == null ? user : users.get(user.parent);
    }

    private List<User> subs(User owner) {
        return users.values().stream().filter(u -> owner.uid.equals(u.parent)).toList();
    }

    private void bind(User user, String type, String openid) {
        oauth.put(type + "\n" + openid, user);
        user.binds.put(obj("type", type, "openid", openid));
    }

    private static JSONObject session(User user, String foreignToken) {
        user.sid = hex(8);
        return put(userJson(user), "foreign_token", foreignToken);
    }

    private static JSONObject userJson(User user) {
        return obj("uid", user.uid, "username", user.username, "token", user.token, "sid", user.sid,
                "mobile", user.mobile, "email", user.email, "foreign_token", "");
    }

    private void sendCode(String gateway, String target) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(target, code);
        System.out.println("[" + gateway + "] to " + target + ": " + code);
    }

    private boolean codeMatches(String target, String code) {
        return !code.isEmpty() && code.equals(codes.get(target));
    }

    private List<JSONObject> seedList(String name) {
        JSONArray array = seed.optJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            list.add(pick(item, item.keySet().toArray(new String[0])));
        }
        return list;
    }

    private static JSONObject page(Map<String, String> p, List<JSONObject> items) {
        int page = Math.max(1, num(p, "page", 1));
        int count = Math.max(1, num(p, "count", 10));
        JSONArray list = new JSONArray();
        for (long i = (long) (page - 1) * count; i < Math.min(items.size(), (long) page * count); i++) {
            list.put(items.get((int) i));
        }
        return obj("list", list, "page", page, "count", count, "total", items.size());
    }

    private static String fee(String value) {
        check(value.matches("\\d{1,9}(\\.\\d+)?"), "金额错误");
        BigDecimal fee = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
        check(fee.signum() > 0, "金额错误");
        return fee.toPlainString();
    }

    private static boolean older(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            if (versionPart(a, i) != versionPart(b, i)) {
                return versionPart(a, i) < versionPart(b, i);
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        return i < parts.length && parts[i].trim().matches("\\d{1,9}") ? Integer.parseInt(parts[i].trim()) : 0;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Refusal(0, msg);
        }
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        String value = arg(p, key).trim();
        return value.matches("-?\\d{1,9}") ? Integer.parseInt(value) : fallback;
    }

    private static JSONObject obj(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    private static JSONObject put(JSONObject target, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                target.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
            return target;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject pick(JSONObject source, String... keys) {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            put(copy, key, source.opt(key));
        }
        return copy;
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return HexFormat.of().formatHex(random);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
