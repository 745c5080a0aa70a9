/*
 * Exercises the home activity's trading tab under Robolectric, while a second seeded account
 * places orders over Waits.post, so the book, balances and holdings on screen can be checked
 * against the server's own answers. tradingTab opens the tab on CC0001 and waits for its book and
 * price; page picks the buy, sell or open-orders page, and book reads one price column as a
 * string. money and held query the server directly for an account's cash and holdings, so a trade
 * can be checked on both sides. The asserted figures put a 0.3% fee, rounded to cents, on the
 * buyer.
 */
package com.elnovo.bijie.trading;

import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.text;
import static com.elnovo.bijie.Waits.toast;
import static com.elnovo.bijie.Waits.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.ui.MarketDetailActivity;
import com.elnovo.bijie.trading.fragment.HistoricalCommissionActivity;
import com.elnovo.bijie.trading.fragment.KeyboardPopuwindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TradingTest {


    /** The page of the trading tab: 0 Buy, 1 Sell, 2 open orders. */
    static View page(HomeActivity home, int index) {
        // The trading fragment's container holds the three pages as children in this order; an
        // index out of range gives null.
        return ((ViewGroup) home.findViewById(R.id.trading_fragment)).getChildAt(index);
    }

    /** The price texts of a book list, top to bottom. */
    static String book(View page, int id) {
        ListView list = page.findViewById(id);
        StringBuilder rows = new StringBuilder();
        // Testing the adapter in the loop condition makes a list that has not loaded read as an
        // empty string instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only each row's price text is kept, in display order and separated by single spaces;
            // trim drops the last space.
            rows.append(((TextView) row.findViewById(R.id.text_price)).getText()).append(' ');
        }
        return rows.toString().trim();
    }

    static HomeActivity tradingTab() throws Exception {
        // Same as the overload below, with a fresh controller, for tests that don't drive the
        // lifecycle themselves.
        return tradingTab(Robolectric.buildActivity(HomeActivity.class));
    }

    static HomeActivity tradingTab(ActivityController<HomeActivity> controller) throws Exception {
        // A new process: no product chosen yet.
        BaseApplication.setSymbol(null);
        HomeActivity home = controller.setup().get();
        click(home, R.id.layout_trading);
        View buy = page(home, 0);
        // list_bids holds the sell side with the best price last, so ending in 10.60 means the
        // seeded book has loaded along with the product and price.
        Waits.until(() -> buy != null && "CC0001".equals(text(buy, R.id.text_product_id))
                && book(buy, R.id.list_bids).endsWith("10.60") && !text(buy, R.id.text_price_trading).isEmpty());
        // The price comes from several answers; the fields are typed in once all are there.
        Waits.settle(500);
        return home;
    }

    @Test
    public void tradingTabShowsBuyWithItsProductAndBookThenSellAndOrders() throws Exception {
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        assertTrue(buy.isShown());
        assertEquals("11.00", text(buy, R.id.rose_price));
        assertEquals("9.00", text(buy, R.id.fall_price));
        // The price field shows the server's last price, reformatted to two decimals.
        String last = JSON.parseObject(Waits.post(API.PRODUCT_PRICE + "?symbol=CC0001", null)).getString("lastPrice");
        Waits.until(() -> String.format("%.2f", Double.parseDouble(last)).equals(text(buy, R.id.text_price_trading)));
        JSONObject depth = JSON.parseObject(Waits.post(API.LOAD_MARKET + "?symbol=CC0001", null));
        StringBuilder asks = new StringBuilder();
        // Despite its id, list_bids lists the server's asks: the first five levels in reverse, so
        // the lowest ask sits at the bottom.
        for (int i = 4; i >= 0; i--) {
            asks.append(String.format("%.2f ", depth.getJSONArray("asks").getJSONArray(i).getDoubleValue(0)));
        }
        assertEquals(asks.toString().trim(), book(buy, R.id.list_bids));
        // list_asks, in turn, starts with the best bid.
        assertTrue(book(buy, R.id.list_asks).startsWith(String.format("%.2f",
                depth.getJSONArray("bids").getJSONArray(0).getDoubleValue(0))));

        // Switching to Sell shows its page and hides Buy; the orders tab then shows the
        // open-orders list.
        click(home, R.id.trading_sell);
        assertTrue(page(home, 1).findViewById(R.id.button_sell).isShown());
        assertFalse(buy.isShown());
        click(home, R.id.trading_no_deal);
        assertTrue(page(home, 2).findViewById(R.id.list_clinch_deal).isShown());
    }

    /** Logs the other seeded account in over the network and answers "userId=...&token=...". */
    static String otherAccount() throws Exception {
        // The server takes the MD5 of the password, as the app sends it.
        JSONObject answer = JSON.parseObject(Waits.post(API.USER_LOGIN,
                "userId=13800000002&password=" + MD5Util.md5("abc123")));
        // The second account's user id is fixed here; only the token comes from the login answer.
        return "userId=10000002&token=" + answer.getString("token");
    }

    static JSONObject money(String auth) throws Exception {
        return JSON.parseObject(Waits.post(API.USER_MONEY, auth));
    }

    static long held(String auth, String symbol) throws Exception {
        JSONArray assets = JSON.parseArray(Waits.post(API.USER_ASSET, auth));
        for (int i = 0; i < assets.size(); i++) {
            if (symbol.equals(assets.getJSONObject(i).getString("productSymbol"))) {
                // Free and frozen units are counted together, so units locked by open orders still
                // count; a symbol absent from the list counts as 0.
                return assets.getJSONObject(i).getLongValue("free") + assets.getJSONObject(i).getLongValue("freeze");
            }
        }
        return 0;
    }

    @Test
    public void theBookFollowsTheStream() throws Exception {
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        String auth = otherAccount();
        // A sell at 10.55 undercuts the best ask of 10.60, so it becomes the new bottom row once
        // the stream delivers it.
        String orderId = JSON.parseObject(Waits.post(API.PLACE_ORDER,
                auth + "&symbol=CC0001&side=SELL&type=LIMIT&quantity=7&price=10.55")).getString("orderId");
        Waits.until(() -> book(buy, R.id.list_bids).endsWith("10.60 10.55"));
        Waits.post(API.CANCELL_AIONS, auth + "&symbol=CC0001&orderId=" + orderId);
        // After the cancel, the 10.55 level goes and the next level up, 10.70, comes back into
        // view above 10.60.
        Waits.until(() -> book(buy, R.id.list_bids).endsWith("10.70 10.60"));
    }

    @Test
    public void priceAndQuantityEntry() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        // A zero balance or capacity means the account answers have not arrived yet, and the
        // arithmetic below needs the real values.
        Waits.until(() -> !"0".equals(text(buy, R.id.total_free)) && !"0".equals(text(buy, R.id.can_buy_number)));
        Button button = buy.findViewById(R.id.button_buy);
        ListView asks = buy.findViewById(R.id.list_bids);
        // Row 3 of the ask list, the level just above the best ask, holds 10.70; tapping it copies
        // that price into the field.
        asks.performItemClick(asks.getAdapter().getView(3, null, asks), 3, 3);
        assertEquals("10.70", text(buy, R.id.text_price_trading));
        // The buy button stays inert until a quantity is entered.
        assertFalse(button.isClickable());
        type(home, R.id.text_number_trading, "3");
        // 3 × 10.70 = 32.10.
        assertEquals("32.10", text(buy, R.id.text_totalprice_trading));
        assertTrue(button.isClickable());
        double free = Double.parseDouble(text(buy, R.id.total_free));
        // Capacity is the free balance divided by the price plus the 0.3% fee, rounded down:
        // 100.00 / (10.70 × 1.003) ≈ 9.32 gives 9.
        assertEquals((int) (free / (10.70 * 1.003)), Integer.parseInt(text(buy, R.id.can_buy_number)));
        click(home, R.id.jia);
        // Each step moves the price by 0.1 and shows one decimal: 10.70 + 0.1 = 10.8, then two
        // steps down give 10.6.
        assertEquals("10.8", text(buy, R.id.text_price_trading));
        click(home, R.id.jian);
        click(home, R.id.jian);
        assertEquals("10.6", text(buy, R.id.text_price_trading));
        // Tapping either limit figure copies it into the price field.
        click(home, R.id.linear_zhang);
        assertEquals("11.00", text(buy, R.id.text_price_trading));
        click(home, R.id.linear_die);
        assertEquals("9.00", text(buy, R.id.text_price_trading));
    }

    @Test
    public void buyChecksThenPlacesTheOrder() throws Exception {
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        // With the user id cleared, the login check comes before any field is looked at.
        SharedPreferencesManager.setUserId("");
        click(home, R.id.button_buy);
        assertEquals("请先登录用户", ShadowToast.getTextOfLatestToast());
        Waits.login("13800000001", "abc123");
        // Gives the new login's account answers time to arrive.
        Waits.settle(500);
        // The checks run in this order: price present, quantity present, not above 11.00, not
        // below 9.00, then enough balance; each step fixes only the field the previous toast
        // named.
        type(home, R.id.text_price_trading, "");
        click(home, R.id.button_buy);
        assertEquals("请输入或选择价格", ShadowToast.getTextOfLatestToast());
        type(home, R.id.text_price_trading, "10.00");
        click(home, R.id.button_buy);
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        type(home, R.id.text_number_trading, "1");
        type(home, R.id.text_price_trading, "11.10");
        click(home, R.id.button_buy);
        assertEquals("您输入的价格不能高于涨停价格", ShadowToast.getTextOfLatestToast());
        type(home, R.id.text_price_trading, "8.90");
        click(home, R.id.button_buy);
        assertEquals("您输入的价格不能低于跌停价格", ShadowToast.getTextOfLatestToast());
        // The balance check needs the real free balance, so the test waits for it; 999999 × 10.00
        // cannot fit.
        Waits.until(() -> !"0".equals(text(buy, R.id.total_free)));
        type(home, R.id.text_price_trading, "10.00");
        type(home, R.id.text_number_trading, "999999");
        click(home, R.id.button_buy);
        assertEquals("可用余额不足，请及时充值", ShadowToast.getTextOfLatestToast());

        String before = text(buy, R.id.total_free);
        type(home, R.id.text_number_trading, "2");
        click(home, R.id.button_buy);
        toast("下单成功");
        Waits.until(() -> !before.equals(text(buy, R.id.total_free)));
        // Two units at 10.00 cost 20.00 plus a 0.06 fee, taken from the free balance once the
        // order is placed.
        assertEquals(Double.parseDouble(before) - 20.06, Double.parseDouble(text(buy, R.id.total_free)), 0.001);
        click(home, R.id.trading_no_deal);
        ListView orders = page(home, 2).findViewById(R.id.list_clinch_deal);
        Waits.until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        View row = orders.getAdapter().getView(0, null, orders);
        // The new order heads the open-orders list with its price and original quantity.
        assertEquals("10.00", text(row, R.id.text_price));
        assertEquals("2", text(row, R.id.origQty));
    }

    @Test
    public void sellRefusesMoreThanTheHolding() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        HomeActivity home = tradingTab();
        click(home, R.id.trading_sell);
        View sell = page(home, 1);
        // On the sell page, can_buy_number shows the sellable holding, and zero means it has not
        // loaded.
        Waits.until(() -> !"0".equals(text(sell, R.id.can_buy_number)));
        int holding = Integer.parseInt(text(sell, R.id.can_buy_number));
        sell.findViewById(R.id.text_price_trading).requestFocus();
        ((android.widget.EditText) sell.findViewById(R.id.text_price_trading)).setText("11.00");
        ((android.widget.EditText) sell.findViewById(R.id.text_number_trading)).setText(String.valueOf(holding + 1));
        // Asking to sell one more than the holding is refused.
        sell.findViewById(R.id.button_sell).performClick();
        assertEquals("可卖额度不足", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) sell.findViewById(R.id.text_number_trading)).setText("1");
        sell.findViewById(R.id.button_sell).performClick();
        toast("下单成功");
        // Selling one leaves one fewer to sell.
        Waits.until(() -> String.valueOf(holding - 1).equals(text(sell, R.id.can_buy_number)));
    }

    @Test
    public void crossingOrdersOfTwoAccountsTrade() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        // me and other are the two accounts' auth strings, used to query the server apart from the
        // screen.
        String me = Waits.auth();
        String other = otherAccount();
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        double myCash = money(me).getDoubleValue("free");
        double otherCash = money(other).getDoubleValue("free");
        long mine = held(me, "CC0001");
        long theirs = held(other, "CC0001");
        // A buy of 2 at 10.57 sits below the best ask of 10.60, so it waits in the book until the
        // other account's sell at the same price crosses it.
        type(home, R.id.text_price_trading, "10.57");
        type(home, R.id.text_number_trading, "2");
        click(home, R.id.button_buy);
        toast("下单成功");
        // Typing a different price after the order lets the check below see whether the incoming
        // trade overwrites the field.
        type(home, R.id.text_price_trading, "1");
        Waits.post(API.PLACE_ORDER, other + "&symbol=CC0001&side=SELL&type=LIMIT&quantity=2&price=10.57");
        Waits.until(() -> held(me, "CC0001") == mine + 2);
        // The trade comes in through the stream, and leaves the price the user typed.
        Waits.settle(1000);
        assertEquals("1", text(buy, R.id.text_price_trading));
        assertEquals(theirs - 2, held(other, "CC0001"));
        // 2 × 10.57 = 21.14; the buyer pays a 0.06 fee on top, 21.20 in all, while the seller
        // receives 21.14 with no fee.
        assertEquals(myCash - 21.20, money(me).getDoubleValue("free"), 0.001);
        assertEquals(otherCash + 21.14, money(other).getDoubleValue("free"), 0.001);
        JSONArray history = JSON.parseObject(Waits.post(API.TRADING_HISTORY, me + "&page=1&rows=20")).getJSONArray("data");
        // The newest history entry is this buy, filled at its limit price.
        assertEquals("FILLED", history.getJSONObject(0).getString("status"));
        assertEquals("10.57", history.getJSONObject(0).getString("price"));
    }

    @Test
    public void holdingsAreListedAndATapSwitchesTheProduct() throws Exception {
        String other = otherAccount();
        // Logs the second account in on the device by storing its id and the token cut from the
        // auth string; 6 is the length of "token=".
        SharedPreferencesManager.setUserId("10000002");
        SharedPreferencesManager.setTOKEN(other.substring(other.indexOf("token=") + 6));
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        ListView holdings = buy.findViewById(R.id.chicangListView);
        // That account holds three products; the loop finds the second one's row by name and
        // checks its 1000 units.
        Waits.until(() -> holdings.getAdapter() != null && holdings.getAdapter().getCount() == 3);
        int row = -1;
        for (int i = 0; i < 3; i++) {
            View v = holdings.getAdapter().getView(i, null, holdings);
            if ("球星卡二号".equals(text(v, R.id.productName))) {
                row = i;
                assertEquals("1000", text(v, R.id.position));
            }
        }
        holdings.performItemClick(holdings.getAdapter().getView(row, null, holdings), row, row);
        // Tapping a holding switches the buy page to that product, and the 22.00 upper limit shows
        // that the product's data loaded, not just its symbol.
        Waits.until(() -> "CC0002".equals(text(buy, R.id.text_product_id)) && "22.00".equals(text(buy, R.id.rose_price)));
        assertEquals("球星卡二号", text(buy, R.id.text_product_name));
    }

    @Test
    public void openOrdersCanBeCancelled() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        String me = Waits.auth();
        // The order is placed before the screen opens, so it must appear in the first load; the
        // free balance is read after the order has frozen its share.
        String orderId = JSON.parseObject(Waits.post(API.PLACE_ORDER,
                me + "&symbol=CC0001&side=BUY&type=LIMIT&quantity=1&price=9.50")).getString("orderId");
        double free = money(me).getDoubleValue("free");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity home = tradingTab(controller);
        click(home, R.id.trading_no_deal);
        ListView orders = page(home, 2).findViewById(R.id.list_clinch_deal);
        // Waits until the top row is this very order, not merely until some row exists.
        Waits.until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0
                && orderId.equals(text(orders.getAdapter().getView(0, null, orders), R.id.text_orderId)));
        View row = orders.getAdapter().getView(0, null, orders);
        orders.performItemClick(row, 0, 0);
        row.findViewById(R.id.button_undo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is the newest AlertDialog, and its OK button sends the cancel.
        dialog.findViewById(R.id.btn_ok).performClick();
        toast("撤单成功");
        Waits.until(() -> orders.getAdapter().getCount() == 0
                || !orderId.equals(text(orders.getAdapter().getView(0, null, orders), R.id.text_orderId)));
        // Leaving within the second in which the other pages are told to refresh.
        controller.pause().stop().destroy();
        // The cancel releases the 9.50 and the 0.03 fee frozen with it (0.3% of 9.50 is 0.0285,
        // rounded to 0.03).
        assertEquals(free + 9.53, money(me).getDoubleValue("free"), 0.001);
        // Waits past that second so the delayed refresh runs while this test is still going.
        Waits.settle(1500);
    }

    @Test
    public void historyOfOrdersPagesAndFollowsTheDates() throws Exception {
        String other = otherAccount();
        for (int i = 0; i < 5; i++) {
            // Five new open sells at 5.50 become the newest entries in the other account's
            // history.
            Waits.post(API.PLACE_ORDER, other + "&symbol=JN0001&side=SELL&type=LIMIT&quantity=1&price=5.50");
        }
        SharedPreferencesManager.setUserId("10000002");
        SharedPreferencesManager.setTOKEN(other.substring(other.indexOf("token=") + 6));
        HistoricalCommissionActivity history = Robolectric.buildActivity(HistoricalCommissionActivity.class).setup().get();
        XListView list = history.findViewById(R.id.list_trading_history);
        // One header row and one footer row around the orders.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("未成交", text(first, R.id.type));
        assertEquals("5.50", text(first, R.id.wtj));
        // A refresh reloads only the first page, so the count returns to 22.
        history.onRefresh();
        Waits.layOut(list);
        Waits.until(() -> list.getAdapter().getCount() == 22);
        // Position 21 is the footer; clicking it loads the next page, so the count grows past 22.
        list.getAdapter().getView(21, null, list).performClick();
        Waits.until(() -> list.getAdapter().getCount() > 22);

        click(history, R.id.startTime);
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        start.updateDate(2020, 0, 1);
        // Unlike endIn2020, these pickers are confirmed through their OK buttons.
        start.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(history, R.id.endTime);
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2020, 0, 2);
        end.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        toast("没有历史委托数据");
        // With no orders from 2020-01-01 to 2020-01-02, only the header and footer remain.
        assertEquals(2, list.getAdapter().getCount());

        // A new account has no orders at all, so the screen reports no data on its first load.
        Waits.storeLogin(Waits.newAccount(), "abc123");
        Robolectric.buildActivity(HistoricalCommissionActivity.class).setup();
        toast("没有数据");
    }

    @Test
    public void marketDetailBuyAndSellOpenTheTradingTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MarketModel model = new MarketModel();
        // The detail screen reads this product from the mMarketModel extra.
        model.setSymbol("CC0002");
        model.setName("球星卡二号");
        model.setClose("19.00");
        model.setStatus("TRADING");
        Intent intent = new Intent(home, MarketDetailActivity.class).putExtra("mMarketModel", model);
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        // Sell closes the detail screen and switches the running home activity to the sell page on
        // CC0002; the 22.00 limit comes from the server, not from the model.
        click(detail, R.id.sell_button);
        assertTrue(detail.isFinishing());
        View sell = page(home, 1);
        Waits.until(() -> sell.isShown() && "CC0002".equals(text(sell, R.id.text_product_id)));
        assertEquals("22.00", text(sell, R.id.rose_price));

        // A second detail screen built from the same intent checks the buy button the same way.
        MarketDetailActivity again = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        click(again, R.id.buy_button);
        View buy = page(home, 0);
        Waits.until(() -> buy.isShown() && "CC0002".equals(text(buy, R.id.text_product_id)));
    }

    @Test
    public void theProductHeaderChoosesAProduct() throws Exception {
        HomeActivity home = tradingTab();
        View buy = page(home, 0);
        click(home, R.id.linear_product_name);
        // The loading dialog is an AlertDialog too: the chooser is the one with a list.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists four products, and item 1 is CC0002.
        assertEquals(4, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        // Choosing a product switches both the buy page and the sell page, and the 18.00 lower
        // limit shows that CC0002's own data has loaded.
        Waits.until(() -> "CC0002".equals(text(buy, R.id.text_product_id)) && "CC0002".equals(text(page(home, 1), R.id.text_product_id)));
        assertEquals("18.00", text(buy, R.id.fall_price));
    }

    @Test
    public void keyboardKeysAreBroadcast() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In mode 0 the keypad broadcasts each key under the action ending in "pice"; mode 1 uses
        // the plain action checked at the end.
        KeyboardPopuwindow keys = new KeyboardPopuwindow(home, 0);
        View pad = keys.getContentView();
        int[] ids = {R.id.one, R.id.zero, R.id.point, R.id.back, R.id.close};
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
        // Runs anything the clicks posted to the main looper before the broadcasts are read.
        ShadowLooper.idleMainLooper();
        StringBuilder sent = new StringBuilder();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sportscard.key.board.pice".equals(i.getAction())) {
                sent.append(i.getStringExtra("key"));
            }
        }
        // The one, zero, point, back and close keys send 1, 0, ., x and c, joined in click order.
        assertEquals("10.xc", sent.toString());
        new KeyboardPopuwindow(home, 1).getContentView().findViewById(R.id.nine).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.sportscard.key.board".equals(i.getAction()) && "9".equals(i.getStringExtra("key"))));
    }
}
