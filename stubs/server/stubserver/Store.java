/*
 * The stand-in server's state (see StubServer): accounts, login tokens, products and the SMS
 * outbox, in memory, seeded from the data file. Every change is made under the server's lock.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Store {

    final List<JSONObject> accounts = new ArrayList<>();
    final List<JSONObject> projectTypes = new ArrayList<>();
    final List<JSONObject> products = new ArrayList<>();
    /** Orders of every status, oldest first; seedOrders are placed at start. */
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> seedOrders = new ArrayList<>();
    /** One record a fill and a side: userId, time, side, price, productName, qty, fee. */
    final List<JSONObject> trades = new ArrayList<>();
    /** Every fill of every product, oldest first: symbol, time, price, qty. */
    final List<JSONObject> fills = new ArrayList<>();
    final List<JSONObject> news = new ArrayList<>();
    final List<JSONObject> banks = new ArrayList<>();
    final List<JSONObject> branches = new ArrayList<>();
    /** Deposits and withdrawals: userId, direction ("0" in, "1" out), amounts, times, states. */
    final List<JSONObject> transfers = new ArrayList<>();
    final List<JSONObject> projects = new ArrayList<>();
    /** Seeded purchases, made at start; then every purchase of a project, oldest first. */
    final List<JSONObject> seedPurchases = new ArrayList<>();
    final List<JSONObject> purchases = new ArrayList<>();
    /** Red packets, each with its shares taken: mobile, money, time, and whether credited. */
    final List<JSONObject> packets = new ArrayList<>();
    /** Every SMS the server sent, oldest first: mobile, purpose, code, time. */
    final List<JSONObject> outbox = new ArrayList<>();
    /** token -> userId of the login that got it. */
    private final Map<String, String> tokens = new HashMap<>();
    /** mobile|purpose -> the code last sent for it, not used yet. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    static Store load(String path) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Store store = new Store();
        Map<String, List<JSONObject>> lists = new HashMap<>();
        lists.put("accounts", store.accounts);
        lists.put("projectTypes", store.projectTypes);
        lists.put("products", store.products);
        lists.put("orders", store.seedOrders);
        lists.put("news", store.news);
        lists.put("banks", store.banks);
        lists.put("branches", store.branches);
        lists.put("projects", store.projects);
        lists.put("purchases", store.seedPurchases);
        for (Map.Entry<String, List<JSONObject>> list : lists.entrySet()) {
            List<JSONObject> into = list.getValue();
            for (Object o : data.getJSONArray(list.getKey())) {
                into.add((JSONObject) o);
            }
        }
        return store;
    }

    synchronized boolean tokenBelongs(String token, String userId) {
        String owner = tokens.get(token);
        return owner != null && (userId == null || userId.isEmpty() || owner.equals(userId));
    }

    synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    synchronized void endToken(String token) {
        tokens.remove(token);
    }

    /** Sends a new 6-digit code to the mobile for the purpose: it goes to the outbox. */
    String sendCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + purpose, code);
        JSONObject sms = new JSONObject(true);
        sms.put("mobile", mobile);
        sms.put("purpose", purpose);
        sms.put("code", code);
        sms.put("time", System.currentTimeMillis());
        outbox.add(sms);
        return code;
    }

    /** Whether the code is the one sent to the mobile for the purpose; a used code is gone. */
    boolean checkCode(String mobile, String purpose, String code, boolean use) {
        String key = mobile + "|" + purpose;
        boolean ok = code != null && code.equals(codes.get(key));
        if (ok && use) {
            codes.remove(key);
        }
        return ok;
    }

    /** A new account with an unused 8-digit userId and no money. */
    JSONObject newAccount(String mobile, String password) {
        String userId;
        do {
            userId = String.valueOf(10000000 + random.nextInt(90000000));
        } while (account(userId) != null);
        JSONObject a = new JSONObject(true);
        a.put("userId", userId);
        a.put("mobile", mobile);
        a.put("password", password);
        a.put("createTime", System.currentTimeMillis());
        for (String key : new String[] {"free", "freeze", "locked", "withdrawing", "withdrawable", "withdrawFreeze"}) {
            a.put(key, "0.00");
        }
        accounts.add(a);
        return a;
    }

    /** The account with this userId or this mobile number, or null. */
    JSONObject account(String idOrMobile) {
        for (JSONObject a : accounts) {
            if (a.getString("userId").equals(idOrMobile) || a.getString("mobile").equals(idOrMobile)) {
                return a;
            }
        }
        return null;
    }

    JSONObject product(String symbol) {
        for (JSONObject p : products) {
            if (p.getString("symbol").equals(symbol)) {
                return p;
            }
        }
        return null;
    }
}
