/*
 * Drives the crowdfunding screens under Robolectric and checks what they show against figures the
 * server gives through Waits.post. Static helpers open screens and wait for their data: details
 * opens one project, fromUserTab reaches a screen through the home activity's user tab, projects
 * waits for the record list, and endIn2020 narrows a dated list to nothing. Each test sets the
 * login state first (storeLogin, accountWith or a cleared user id), because the screens read it
 * when they are created. The tests share seeded data such as project 2, priced 12.00 with a cap of
 * 100.
 */
package com.elnovo.bijie.raise;

import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.text;
import static com.elnovo.bijie.Waits.next;
import static com.elnovo.bijie.Waits.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.raise.ui.BuyAgreementActivity;
import com.elnovo.bijie.raise.ui.ManagementAgreementActivity;
import com.elnovo.bijie.raise.ui.RaiseDetailsActivity;
import com.elnovo.bijie.raise.ui.RaiseRecordActivity;
import com.elnovo.bijie.trading.fragment.BuyPopupwindow;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.elnovo.bijie.user.ui.UserDistributionActivity;
import com.elnovo.bijie.user.ui.UserLuckyQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaiseTest {


    /**
     * Answers the resource id that the ImageView's drawable was created from, as Robolectric's
     * shadow records it, so a state icon can be compared with an R.drawable constant.
     */
    static int image(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static RaiseDetailsActivity details(String projectId) throws Exception {
        // The screen takes the project to load from the "projectId" extra; setup then runs it
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaiseDetailsActivity.class).putExtra("projectId", projectId);
        RaiseDetailsActivity details = Robolectric.buildActivity(RaiseDetailsActivity.class, intent).setup().get();
        // The project name is filled only once the details answer has been applied, so an empty
        // name means the page is still loading.
        Waits.until(() -> !text(details.findViewById(android.R.id.content), R.id.projectName).isEmpty());
        return details;
    }

    /** Taps a row of the user tab until it opens its screen, and answers that screen. */
    static <T extends Activity> T fromUserTab(HomeActivity home, int row, Class<T> type) throws Exception {
        // Switches the home activity to the user tab first; the row may not react until that tab
        // is ready, hence the retry loop below.
        click(home, R.id.layout_user);
        Waits.until(() -> {
            click(home, row);
            // peek leaves the queued start in place, so Waits.next can still take it afterwards.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return next(type);
    }

    static XListView projects(RaiseRecordActivity record) throws Exception {
        XListView list = record.findViewById(R.id.raise_list_view);
        // The assertions read rows 1 to 5 of this list and skip index 0, so six entries means
        // every seeded project has arrived.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        return list;
    }

    /** Picks 2020-01-01 as the end date; the list, laid out again before the answer, then empties. */
    static void endIn2020(Activity screen, ListView list) throws Exception {
        click(screen, R.id.endTime);
        // The picker opened by the end-time field is the newest dialog Robolectric has recorded.
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2020, 0, 1);
        // The dialog's own answer to its OK button, at once.
        end.onClick(end, DatePickerDialog.BUTTON_POSITIVE);
        // Lays the list out again so the adapter reflects the date filter before the wait checks
        // for an empty list.
        Waits.layOut(list);
        Waits.until(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void raiseListShowsEveryProjectAndOpensOne() throws Exception {
        // The user tab's screens need a stored login, so it is made before the home activity is
        // created.
        Waits.storeLogin("13800000001", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XListView list = projects(fromUserTab(home, R.id.my_raise, RaiseRecordActivity.class));
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row becomes "code price iconId", so one string compare checks the order, the
            // prices and the state icon of every project.
            rows.add(text(row, R.id.code) + " " + text(row, R.id.price) + " " + image(row, R.id.image_state));
        }
        // Five projects in list order: the first three carry different label icons, and the last
        // two show the success and failure icons.
        assertEquals("[CC0001 8.00 " + R.drawable.labelr + ", CC0003 12.00 " + R.drawable.labelb + ", JN0003 6.00 "
                + R.drawable.labelo + ", CC0004 10.00 " + R.drawable.successful + ", JN0005 5.00 " + R.drawable.failure + "]",
                rows.toString());
        // Row 2 is the project with id 2, which the click below opens; its percent text must end
        // with a percent sign.
        View open = list.getAdapter().getView(2, null, list);
        assertTrue(text(open, R.id.percent).endsWith("%"));
        View preheat = list.getAdapter().getView(3, null, list);
        // Row 3 is not online yet, so it shows the time until launch, three days here, in place of
        // the time left.
        assertEquals("距上线：", text(preheat, R.id.remain_txt));
        assertEquals("3天", text(preheat, R.id.remain_day));
        // getNextStartedActivity takes the queued start, which confirms that the clicked row
        // opened the details for project 2.
        list.performItemClick(open, 2, 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2", started.getStringExtra("projectId"));
    }

    @Test
    public void projectDetailsShowFiguresPageAndInvestors() throws Exception {
        // Project 2 is the seeded project the purchase tests also use, priced 12.00 with an 8.00%
        // share ratio.
        RaiseDetailsActivity details = details("2");
        View page = details.findViewById(android.R.id.content);
        assertEquals("球星卡三号首发", text(page, R.id.projectName));
        assertEquals("12.00", text(page, R.id.ftDistributePrice));
        assertEquals("5天", text(page, R.id.remain_day));
        assertEquals("8.00%", text(page, R.id.scRevenueSharingRatio));
        // The description loads in the WebView from the server base, followed by API.PROJECT_DESC
        // and the project id as a query parameter.
        assertEquals("https://trade.example" + API.PROJECT_DESC + "?projectId=2",
                shadowOf((WebView) details.findViewById(R.id.mWebView)).getLastLoadedUrl());
        ListView investors = details.findViewById(R.id.list_dynamic);
        // Investors arrive in a separate answer after the details, so their list has its own wait.
        Waits.until(() -> investors.getAdapter() != null && investors.getAdapter().getCount() > 0);
        View last = investors.getAdapter().getView(investors.getAdapter().getCount() - 1, null, investors);
        // The newest investor's phone number is masked: its first two and last five digits are
        // kept.
        assertEquals("用户：13****00002", text(last, R.id.userid));
        assertEquals("认购：100张", text(last, R.id.buy_number));
    }

    @Test
    public void buyThroughThePopup() throws Exception {
        // With the user id cleared, tapping the footer opens the login screen instead of the
        // popup.
        SharedPreferencesManager.setUserId("");
        RaiseDetailsActivity loggedOut = details("2");
        click(loggedOut, R.id.foot);
        next(LoginActivity.class);

        // From here on, an account with 30.00 free is logged in, which the popup's balance field
        // confirms below.
        Waits.accountWith("30");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaiseDetailsActivity.class).putExtra("projectId", "2");
        // A tap before the details have come does nothing.
        Robolectric.buildActivity(RaiseDetailsActivity.class, intent).create().get().findViewById(R.id.foot).performClick();
        // Only this fully set-up screen, once its details have loaded, opens the popup.
        RaiseDetailsActivity details = details("2");
        click(details, R.id.foot);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pad = popup.getContentView();
        // The popup loads its price, balance, cap and remaining count by itself, so all four are
        // awaited before any key is pressed.
        Waits.until(() -> "12.00".equals(text(pad, R.id.price)) && "30.00".equals(text(pad, R.id.total_free))
                && text(pad, R.id.max_number).contains("100") && !text(pad, R.id.remaining_number).isEmpty());
        String left = text(pad, R.id.remaining_number);
        pad.findViewById(R.id.button_buy).performClick();
        // Buying with no quantity entered is refused first.
        assertEquals("请先选择数量", ShadowToast.getTextOfLatestToast());
        pad.findViewById(R.id.one).performClick();
        // Keys 1, 0, 1 would make 101, over the cap of 100, so the third key is refused with a
        // toast and the field stays at 100.
        pad.findViewById(R.id.zero).performClick();
        pad.findViewById(R.id.one).performClick();
        assertEquals("最多只能购买100枚！", ShadowToast.getTextOfLatestToast());
        assertEquals("100", text(pad, R.id.number));
        // Three back presses delete the three digits of 100 and leave an empty field for the 3
        // that follows: 3 × 12.00 = 36.00.
        pad.findViewById(R.id.back).performClick();
        pad.findViewById(R.id.back).performClick();
        pad.findViewById(R.id.back).performClick();
        pad.findViewById(R.id.three).performClick();
        assertEquals("36.00", text(pad, R.id.total_price));
        // The agreement box starts ticked; unticking it makes the purchase refuse until the box is
        // ticked again.
        pad.findViewById(R.id.image_gou).performClick();
        pad.findViewById(R.id.button_buy).performClick();
        assertEquals("请同意明星卡购买协议", ShadowToast.getTextOfLatestToast());
        pad.findViewById(R.id.image_gou).performClick();
        pad.findViewById(R.id.button_buy).performClick();
        // 36.00 exceeds the 30.00 balance, so the order is refused; replacing 3 with 2 gives
        // 24.00, which fits.
        assertEquals("可用余额不足，请及时充值", ShadowToast.getTextOfLatestToast());
        pad.findViewById(R.id.back).performClick();
        pad.findViewById(R.id.two).performClick();
        pad.findViewById(R.id.button_buy).performClick();
        // A successful purchase leaves the popup for the user's record screen.
        toast("购买成功");
        next(RaiseRecordActivity.class);
        // 30.00 − 2 × 12.00 = 6.00 stays free on the server.
        assertEquals(6.0, JSON.parseObject(Waits.post(API.USER_MONEY, Waits.auth())).getDoubleValue("free"), 0.001);
        JSONObject project = JSON.parseObject(Waits.post(API.RAISE_DETAILS, "projectId=2"));
        // The two units bought come off the remaining count read before buying, which the server
        // gives as offered minus purchased.
        assertEquals(Integer.parseInt(left) - 2, project.getIntValue("ftCrowndfundNum") - project.getIntValue("purchaseNum"));
    }

    @Test
    public void listedProjectShowsItsPriceAndOpensTrading() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        // Clears the chosen trading product, so the trading tab shows the product that the details
        // screen passes on.
        BaseApplication.setSymbol(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RaiseRecordActivity record = fromUserTab(home, R.id.my_raise, RaiseRecordActivity.class);
        XListView list = projects(record);
        // Row 1 is CC0001, the listed project, as the row order in the first test shows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        RaiseDetailsActivity details = next(RaiseDetailsActivity.class);
        View page = details.findViewById(android.R.id.content);
        Waits.until(() -> !text(page, R.id.projectName).isEmpty());
        // A project that is already trading offers a button into trading instead of a purchase.
        assertEquals("进入交易", text(page, R.id.buy_button));
        JSONObject price = JSON.parseObject(Waits.post(API.PRODUCT_PRICE + "?symbol=CC0001", null));
        // The shown change is last price minus previous close, with two decimals; a change of
        // exactly 0 still gets the up icon.
        double change = price.getDoubleValue("price") - price.getDoubleValue("prevClose");
        Waits.until(() -> String.format("%.2f", change).equals(text(page, R.id.price)));
        assertEquals(change >= 0 ? R.drawable.up : R.drawable.drop, image(page, R.id.diezhang));
        // The footer of a trading project closes both the details and the record screen, then
        // shows the trading tab's buy page on CC0001.
        click(details, R.id.foot);
        assertTrue(details.isFinishing());
        assertTrue(record.isFinishing());
        View buy = ((android.view.ViewGroup) home.findViewById(R.id.trading_fragment)).getChildAt(0);
        Waits.until(() -> buy.isShown() && "CC0001".equals(text(buy, R.id.text_product_id)));
    }

    @Test
    public void agreementsOpenFromThePopup() throws Exception {
        // A logged-in account is needed so that the footer opens the popup rather than the login
        // screen.
        Waits.accountWith("10");
        RaiseDetailsActivity details = details("2");
        click(details, R.id.foot);
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each agreement link in the popup opens its own screen, and both are clicked on the same
        // popup.
        pad.findViewById(R.id.text_buy_agreement).performClick();
        BuyAgreementActivity buy = next(BuyAgreementActivity.class);
        assertEquals("认购协议", text(buy.findViewById(android.R.id.content), R.id.title));
        pad.findViewById(R.id.text_management_agreement).performClick();
        ManagementAgreementActivity management = next(ManagementAgreementActivity.class);
        assertTrue(text(management.findViewById(android.R.id.content), R.id.text_content).length() > 10);
    }

    @Test
    public void allocationNumbersFollowThePurchaseOrderAndTheDates() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        // Opened directly, the allocation screen reads the stored login.
        UserDistributionActivity numbers = Robolectric.buildActivity(UserDistributionActivity.class).setup().get();
        ListView list = numbers.findViewById(R.id.mListview);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row becomes "name number qsph"; the first project shows 40 with qsph 61, and
            // the fourth shows 5 with qsph 16.
            rows.add(text(row, R.id.name) + " " + text(row, R.id.number) + " " + text(row, R.id.qsph));
        }
        // contains is used rather than a fixed order, and the message prints every row if the
        // check fails.
        assertTrue(rows.toString(), rows.contains("球星卡一号首发 40 61"));
        assertTrue(rows.toString(), rows.contains("球星卡四号首发 5 16"));

        // Ending the range at 2020-01-01 leaves no allocation in the list.
        endIn2020(numbers, list);
    }

    @Test
    public void lotteryResultsListTheWinningPurchases() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The lottery screen is reached through the user tab's zq row.
        UserLuckyQueryActivity lucky = fromUserTab(home, R.id.zq, UserLuckyQueryActivity.class);
        ListView list = lucky.findViewById(R.id.mListview);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row shown carries the same winning text in pro_img.
            assertEquals("中签", text(row, R.id.pro_img));
            rows.add(text(row, R.id.name) + " " + text(row, R.id.number));
        }
        // The first project sold exactly what it offered: every number won. Of the fourth's 5
        // bought, 4 were drawn.
        assertTrue(rows.toString(), rows.contains("球星卡一号首发 40"));
        assertTrue(rows.toString(), rows.contains("球星卡四号首发 4"));

        // As with allocations, an end date of 2020-01-01 leaves no row.
        endIn2020(lucky, list);
    }

    @Test
    public void tradingBuyPopupPostsTheSubscription() throws Exception {
        // The account starts with 100.00 free.
        Waits.accountWith("100");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The popup is built directly for project 2 at 12.00, with no details screen.
        BuyPopupwindow popup = new BuyPopupwindow(home, "2", "12.00");
        View pad = popup.getContentView();
        pad.findViewById(R.id.image_jia).performClick();
        pad.findViewById(R.id.image_jia).performClick();
        // Two increments and one decrement leave 1 in the field.
        pad.findViewById(R.id.image_jian).performClick();
        assertEquals("1", ((TextView) pad.findViewById(R.id.edit_number)).getText().toString());
        ((TextView) pad.findViewById(R.id.edit_number)).setText("99999999999");
        // 99999999999 lies beyond the range of an int; after a further increment the field is
        // expected to read 1 again.
        pad.findViewById(R.id.image_jia).performClick();
        assertEquals("1", ((TextView) pad.findViewById(R.id.edit_number)).getText().toString());
        // One unit at 12.00 fits the 100.00 balance, so the purchase succeeds.
        pad.findViewById(R.id.button_buy).performClick();
        toast("购买成功！");
        ((TextView) pad.findViewById(R.id.edit_number)).setText("999");
        // 999 × 12.00 = 11988.00 is far over the balance, so the second purchase fails.
        pad.findViewById(R.id.button_buy).performClick();
        toast("购买失败！");
    }
}
