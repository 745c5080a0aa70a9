/*
 * The stand-in server's account answers (see StubServer): login and logout, registration, the
 * login and payment passwords and their recovery by SMS code, the user's details and money.
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class Accounts {

    private Accounts() {
    }

    private static Map<String, Object> result(boolean success, String failMsg) {
        return success ? StubServer.ok() : StubServer.fail(failMsg);
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.route(api("USER_LOGIN"), p -> {
            JSONObject account = store.account(p.getOrDefault("userId", ""));
            if (account == null || !account.getString("password").equals(p.get("password"))) {
                return StubServer.fail("用户名或密码错误");
            }
            Map<String, Object> m = StubServer.ok();
            m.put("userId", account.getString("userId"));
            m.put("token", store.issueToken(account.getString("userId")));
            m.put("msg", "登录成功");
            return m;
        });

        s.userRoute(api("LOGIN_OUT"), p -> {
            store.endToken(p.get("token"));
            return StubServer.ok();
        });

        s.userRoute(api("USER_DETAIL"), p -> {
            JSONObject a = store.account(p.get("userId"));
            JSONObject d = new JSONObject(true);
            d.put("mobile", a.getString("mobile"));
            d.put("realName", a.getString("realName"));
            d.put("payPwd", a.getString("payPassword") != null);
            d.put("clientKind", a.getString("clientKind") == null ? "1" : a.getString("clientKind"));
            for (String key : new String[] {"bankName", "bankAccount", "branchBankName", "resevedMobile",
                    "preBindCard", "certificateNo", "city", "email", "sex", "desc"}) {
                d.put(key, a.getString(key));
            }
            d.put("cetificateNo", a.getString("certificateNo"));
            d.put("bankNo", a.getString("bankAccount"));
            d.put("createTime", a.getString("createTime"));
            d.put("loginIp", "127.0.0.1");
            d.put("loginTime", String.valueOf(System.currentTimeMillis()));
            d.put("buyerCommission", "0.003");
            return d;
        });

        s.userRoute(api("USER_MONEY"), p -> {
            JSONObject a = store.account(p.get("userId"));
            JSONObject m = new JSONObject(true);
            for (String key : new String[] {"free", "freeze", "locked", "withdrawing", "withdrawFreeze"}) {
                m.put(key, a.getString(key));
            }
            // Free cash is what can be taken out.
            m.put("withdrawable", a.getString("free"));
            return m;
        });

        s.route(api("REGISTER_SEND_CODE"), p -> {
            String mobile = p.getOrDefault("sendTarget", "");
            if (!mobile.matches("1[3587]\\d{9}")) {
                return StubServer.fail("请输入正确的手机号码");
            }
            if (store.account(mobile) != null) {
                return StubServer.fail("该手机号已注册");
            }
            store.sendCode(mobile, "register");
            return StubServer.ok();
        });

        s.route(api("USER_REGISTER"), p -> {
            String mobile = p.getOrDefault("userId", "");
            String agent = p.get("agentId");
            if (store.account(mobile) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (agent != null && store.account(agent) == null) {
                return StubServer.fail("推荐人不存在");
            }
            if (!store.checkCode(mobile, "register", p.get("verifyCode"), true)) {
                return StubServer.fail("验证码错误");
            }
            JSONObject a = store.newAccount(mobile, p.get("password"));
            a.put("agentId", agent);
            RedPackets.creditWaiting(store, a);
            Map<String, Object> m = StubServer.ok();
            m.put("userId", a.getString("userId"));
            return m;
        });

        s.route(api("CHECK_PHONE_NUMBER"), p -> {
            Map<String, Object> m = StubServer.ok();
            m.put("status", store.account(p.getOrDefault("param", "")) != null ? "y" : "n");
            return m;
        });

        s.route(api("FIND_PASSWORD_SEND_CODE"), p -> {
            JSONObject a = store.account(p.getOrDefault("sendTarget", ""));
            if (a == null) {
                return StubServer.fail("用户不存在");
            }
            store.sendCode(a.getString("mobile"), "findpwd");
            return StubServer.ok();
        });

        s.route(api("FIND_PASSWORD_UPDATE_PWD"), p -> {
            JSONObject a = store.account(p.getOrDefault("userId", ""));
            if (a == null || !store.checkCode(a.getString("mobile"), "findpwd", p.get("verifyCode"), true)) {
                return StubServer.fail("验证码错误");
            }
            a.put("password", p.get("pwd"));
            return StubServer.ok();
        });

        s.userRoute(api("RESET_USER_PWD"), p -> {
            JSONObject a = store.account(p.get("userId"));
            if (!a.getString("password").equals(p.get("oldPwd"))) {
                return StubServer.fail("原密码错误");
            }
            a.put("password", p.get("newPwd"));
            return StubServer.ok();
        });

        s.userRoute(api("SETPAYPWD"), p -> {
            JSONObject a = store.account(p.get("userId"));
            if (!a.getString("password").equals(p.get("loginPwd"))) {
                return StubServer.fail("登录密码错误");
            }
            a.put("payPassword", p.get("paypassword"));
            Map<String, Object> m = StubServer.ok();
            m.put("msg", "设置成功");
            return m;
        });

        s.userRoute(api("UPDATEPAYPWD"), p -> {
            JSONObject a = store.account(p.get("userId"));
            if (a.getString("payPassword") == null || !a.getString("payPassword").equals(p.get("oldPayPwd"))) {
                return StubServer.fail("原资金密码错误");
            }
            a.put("payPassword", p.get("newPayPwd"));
            Map<String, Object> m = StubServer.ok();
            m.put("msg", "修改成功");
            return m;
        });

        // action send: a code to the account's mobile; check: whether the code is right; reset:
        // the new payment password, with the code, which is then used up.
        s.userRoute(api("REASET_PAY_PASSWORD"), p -> {
            JSONObject a = store.account(p.get("userId"));
            String mobile = a.getString("mobile");
            String code = p.get("verifyCode");
            switch (p.getOrDefault("action", "")) {
                case "send":
                    store.sendCode(mobile, "paypwd");
                    return StubServer.ok();
                case "check":
                    return result(store.checkCode(mobile, "paypwd", code, false), "验证码错误");
                case "reset":
                    if (!store.checkCode(mobile, "paypwd", code, true)) {
                        return StubServer.fail("验证码错误");
                    }
                    a.put("payPassword", p.get("password"));
                    Map<String, Object> m = StubServer.ok();
                    m.put("msg", "资金密码重置成功");
                    return m;
                default:
                    return StubServer.fail("未知操作");
            }
        });
    }
}
