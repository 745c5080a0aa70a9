/*
 * Exercises the user tab of HomeActivity and the money screens it leads to: balance figures and
 * hiding, the bank popup and card binding, deposit and withdrawal with the payment-password pad,
 * fund and trade histories, holdings, received codes and the attention page. Static helpers build
 * server state (bindCard, richAccount, money) or drive shared UI steps (userTab, userPage,
 * transferScreen, pay), and RedPacketTest reuses richAccount and userTab. openHours runs before
 * every test and opens the transfer window to the whole day, since deposits and withdrawals are
 * refused outside it. Screens load their data asynchronously, so checks wait with Waits.until or
 * Waits.settle.
 */
package com.elnovo.bijie.user;

import static com.elnovo.bijie.Waits.auth;
import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.text;
import static com.elnovo.bijie.Waits.next;
import static com.elnovo.bijie.Waits.toast;
import static com.elnovo.bijie.Waits.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.user.ui.AlreadyBindingActivity;
import com.elnovo.bijie.user.ui.BindingBankActivity;
import com.elnovo.bijie.user.ui.BindingBankHomeActivity;
import com.elnovo.bijie.user.ui.BranchActivity;
import com.elnovo.bijie.user.ui.FillingMoneyActivity;
import com.elnovo.bijie.user.ui.InAndOutDetailsActivity;
import com.elnovo.bijie.user.ui.InOutMoneyResultsActivity;
import com.elnovo.bijie.user.ui.LimitActivity;
import com.elnovo.bijie.user.ui.TradingDetailActivity;
import com.elnovo.bijie.user.ui.TransactionDetailsActivity;
import com.elnovo.bijie.user.ui.UserAttetionActivity;
import com.elnovo.bijie.user.ui.UserTradingPositionActivity;
import com.elnovo.bijie.user.ui.VerificationCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {


    /**
     * Posts the transfer window to the server settings; only the hours change between calls, e.g.
     * 00:00-00:01 makes a deposit tap answer with the hours toast, and 00:00-24:00 lets it
     * through.
     */
    static void transferHours(String hours) throws Exception {
        Waits.post("/stub/settings", "hours=" + hours + "&days=1234567");
    }

    /** Binds a card to the logged-in account over the network. */
    static void bindCard() throws Exception {
        // The code goes to the card's phone 13600000001 and is read back under the purpose
        // "bindbank"; name 王五 and the account number ending in 1234 are what later checks expect,
        // such as 尾号 1234.
        Waits.post(API.BANK_NAME_SEND_CODE, auth() + "&sendTarget=13600000001");
        Waits.post(API.SEND_BIND_BANK, auth() + "&verifyCode=" + Waits.code("13600000001", "bindbank")
                + "&clientName=王五&bankNo=102&openBankNO=102001&bankAccount=6222020200001234"
                + "&mobiNo=13600000001&certID=110101199001011234&certType=A&clientKind=1");
    }

    /** A new logged-in account with a card, the payment password 123456 and 1000.00 deposited. */
    static String richAccount() throws Exception {
        // Uses the account that Waits.accountWith leaves logged in, so bindCard's auth parameters
        // belong to it.
        String mobile = Waits.accountWith("1000");
        bindCard();
        return mobile;
    }

    static JSONObject money() throws Exception {
        // The whole USER_MONEY reply, from which tests read free, freeze and withdrawable.
        return JSON.parseObject(Waits.post(API.USER_MONEY, auth()));
    }

    static HomeActivity userTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.layout_user);
        // The tab is ready once min_money has text; the 300 ms settle gives its later loads time
        // to land before the caller taps.
        Waits.until(() -> !text(userPage(home), R.id.min_money).isEmpty());
        Waits.settle(300);
        return home;
    }

    /** The user tab's own view (the other tabs have views of the same ids). */
    static View userPage(HomeActivity home) {
        // Callers pass this view to text so lookups stay inside the user tab.
        return (View) home.findViewById(R.id.mScrollView).getParent();
    }

    @Before
    public void openHours() throws Exception {
        // Every test starts with the whole day open, so deposits and withdrawals are never refused
        // by the clock.
        transferHours("00:00-24:00");
    }

    @Test
    public void figuresComeFromMoneyAndHoldingsAndHide() throws Exception {
        Waits.storeLogin("13800000002", "abc123");
        // 13800000002 is an existing account with user id 10000002 and holdings; the holdings
        // value in ccprice arrives separately, so it is awaited past 0.00.
        HomeActivity home = userTab();
        View page = userPage(home);
        JSONObject m = money();
        assertEquals("10000002", text(page, R.id.userid));
        assertEquals(String.format("%.2f", m.getDoubleValue("free")), text(page, R.id.min_money));
        assertEquals(String.format("%.2f", m.getDoubleValue("withdrawable")), text(page, R.id.kequ_money));
        // The total is free plus freeze, e.g. free 500.00 and freeze 20.00 show 520.00.
        assertEquals(String.format("%.2f", m.getDoubleValue("free") + m.getDoubleValue("freeze")), text(page, R.id.sum_money));
        Waits.until(() -> !"0.00".equals(text(page, R.id.ccprice)));
        assertEquals("未认证", text(page, R.id.name));
        // yinchang toggles hiding: the figures show **** and a second tap restores them from the
        // same money reply.
        click(home, R.id.yinchang);
        assertEquals("****", text(page, R.id.min_money));
        assertEquals("****", text(page, R.id.ccprice));
        click(home, R.id.yinchang);
        assertEquals(String.format("%.2f", m.getDoubleValue("free")), text(page, R.id.min_money));
    }

    @Test
    public void bankPopupLeadsToBindingOrToTheBoundCard() throws Exception {
        // An account with no card shows its masked phone and the uncertified view, whose button
        // leads to binding.
        String mobile = Waits.newAccount();
        Waits.storeLogin(mobile, "abc123");
        HomeActivity home = userTab();
        click(home, R.id.show_bank);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View bank = popup.getContentView();
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(bank, R.id.phone));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.wei_certification).getVisibility());
        bank.findViewById(R.id.button_certification).performClick();
        next(BindingBankHomeActivity.class);

        // After binding over the network, logging in again makes the tab reload, so the name
        // changes to 王五.
        bindCard();
        Waits.login(mobile, "abc123");
        HomeActivity again = userTab();
        Waits.until(() -> "王五".equals(text(userPage(again), R.id.name)));
        click(again, R.id.show_bank);
        View bound = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The 18-digit ID 110101199001011234 shows as 14 stars plus 1234, and the card
        // 6222020200001234 keeps its first and last four digits around 8 stars.
        assertEquals("王五(**************1234)", text(bound, R.id.userName));
        assertEquals("工商银行(6222********1234)", text(bound, R.id.card_number));
        bound.findViewById(R.id.yi_certification).performClick();
        AlreadyBindingActivity card = next(AlreadyBindingActivity.class);
        assertEquals("工商银行", text(card.findViewById(android.R.id.content), R.id.bankName));
        assertEquals("工商银行北京朝阳支行", text(card.findViewById(android.R.id.content), R.id.branchBankName));
        // The card and ID numbers that the screens loaded stay out of the system log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream()
                .noneMatch(l -> l.msg.contains("6222020200001234") || l.msg.contains("110101199001011234")));
    }

    @Test
    public void bindACard() throws Exception {
        Waits.storeLogin(Waits.newAccount(), "abc123");
        BindingBankHomeActivity home = Robolectric.buildActivity(BindingBankHomeActivity.class).setup().get();
        // Choosing a branch before a bank is refused with a toast.
        click(home, R.id.breanchName);
        assertEquals("请先选择银行分类", ShadowToast.getTextOfLatestToast());
        click(home, R.id.ortherBank);
        BindingBankActivity banks = next(BindingBankActivity.class);
        ListView list = banks.findViewById(R.id.bank_list);
        // The bank picker lists 11 banks, the first being 工商银行.
        assertEquals(11, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The picker's result code and intent are handed to the binding screen by the test, and
        // the screen must show the bank they carry.
        shadowOf(home).receiveResult(new Intent(home, BindingBankActivity.class), shadowOf(banks).getResultCode(),
                shadowOf(banks).getResultIntent());
        assertEquals("工商银行", text(home.findViewById(android.R.id.content), R.id.bankName));

        click(home, R.id.breanchName);
        BranchActivity branches = next(BranchActivity.class);
        ListView found = branches.findViewById(R.id.list_branch);
        // Each search answers on its own: the next one is typed once the last has come.
        type(branches, R.id.bank_name, "没有这个");
        // A search for 没有这个 matches nothing and shows notData; 海淀 is typed only after that, then
        // matches one branch.
        Waits.until(() -> branches.findViewById(R.id.notData).getVisibility() == View.VISIBLE);
        type(branches, R.id.bank_name, "海淀");
        Waits.until(() -> found.getVisibility() == View.VISIBLE && found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(home).receiveResult(new Intent(home, BranchActivity.class), shadowOf(branches).getResultCode(),
                shadowOf(branches).getResultIntent());
        assertEquals("工商银行北京海淀支行", text(home.findViewById(android.R.id.content), R.id.bank_branch));

        // Name is the first required field; once the name, ID, card and phone are filled, the
        // missing code is reported next.
        click(home, R.id.bindBankButton);
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(home, R.id.userName, "赵六");
        type(home, R.id.cardCode, "110101199001015678");
        type(home, R.id.bankCard, "6222020200005678");
        type(home, R.id.bankPhone, "13600000002");
        click(home, R.id.bindBankButton);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(home, R.id.send_code);
        toast("验证码已成功发送");
        // A wrong code is refused with a toast, and the success dialog with btn_ok must not
        // appear.
        type(home, R.id.smsCode, "000000");
        click(home, R.id.bindBankButton);
        toast("验证码错误");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok) == null);
        type(home, R.id.smsCode, Waits.code("13600000002", "bindbank"));
        click(home, R.id.bindBankButton);
        // A right code brings a dialog whose btn_ok finishes the binding screen; USER_DETAIL then
        // confirms the name and branch on the server.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(home.isFinishing());
        JSONObject detail = JSON.parseObject(Waits.post(API.USER_DETAIL, auth()));
        assertEquals("赵六", detail.getString("realName"));
        assertEquals("工商银行北京海淀支行", detail.getString("branchBankName"));
    }

    /** Taps 充值 or 提现 of the user tab and answers the amount screen it opens. */
    static FillingMoneyActivity transferScreen(int button) throws Exception {
        HomeActivity home = userTab();
        // The tap is repeated until an activity start is recorded, since a tap while the tab is
        // still loading starts nothing.
        Waits.until(() -> {
            click(home, button);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return next(FillingMoneyActivity.class);
    }

    /** Types the amount, confirms, and types the payment password on the pad. */
    static void pay(FillingMoneyActivity screen, String amount, String password) throws Exception {
        // back is the confirm button here; it opens a popup holding the password pad.
        type(screen, R.id.edit_money, amount);
        click(screen, R.id.back);
        Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        KeyboardView pad = keys.findViewById(R.id.keyboardView);
        ((EditText) keys.findViewById(R.id.password)).setText("");
        // getOnKeyboardActionListener is protected in KeyboardView, so it is called by reflection
        // to press keys directly.
        KeyboardView.OnKeyboardActionListener keyListener = ReflectionHelpers.callInstanceMethod(pad, "getOnKeyboardActionListener");
        // Each character's value is passed as the key code, and an extra 9 is typed so that the
        // delete key below is exercised.
        for (char c : (password + "9").toCharArray()) {
            keyListener.onKey(c, null);
        }
        // Delete removes the trailing 9, e.g. 1234569 becomes 123456, which must equal the
        // password.
        keyListener.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals(password, ((EditText) keys.findViewById(R.id.password)).getText().toString());
        keys.findViewById(R.id.payment).performClick();
    }

    @Test
    public void depositGoesThroughTheCardChecksAndTheHours() throws Exception {
        Waits.storeLogin(Waits.newAccount(), "abc123");
        HomeActivity home = userTab();
        // An order's refresh empties the user detail until it comes again; a tap meanwhile does nothing.
        home.sendBroadcast(new Intent("com.sportscard.user_logout"));
        // Idling the main looper delivers the logout broadcast first, so the next tap lands while
        // the detail is empty; settling 500 ms lets it load again before the real tap.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        home.findViewById(R.id.in_money).performClick();
        Waits.settle(500);
        click(home, R.id.in_money);
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no card bound, the deposit tap opens a dialog offering 立即认证 instead of the amount
        // screen.
        assertEquals("立即认证", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.btn_ok));
        bindCard();
        HomeActivity bound = userTab();
        Waits.settle(300);
        click(bound, R.id.in_money);
        // With a card but no payment password, the dialog offers 立即设置.
        assertEquals("立即设置", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.btn_ok));
        // Sets the payment password directly; both passwords are sent as MD5 hashes.
        Waits.post(API.SETPAYPWD, auth() + "&loginPwd=" + MD5Util.md5("abc123") + "&paypassword=" + MD5Util.md5("123456"));
        // A one-minute window makes the deposit tap answer with the hours toast; the full day is
        // restored right after.
        transferHours("00:00-00:01");
        HomeActivity closed = userTab();
        click(closed, R.id.in_money);
        toast("出入金时间为工作日9:30~15:00");
        transferHours("00:00-24:00");

        double before = money().getDoubleValue("free");
        FillingMoneyActivity screen = transferScreen(R.id.in_money);
        View page = screen.findViewById(android.R.id.content);
        assertEquals("入金", text(page, R.id.title));
        assertEquals("工商银行", text(page, R.id.bank_name));
        // The bank row shows the bound card's last four digits, 1234 from bindCard.
        assertEquals(" 尾号 1234", text(page, R.id.bank_numer));
        screen.findViewById(R.id.back).performClick();
        // Confirming with no amount is refused locally.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // 654321 is not the payment password, so the server refuses it and the same screen is
        // reused for the right one.
        pay(screen, "100", "654321");
        toast("资金密码错误");
        pay(screen, "100", "123456");
        InOutMoneyResultsActivity result = next(InOutMoneyResultsActivity.class);
        assertEquals("入金成功", text(result.findViewById(android.R.id.content), R.id.type));
        // head_right_click on the result screen must also close the amount screen.
        click(result, R.id.head_right_click);
        assertTrue(screen.isFinishing());
        // The deposit adds exactly 100 to the free balance.
        assertEquals(before + 100, money().getDoubleValue("free"), 0.001);
    }

    @Test
    public void withdrawTakesFromTheWithdrawableCash() throws Exception {
        richAccount();
        FillingMoneyActivity screen = transferScreen(R.id.out_money);
        View page = screen.findViewById(android.R.id.content);
        assertEquals("出金", text(page, R.id.title));
        // The rich account can withdraw all of its 1000.00.
        Waits.until(() -> "可转出余额 1000.00".equals(text(page, R.id.money)));
        // 1000.01 is 0.01 over the withdrawable cash and is refused; 300 then leaves 1000 − 300 =
        // 700.
        pay(screen, "1000.01", "123456");
        toast("可转出余额不足");
        pay(screen, "300", "123456");
        InOutMoneyResultsActivity result = next(InOutMoneyResultsActivity.class);
        assertEquals("出金申请已提交，请等待银行处理！", text(result.findViewById(android.R.id.content), R.id.results));
        // The server reports 700 withdrawable once the 300 is pending.
        assertEquals(700.0, money().getDoubleValue("withdrawable"), 0.001);
        // The pending 300 counts in the headline total and in the sum alike.
        View tab = userPage(userTab());
        Waits.until(() -> "1000.00".equals(text(tab, R.id.max_money)));
        assertEquals("1000.00", text(tab, R.id.sum_money));
        assertEquals("700.00", text(tab, R.id.min_money));
    }

    @Test
    public void limitsPageFromTheDepositScreen() throws Exception {
        richAccount();
        FillingMoneyActivity screen = transferScreen(R.id.in_money);
        click(screen, R.id.head_right_click);
        // head_right_click on the deposit screen opens the limits page.
        next(LimitActivity.class);
    }

    @Test
    public void fundHistoryListsTheTransfersByDirection() throws Exception {
        richAccount();
        // A 50 withdrawal made through the API, with the payment password hashed, gives the
        // account two transfers.
        Waits.post(API.OUT_MONEY, auth() + "&transferAmount=50&bankOption=O&payPassword=" + MD5Util.md5("123456"));
        InAndOutDetailsActivity history = Robolectric.buildActivity(InAndOutDetailsActivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_money_detail);
        // The newest transfer, -50.00 and still 处理中, comes first in the full list.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("-50.00", text(list.getAdapter().getView(0, null, list), R.id.money));
        assertEquals("处理中", text(list.getAdapter().getView(0, null, list), R.id.money_result));
        // layout_sell narrows the list to the single +1000.00 deposit.
        click(history, R.id.layout_sell);
        Waits.until(() -> list.getAdapter().getCount() == 1
                && "+1000.00".equals(text(list.getAdapter().getView(0, null, list), R.id.money)));

        // A new account has no transfers, so loading the history toasts 没有数据！.
        Waits.storeLogin(Waits.newAccount(), "abc123");
        Robolectric.buildActivity(InAndOutDetailsActivity.class).setup();
        toast("没有数据！");
    }

    @Test
    public void tradeHistoryListsTheFillsAndOpensOne() throws Exception {
        richAccount();
        // A limit buy of 1 at 11.00 placed through the API; the screen then lists 3 rows.
        Waits.post(API.PLACE_ORDER, auth() + "&symbol=CC0001&side=BUY&type=LIMIT&quantity=1&price=11.00");
        TransactionDetailsActivity history = Robolectric.buildActivity(TransactionDetailsActivity.class).setup().get();
        XListView list = history.findViewById(R.id.randsaction_listview);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Refreshing reloads the list, which must still hold 3 rows.
        history.onRefresh();
        Waits.layOut(list);
        Waits.until(() -> list.getAdapter().getCount() == 3);
        // Row 1 is the fill of 球星卡一号, and its detail must show the card and a 买入 side.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("球星卡一号", text(row, R.id.name));
        list.performItemClick(row, 1, 1);
        TradingDetailActivity detail = next(TradingDetailActivity.class);
        assertEquals("球星卡一号", text(detail.findViewById(android.R.id.content), R.id.name));
        assertTrue(text(detail.findViewById(android.R.id.content), R.id.project_type).contains("买入"));
        // Tapping row 2 must toast 没有数据 rather than open a detail.
        list.getAdapter().getView(2, null, list).performClick();
        toast("没有数据");
    }

    @Test
    public void holdingsAndCodesAndAttention() throws Exception {
        String mobile = Waits.newAccount();
        // The new account is made first, but holdings are read for 13800000002, which has 3
        // positions.
        Waits.storeLogin("13800000002", "abc123");
        UserTradingPositionActivity holdings = Robolectric.buildActivity(UserTradingPositionActivity.class).setup().get();
        ListView positions = holdings.findViewById(R.id.position_list);
        Waits.until(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
        // Rows follow USER_ASSET order, and each position is free plus freeze, e.g. 7 free and 3
        // frozen show 10.
        com.alibaba.fastjson.JSONArray assets = JSON.parseArray(Waits.post(API.USER_ASSET, auth()));
        for (int i = 0; i < 3; i++) {
            JSONObject a = assets.getJSONObject(i);
            View row = positions.getAdapter().getView(i, null, positions);
            assertEquals(a.getString("productName"), text(row, R.id.productName));
            assertEquals(String.valueOf(a.getLongValue("free") + a.getLongValue("freeze")), text(row, R.id.position));
        }

        Waits.storeLogin(mobile, "abc123");
        // Sending a payment-password code gives the new account a second code besides its
        // registration code.
        Waits.post(API.REASET_PAY_PASSWORD, auth() + "&action=send");
        VerificationCodeActivity codes = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        ListView list = codes.findViewById(R.id.code_list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The newest code, under paypwd, comes first; the registration code is second and typed
        // 注册.
        assertEquals(Waits.code(mobile, "paypwd"), text(list.getAdapter().getView(0, null, list), R.id.code));
        assertEquals("注册", text(list.getAdapter().getView(1, null, list), R.id.type));

        // The attention page must open with the title 我的关注.
        UserAttetionActivity attention = Robolectric.buildActivity(UserAttetionActivity.class).setup().get();
        assertEquals("我的关注", text(attention.findViewById(android.R.id.content), R.id.title));
    }
}
