// A local replacement for the SDK's platform servers, for the tests and the example.
// One small server on 127.0.0.1 stands for the four hosts the code names (see README.md):
// http://dev.platform.example/ (port 80), https://api.platform.example/, https://api.example/ and
// https://official.example/ (port 443). It does the real work: users, tokens, SMS codes, real-name
// checks, orders and reports are kept in memory while it runs; app settings, version channels and
// products come from apps.json beside this file. Only the JDK and Gson.
//
// Start it with StubServer.start() (tests, the example) or run main() by hand. The JVM must resolve
// the host names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and name the PKCS12 key store of
// the build (-Djavax.net.ssl.trustStore=target/stub-keystore.p12
// -Djavax.net.ssl.trustStorePassword=changeit), which holds the server's key and is also what
// the client trusts. SMS codes are printed to stdout and readable at GET /stub/sms?phone=...
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request on either port goes through serve. read turns the exchange into a Req, merging
 * query and form body with the query winning on a repeated name, and decoding the path. route
 * picks a handler by method and exact path, or by one of two path patterns, and the handler's Resp
 * is written back; a 500 text reply is sent when reading or routing throws. start builds one
 * instance per JVM on a daemon thread and waits for its bind, treating taken ports as a server
 * already running there.
 */
public final class StubServer {

    /** Set once a server runs in this JVM; Robolectric may load this class in several sandboxes. */
    public static final String STARTED_PROPERTY = "stubserver.started";
    /** Base of the pages and files this server hands out in its replies. */
    static final String PLATFORM = "https://api.platform.example/";
    static final String API = "https://api.example/";
    static final String OFFICIAL = "https://official.example/";
    /** The secret the login signature is made with: md5(appId + openId + timestamp + SECRET). */
    static final String SECRET = "stub-app-secret";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Gson HTML_SAFE = new Gson();
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern INIT_URL = Pattern.compile(
            "^/Group/queryInitUrl/gameGroupId/10/mdcl/284/version/([^/]+)/platform/android/language/([^/]+)/?$");
    private static final Pattern GAME_INIT = Pattern.compile(
            "^/game/res/([^/]+)/([^/]+)/type/([^/]+)/groupVersion/([^/]+)/pattern/webview/?$");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject apps;
    private final JsonObject channels;
    private final JsonArray products;
    private final String publicKey;
    private final byte[] apk;
    private final String apkMd5;

    // State, guarded by this.
    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byOpenId = new HashMap<>();   // "wechat:id", "facebook:id", "google:id"
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();   // guests by device id
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> googleOrders = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<JsonObject> roles = new ArrayList<>();
    private final List<JsonObject> actives = new ArrayList<>();
    private final AtomicInteger userIds = new AtomicInteger(10000);
    private final AtomicInteger orderIds = new AtomicInteger(0);

    static final class User {
        String username, password, nickName, openId, userId, token, phone, signature, timestamp, appId;
        int isNameAuth;
        String cardName, cardNo;
    }

    private static final class Req {
        String method, path, scheme, host, body;
        final Map<String, String> params = new HashMap<>();
        String p(String name) { return params.get(name); }
        String base() { return scheme + "://" + host + "/"; }
    }

    private static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    // ---------------------------------------------------------------- starting

    /** Starts the server once per JVM (ports 80 and 443 on 127.0.0.1); later calls do nothing. */
    public static void start() {
        synchronized (STARTED_PROPERTY.intern()) { // interned: one lock for every class loader
            if (System.getProperty(STARTED_PROPERTY) != null) return;
            final Throwable[] failure = new Throwable[1];
            // Started from a daemon thread, so the servers' own dispatcher threads are daemons too
            // and never keep a test or example JVM alive.
            Thread starter = new Thread(() -> {
                try {
                    new StubServer().bind();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while starting the stub server", e);
            }
            if (failure[0] instanceof BindException) {
                System.out.println("[stubserver] ports 80/443 are taken; using the stub server already running there");
            } else if (failure[0] != null) {
                throw new IllegalStateException("stub server failed to start: " + failure[0], failure[0]);
            }
            System.setProperty(STARTED_PROPERTY, "true");
        }
    }

    /** Runs the server by hand; defaults to the build's key store when none is named. */
    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        start();
        System.out.println("[stubserver] running: http://dev.platform.example/ (:80), https://api.platform.example/,"
                + " https://api.example/, https://official.example/ (:443)");
        Thread.currentThread().join();
    }

    private StubServer() throws Exception {
        JsonObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/apps.json")) {
            if (in == null) throw new IOException("/stubserver/apps.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        apps = data.getAsJsonObject("apps");
        channels = data.getAsJsonObject("channels");
        products = data.getAsJsonArray("products");
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        publicKey = Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        apk = makeApk();
        apkMd5 = hex(MessageDigest.getInstance("MD5").digest(apk));
    }

    /** An APK-shaped zip with some pseudo-random padding, so a download shows its progress. */
    private static byte[] makeApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.example.game\" built=\"" + Instant.now() + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            ZipEntry padding = new ZipEntry("assets/padding.bin");
            padding.setMethod(ZipEntry.STORED);
            byte[] pad = new byte[256 * 1024];
            new Random().nextBytes(pad);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(pad);
            padding.setSize(pad.length);
            padding.setCompressedSize(pad.length);
            padding.setCrc(crc.getValue());
            zip.putNextEntry(padding);
            zip.write(pad);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void bind() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-worker");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        https.createContext("/", ex -> serve(ex, "https"));
        http.createContext("/", ex -> serve(ex, "http"));
        https.setExecutor(pool);
        http.setExecutor(pool);
        https.start();
        http.start();
        System.out.println("[stubserver] listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (file == null) throw new IllegalStateException("javax.net.ssl.trustStore names no key store");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex, String scheme) throws IOException {
        Resp resp;
        try {
            Req req = read(ex, scheme);
            resp = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = text(500, "stub server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(resp.code, head ? -1 : resp.body.length == 0 ? -1 : resp.body.length);
            if (!head && resp.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex, String scheme) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.scheme = scheme;
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "127.0.0.1" : host.replaceAll(":(80|443)$", "");
        req.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        try (InputStream in = ex.getRequestBody()) {
            req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(req.body, req.params);
        req.path = URLDecoder.decode(req.path.replace("+", "%2B"), StandardCharsets.UTF_8);
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private Resp route(Req r) throws Exception {
        boolean post = "POST".equals(r.method);
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        Matcher m;
        if (post) {
            switch (r.path) {
                case "/game/config/query": return config(r);
                case "/user/register/username": return register(r);
                case "/user/login/username": return login(r);
                case "/common/smscode/send": return sendSms(r);
                case "/user/login/phone": return phoneLogin(r);
                case "/user/register/anonymous": return anonymous(r);
                case "/user/name/auth": return nameAuth(r);
                case "/user/login/wechat": return thirdPartyLogin(r, "wechat", "openid", "nickname", "wx");
                case "/user/login/facebook": return thirdPartyLogin(r, "facebook", "openid", "nickname", "fb");
                case "/user/login/google": return thirdPartyLogin(r, "google", "id", "nickName", "gg");
                case "/device/add": return report(r, devices, true);
                case "/role/add": return report(r, roles, true);
                case "/device/active": return report(r, actives, false);
                case "/game/config/rsa/obtain": return rsaObtain();
                case "/order/success/google": return googleOrder(r);
                case "/pay/confirm": return payConfirm(r);
                case "/android/apk/info": return apkInfo(r);
                default: break;
            }
        }
        if (get) {
            switch (r.path) {
                case "/pay/init": return payPage(r);
                case "/usercenter/to/page": return userCentrePage(r);
                case "/customer/page": return customerPage(r);
                case "/game/page": return gamePage(r);
                case "/game/sourceChannel/mdcl/c189/mdgid/6/": return sourceChannel(r);
                case "/files/game.apk": return new Resp(200, "application/vnd.android.package-archive", apk);
                case "/stub/sms": return smsCode(r);
                case "/stub/records": return records();
                default: break;
            }
            if ((m = INIT_URL.matcher(r.path)).matches()) return initUrl(m.group(1), m.group(2));
            if ((m = GAME_INIT.matcher(r.path)).matches()) return gameInit(m);
        }
        return text(404, "no such path: " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- replies

    private static Resp text(int code, String body) {
        return new Resp(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp json(JsonElement body) {
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}button{display:block;width:100%;margin:8px 0;"
                + "padding:12px;font-size:16px}</style></head>\n<body>\n" + body + "\n</body></html>\n";
        return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The platform's envelope, ModoBaseJson {status, msg, data}; the codes and texts of ResponseCode. */
    private static Resp envelope(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return json(o);
    }

    private static Resp ok(JsonElement data) { return envelope(0, "SUCCESS", data); }

    private static Resp fail(int code) { return envelope(code, codeText(code), null); }

    static String codeText(int code) {
        switch (code) {
            case 0: return "SUCCESS";
            case 1: return "ERROR";
            case 10: return "尚未登录";
            case 3001: return "注册失败";
            case 3002: return "用户名和密码不能为空";
            case 3003: return "用户已存在";
            case 4001: return "登录失败";
            case 4002: return "用户名或密码错误";
            case 4004: return "验证码错误";
            case 5000: return "短信发送成功";
            case 5003: return "手机号格式错误";
            case 6001: return "实名认证失败";
            case 6003: return "该用户已实名认证";
            case 6004: return "身份证号码错误";
            case 8003: return "订单不存在";
            default: return "ERROR";
        }
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /** A JavaScript string or object literal, safe inside a script element. */
    private static String js(Object value) { return HTML_SAFE.toJson(value); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- users

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String alnum(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Passwords arrive Base64-encoded (the SDK's encoder may wrap lines); null when unreadable. */
    private static String decodePassword(String b64) {
        if (b64 == null) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Creates a user; the caller holds the lock. */
    private User newUser(String username, String password, String nickName, String appId) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.nickName = empty(nickName) ? username : nickName;
        u.userId = String.valueOf(userIds.incrementAndGet());
        u.openId = UUID.randomUUID().toString().replace("-", "");
        u.appId = appId;
        byName.put(username, u);
        return u;
    }

    /** A fresh token (the old one stops working), timestamp and signature; the caller holds the lock. */
    private void signIn(User u, String appId) {
        if (u.token != null) byToken.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        if (!empty(appId)) u.appId = appId;
        u.timestamp = String.valueOf(Instant.now().getEpochSecond());
        u.signature = md5((u.appId == null ? "" : u.appId) + u.openId + u.timestamp + SECRET);
    }

    /** ModoUserinfo's JSON. */
    private static JsonObject info(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("nickName", u.nickName);
        o.addProperty("openId", u.openId);
        o.addProperty("userId", u.userId);
        o.addProperty("token", u.token);
        o.addProperty("isNameAuth", u.isNameAuth);
        o.addProperty("signature", u.signature);
        o.addProperty("timestamp", u.timestamp);
        if (u.phone != null) o.addProperty("phone", u.phone);
        return o;
    }

    private synchronized Resp register(Req r) {
        String name = r.p("username");
        String password = decodePassword(r.p("password"));
        if (empty(name) || empty(password)) return fail(3002);
        if (byName.containsKey(name)) return fail(3003);
        User u = newUser(name, password, name, r.p("appId"));
        signIn(u, r.p("appId"));
        return ok(info(u));
    }

    private synchronized Resp login(Req r) {
        String name = r.p("username");
        String password = decodePassword(r.p("password"));
        User u = name == null ? null : byName.get(name);
        if (u == null || u.password == null || !u.password.equals(password)) return fail(4002);
        signIn(u, r.p("appId"));
        return ok(info(u));
    }

    private synchronized Resp sendSms(Req r) {
        String phone = r.p("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) return fail(5003);
        String code = digits(6);
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return envelope(0, "短信发送成功", null);
    }

    private synchronized Resp smsCode(Req r) {
        String code = r.p("phone") == null ? null : smsCodes.get(r.p("phone"));
        return code == null ? text(404, "no SMS code for " + r.p("phone")) : text(200, code);
    }

    private synchronized Resp phoneLogin(Req r) {
        String phone = r.p("phone");
        String code = r.p("code");
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return fail(4004);
        smsCodes.remove(phone);
        User u = byPhone.get(phone);
        if (u == null) {
            String name = "p" + phone; // the platform's account rule: a letter first
            while (byName.containsKey(name)) name = "p" + phone + digits(2);
            u = newUser(name, null, phone.substring(0, 3) + "****" + phone.substring(7), r.p("appId"));
            u.phone = phone;
            byPhone.put(phone, u);
        }
        signIn(u, r.p("appId"));
        return ok(info(u));
    }

    private synchronized Resp anonymous(Req r) {
        String device = r.p("deviceId");
        User u = empty(device) ? null : byDevice.get(device);
        if (u == null) {
            String name;
            do { name = "guest" + digits(6); } while (byName.containsKey(name));
            u = newUser(name, alnum(8), name, r.p("appId"));
            if (!empty(device)) byDevice.put(device, u);
        }
        signIn(u, r.p("appId"));
        JsonObject data = info(u);
        data.addProperty("password", u.password);
        return ok(data);
    }

    private synchronized Resp thirdPartyLogin(Req r, String kind, String idParam, String nickParam, String prefix) {
        String id = r.p(idParam);
        if (empty(id)) return fail(4001);
        User u = byOpenId.get(kind + ":" + id);
        if (u == null) {
            String name;
            do { name = prefix + digits(8); } while (byName.containsKey(name));
            u = newUser(name, null, r.p(nickParam), r.p("appId"));
            byOpenId.put(kind + ":" + id, u);
        } else if (!empty(r.p(nickParam))) {
            u.nickName = r.p(nickParam);
        }
        signIn(u, r.p("appId"));
        return ok(info(u));
    }

    /** An 18-character mainland ID number: 17 digits and the ISO 7064 mod 11-2 check character. */
    static boolean validIdNumber(String no) {
        if (no == null || !no.matches("^\\d{17}[\\dXx]$")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(no.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private synchronized Resp nameAuth(Req r) {
        User u = r.p("token") == null ? null : byToken.get(r.p("token"));
        if (u == null) return fail(10);
        if (!validIdNumber(r.p("cardNo"))) return fail(6004);
        if (u.isNameAuth == 1) return fail(6003);
        if (empty(r.p("cardName"))) return fail(6001);
        u.isNameAuth = 1;
        u.cardName = r.p("cardName");
        u.cardNo = r.p("cardNo").toUpperCase();
        return envelope(0, "实名认证成功", info(u));
    }

    /** /device/add, /role/add (token checked) and /device/active: kept with every parameter. */
    private synchronized Resp report(Req r, List<JsonObject> into, boolean tokenSent) {
        JsonObject rec = new JsonObject();
        if (tokenSent) {
            User u = r.p("token") == null ? null : byToken.get(r.p("token"));
            if (u == null) return fail(10);
            rec.addProperty("username", u.username);
        }
        r.params.forEach(rec::addProperty);
        rec.addProperty("time", Instant.now().toString());
        into.add(rec);
        return ok(null);
    }

    private synchronized Resp records() {
        JsonObject o = new JsonObject();
        o.add("devices", GSON.toJsonTree(devices));
        o.add("roles", GSON.toJsonTree(roles));
        o.add("actives", GSON.toJsonTree(actives));
        o.add("orders", GSON.toJsonTree(new ArrayList<>(orders.values())));
        o.add("googleOrders", GSON.toJsonTree(googleOrders));
        return json(o);
    }

    // ---------------------------------------------------------------- config, products, orders

    private Resp config(Req r) {
        String appId = r.p("appId");
        if (empty(appId)) return text(400, "appId is required");
        JsonObject app = apps.getAsJsonObject(appId);
        if (app == null) return text(404, "unknown appId " + appId);
        return json(app.getAsJsonObject("config"));
    }

    private Resp rsaObtain() {
        JsonObject o = new JsonObject();
        o.add("itemList", products.deepCopy());
        o.addProperty("publicKey", publicKey);
        return ok(o);
    }

    private synchronized Resp googleOrder(Req r) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(1);
        }
        JsonElement orderId = purchase.get("orderId");
        String id = orderId != null && orderId.isJsonPrimitive() ? orderId.getAsString() : null;
        boolean repeat = false;
        for (JsonObject o : googleOrders) {
            JsonElement seen = o.get("orderId");
            if (id != null && seen != null && id.equals(seen.getAsString())) repeat = true;
        }
        if (!repeat) googleOrders.add(purchase);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", id);
        return ok(data);
    }

    private synchronized Resp payConfirm(Req r) {
        JsonObject order = r.p("orderId") == null ? null : orders.get(r.p("orderId"));
        if (order == null) return fail(8003);
        order.addProperty("orderStatus", "1");
        return envelope(0, "支付成功", order.deepCopy());
    }

    private Resp payPage(Req r) {
        User u;
        JsonObject order = new JsonObject();
        synchronized (this) {
            u = r.p("token") == null ? null : byToken.get(r.p("token"));
            if (u != null && !empty(r.p("cpOrderId"))) {
                String orderId = "SO" + (100000 + orderIds.incrementAndGet());
                order.addProperty("orderId", orderId);
                order.addProperty("orderStatus", "0");
                order.addProperty("username", u.username);
                r.params.forEach((k, v) -> { if (!"token".equals(k)) order.addProperty(k, v); });
                orders.put(orderId, order);
            }
        }
        String close = "androidJs.closePay(JSON.stringify({orderStatus:\"0\", cpOrderId:"
                + js(r.p("cpOrderId")) + "}))";
        String script = "<script>function pageClose(){}\nfunction closePage(){" + close + "}</script>";
        if (u == null || !order.has("orderId")) {
            String why = u == null ? "尚未登录" : "缺少订单号 cpOrderId";
            return html("支付", script + "<h3>无法支付</h3><p id=\"error\">" + esc(why) + "</p>"
                    + "<button id=\"close\" onclick=\"closePage()\">关闭</button>");
        }
        String orderId = order.get("orderId").getAsString();
        String finish = "androidJs.payFinish(JSON.stringify({orderStatus:\"1\", cpOrderId:" + js(r.p("cpOrderId"))
                + ", orderId:" + js(orderId) + ", orderAmount:" + js(r.p("orderAmount")) + "}))";
        String body = "<h3>订单支付</h3>"
                + "<p>订单号：<span id=\"orderId\">" + esc(orderId) + "</span></p>"
                + "<p>商品：" + esc(r.p("orderName")) + "</p>"
                + "<p>金额：" + esc(r.p("orderAmount")) + "</p>"
                + "<p>用户：" + esc(u.username) + "</p>"
                + "<button id=\"pay\" onclick=\"pay()\">确认支付</button>"
                + "<button id=\"googlePay\" onclick=\"androidJs.googlePay(" + esc(js(r.p("productId"))) + ", "
                + esc(js(orderId)) + ")\">Google Pay</button>"
                + "<button id=\"close\" onclick=\"closePage()\">取消</button>"
                + "<script>function pay(){try{var x=new XMLHttpRequest();x.open('POST','/pay/confirm?orderId='+"
                + "encodeURIComponent(" + js(orderId) + "),false);x.send();}catch(e){}\n" + finish + "}</script>"
                + script;
        return html("支付", body);
    }

    private Resp userCentrePage(Req r) {
        User u;
        synchronized (this) {
            u = r.p("token") == null ? null : byToken.get(r.p("token"));
        }
        String buttons = "<button id=\"switch\" onclick=\"UserCenterJs.swithAccount()\">切换账号</button>"
                + "<button id=\"certification\" onclick=\"UserCenterJs.certification()\">实名认证</button>"
                + "<button id=\"close\" onclick=\"UserCenterJs.close()\">关闭</button>";
        String script = "<script>function authCallback(n){if(n==1){document.getElementById('auth').textContent='已实名';}}"
                + "</script>";
        if (u == null) {
            return html("个人中心", "<h3>个人中心</h3><p id=\"user\">尚未登录</p><p id=\"auth\"></p>" + buttons + script);
        }
        return html("个人中心", "<h3>个人中心</h3>"
                + "<p>用户名：<span id=\"user\">" + esc(u.username) + "</span></p>"
                + "<p>昵称：" + esc(u.nickName) + "</p>"
                + "<p>应用：" + esc(r.p("appid")) + "</p>"
                + "<p id=\"auth\">" + (u.isNameAuth == 1 ? "已实名" : "未实名") + "</p>" + buttons + script);
    }

    private Resp customerPage(Req r) {
        return html("客服", "<h3>在线客服</h3><p>您好，请问有什么可以帮您？</p>"
                + "<p id=\"data\">" + esc(r.p("data")) + "</p>"
                + "<button id=\"close\" onclick=\"customerJs.close()\">关闭</button>"
                + "<script>function finishAndriodPage(){}</script>");
    }

    // ---------------------------------------------------------------- api.example, official.example

    private Resp initUrl(String version, String language) {
        JsonObject o = new JsonObject();
        o.addProperty("resUrl", API + "game/res/" + version + "/" + language);
        o.addProperty("status", "1");
        return json(o);
    }

    private Resp gameInit(Matcher m) {
        String url = API + "game/page?version=" + enc(m.group(1)) + "&language=" + enc(m.group(2))
                + "&type=" + enc(m.group(3)) + "&groupVersion=" + enc(m.group(4));
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return json(o);
    }

    private static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private Resp gamePage(Req r) {
        return html("Game", "<h3>Game</h3>"
                + "<p id=\"params\">version " + esc(r.p("version")) + ", language " + esc(r.p("language"))
                + ", type " + esc(r.p("type")) + ", groupVersion " + esc(r.p("groupVersion")) + "</p>"
                + "<pre id=\"events\"></pre>"
                + "<script>window.JConnectN=window.JConnectN||{};window.JConnectN.listenEvent=function(d){"
                + "document.getElementById('events').textContent+=JSON.stringify(d)+'\\n';};</script>");
    }

    private Resp sourceChannel(Req r) {
        String channel = r.p("channel");
        JsonObject c = channel == null ? null : channels.getAsJsonObject(channel);
        JsonObject o = new JsonObject();
        if (c == null) {
            o.addProperty("status", 0);
            o.addProperty("msg", "unknown channel: " + channel);
            return json(o);
        }
        JsonObject data = new JsonObject();
        data.add("versionCode", c.get("versionCode"));
        data.addProperty("url", OFFICIAL + "files/game.apk");
        data.add("isCoerceUpdate", c.get("isCoerceUpdate"));
        o.addProperty("status", 1);
        o.addProperty("msg", "success");
        o.add("data", data);
        return json(o);
    }

    private Resp apkInfo(Req r) {
        String appId = r.p("appId");
        JsonObject app = appId == null ? null : apps.getAsJsonObject(appId);
        if (app == null || !app.has("apk")) return fail(1);
        JsonObject data = app.getAsJsonObject("apk").deepCopy();
        data.addProperty("apkUrl", OFFICIAL + "files/game.apk");
        data.addProperty("md5", apkMd5);
        return ok(data);
    }
}
