/*
 * Robolectric tests of the market list and the product detail screens, using data from the same
 * server the app talks to. They cover list rows and badges, refresh, sorting, the type filter, a
 * price change after an order, detail figures and the chart URL, search, news and order depth,
 * early exit, and sensor-driven rotation. The top helpers turn list rows into comparable strings,
 * wait for the list to fill, fetch one product's JSON for expected values, and open a detail page
 * by clicking the row with a given code. Moving figures such as close, high and volume are read
 * from the server at test time, and only values the tests treat as fixed are written in.
 */
package com.elnovo.bijie.market;

import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.text;
import static com.elnovo.bijie.Waits.next;
import static com.elnovo.bijie.Waits.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.market.ui.MarketDetailActivity;
import com.elnovo.bijie.market.ui.SearchActivity;
import com.elnovo.bijie.trading.ui.NewsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {


    /** The rows of the market list as "code name price badge". */
    static List<String> rows(XListView list) {
        List<String> rows = new ArrayList<>();
        // Position 0 is the refresh header, so rows start at 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row from its current data,
            // independent of what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.code) + " " + text(row, R.id.name) + " " + text(row, R.id.as_price) + " "
                    + text(row, R.id.fall_price));
        }
        return rows;
    }

    static XListView marketList(HomeActivity home, int products) throws Exception {
        XListView list = home.findViewById(R.id.list_market);
        // The adapter counts the header row as well, so four products mean a count of 5.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == products + 1);
        return list;
    }

    static JSONObject product(String symbol) throws Exception {
        // Takes the first entry of the answer's "data" array as the product asked for by symbol.
        return JSON.parseObject(Waits.post(API.RAISE_LIST + "?symbol=" + symbol, null)).getJSONArray("data").getJSONObject(0);
    }

    static int background(View v) {
        // Resource id the view's background drawable was created from, used to check badge shapes
        // and sort arrows.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static MarketDetailActivity detail(String symbol) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = marketList(home, 4);
        // Every row is scanned. Only the row whose code matches is clicked, which starts
        // MarketDetailActivity, and next() returns that screen.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (symbol.equals(text(row, R.id.code))) {
                list.performItemClick(row, i, i);
            }
        }
        return next(MarketDetailActivity.class);
    }

    @Test
    public void marketListShowsEveryProductAndRefreshes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = marketList(home, 4);
        List<String> rows = rows(list);
        JSONObject cc2 = product("CC0002");
        // The change is measured from 20.0: |close − 20| / 20 × 100. For example, a close of 19.20
        // gives 0.80 / 20 × 100 = 4.00, and the row must read "-4.00%".
        String change = String.format("%.2f", Math.abs(cc2.getDoubleValue("close") - 20.0) / 20.0 * 100);
        assertTrue(rows.contains("CC0002 球星卡二号 " + String.format("%.2f", cc2.getDoubleValue("close")) + " -" + change + "%"));
        // Rows that are not trading show a status text in place of a percentage.
        assertTrue(rows.contains("JN0001 纪念卡一号 5.10 停牌"));
        assertTrue(rows.contains("JN0002 纪念卡二号 8.00 临停"));
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The badge shape follows the sign of the change: "-" is green, "+" is red, and
            // anything else, including status texts, is gray.
            int expected = text(row, R.id.fall_price).startsWith("-") ? R.drawable.shape_green
                    : text(row, R.id.fall_price).startsWith("+") ? R.drawable.shape_red : R.drawable.shape_gray;
            assertEquals(expected, background(row.findViewById(R.id.fall_price)));
        }

        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 290-pixel pull triggers a refresh. The header immediately ends with the current HH:mm,
        // then returns to its idle text with that time once the answer is in.
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(header.getText().toString().endsWith(now));
        Waits.until(() -> header.getText().toString().equals("下拉刷新 " + now));
    }

    @Test
    public void headersSortUpThenDown() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = marketList(home, 4);
        // For each header, two clicks must flip its arrow between sx and xs and must reorder the
        // rows.
        for (int id : new int[] {R.id.last_price, R.id.zhangdie_but}) {
            int icon = id == R.id.last_price ? R.id.price_img : R.id.zhangdie_img;
            click(home, id);
            int first = background(home.findViewById(icon));
            List<String> once = rows(list);
            click(home, id);
            int second = background(home.findViewById(icon));
            assertNotEquals(first, second);
            assertTrue((first == R.drawable.sx || first == R.drawable.xs) && (second == R.drawable.sx || second == R.drawable.xs));
            assertNotEquals(once, rows(list));
        }
        // The change header was clicked last, so the rows are now sorted by change. The two JN
        // products still take the third and fourth places.
        List<String> byChange = rows(list);
        // Inactive quotes go last whatever the direction.
        assertTrue(byChange.get(2).startsWith("JN") && byChange.get(3).startsWith("JN"));
    }

    @Test
    public void typeFilterListsOnlyThatType() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = marketList(home, 4);
        // The click is repeated until a popup exists, because the type list comes back from the
        // server asynchronously.
        Waits.until(() -> {
            click(home, R.id.project_orther);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.type_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            names.add(text(types.getAdapter().getView(i, null, types), R.id.type_name));
        }
        // Each type is listed with its product count. Picking entry 2 leaves two products plus the
        // header, a count of 3, and the title shows the chosen type.
        assertEquals("[全部(4), 球星卡(2), 纪念卡(2)]", names.toString());
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        Waits.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("纪念卡", text(home.findViewById(android.R.id.content), R.id.title_tv));
        for (String row : rows(list)) {
            assertTrue(row.startsWith("JN"));
        }
    }

    @Test
    public void aFillChangesTheRowsPrice() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = marketList(home, 4);
        // After storing a login, the test waits 500 ms so the screen's own requests go first. It
        // then places a one-unit limit buy at 19.20 and waits until the CC0002 row shows 19.20 as
        // its price.
        Waits.storeLogin("13800000001", "abc123");
        String auth = Waits.auth();
        Waits.settle(500);
        Waits.post(API.PLACE_ORDER, auth + "&symbol=CC0002&side=BUY&type=LIMIT&quantity=1&price=19.20");
        Waits.until(() -> rows(list).stream().anyMatch(r -> r.startsWith("CC0002 球星卡二号 19.20 ")));
    }

    @Test
    public void detailPageShowsTheFiguresAndTheChartPage() throws Exception {
        MarketDetailActivity detail = detail("CC0001");
        JSONObject p = product("CC0001");
        View page = detail.findViewById(android.R.id.content);
        assertEquals("球星卡一号", text(page, R.id.name));
        assertEquals("(CC0001)", text(page, R.id.code));
        assertEquals("交易中", text(page, R.id.state));
        // The previous close is fixed at 10.00, while close and volume come from the server.
        assertEquals("10.00", text(page, R.id.prevClose));
        assertEquals(String.format("%.2f", p.getDoubleValue("close")), text(page, R.id.pro_close));
        assertEquals(p.getString("volume"), text(page, R.id.volume));
        String url = shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadedUrl();
        // The chart page URL is the server base plus MOBILECHAER_VERTICAL plus the symbol. Its
        // path is fetched again to check that it draws the product as an SVG polyline.
        assertEquals("https://trade.example" + API.MOBILECHAER_VERTICAL + "CC0001", url);
        String chart = Waits.post(url.substring("https://trade.example".length()), null);
        assertTrue(chart.contains("球星卡一号") && chart.contains("<polyline"));

        // The indicator popup must show the high from the server, along with limits of 11.00 and
        // 9.00, which are 10.00 plus and minus ten percent.
        click(detail, R.id.mRelaClick);
        PopupWindow indicators = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View figures = indicators.getContentView();
        assertEquals(String.format("%.2f", p.getDoubleValue("high")), text(figures, R.id.highest));
        assertEquals("11.00", text(figures, R.id.harden));
        assertEquals("9.00", text(figures, R.id.drop_stop));

        // A refresh at once shows the success time and the spinner. The spinner goes only when the
        // new answer arrives.
        detail.findViewById(R.id.refresh_but).performClick();
        assertTrue(text(page, R.id.time).startsWith("刷新成功 "));
        assertTrue(detail.findViewById(R.id.refresh_img).getVisibility() == View.VISIBLE);
        // The figures come again, and the spinner goes.
        Waits.until(() -> detail.findViewById(R.id.refresh_img).getVisibility() == View.GONE);
        assertEquals("球星卡一号", text(page, R.id.name));
    }

    @Test
    public void searchShowsTheChosenProduct() throws Exception {
        MarketDetailActivity detail = detail("CC0001");
        click(detail, R.id.search_but);
        // The detail screen asks for a result. The test builds SearchActivity itself from that
        // same intent and later hands its result back.
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
        // A lowercase, partial code must match exactly one product.
        type(search, R.id.search_text, "c0002");
        ListView found = search.findViewById(R.id.search_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(search.isFinishing());
        // Delivering the search result must switch the detail page, both its name and its chart
        // URL, to CC0002.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("球星卡二号", text(detail.findViewById(android.R.id.content), R.id.name));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("CC0002"));
    }

    @Test
    public void detailTabsShowDetailsNewsAndDepth() throws Exception {
        MarketDetailActivity detail = detail("CC0001");
        View page = detail.findViewById(android.R.id.content);
        // The details tab fills in asynchronously. 0xff008fdb is the colour its label must have
        // while selected.
        Waits.until(() -> "100000".equals(text(page, R.id.circulateNum)));
        assertEquals("5.00%", text(page, R.id.sharingRatio));
        assertEquals("0.20(0.20/张)", text(page, R.id.scRevenue));
        assertTrue(detail.findViewById(R.id.zlftv).isShown());
        assertEquals(0xff008fdb, ((TextView) detail.findViewById(R.id.zlf_txt)).getCurrentTextColor());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.mWebView)) != null);

        // The news tab must load two items. Opening the first starts NewsDetailsActivity, whose
        // body also loads asynchronously.
        click(detail, R.id.zx);
        ListView news = detail.findViewById(R.id.list_news);
        Waits.until(() -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
        assertEquals("球星卡一号上市", text(news.getAdapter().getView(0, null, news), R.id.content));
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        NewsDetailsActivity item = next(NewsDetailsActivity.class);
        Waits.until(() -> "球星卡一号今日上市交易。".equals(text(item.findViewById(android.R.id.content), R.id.news_content)));

        // The depth tab shows five levels each side. Asks put level 1 last (index 4) and bids put
        // it first (index 0), and the best bid must carry a price rather than "--".
        click(detail, R.id.xq);
        ListView asks = detail.findViewById(R.id.list_asks);
        ListView bids = detail.findViewById(R.id.list_bids);
        Waits.until(() -> asks.getAdapter() != null && bids.getAdapter() != null);
        assertEquals(5, asks.getAdapter().getCount());
        assertEquals(5, bids.getAdapter().getCount());
        assertEquals("卖1", text(asks.getAdapter().getView(4, null, asks), R.id.text_market));
        assertEquals("买1", text(bids.getAdapter().getView(0, null, bids), R.id.text_market));
        assertNotEquals("--", text(bids.getAdapter().getView(0, null, bids), R.id.text_price));
    }

    @Test
    public void leavingTheDetailBeforeItsAnswersIsQuiet() throws Exception {
        // The screen is given only a symbol and destroyed before its requests can answer. Settling
        // lets late answers arrive after destroy, and the test passes if none of them throws.
        com.elnovo.bijie.market.model.MarketModel model = new com.elnovo.bijie.market.model.MarketModel();
        model.setSymbol("CC0001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketDetailActivity.class).putExtra("mMarketModel", model);
        Robolectric.buildActivity(MarketDetailActivity.class, intent).create().start().stop().destroy();
        Waits.settle(1000);
    }

    @Test
    public void turningTheDeviceTurnsThePage() throws Exception {
        // The accelerometer is registered before any detail screen is built, so the screen finds
        // it when it starts listening.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MarketDetailActivity detail = detail("CC0001");
        // A second controller over the same intent is needed to drive configurationChange.
        ActivityController<MarketDetailActivity> controller = Robolectric.buildActivity(MarketDetailActivity.class, detail.getIntent()).setup();
        // Gravity along x means the device lies on its side, so landscape must be requested. After
        // the landscape configuration change, gravity along y must request portrait again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals("监测横屏", ShadowToast.getTextOfLatestToast());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0f, 9.8f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }
}
