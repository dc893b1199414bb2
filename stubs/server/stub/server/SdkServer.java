// Stand-in for the channel SDK's server (sdk.php: sign-in, SMS, real name, sub-accounts, roles, payment) and the JuHe server (api/): plain HTTP, state in memory.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * sdk.php: 请求体 = base64(JSON 字符串字段)，应答体 = base64(JSON，含 status/return_msg)。
 * JuHe: 请求体 = k=v&k=v，应答体 = JSON {success, message, data}。
 * 应用经 http.proxyHost/http.proxyPort 把请求发到这里（绝对 URI）。
 */
public class SdkServer {

    static class Account {
        String userId, account, password, phone = "", realName = "", idcard = "";
        String pid = "0", nickname = "", token = "";
        List<Account> children = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // account -> Account
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> code
    private final List<Map<String, String>> submits = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, String> fails = new HashMap<>();        // endpoint -> return_msg
    private final Map<String, Object> initFields = new LinkedHashMap<>();
    private int nextId = 10001;
    private boolean payAnswersPaid = false;
    private boolean ageTipsSuccess = true;
    private boolean activitySuccess = false;

    private SdkServer() {
        initFields.put("logo", "http://sdk-debug.example/images/logo.png");
        initFields.put("icon", "http://sdk-debug.example/images/icon.png");
        initFields.put("icon_place", 50);
        initFields.put("activity_swith", 0);
        initFields.put("appid", "");
        initFields.put("verification_status", 0);
        initFields.put("register_status", 1);
        initFields.put("login_status", 1);
        initFields.put("register_pact_status", "0");
        initFields.put("login_pact_status", "0");
        initFields.put("pact_url", "");
        initFields.put("privacy_url", "");
        initFields.put("version_code", 0);
        initFields.put("version_title", "");
        initFields.put("version_content", "");
        initFields.put("version_url", "");
    }

    /** 在 127.0.0.1 的随机端口启动，并把 JVM 的 http 代理指向自己 */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.out.println("[stub-server] listening on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test hooks ----

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<Map<String, String>> submits() {
        return new ArrayList<>(submits);
    }

    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized void setPayAnswersPaid(boolean paid) {
        payAnswersPaid = paid;
    }

    /** 让 sdk.php 的某接口答 status 0 + msg；msg 为 null 时恢复 */
    public synchronized void setFail(String endpoint, String msg) {
        if (msg == null) fails.remove(endpoint);
        else fails.put(endpoint, msg);
    }

    public synchronized void setVersion(int code, String title, String content, String url) {
        initFields.put("version_code", code);
        initFields.put("version_title", title);
        initFields.put("version_content", content);
        initFields.put("version_url", url);
    }

    public synchronized void setVerificationStatus(int status) {
        initFields.put("verification_status", status);
    }

    /** 设置 init 应答里的任一字段（InitMapper 的字段名） */
    public synchronized void setInitField(String name, Object value) {
        initFields.put(name, value);
    }

    public synchronized void setAgeTipsSuccess(boolean success) {
        ageTipsSuccess = success;
    }

    public synchronized void setActivitySuccess(boolean success) {
        activitySuccess = success;
    }

    public synchronized String addAccount(String account, String password, String phone) {
        return create(account, password, phone == null ? "" : phone).userId;
    }

    /** 账号现状：user_id, password, phone, real_name, idcard；不存在时 null */
    public synchronized Map<String, String> accountInfo(String account) {
        Account a = accounts.get(account);
        if (a == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", a.userId);
        m.put("password", a.password);
        m.put("phone", a.phone);
        m.put("real_name", a.realName);
        m.put("idcard", a.idcard);
        return m;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        String answer;
        try {
            if (path.startsWith("/sdk.php/")) {
                Map<String, String> req = body.trim().isEmpty() ? new HashMap<>()
                        : gson.fromJson(new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType());
                String endpoint = path.substring("/sdk.php/".length());
                Map<String, Object> out = fails.containsKey(endpoint) ? reply(0, fails.get(endpoint)) : sdk(endpoint, req);
                answer = Base64.getEncoder().encodeToString(gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                answer = gson.toJson(juhe(path.substring("/api/".length()), parseForm(body)));
            } else if (path.startsWith("/images/")) {
                // 占位图（一个纯色形状）：登录页 logo、悬浮球图标、适龄提示图标
                send(ex, 200, Files.readAllBytes(Paths.get("stubs/server", path)));
                return;
            } else {
                send(ex, 404, "not found");
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
            return;
        }
        send(ex, 200, answer);
    }

    private void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return m;
    }

    private static Map<String, Object> reply(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("return_msg", msg);
        return m;
    }

    private static String get(Map<String, String> req, String key) {
        String v = req.get(key);
        return v == null ? "" : v;
    }

    private Account create(String account, String password, String phone) {
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        a.account = account;
        a.password = password;
        a.phone = phone;
        accounts.put(account, a);
        byId.put(a.userId, a);
        return a;
    }

    /** 按账号或绑定手机找 */
    private Account findByAccountOrPhone(String key) {
        Account a = accounts.get(key);
        if (a != null || key.isEmpty()) return a;
        for (Account b : accounts.values()) {
            if (key.equals(b.phone)) return b;
        }
        return null;
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private Map<String, Object> loggedIn(Account a, Map<String, Object> out) {
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        out.put("user_id", a.userId);
        out.put("token", a.token);
        return out;
    }

    private Map<String, Object> sdk(String endpoint, Map<String, String> req) {
        Map<String, Object> out;
        Account a;
        switch (endpoint) {
            case "init":
                out = reply(1, "ok");
                out.putAll(initFields);
                return out;
            case "active":
                return reply(1, "ok");
            case "user_register":
            case "user_phone_register": {
                String account = get(req, "account"), password = get(req, "password");
                boolean byPhone = endpoint.equals("user_phone_register");
                if (account.isEmpty() || password.isEmpty()) return reply(0, "账号或密码为空");
                if (byPhone && !codeOk(account, get(req, "code"))) return reply(0, "验证码错误");
                if (findByAccountOrPhone(account) != null) return reply(0, byPhone ? "手机号已注册" : "账号已存在");
                a = create(account, password, byPhone ? account : "");
                out = reply(1, "注册成功");
                out.put("user_id", a.userId);
                return out;
            }
            case "rapid_register": {
                // 只生成账号密码，应用随后用 user_register 注册它
                String account;
                do {
                    account = "yk" + randomDigits(8);
                } while (accounts.containsKey(account));
                String chars = "abcdefghijkmnpqrstuvwxyz23456789";
                StringBuilder password = new StringBuilder();
                for (int i = 6 + random.nextInt(3); i > 0; i--) password.append(chars.charAt(random.nextInt(chars.length())));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("account", account);
                data.put("password", password.toString());
                out = reply(1, "ok");
                out.put("data", data);
                return out;
            }
            case "user_login":
                a = findByAccountOrPhone(get(req, "account"));
                if (a == null) return reply(0, "账号不存在");
                if (!a.password.equals(get(req, "password"))) return reply(0, "密码错误");
                return loggedIn(a, reply(1, "登录成功"));
            case "phone_login": {
                String phone = get(req, "phone");
                if (!codeOk(phone, get(req, "code"))) return reply(0, "验证码错误");
                a = findByAccountOrPhone(phone);
                if (a == null) a = create(phone, randomDigits(3) + "abc" + randomDigits(3), phone); // 短信登录即注册
                out = loggedIn(a, reply(1, "登录成功"));
                out.put("password", a.password);
                return out;
            }
            case "user_phone":
                a = byId.get(get(req, "user_id"));
                if (a == null) return reply(0, "账号不存在");
                out = reply(1, "ok");
                out.put("account", a.account);
                out.put("phone", a.phone);
                return out;
            case "user_info":
                // type 0: user_id + account；type 1（找回密码）: 账号或手机号
                a = "1".equals(get(req, "type")) ? findByAccountOrPhone(get(req, "account")) : byId.get(get(req, "user_id"));
                if (a == null) a = accounts.get(get(req, "account"));
                if (a == null) return reply(0, "账号不存在");
                out = reply(1, "ok");
                out.put("id", a.userId);
                out.put("account", a.account);
                out.put("phone", a.phone);
                return out;
            case "forget_password": {
                String phone = get(req, "phone"), password = get(req, "password");
                a = get(req, "user_id").isEmpty() ? findByAccountOrPhone(phone) : byId.get(get(req, "user_id"));
                if (a == null) return reply(0, "账号不存在");
                if (!phone.equals(a.phone)) return reply(0, "手机号与账号不符");
                if (!codeOk(phone, get(req, "code"))) return reply(0, "验证码错误");
                if (password.isEmpty()) return reply(0, "密码为空");
                a.password = password;
                return reply(1, "密码已修改");
            }
            case "send_sms": {
                String phone = get(req, "phone");
                if (!phone.matches("[0-9]{11}")) return reply(0, "手机号格式错误");
                String code = randomDigits(6);
                smsCodes.put(phone, code);
                System.out.println("[stub-server] sms code for " + phone + ": " + code);
                return reply(1, "发送成功");
            }
            case "sms_ver":
                return codeOk(get(req, "phone"), get(req, "code")) ? reply(1, "验证成功") : reply(0, "验证码错误");
            case "idcard_change":
                a = byId.get(get(req, "user_id"));
                if (a == null) return reply(0, "账号不存在");
                if (get(req, "real_name").isEmpty()) return reply(0, "请填写真实姓名");
                if (get(req, "idcard").isEmpty()) return reply(0, "请填写身份证号");
                a.realName = get(req, "real_name");
                a.idcard = get(req, "idcard");
                return reply(1, "认证成功");
            case "update_user_play":
                submits.add(new LinkedHashMap<>(req));
                return reply(1, "ok");
            case "user/child_list": {
                a = byId.get(get(req, "pid"));
                if (a == null) return reply(0, "账号不存在");
                List<Map<String, String>> data = new ArrayList<>();
                data.add(entry(a, "0", a.account));
                for (Account c : a.children) data.add(entry(c, a.userId, c.nickname));
                out = reply(1, "ok");
                out.put("data", data);
                return out;
            }
            case "user/child_register": {
                a = byId.get(get(req, "pid"));
                String nickname = get(req, "nickname");
                if (nickname.isEmpty()) return reply(0, "请输入小号名称");
                if (a == null) return reply(0, "账号不存在");
                Account c = create(a.account + "_" + (a.children.size() + 1), randomDigits(12), ""); // 小号不直接用密码登录
                c.pid = a.userId;
                c.nickname = nickname;
                a.children.add(c);
                out = reply(1, "创建成功");
                out.put("user_id", c.userId);
                return out;
            }
            case "user/child_login": {
                a = byId.get(get(req, "user_id"));
                if (a == null) return reply(0, "账号不存在");
                Account main = "0".equals(a.pid) ? a : byId.get(a.pid);
                if (!main.token.equals(get(req, "token"))) return reply(0, "登录已失效，请重新登录");
                out = reply(1, "登录成功");
                out.put("user_id", a.userId);
                out.put("account", a.account);
                return out;
            }
            case "initial/get_protocol":
                out = reply(1, "ok");
                out.put("data", "1".equals(get(req, "type"))
                        ? "<html><body><h3>隐私协议</h3><p>本游戏仅为登录与支付收集必要信息。</p></body></html>"
                        : "<html><body><h3>用户协议</h3><p>注册即表示同意本用户协议。</p></body></html>");
                return out;
            case "pay": {
                Map<String, String> order = new LinkedHashMap<>(req);
                order.put("paid", String.valueOf(payAnswersPaid));
                orders.add(order);
                return payAnswersPaid ? reply(1, "支付成功") : reply(0, "未支付");
            }
            default:
                return reply(0, "未知接口 " + endpoint);
        }
    }

    private static Map<String, String> entry(Account a, String pid, String nickname) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", a.userId);
        m.put("account", a.account);
        m.put("pid", pid);
        m.put("nickname", nickname);
        return m;
    }

    private Map<String, Object> juhe(String endpoint, Map<String, String> req) {
        Map<String, Object> out = new LinkedHashMap<>();
        switch (endpoint) {
            case "age_appropriate_tips/query":
                out.put("success", ageTipsSuccess);
                out.put("message", ageTipsSuccess ? "ok" : "未配置适龄提示");
                if (ageTipsSuccess) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("pos_x", 0.05);
                    data.put("pos_y", 0.1);
                    data.put("icon", "http://juhe-debug.example/images/age_icon.png");
                    data.put("content_url", "http://juhe-debug.example/age.html");
                    out.put("data", data);
                }
                return out;
            case "wangzhuan_activity/activity_detail":
                out.put("success", activitySuccess);
                out.put("message", activitySuccess ? "ok" : "暂无活动");
                out.put("data", new LinkedHashMap<>());
                return out;
            default:
                out.put("success", false);
                out.put("message", "未知接口 " + endpoint);
                return out;
        }
    }
}
