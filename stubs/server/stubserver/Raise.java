/*
 * The stand-in server's subscriptions (see StubServer): raise projects whose status follows their
 * dates (relative to the server's start) and purchases, purchases with allocation numbers handed
 * out in order per project, and the draw of lots when a subscription has ended: when more
 * numbers were bought than the project offers, as many numbers as it offers are drawn, each
 * purchase with a drawn number wins (type "3") and the cash of its numbers not drawn goes back.
 * A purchase keeps the count bought; asked for type "3", its row counts the numbers won.
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Raise {

    private static final long DAY = 86_400_000L;

    private final Store store;
    private final long started = System.currentTimeMillis();

    private Raise(Store store) {
        this.store = store;
    }

    private long at(JSONObject project, String days) {
        return started + project.getLongValue(days) * DAY;
    }

    private long bought(JSONObject project) {
        long sum = 0;
        for (JSONObject p : store.purchases) {
            if (p.getString("projectId").equals(project.getString("projectId"))) {
                sum += p.getLongValue("purchaseNum");
            }
        }
        return sum;
    }

    /**
     * 20 before the start, 40 while open, 45 sold out while open, 50 ended with purchases, 60
     * listed, 70 ended with none, 71 ended with less than a tenth sold.
     */
    String status(JSONObject project) {
        long now = System.currentTimeMillis();
        long offered = project.getLongValue("ftCrowndfundNum");
        long sold = bought(project);
        if (now < at(project, "startDays")) {
            return "20";
        }
        if (now < at(project, "endDays")) {
            return sold >= offered ? "45" : "40";
        }
        draw(project);
        if (sold == 0) {
            return "70";
        }
        if (sold * 10 < offered) {
            return "71";
        }
        return now < at(project, "listDays") ? "50" : "60";
    }

    private void draw(JSONObject project) {
        if (project.getBooleanValue("drawn")) {
            return;
        }
        project.put("drawn", true);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject p : store.purchases) {
            if (p.getString("projectId").equals(project.getString("projectId"))) {
                mine.add(p);
            }
        }
        long total = bought(project);
        List<Long> numbers = new ArrayList<>();
        for (long n = 1; n <= total; n++) {
            numbers.add(n);
        }
        Collections.shuffle(numbers, new Random(project.getString("projectId").hashCode()));
        List<Long> drawn = numbers.subList(0, (int) Math.min(total, project.getLongValue("ftCrowndfundNum")));
        BigDecimal price = new BigDecimal(project.getString("ftDistributePrice"));
        for (JSONObject p : mine) {
            long first = p.getLongValue("startNum");
            long won = 0;
            for (long n = first; n < first + p.getLongValue("purchaseNum"); n++) {
                if (drawn.contains(n)) {
                    won++;
                }
            }
            p.put("wonNum", won);
            if (won > 0) {
                p.put("type", "3");
            }
            long lost = p.getLongValue("purchaseNum") - won;
            Exchange.add(store.account(p.getString("userId")), "free", price.multiply(BigDecimal.valueOf(lost)));
        }
    }

    /** The project as the app reads it: dates in epoch ms, counts, and its status. */
    JSONObject view(JSONObject project) {
        JSONObject v = new JSONObject(true);
        for (String key : new String[] {"projectId", "projectName", "productCode", "projectDesc", "ftDistributePrice",
                "ftCrowndfundNum", "scRevenueSharingRatio", "scRevenueDistributeCycle", "distributeNum"}) {
            v.put(key, project.getString(key));
        }
        v.put("ftPlacingPrice", project.getString("ftDistributePrice"));
        v.put("purchaseNum", String.valueOf(bought(project)));
        v.put("preheatTime", String.valueOf(at(project, "preheatDays")));
        v.put("ftStartDate", String.valueOf(at(project, "startDays")));
        v.put("ftEndDate", String.valueOf(at(project, "endDays")));
        v.put("scRenewStartDate", String.valueOf(at(project, "listDays")));
        v.put("scRenewEndDate", String.valueOf(at(project, "renewEndDays")));
        v.put("picPath", "https://trade.example/stub/pic?symbol=" + project.getString("productCode"));
        v.put("projectStatus", status(project));
        return v;
    }

    JSONObject project(String id) {
        for (JSONObject p : store.projects) {
            if (p.getString("projectId").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** What the user may still buy of an open project. */
    long max(JSONObject project, String userId) {
        if (!status(project).equals("40")) {
            return 0;
        }
        long mine = 0;
        for (JSONObject p : store.purchases) {
            if (p.getString("projectId").equals(project.getString("projectId")) && p.getString("userId").equals(userId)) {
                mine += p.getLongValue("purchaseNum");
            }
        }
        return Math.max(0, project.getLongValue("maxPerUser") - mine);
    }

    private JSONObject buy(JSONObject project, JSONObject account, long num, long time) {
        JSONObject p = new JSONObject(true);
        p.put("projectId", project.getString("projectId"));
        p.put("projectName", project.getString("projectName"));
        p.put("ftDistributePrice", project.getString("ftDistributePrice"));
        p.put("userId", account.getString("userId"));
        p.put("purchaseNum", num);
        p.put("startNum", bought(project) + 1);
        p.put("purchaseDate", String.valueOf(time));
        p.put("type", "1");
        Exchange.add(account, "free", new BigDecimal(project.getString("ftDistributePrice"))
                .multiply(BigDecimal.valueOf(num)).negate());
        store.purchases.add(p);
        return p;
    }

    static void register(StubServer s) {
        Store store = s.store;
        Raise raise = new Raise(store);
        for (JSONObject seed : store.seedPurchases) {
            raise.buy(raise.project(seed.getString("projectId")), store.account(seed.getString("userId")),
                    seed.getLongValue("num"), raise.started - seed.getLongValue("daysAgo") * DAY);
        }
        // Subscriptions that have already ended are drawn now, before any client asks.
        for (JSONObject project : store.projects) {
            raise.status(project);
        }

        s.route(api("MARKET_LIST"), p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject project : store.projects) {
                rows.add(raise.view(project));
            }
            Map<String, Object> m = StubServer.ok();
            m.put("rows", rows);
            return m;
        });

        s.route(api("RAISE_DETAILS"), p -> {
            JSONObject project = raise.project(p.getOrDefault("projectId", ""));
            return project == null ? StubServer.fail("项目不存在") : raise.view(project);
        });

        s.route("/web/project", p -> {
            JSONObject project = raise.project(p.getOrDefault("projectId", ""));
            return Market.page("项目介绍", project == null ? "<p>项目不存在</p>" : "<h1>"
                    + Market.html(project.getString("projectName")) + "</h1><p>" + Market.html(project.getString("projectDesc")) + "</p>");
        });

        s.userRoute(api("MAX_BUY_NUMBER"), p -> {
            JSONObject project = raise.project(p.getOrDefault("projectId", ""));
            Map<String, Object> m = StubServer.ok();
            m.put("max", project == null ? 0 : raise.max(project, p.get("userId")));
            return m;
        });

        s.userRoute(api("RAISE_BUY"), p -> {
            JSONObject project = raise.project(p.getOrDefault("projectId", ""));
            JSONObject account = store.account(p.get("userId"));
            long num;
            try {
                num = Long.parseLong(p.getOrDefault("num", "0"));
            } catch (NumberFormatException e) {
                num = 0;
            }
            String refused = null;
            if (project == null || !raise.status(project).equals("40")) {
                refused = "项目不在认购中";
            } else if (num <= 0 || num > raise.max(project, account.getString("userId"))) {
                refused = "超出可购买数量";
            } else if (Exchange.num(account, "free").compareTo(new BigDecimal(project.getString("ftDistributePrice"))
                    .multiply(BigDecimal.valueOf(num))) < 0) {
                refused = "可用余额不足";
            }
            Map<String, Object> m = StubServer.ok();
            if (refused != null) {
                m.put("success", "false");
                m.put("desc", refused);
                return m;
            }
            raise.buy(project, account, num, System.currentTimeMillis());
            m.put("success", "true");
            return m;
        });

        // By projectId: the project's purchases under "rows"; by user: the user's purchases of a
        // type in a date range under "data".
        s.route(api("BUY_RECORD"), p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject project : store.projects) {
                raise.status(project);
            }
            for (JSONObject purchase : store.purchases) {
                if (p.containsKey("projectId") ? purchase.getString("projectId").equals(p.get("projectId"))
                        : purchase.getString("userId").equals(p.get("userId"))
                        && (p.getOrDefault("type", "").isEmpty() || purchase.getString("type").equals(p.get("type")))
                        && UserCentre.inRange(Long.parseLong(purchase.getString("purchaseDate")), p)) {
                    JSONObject row = (JSONObject) purchase.clone();
                    if (p.containsKey("projectId")) {
                        // The investors are shown by their mobile number, masked by the app.
                        row.put("userId", store.account(purchase.getString("userId")).getString("mobile"));
                    } else if ("3".equals(p.get("type"))) {
                        row.put("purchaseNum", purchase.getLongValue("wonNum"));
                    }
                    found.add(0, row);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put(p.containsKey("projectId") ? "rows" : "data", found);
            return m;
        });

        s.userRoute(api("EXPLAIN_THE_DISTRIBUTION"), p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject purchase : store.purchases) {
                if (purchase.getString("userId").equals(p.get("userId"))
                        && UserCentre.inRange(Long.parseLong(purchase.getString("purchaseDate")), p)) {
                    found.add(0, purchase);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("data", found);
            return m;
        });
    }
}
