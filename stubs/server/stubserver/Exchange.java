/*
 * The stand-in server's exchange (see StubServer): limit orders that freeze cash or holdings,
 * match against the other side at the resting order's price, earliest first, and move cash and
 * holdings of both accounts for every fill; the book, prices and fills are published on the
 * streams /ws/<symbol> (depthUpdate, trade) and /ws//!mktdata (trade).
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Exchange {

    static final BigDecimal COMMISSION = new BigDecimal("0.003");

    private final Store store;
    private final StubServer server;
    private final Map<String, Integer> updateIds = new HashMap<>();
    private long nextOrderId = 1;
    private long nextTradeId = 1;

    private Exchange(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal num(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static void add(JSONObject o, String key, BigDecimal delta) {
        o.put(key, money(num(o, key).add(delta)).toPlainString());
    }

    /** The account's holding of a symbol, made empty when it has none. */
    JSONObject holding(JSONObject account, String symbol) {
        JSONObject holdings = account.getJSONObject("holdings");
        if (holdings == null) {
            holdings = new JSONObject(true);
            account.put("holdings", holdings);
        }
        JSONObject h = holdings.getJSONObject(symbol);
        if (h == null) {
            h = new JSONObject(true);
            h.put("free", "0");
            h.put("freeze", "0");
            h.put("locked", "0");
            h.put("cost", "0.00");
            holdings.put(symbol, h);
        }
        return h;
    }

    private static void addQty(JSONObject h, String key, long delta) {
        h.put(key, String.valueOf(Long.parseLong(h.getString(key)) + delta));
    }

    private static boolean open(JSONObject order) {
        String status = order.getString("status");
        return "NEW".equals(status) || "PARTIALLY_FILLED".equals(status);
    }

    /** Price level -> open quantity of one side of a symbol's book. */
    private TreeMap<BigDecimal, Long> levels(String symbol, String side) {
        TreeMap<BigDecimal, Long> levels = new TreeMap<>();
        for (JSONObject o : store.orders) {
            if (symbol.equals(o.getString("symbol")) && side.equals(o.getString("side")) && open(o)) {
                levels.merge(num(o, "price"), o.getLongValue("origQty") - o.getLongValue("executedQty"), Long::sum);
            }
        }
        return levels;
    }

    private static JSONArray rows(Map<BigDecimal, Long> levels) {
        JSONArray rows = new JSONArray();
        for (Map.Entry<BigDecimal, Long> e : levels.entrySet()) {
            rows.add(new String[] {e.getKey().toPlainString(), String.valueOf(e.getValue())});
        }
        return rows;
    }

    /** The levels whose quantity changed, with the new absolute quantity, "0" for gone ones. */
    private static Map<BigDecimal, Long> diff(TreeMap<BigDecimal, Long> before, TreeMap<BigDecimal, Long> after) {
        TreeMap<BigDecimal, Long> changed = new TreeMap<>();
        for (BigDecimal p : before.keySet()) {
            if (!after.containsKey(p)) {
                changed.put(p, 0L);
            }
        }
        for (Map.Entry<BigDecimal, Long> e : after.entrySet()) {
            if (!e.getValue().equals(before.get(e.getKey()))) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        return changed;
    }

    private void publishDepth(String symbol, TreeMap<BigDecimal, Long> bidsBefore, TreeMap<BigDecimal, Long> asksBefore) {
        Map<BigDecimal, Long> bids = diff(bidsBefore, levels(symbol, "BUY"));
        Map<BigDecimal, Long> asks = diff(asksBefore, levels(symbol, "SELL"));
        if (bids.isEmpty() && asks.isEmpty()) {
            return;
        }
        JSONObject m = new JSONObject(true);
        m.put("eventType", "depthUpdate");
        m.put("symbol", symbol);
        m.put("updateId", updateIds.merge(symbol, 1, Integer::sum));
        m.put("bids", rows(bids));
        m.put("asks", rows(asks));
        server.publish("/ws/" + symbol, m.toJSONString());
    }

    private void release(JSONObject order) {
        JSONObject account = store.account(order.getString("userId"));
        long left = order.getLongValue("origQty") - order.getLongValue("executedQty");
        if ("BUY".equals(order.getString("side"))) {
            BigDecimal frozen = num(order, "frozen");
            add(account, "freeze", frozen.negate());
            add(account, "free", frozen);
            order.put("frozen", "0.00");
        } else {
            JSONObject h = holding(account, order.getString("symbol"));
            addQty(h, "freeze", -left);
            addQty(h, "free", left);
        }
    }

    private void fill(JSONObject buy, JSONObject sell, long qty, BigDecimal price, boolean buyerMaker) {
        JSONObject buyer = store.account(buy.getString("userId"));
        JSONObject seller = store.account(sell.getString("userId"));
        String symbol = buy.getString("symbol");
        BigDecimal paid = money(price.multiply(BigDecimal.valueOf(qty)).multiply(BigDecimal.ONE.add(COMMISSION)));
        BigDecimal reserved = num(buy, "frozen").min(money(num(buy, "price").multiply(BigDecimal.valueOf(qty))
                .multiply(BigDecimal.ONE.add(COMMISSION))));
        buy.put("frozen", money(num(buy, "frozen").subtract(reserved)).toPlainString());
        add(buyer, "freeze", reserved.negate());
        add(buyer, "free", reserved.subtract(paid));
        JSONObject bh = holding(buyer, symbol);
        addQty(bh, "free", qty);
        add(bh, "cost", paid);

        JSONObject sh = holding(seller, symbol);
        long held = Long.parseLong(sh.getString("free")) + Long.parseLong(sh.getString("freeze"))
                + Long.parseLong(sh.getString("locked"));
        add(sh, "cost", num(sh, "cost").multiply(BigDecimal.valueOf(qty))
                .divide(BigDecimal.valueOf(held), 2, RoundingMode.HALF_UP).negate());
        addQty(sh, "freeze", -qty);
        BigDecimal received = money(price.multiply(BigDecimal.valueOf(qty)));
        add(seller, "free", received);

        long time = System.currentTimeMillis();
        for (JSONObject[] side : new JSONObject[][] {{buy, buyer}, {sell, seller}}) {
            JSONObject order = side[0];
            long executed = order.getLongValue("executedQty") + qty;
            order.put("fillValue", money(num(order, "fillValue").add(price.multiply(BigDecimal.valueOf(qty)))).toPlainString());
            order.put("executedQty", executed);
            order.put("status", executed == order.getLongValue("origQty") ? "FILLED" : "PARTIALLY_FILLED");
            JSONObject trade = new JSONObject(true);
            trade.put("userId", side[1].getString("userId"));
            trade.put("time", String.valueOf(time));
            trade.put("side", order.getString("side"));
            trade.put("price", price.toPlainString());
            trade.put("productName", order.getString("productName"));
            trade.put("qty", String.valueOf(qty));
            trade.put("fee", order == buy ? money(paid.subtract(received)).toPlainString() : "0.00");
            store.trades.add(trade);
        }
        if ("FILLED".equals(buy.getString("status"))) {
            release(buy);
        }

        JSONObject product = store.product(symbol);
        product.put("close", price.toPlainString());
        product.put("high", price.max(num(product, "high")).toPlainString());
        product.put("low", num(product, "low").signum() == 0 ? price.toPlainString() : price.min(num(product, "low")).toPlainString());
        product.put("volume", product.getLongValue("volume") + qty);
        product.put("tradedMoney", money(num(product, "tradedMoney").add(received)).toPlainString());
        String active = buyerMaker ? "activeSell" : "activeBuy";
        product.put(active, product.getLongValue(active) + qty);

        JSONObject f = new JSONObject(true);
        f.put("symbol", symbol);
        f.put("time", time);
        f.put("price", price.toPlainString());
        f.put("qty", qty);
        store.fills.add(f);

        JSONObject t = new JSONObject(true);
        t.put("eventType", "trade");
        t.put("symbol", symbol);
        t.put("tradeId", String.valueOf(nextTradeId++));
        t.put("price", price.toPlainString());
        t.put("qty", String.valueOf(qty));
        t.put("buyerOrderId", buy.getString("orderId"));
        t.put("sellerOrderId", sell.getString("orderId"));
        t.put("time", String.valueOf(time));
        t.put("isBuyerMaker", buyerMaker);
        server.publish("/ws/" + symbol, t.toJSONString());
        server.publish("/ws//!mktdata", t.toJSONString());
    }

    /** Places a limit order; answers the refusal's message, or null. */
    String place(JSONObject account, String symbol, String side, BigDecimal price, long qty) {
        JSONObject product = store.product(symbol);
        if (product == null) {
            return "产品不存在";
        }
        if (qty <= 0 || price.signum() <= 0) {
            return "请输入价格和数量";
        }
        if (price.compareTo(num(product, "maxPrice")) > 0) {
            return "您输入的价格不能高于涨停价格";
        }
        if (price.compareTo(num(product, "minPrice")) < 0) {
            return "您输入的价格不能低于跌停价格";
        }
        boolean buy = "BUY".equals(side);
        JSONObject order = new JSONObject(true);
        if (buy) {
            BigDecimal need = money(price.multiply(BigDecimal.valueOf(qty)).multiply(BigDecimal.ONE.add(COMMISSION)));
            if (num(account, "free").compareTo(need) < 0) {
                return "可用余额不足，请及时充值";
            }
            add(account, "free", need.negate());
            add(account, "freeze", need);
            order.put("frozen", need.toPlainString());
        } else {
            JSONObject h = holding(account, symbol);
            if (Long.parseLong(h.getString("free")) < qty) {
                return "可卖额度不足";
            }
            addQty(h, "free", -qty);
            addQty(h, "freeze", qty);
        }
        TreeMap<BigDecimal, Long> bidsBefore = levels(symbol, "BUY");
        TreeMap<BigDecimal, Long> asksBefore = levels(symbol, "SELL");
        order.put("orderId", String.valueOf(nextOrderId++));
        order.put("userId", account.getString("userId"));
        order.put("symbol", symbol);
        order.put("productName", product.getString("name"));
        order.put("side", side);
        order.put("type", "LIMIT");
        order.put("price", price.toPlainString());
        order.put("origQty", qty);
        order.put("executedQty", 0L);
        order.put("status", "NEW");
        order.put("time", String.valueOf(System.currentTimeMillis()));
        store.orders.add(order);

        while (open(order)) {
            JSONObject best = null;
            for (JSONObject o : store.orders) {
                if (o != order && symbol.equals(o.getString("symbol")) && !side.equals(o.getString("side")) && open(o)
                        && (buy ? num(o, "price").compareTo(price) <= 0 : num(o, "price").compareTo(price) >= 0)
                        && (best == null || (buy ? num(o, "price").compareTo(num(best, "price")) < 0
                        : num(o, "price").compareTo(num(best, "price")) > 0))) {
                    best = o;
                }
            }
            if (best == null) {
                break;
            }
            long q = Math.min(order.getLongValue("origQty") - order.getLongValue("executedQty"),
                    best.getLongValue("origQty") - best.getLongValue("executedQty"));
            fill(buy ? order : best, buy ? best : order, q, num(best, "price"), !buy);
        }
        publishDepth(symbol, bidsBefore, asksBefore);
        return null;
    }

    static void register(StubServer s) {
        Exchange ex = new Exchange(s);
        Store store = s.store;
        for (JSONObject seed : store.seedOrders) {
            ex.place(store.account(seed.getString("userId")), seed.getString("symbol"), seed.getString("side"),
                    new BigDecimal(seed.getString("price")), seed.getLongValue("quantity"));
        }

        s.userRoute(api("PLACE_ORDER"), p -> {
            JSONObject account = store.account(p.get("userId"));
            String refused;
            try {
                refused = ex.place(account, p.getOrDefault("symbol", ""), "SELL".equals(p.get("side")) ? "SELL" : "BUY",
                        new BigDecimal(p.getOrDefault("price", "0")), Long.parseLong(p.getOrDefault("quantity", "0")));
            } catch (NumberFormatException e) {
                refused = "请输入价格和数量";
            }
            Map<String, Object> m = refused == null ? StubServer.ok() : StubServer.fail(refused);
            m.put("orderId", refused == null ? store.orders.get(store.orders.size() - 1).getString("orderId") : "");
            return m;
        });

        s.userRoute(api("CANCELL_AIONS"), p -> {
            for (JSONObject o : store.orders) {
                if (o.getString("orderId").equals(p.get("orderId")) && o.getString("userId").equals(p.get("userId")) && open(o)) {
                    TreeMap<BigDecimal, Long> bidsBefore = ex.levels(o.getString("symbol"), "BUY");
                    TreeMap<BigDecimal, Long> asksBefore = ex.levels(o.getString("symbol"), "SELL");
                    ex.release(o);
                    o.put("status", "CANCELED");
                    ex.publishDepth(o.getString("symbol"), bidsBefore, asksBefore);
                    return StubServer.ok();
                }
            }
            return StubServer.fail("委托不存在");
        });

        s.userRoute(api("NO_DEAL"), p -> {
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject o : store.orders) {
                if (o.getString("userId").equals(p.get("userId")) && open(o)) {
                    open.add(0, o);
                }
            }
            return open;
        });

        s.userRoute(api("TRADING_HISTORY"), p -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : store.orders) {
                long time = Long.parseLong(o.getString("time"));
                if (o.getString("userId").equals(p.get("userId"))
                        && (p.getOrDefault("start", "").isEmpty() || time >= Long.parseLong(p.get("start")))
                        && (p.getOrDefault("end", "").isEmpty() || time < Long.parseLong(p.get("end")))) {
                    JSONObject row = (JSONObject) o.clone();
                    // The app shows avgPrice as the order's price and price as what it traded at.
                    row.put("avgPrice", o.getString("price"));
                    row.put("price", o.getLongValue("executedQty") == 0 ? "0.00"
                            : num(o, "fillValue").divide(BigDecimal.valueOf(o.getLongValue("executedQty")), 2,
                            RoundingMode.HALF_UP).toPlainString());
                    mine.add(0, row);
                }
            }
            return page(mine, p);
        });

        s.userRoute(api("USER_ASSET"), p -> {
            JSONObject account = store.account(p.get("userId"));
            List<JSONObject> assets = new ArrayList<>();
            JSONObject holdings = account.getJSONObject("holdings");
            for (String symbol : holdings == null ? new ArrayList<String>() : new ArrayList<>(holdings.keySet())) {
                JSONObject h = holdings.getJSONObject(symbol);
                if (Long.parseLong(h.getString("free")) + Long.parseLong(h.getString("freeze"))
                        + Long.parseLong(h.getString("locked")) == 0) {
                    continue;
                }
                JSONObject a = (JSONObject) h.clone();
                a.put("productSymbol", symbol);
                a.put("productName", store.product(symbol).getString("name"));
                a.put("price", store.product(symbol).getString("close"));
                a.put("eodPnl", "0.00");
                assets.add(a);
            }
            return assets;
        });

        s.route(api("PRODUCT_PRICE"), p -> {
            JSONObject product = store.product(p.getOrDefault("symbol", ""));
            if (product == null) {
                return StubServer.fail("产品不存在");
            }
            Map<String, Object> m = StubServer.ok();
            m.put("symbol", product.getString("symbol"));
            m.put("lastPrice", product.getString("close"));
            m.put("price", product.getString("close"));
            m.put("prevClosePrice", product.getString("prevClose"));
            m.put("prevClose", product.getString("prevClose"));
            return m;
        });

        s.route(api("ALL_PRODUCT_PRICE"), p -> {
            List<JSONObject> prices = new ArrayList<>();
            for (JSONObject product : store.products) {
                JSONObject price = new JSONObject(true);
                price.put("symbol", product.getString("symbol"));
                price.put("price", product.getString("close"));
                price.put("prevClose", product.getString("prevClose"));
                prices.add(price);
            }
            return prices;
        });

        s.route(api("LOAD_MARKET"), p -> {
            String symbol = p.getOrDefault("symbol", "");
            JSONObject m = new JSONObject(true);
            m.put("lastUpdateId", ex.updateIds.getOrDefault(symbol, 0));
            m.put("bids", rows(ex.levels(symbol, "BUY").descendingMap()));
            m.put("asks", rows(ex.levels(symbol, "SELL")));
            return m;
        });
    }

    /** One page ("page" from 1, "rows" a page) of a list, under "data". */
    static Map<String, Object> page(List<JSONObject> all, Map<String, String> p) {
        int rows = Integer.parseInt(p.getOrDefault("rows", "20"));
        int from = Math.max(0, (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * rows);
        Map<String, Object> m = StubServer.ok();
        m.put("data", all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size())));
        m.put("total", all.size());
        return m;
    }
}
