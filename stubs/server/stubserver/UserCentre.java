/*
 * The stand-in server's user-centre answers (see StubServer): bank card binding, deposits and
 * withdrawals inside the transfer hours, the fund and trade histories, and the codes sent to
 * the user's mobile.
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UserCentre {

    /** When money may move: days of the week (1 Monday .. 7 Sunday) and the hours. */
    private static String transferDays = "12345";
    private static LocalTime opens = LocalTime.of(9, 30);
    private static LocalTime closes = LocalTime.of(15, 0);

    private static final Map<String, String> PURPOSES = new HashMap<>();

    static {
        PURPOSES.put("register", "注册");
        PURPOSES.put("findpwd", "找回密码");
        PURPOSES.put("paypwd", "找回资金密码");
        PURPOSES.put("bindbank", "绑定银行卡");
    }

    private UserCentre() {
    }

    static boolean transferOpen() {
        LocalDateTime now = LocalDateTime.now();
        return transferDays.indexOf('0' + now.getDayOfWeek().getValue()) >= 0
                && !now.toLocalTime().isBefore(opens) && now.toLocalTime().isBefore(closes);
    }

    /** The items of a list whose "time" (epoch ms) is in [start, end), either bound optional. */
    static boolean inRange(long time, Map<String, String> p) {
        return (p.getOrDefault("start", "").isEmpty() || time >= Long.parseLong(p.get("start")))
                && (p.getOrDefault("end", "").isEmpty() || time < Long.parseLong(p.get("end")));
    }

    static void register(StubServer s) {
        Store store = s.store;

        // Not the app's: sets the transfer hours, e.g. hours=09:30-15:00&days=12345, and the red
        // packets' lifetime in seconds, e.g. packetSeconds=86400.
        s.route("/stub/settings", p -> {
            if (p.containsKey("hours")) {
                String[] hours = p.get("hours").split("-");
                opens = LocalTime.parse(hours[0]);
                closes = "24:00".equals(hours[1]) ? LocalTime.MAX : LocalTime.parse(hours[1]);
            }
            transferDays = p.getOrDefault("days", transferDays);
            if (p.containsKey("packetSeconds")) {
                RedPackets.lifetime = Long.parseLong(p.get("packetSeconds")) * 1000;
            }
            return StubServer.ok();
        });

        s.userRoute(api("BANK_NAME"), p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject b : store.branches) {
                if (b.getString("bank").equals(p.get("bank")) && b.getString("bankName").contains(p.getOrDefault("subbranch", ""))) {
                    found.add(b);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("result", found);
            return m;
        });

        s.userRoute(api("BANK_NAME_SEND_CODE"), p -> {
            String mobile = p.getOrDefault("sendTarget", "");
            if (!mobile.matches("\\d{8}|1[3587]\\d{9}")) {
                return StubServer.fail("请输入正确的手机号码");
            }
            store.sendCode(mobile, "bindbank");
            return StubServer.ok();
        });

        s.userRoute(api("SEND_BIND_BANK"), p -> {
            if (!store.checkCode(p.getOrDefault("mobiNo", ""), "bindbank", p.get("verifyCode"), true)) {
                return StubServer.fail("验证码错误");
            }
            JSONObject a = store.account(p.get("userId"));
            for (JSONObject bank : store.banks) {
                if (bank.getString("bankCode").equals(p.get("bankNo"))) {
                    a.put("bankName", bank.getString("bankName"));
                }
            }
            for (JSONObject branch : store.branches) {
                if (branch.getString("bankNo").equals(p.get("openBankNO"))) {
                    a.put("branchBankName", branch.getString("bankName"));
                }
            }
            a.put("bankAccount", p.get("bankAccount"));
            a.put("resevedMobile", p.get("mobiNo"));
            a.put("realName", p.get("clientName"));
            a.put("certificateNo", p.get("certID"));
            a.put("clientKind", p.get("clientKind"));
            return StubServer.ok();
        });

        s.route(api("SIGN_IN"), p -> {
            Map<String, Object> m = StubServer.ok();
            m.put("msg", transferOpen() ? "1" : "0");
            return m;
        });

        for (final String direction : new String[] {"0", "1"}) {
            s.userRoute(api(direction.equals("0") ? "IN_MONEY" : "OUT_MONEY"), p -> {
                JSONObject a = store.account(p.get("userId"));
                if (!transferOpen()) {
                    return StubServer.fail("出入金时间为工作日9:30~15:00");
                }
                if (a.getString("payPassword") == null || !a.getString("payPassword").equals(p.get("payPassword"))) {
                    return StubServer.fail("资金密码错误");
                }
                BigDecimal amount;
                try {
                    amount = Exchange.money(new BigDecimal(p.getOrDefault("transferAmount", "")));
                } catch (NumberFormatException e) {
                    amount = BigDecimal.ZERO;
                }
                if (amount.signum() <= 0) {
                    return StubServer.fail("请输入正确的金额");
                }
                if (direction.equals("1") && Exchange.num(a, "free").compareTo(amount) < 0) {
                    return StubServer.fail("可转出余额不足");
                }
                Exchange.add(a, "free", direction.equals("0") ? amount : amount.negate());
                if (direction.equals("1")) {
                    // A pending withdrawal is held in both: the app adds one or the other to its figures.
                    Exchange.add(a, "withdrawing", amount);
                    Exchange.add(a, "withdrawFreeze", amount);
                }
                JSONObject t = new JSONObject(true);
                t.put("userId", a.getString("userId"));
                t.put("direction", direction);
                t.put("typeName", direction.equals("0") ? "入金" : "出金");
                t.put("transferAmount", amount.toPlainString());
                t.put("time", System.currentTimeMillis());
                t.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                t.put("statusName", direction.equals("0") ? "成功" : "处理中");
                store.transfers.add(t);
                Map<String, Object> m = StubServer.ok();
                m.put("msg", direction.equals("0") ? "入金成功" : "出金申请已提交");
                return m;
            });
        }

        s.userRoute(api("IN_OUT_MONEY_DETAILS"), p -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : store.transfers) {
                if (t.getString("userId").equals(p.get("userId")) && inRange(t.getLongValue("time"), p)
                        && (!p.containsKey("direction") || t.getString("direction").equals(p.get("direction")))) {
                    mine.add(0, t);
                }
            }
            return Exchange.page(mine, p);
        });

        s.userRoute(api("USER_TRANES"), p -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : store.trades) {
                if (t.getString("userId").equals(p.get("userId")) && inRange(Long.parseLong(t.getString("time")), p)) {
                    mine.add(0, t);
                }
            }
            return Exchange.page(mine, p);
        });

        s.userRoute(api("VERIFICATION_CODE_LIST"), p -> {
            String mobile = store.account(p.get("userId")).getString("mobile");
            List<JSONObject> codes = new ArrayList<>();
            for (JSONObject sms : store.outbox) {
                if (mobile.equals(sms.getString("mobile"))) {
                    JSONObject c = (JSONObject) sms.clone();
                    c.put("typeName", PURPOSES.get(sms.getString("purpose")));
                    codes.add(0, c);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("data", codes);
            return m;
        });
    }
}
