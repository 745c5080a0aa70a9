/*
 * The stand-in server's answers (see StubServer), one route a path of the app's API, each doing
 * the real work on the Store.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Endpoints {

    private Endpoints() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.route("/api/check/token", p -> {
            Map<String, Object> m = StubServer.ok();
            m.put("success", store.tokenBelongs(p.get("token"), p.get("userId")));
            return m;
        });

        s.route("/api/user/login", p -> {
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

        s.route("/api/project/type/list", p -> store.projectTypes);

        // The market list: one product by symbol, those of a productType, or all of them.
        s.route("/api/raise/list", p -> {
            String symbol = p.get("symbol");
            String type = p.get("productType");
            List<JSONObject> data = new ArrayList<>();
            for (JSONObject product : store.products) {
                if ((symbol == null || symbol.equals(product.getString("symbol")))
                        && (type == null || type.isEmpty() || type.equals(product.getString("productType")))) {
                    data.add(product);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("data", data);
            return m;
        });

        // Not the app's: the SMS outbox, newest last, for a person or a test to read the codes.
        s.route("/stub/sms", p -> store.outbox);
    }
}
