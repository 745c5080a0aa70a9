/*
 * The stand-in server's red packets (see StubServer): a packet takes its total from the sender's
 * free cash and is split in equal shares; a person takes one share on the shared page with a
 * mobile number. The share goes to the account with that mobile, or waits ("未绑卡") until an
 * account registers with it. A packet lives for a day unless /stub/settings sets its lifetime;
 * what is left then goes back to the sender.
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class RedPackets {

    static long lifetime = 86_400_000L;

    private RedPackets() {
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Ends a packet past its time: the shares not taken go back to the sender. */
    static boolean expired(Store store, JSONObject packet) {
        if (System.currentTimeMillis() < packet.getLongValue("createdAt") + lifetime) {
            return false;
        }
        if (!packet.getBooleanValue("returned")) {
            packet.put("returned", true);
            long left = packet.getLongValue("amount") - packet.getJSONArray("shares").size();
            Exchange.add(store.account(packet.getString("userId")), "free",
                    new BigDecimal(packet.getString("share")).multiply(BigDecimal.valueOf(left)));
        }
        return true;
    }

    /** Credits the shares that waited for an account with this mobile. */
    static void creditWaiting(Store store, JSONObject account) {
        for (JSONObject packet : store.packets) {
            for (Object o : packet.getJSONArray("shares")) {
                JSONObject share = (JSONObject) o;
                if (share.getString("mobile").equals(account.getString("mobile")) && !share.getBooleanValue("credited")) {
                    share.put("credited", true);
                    Exchange.add(account, "free", new BigDecimal(share.getString("money")));
                }
            }
        }
    }

    static JSONObject packet(Store store, String id) {
        for (JSONObject p : store.packets) {
            if (p.getString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    static String claim(Store store, JSONObject packet, String mobile) {
        if (!mobile.matches("1[3587]\\d{9}")) {
            return "请输入正确的手机号码";
        }
        if (expired(store, packet)) {
            return "红包已过期";
        }
        JSONArray shares = packet.getJSONArray("shares");
        for (Object o : shares) {
            if (((JSONObject) o).getString("mobile").equals(mobile)) {
                return "您已领取过该红包";
            }
        }
        if (shares.size() >= packet.getIntValue("amount")) {
            return "红包已领完";
        }
        JSONObject share = new JSONObject(true);
        share.put("mobile", mobile);
        share.put("money", packet.getString("share"));
        share.put("time", System.currentTimeMillis());
        shares.add(share);
        JSONObject account = store.account(mobile);
        if (account != null) {
            share.put("credited", true);
            Exchange.add(account, "free", new BigDecimal(packet.getString("share")));
        }
        return null;
    }

    static String page(JSONObject packet, String said) {
        StringBuilder body = new StringBuilder("<h1>明星卡红包</h1>");
        if (packet == null) {
            return Market.page("明星卡红包", body + "<p>红包不存在</p>");
        }
        body.append("<p>").append(Market.html(packet.getString("description"))).append("</p><p>共")
                .append(packet.getString("amount")).append("个，每个").append(packet.getString("share")).append("元，已领")
                .append(packet.getJSONArray("shares").size()).append("个</p>");
        if (said != null) {
            body.append("<p class=\"result\">").append(Market.html(said)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"/redpackage/claim\"><input type=\"hidden\" name=\"id\" value=\"")
                .append(packet.getString("id")).append("\"><input name=\"mobile\" placeholder=\"手机号码\">")
                .append("<button type=\"submit\">领取红包</button></form>");
        return Market.page("明星卡红包", body.toString());
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.userRoute(api("SEND_REDPACKAGE"), p -> {
            JSONObject account = store.account(p.get("userId"));
            int amount;
            BigDecimal total;
            try {
                amount = Integer.parseInt(p.getOrDefault("amount", ""));
                total = Exchange.money(new BigDecimal(p.getOrDefault("totalMoney", "")));
            } catch (NumberFormatException e) {
                return StubServer.fail("请输入红包个数和金额");
            }
            if (amount < 1 || amount > 100) {
                return StubServer.fail("单次红包数量不能超过100个");
            }
            BigDecimal share = total.divide(BigDecimal.valueOf(amount), 2, RoundingMode.DOWN);
            if (share.compareTo(new BigDecimal("0.01")) < 0) {
                return StubServer.fail("单个红包最低金额为0.01元");
            }
            total = share.multiply(BigDecimal.valueOf(amount));
            if (Exchange.num(account, "free").compareTo(total) < 0) {
                return StubServer.fail("可用余额不足");
            }
            Exchange.add(account, "free", total.negate());
            JSONObject packet = new JSONObject(true);
            packet.put("id", String.valueOf(store.packets.size() + 1));
            packet.put("userId", account.getString("userId"));
            packet.put("senderMobile", account.getString("mobile"));
            packet.put("totalMoney", total.toPlainString());
            packet.put("amount", String.valueOf(amount));
            packet.put("share", share.toPlainString());
            packet.put("description", p.getOrDefault("description", ""));
            packet.put("createdAt", System.currentTimeMillis());
            packet.put("createTime", time(System.currentTimeMillis()));
            packet.put("shares", new JSONArray());
            store.packets.add(packet);
            Map<String, Object> m = StubServer.ok();
            m.put("id", packet.getString("id"));
            return m;
        });

        s.userRoute(api("USER_SEND_REDPACKAGE"), p -> {
            List<JSONObject> sent = new ArrayList<>();
            for (JSONObject packet : store.packets) {
                if (packet.getString("userId").equals(p.get("userId"))) {
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[] {"id", "totalMoney", "amount", "createTime"}) {
                        row.put(key, packet.getString(key));
                    }
                    row.put("receivedNum", String.valueOf(packet.getJSONArray("shares").size()));
                    row.put("status", expired(store, packet) ? "1" : "0");
                    sent.add(0, row);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("data", sent);
            return m;
        });

        s.userRoute(api("USER_GET_REDPACKAGE"), p -> {
            String mobile = store.account(p.get("userId")).getString("mobile");
            List<JSONObject> got = new ArrayList<>();
            for (JSONObject packet : store.packets) {
                for (Object o : packet.getJSONArray("shares")) {
                    JSONObject share = (JSONObject) o;
                    if (share.getString("mobile").equals(mobile)) {
                        JSONObject row = new JSONObject(true);
                        row.put("senderMobile", packet.getString("senderMobile"));
                        row.put("receiveMoney", share.getString("money"));
                        row.put("receiveTime", time(share.getLongValue("time")));
                        row.put("isValid", expired(store, packet) ? "1" : "0");
                        row.put("status", share.getBooleanValue("credited") ? "1" : "0");
                        got.add(0, row);
                    }
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("data", got);
            return m;
        });

        s.userRoute(api("REDPACKAGE_DETAIL"), p -> {
            JSONObject packet = packet(store, p.getOrDefault("redpackageId", ""));
            if (packet == null || !packet.getString("userId").equals(p.get("userId"))) {
                return StubServer.fail("红包不存在");
            }
            JSONObject d = new JSONObject(true);
            for (String key : new String[] {"id", "totalMoney", "amount", "share", "description", "createTime"}) {
                d.put(key, packet.getString(key));
            }
            d.put("receivedNum", String.valueOf(packet.getJSONArray("shares").size()));
            d.put("status", expired(store, packet) ? "1" : "0");
            JSONArray takers = new JSONArray();
            for (Object o : packet.getJSONArray("shares")) {
                JSONObject share = (JSONObject) o;
                JSONObject t = new JSONObject(true);
                t.put("mobile", share.getString("mobile"));
                t.put("money", share.getString("money"));
                t.put("receiveTime", time(share.getLongValue("time")));
                t.put("status", share.getBooleanValue("credited") ? "1" : "0");
                takers.add(t);
            }
            d.put("takers", takers);
            Map<String, Object> m = StubServer.ok();
            m.put("data", d);
            return m;
        });

        // The shared page, and the form on it that takes one share.
        s.route("/redpackage", p -> page(packet(store, p.getOrDefault("id", "")), null));
        s.route("/redpackage/claim", p -> {
            JSONObject packet = packet(store, p.getOrDefault("id", ""));
            if (packet == null) {
                return page(null, null);
            }
            String mobile = p.getOrDefault("mobile", "").trim();
            String refused = claim(store, packet, mobile);
            return page(packet, refused != null ? refused : "领取成功，" + packet.getString("share")
                    + (store.account(mobile) != null ? "元已放入账户" : "元将在该手机号注册后放入账户"));
        });
    }
}
