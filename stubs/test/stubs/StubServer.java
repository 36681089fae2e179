// Stand-in for every server that the app talks to: the SDK backend, sign-in, billing, the offline
// backend, the report sinks (GLog, TellaNix) and a file host for the downloader (cdn.example). One
// com.sun.net.httpserver server on loopback with in-memory state; start() points the JVM's http.proxyHost/http.proxyPort at it, so the app keeps its
// .example addresses. Billing answers unpaid, and the offline backend has no undelivered orders or
// awards, unless a test's own call says otherwise (markPaid, addOrder, addAward).
package stubs;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public class StubServer {
    private static final int NOT_LOGGED_IN = 1003;

    // SDK backend settings, for a test to change.
    public volatile int configCode = 0;
    public volatile boolean showAgreementDialog = true;
    public volatile String needFloatWindowPermission = "1";
    public volatile int serviceAgreementVersion = 1;
    public volatile int privacyPolicyVersion = 1;
    /** The next this many report uploads answer 500. */
    public volatile int sinkFailures = 0;

    /** What the report sinks got: GLog uploads as "path body", TellaNix events as JSON. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> areaLogins = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> reportedIds = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>(); // account -> password, userid
    private final Map<String, String> guests = new HashMap<>(); // device -> userid
    private final Set<String> guestUsers = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> userid
    private final Map<String, String> tickets = new HashMap<>(); // ticket -> userid
    private final Map<String, String> gtokens = new HashMap<>(); // offline token -> userid
    private final Map<String, byte[]> saves = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, JSONObject> billed = new HashMap<>(); // S_orderid -> order
    private final JSONArray undelivered = new JSONArray();
    private final JSONArray awards = new JSONArray();
    private int users = 0;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** Billing answers this game order as paid. */
    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    public synchronized void addOrder(String orderId, String productId) throws JSONException {
        undelivered.put(new JSONObject().put("orderId", orderId).put("productId", productId));
    }

    public synchronized void addAward(String orderId, String productId) throws JSONException {
        awards.put(new JSONObject().put("orderId", orderId).put("productId", productId));
    }

    /** Runs the main looper until the condition holds: the app's answers arrive there. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body = read(exchange.getRequestBody());
        if (path.startsWith("/v1/save/") && "offline.example".equals(host)) {
            String owner = path.substring("/v1/save/".length());
            if (!owner.equals(gtokens.get(exchange.getRequestHeaders().getFirst("X-Auth-Token")))) {
                offline(exchange, 4003, "bad token", null);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                saves.put(owner, body);
                offline(exchange, 0, "saved", null);
            } else {
                send(exchange, 200, saves.containsKey(owner) ? saves.get(owner) : new byte[0]);
            }
            return;
        }
        Map<String, String> p = params(uri.getRawQuery(), body);
        String user = tokens.get(p.get("token"));
        JSONObject data = new JSONObject();
        switch (host + path) {
            case "sdk.example/gameplus/app/config":
                if (configCode != 0) {
                    answer(exchange, configCode, "app configuration refused", null);
                    return;
                }
                data.put("needFloatWindowPermission", needFloatWindowPermission).put("showAgreementDialog", showAgreementDialog);
                break;
            case "sdk.example/gameplus/error/codes":
                data.put("-10869613", "command not supported").put("-10869611", "not initialised");
                break;
            case "sdk.example/gameplus/agreement/version":
                data.put("serviceAgreementVersion", serviceAgreementVersion).put("privacyPolicyVersion", privacyPolicyVersion);
                break;
            case "sdk.example/gameplus/agreement/content":
                data.put("servicerAgreement", "Service agreement v" + serviceAgreementVersion)
                        .put("privacyPolicy", "Privacy policy v" + privacyPolicyVersion);
                break;
            case "sdk.example/gameplus/activate":
                break;
            case "sdk.example/gameplus/area/config":
                data.put("areaList", new JSONArray().put(new JSONObject().put("areaId", "1").put("groupId", "g1").put("name", "North"))
                        .put(new JSONObject().put("areaId", "2").put("groupId", "g2").put("name", "South")));
                break;
            case "sdk.example/gameplus/product/config":
                JSONArray products = new JSONArray();
                for (String[] product : PRODUCTS) {
                    products.put(new JSONObject().put("productId", product[0]).put("name", product[1]).put("price", product[2]));
                }
                data.put("productList", products);
                break;
            case "sdk.example/gameplus/ticket":
                if (user == null) {
                    answer(exchange, NOT_LOGGED_IN, "not logged in", null);
                    return;
                }
                String ticket = "T" + UUID.randomUUID();
                tickets.put(ticket, user);
                data.put("ticket", ticket);
                break;
            case "sdk.example/gameplus/area/login":
                areaLogins.add(user + " " + p.get("areaId") + " " + p.get("groupId"));
                break;
            case "passport.example/login": {
                String[] account = accounts.get(p.get("account"));
                boolean isNew = account == null;
                if (isNew) {
                    account = new String[]{p.get("password"), "u" + (++users)};
                    accounts.put(p.get("account"), account);
                } else if (!account[0].equals(p.get("password"))) {
                    answer(exchange, 1001, "wrong password", null);
                    return;
                }
                signedIn(data, account[1], false, isNew, md5(p.get("account")), p.get("deviceId"));
                break;
            }
            case "passport.example/guest": {
                String guest = guests.get(p.get("deviceId"));
                boolean isNew = guest == null;
                if (isNew) {
                    guest = "u" + (++users);
                    guests.put(p.get("deviceId"), guest);
                    guestUsers.add(guest);
                }
                signedIn(data, guest, true, isNew, "", p.get("deviceId"));
                break;
            }
            case "passport.example/upgrade":
                if (user == null || !guestUsers.contains(user)) {
                    answer(exchange, NOT_LOGGED_IN, "no guest logged in", null);
                    return;
                }
                if (accounts.containsKey(p.get("account"))) {
                    answer(exchange, 1002, "account taken", null);
                    return;
                }
                accounts.put(p.get("account"), new String[]{p.get("password"), user});
                guestUsers.remove(user);
                guests.values().remove(user);
                tokens.remove(p.get("token"));
                signedIn(data, user, false, false, md5(p.get("account")), p.get("deviceId"));
                break;
            case "passport.example/logout":
                tokens.remove(p.get("token"));
                break;
            case "pay.example/order": {
                if (user == null) {
                    answer(exchange, NOT_LOGGED_IN, "not logged in", null);
                    return;
                }
                String sOrderId = "S" + (billed.size() + 1);
                boolean isPaid = paid.contains(p.get("orderId"));
                JSONObject order = new JSONObject(p).put("paid", isPaid).put("S_orderid", sOrderId);
                billed.put(sOrderId, order);
                orders.add(order);
                data.put("S_orderid", sOrderId);
                answer(exchange, isPaid ? 0 : 2, isPaid ? "paid" : "order not paid", data);
                return;
            }
            case "pay.example/purchase/info": {
                JSONObject order = billed.get(p.get("orderId"));
                if (order == null) {
                    answer(exchange, 1004, "no such order", null);
                    return;
                }
                String[] product = product(order.optString("productId"));
                data.put("is_success", order.getBoolean("paid")).put("result", order.getBoolean("paid") ? 0 : 2)
                        .put("content_type", "item").put("content_name", product[1]).put("content_id", product[0])
                        .put("content_num", 1).put("payment_channel", "stubpay").put("currency_amount", product[2]);
                break;
            }
            case "offline.example/v1/login": {
                String owner = tickets.get(p.get("ticket"));
                if (owner == null) {
                    offline(exchange, 4001, "invalid ticket", null);
                    return;
                }
                String gtoken = "G" + UUID.randomUUID();
                gtokens.put(gtoken, owner);
                offline(exchange, 0, "ok", data.put("userid", owner).put("gtoken", gtoken)
                        .put("docurl", "http://offline.example/v1/save/" + owner));
                return;
            }
            case "offline.example/v1/undeliveredOrders":
            case "offline.example/v1/awardInfo":
                if (!gtokens.containsKey(p.get("gtoken"))) {
                    offline(exchange, 4003, "bad token", null);
                    return;
                }
                offline(exchange, 0, "ok", data.put("productList", path.endsWith("awardInfo") ? awards : undelivered));
                return;
            case "offline.example/v1/reportOrderResult":
            case "offline.example/v1/reportAwardResult":
                if (!gtokens.containsKey(p.get("gtoken"))) {
                    offline(exchange, 4003, "bad token", null);
                    return;
                }
                JSONArray ids = new JSONObject(p.get("orderList")).getJSONArray("orderId");
                JSONArray list = path.endsWith("reportAwardResult") ? awards : undelivered;
                for (int i = 0; i < ids.length(); i++) {
                    reportedIds.add(ids.getString(i));
                    for (int j = list.length() - 1; j >= 0; j--) {
                        if (list.getJSONObject(j).getString("orderId").equals(ids.getString(i))) {
                            list.remove(j);
                        }
                    }
                }
                offline(exchange, 0, "ok", null);
                return;
            case "tellanix.example/event":
                events.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            default:
                if ("cdn.example".equals(host)) {
                    send(exchange, 200, ("asset " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if ("report.example".equals(host) || "glog.example".equals(host)) {
                    if (sinkFailures > 0) {
                        sinkFailures--;
                        send(exchange, 500, new byte[0]);
                        return;
                    }
                    reports.add(path + " " + new String(body, StandardCharsets.UTF_8));
                    break;
                }
                send(exchange, 404, new byte[0]);
                return;
        }
        answer(exchange, 0, "ok", data);
    }

    private static final String[][] PRODUCTS = {{"p-1", "Gems", "6.5"}, {"p-2", "Coin", "0.4"}};

    private static String[] product(String id) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(id)) {
                return product;
            }
        }
        return new String[]{id, "", "0"};
    }

    private void signedIn(JSONObject data, String userid, boolean guest, boolean isNew, String phoneMd5, String device)
            throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userid);
        data.put("userid", userid).put("token", token).put("isGuest", String.valueOf(guest))
                .put("isNewAccount", String.valueOf(isNew)).put("phone_md5", phoneMd5)
                .put("mid_md5", md5(device)).put("sndaid_md5", md5(userid));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException, JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        send(exchange, 200, json.put("data", data == null ? new JSONObject() : data).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void offline(HttpExchange exchange, int code, String message, JSONObject data) throws IOException, JSONException {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            json.put("data", data);
        }
        send(exchange, code == 4003 ? 401 : 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's and the body's parameters: a JSON object or a form. */
    private static Map<String, String> params(String query, byte[] body) throws JSONException {
        Map<String, String> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
            text = "";
        }
        for (String pair : ((query == null ? "" : query) + "&" + text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
