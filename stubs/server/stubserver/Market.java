/*
 * The stand-in server's market answers (see StubServer): product news and its texts, the products'
 * earnings and pictures, and the web pages the app opens: a product's details and its price
 * chart, drawn from the fills.
 */
package stubserver;

import static stubserver.Endpoints.api;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Market {

    private Market() {
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static void register(StubServer s, Path pictures) {
        Store store = s.store;

        s.route(api("PRODUCT_NEWS_LIST"), p -> {
            List<JSONObject> news = new ArrayList<>();
            for (JSONObject n : store.news) {
                if (n.getString("productCode").equals(p.get("productCode"))
                        && n.getString("nodeType").equals(p.get("nodeType"))) {
                    JSONObject row = (JSONObject) n.clone();
                    row.remove("content");
                    news.add(row);
                }
            }
            Map<String, Object> m = StubServer.ok();
            m.put("msg", news);
            return m;
        });

        s.route(api("NEWS_DETAILS"), p -> {
            for (JSONObject n : store.news) {
                if (n.getString("id").equals(p.get("id")) && n.getString("nodeType").equals(p.get("nodeType"))) {
                    Map<String, Object> m = StubServer.ok();
                    m.put("data", n);
                    return m;
                }
            }
            return StubServer.fail("新闻不存在");
        });

        s.route(api("PRODUCT_EARNINGS"), p -> {
            JSONObject product = store.product(p.getOrDefault("productCode", ""));
            if (product == null) {
                return StubServer.fail("产品不存在");
            }
            JSONObject m = new JSONObject(true);
            m.put("success", true);
            for (String key : new String[] {"renewEndDate", "sharingRatio", "circulateNum", "scRevenue"}) {
                m.put(key, product.getString(key));
            }
            m.put("productPic", "https://trade.example/stub/pic?symbol=" + product.getString("symbol"));
            return m;
        });

        s.route("/stub/pic", p -> Files.readAllBytes(pictures.resolve("product.png")));

        s.route("/web/product", p -> {
            JSONObject product = store.product(p.getOrDefault("symbol", ""));
            if (product == null) {
                return page("产品详情", "<p>产品不存在</p>");
            }
            return page(product.getString("name"), "<h1>" + html(product.getString("name")) + " ("
                    + html(product.getString("symbol")) + ")</h1><p>" + html(product.getString("desc")) + "</p>");
        });

        // The price chart: every fill of the product, as a line and as a table, newest last.
        s.route("/web/chart", p -> {
            String symbol = p.getOrDefault("symbol", "");
            JSONObject product = store.product(symbol);
            if (product == null) {
                return page("K线", "<p>产品不存在</p>");
            }
            List<JSONObject> fills = new ArrayList<>();
            for (JSONObject f : store.fills) {
                if (symbol.equals(f.getString("symbol"))) {
                    fills.add(f);
                }
            }
            double lo = product.getDoubleValue("minPrice");
            double hi = product.getDoubleValue("maxPrice");
            StringBuilder points = new StringBuilder();
            StringBuilder rows = new StringBuilder();
            SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm:ss");
            for (int i = 0; i < fills.size(); i++) {
                double price = fills.get(i).getDoubleValue("price");
                points.append(fills.size() == 1 ? 150 : i * 300 / (fills.size() - 1)).append(',')
                        .append(Math.round(150 - (price - lo) / (hi - lo) * 150)).append(' ');
                rows.append("<tr><td>").append(time.format(new Date(fills.get(i).getLongValue("time"))))
                        .append("</td><td class=\"price\">").append(html(fills.get(i).getString("price")))
                        .append("</td><td>").append(fills.get(i).getString("qty")).append("</td></tr>");
            }
            return page(product.getString("name"), "<h1>" + html(product.getString("name")) + "</h1>"
                    + "<svg width=\"300\" height=\"150\"><polyline fill=\"none\" stroke=\"#008fdb\" points=\""
                    + points.toString().trim() + "\"/></svg><table><tr><th>时间</th><th>价格</th><th>数量</th></tr>"
                    + rows + "</table>");
        });
    }
}
