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

    /** The path of one of the app's API constants: its name in lower case, '_' as '/'. */
    static String api(String constant) {
        return "/api/" + constant.toLowerCase().replace('_', '/');
    }

    static void register(StubServer s, java.nio.file.Path pictures) {
        Store store = s.store;
        Accounts.register(s);
        Exchange.register(s);
        Market.register(s, pictures);
        UserCentre.register(s);
        Raise.register(s);
        RedPackets.register(s);

        s.route(api("CHECK_TOKEN"), p -> {
            Map<String, Object> m = StubServer.ok();
            m.put("success", store.tokenBelongs(p.get("token"), p.get("userId")));
            return m;
        });

        s.route(api("PROJECT_TYPE_LIST"), p -> store.projectTypes);

        // The market list: one product by symbol, those of a productType, or all of them.
        s.route(api("RAISE_LIST"), p -> {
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
