/*
 * Covers red packets end to end: sending one through SendRedEnvelopeActivity and its share popup,
 * claiming shares on the shared page over HTTP, and reading the sender's and taker's lists and
 * details. Sending checks the field rules, the displayed total and the drop in free balance;
 * shares are observed through WXAPIFactory.SENT, whose size is read before a tap and awaited after
 * it. Claims go straight to the page host with Waits.post, so several takers act without logging
 * each in. free reports the balance of whoever is logged in, so the login order decides whose
 * money is read.
 */
package com.elnovo.bijie.user;

import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.text;
import static com.elnovo.bijie.Waits.next;
import static com.elnovo.bijie.Waits.toast;
import static com.elnovo.bijie.Waits.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.user.ui.MyRedEnvelopeActivity;
import com.elnovo.bijie.user.ui.RedPackageDetailActivity;
import com.elnovo.bijie.user.ui.SendRedEnvelopeActivity;
import com.elnovo.bijie.user.ui.ShareWeiXinPopupWindow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {


    /**
     * Reads the free balance of the logged-in account from USER_MONEY, using the auth parameters
     * of the current login.
     */
    static double free() throws Exception {
        return JSON.parseObject(Waits.post(API.USER_MONEY, Waits.auth())).getDoubleValue("free");
    }

    /** Sends a packet of count shares of each yuan through the screens and the WeChat friend button. */
    static SendMessageToWX.Req send(String count, String each) throws Exception {
        // Needs a logged-in sender with enough balance; count and each are typed as text, e.g. "2"
        // and "1.00" make a packet of 2.00.
        SendRedEnvelopeActivity send = Robolectric.buildActivity(SendRedEnvelopeActivity.class).setup().get();
        type(send, R.id.count, count);
        type(send, R.id.money, each);
        // The size is taken before the tap so the wait below ends only when this send adds a
        // request, and the last entry is then the new one.
        int before = WXAPIFactory.SENT.size();
        click(send, R.id.button_plug_red_envelope);
        // shape_haoyou is the friend button of the share popup the send tap opens;
        // sendAPacketAndShareIt uses shape_pengyou instead.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shape_haoyou).performClick();
        Waits.until(() -> WXAPIFactory.SENT.size() > before);
        return WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    /** Takes one share on the packet's shared page, as a person with that mobile would. */
    static String claim(String link, String mobile) throws Exception {
        // The page is fetched first to make sure the link leads to a claim page before claiming.
        String page = Waits.post(link, null);
        assertTrue(page.contains("领取红包"));
        // Cuts the id between "id=" and the first '&', e.g. ...redpackage?id=42&ref=10000001 gives
        // 42; the link must carry a parameter after the id or indexOf('&') returns -1.
        String id = link.substring(link.indexOf("id=") + 3, link.indexOf('&'));
        // The mobile is URL-encoded so it travels intact in the form body; the reply text is
        // returned for the caller to inspect.
        return Waits.post("https://redpacket.example/redpackage/claim", "id=" + id + "&mobile=" + URLEncoder.encode(mobile, "UTF-8"));
    }

    @Test
    public void sendAPacketAndShareIt() throws Exception {
        String mobile = UserCentreTest.richAccount();
        Waits.login(mobile, "abc123");
        SendRedEnvelopeActivity send = Robolectric.buildActivity(SendRedEnvelopeActivity.class).setup().get();
        click(send, R.id.button_plug_red_envelope);
        assertEquals("请先输入红包个数", ShadowToast.getTextOfLatestToast());
        // Checks run in a fixed order: empty count, empty amount, count over 100, amount over 200,
        // balance, then the 0.01 minimum; each step fixes one field to reach the next.
        type(send, R.id.count, "101");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("请先输入单个红包金额", ShadowToast.getTextOfLatestToast());
        type(send, R.id.money, "1");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("单次红包数量不能超过100个", ShadowToast.getTextOfLatestToast());
        type(send, R.id.count, "3");
        type(send, R.id.money, "201");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("单个红包金额不能超过200元", ShadowToast.getTextOfLatestToast());
        // 100 shares of 150 make 15000, more than the 1000 the rich account holds, so the balance
        // check fires.
        type(send, R.id.count, "100");
        type(send, R.id.money, "150");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
        // An amount of 0 passes the balance check and only then fails the minimum, so that rule
        // comes last.
        type(send, R.id.money, "0");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("单个红包最低金额为0.01元", ShadowToast.getTextOfLatestToast());
        type(send, R.id.count, "3");
        type(send, R.id.money, "1.50");
        // The total is count times amount, shown before sending: 3 × 1.50 = ¥4.50.
        assertEquals("¥4.50", text(send.findViewById(android.R.id.content), R.id.sum_money));

        // Both the balance and the share count are read before the tap so the deduction and the
        // new share can be told apart.
        double before = free();
        int shared = WXAPIFactory.SENT.size();
        click(send, R.id.button_plug_red_envelope);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.shape_pengyou).performClick();
        Waits.until(() -> WXAPIFactory.SENT.size() > shared);
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals("明星卡红包", req.message.title);
        // The moments button shares to the timeline scene under a fixed title.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The link must carry a numeric packet id and the sender's user id as ref.
        assertTrue(link, link.matches("https://redpacket\\.example/redpackage\\?id=\\d+&ref=" + SharedPreferencesManager.getUserId()));
        // Sending takes exactly 3 × 1.50 = 4.50 from the free balance.
        assertEquals(before - 4.50, free(), 0.001);
    }

    @Test
    public void myPacketsListWhatWasReceivedAndSentAndOpenTheDetail() throws Exception {
        // The taker account is made first; the sender logs in afterwards, so the sends and screens
        // below act as the sender.
        String taker = Waits.newAccount();
        String mobile = UserCentreTest.richAccount();
        Waits.login(mobile, "abc123");
        SendMessageToWX.Req req = send("2", "1.00");
        String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        claim(link, taker);
        // A random 139 mobile with no account takes the second share.
        String stranger = "139" + String.format("%08d", System.nanoTime() % 100000000);
        claim(link, stranger);
        // Two claims use up a two-share packet, so a third must be told it is all taken.
        assertTrue(claim(link, "13800000001").contains("红包已领完"));

        MyRedEnvelopeActivity mine = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
        // text_send switches the list to the packets this account sent.
        click(mine, R.id.text_send);
        ListView list = mine.findViewById(R.id.mListView);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the packet total, 2 × 1.00 = 2.00元, and 2 of 2 shares taken.
        assertEquals("2.00元", text(row, R.id.phone));
        assertEquals("已领完2/2个", text(row, R.id.date_status));
        list.performItemClick(row, 0, 0);
        RedPackageDetailActivity detail = next(RedPackageDetailActivity.class);
        ListView takers = detail.findViewById(R.id.mListView);
        Waits.until(() -> takers.getAdapter() != null && takers.getAdapter().getCount() == 2);
        // Takers are listed in claim order: the account holder first, masked to 3 + **** + last 4
        // digits, then the stranger, whose status ends with 未绑卡.
        assertEquals(taker.substring(0, 3) + "****" + taker.substring(7), text(takers.getAdapter().getView(0, null, takers), R.id.phone));
        assertTrue(text(takers.getAdapter().getView(1, null, takers), R.id.date_status).endsWith("未绑卡"));
    }

    @Test
    public void aShareTakenOnTheSharedPageReachesTheTaker() throws Exception {
        String taker = Waits.newAccount();
        String mobile = UserCentreTest.richAccount();
        Waits.login(mobile, "abc123");
        String link = ((WXWebpageObject) send("1", "2.50").message.mediaObject).webpageUrl;
        assertTrue(claim(link, taker).contains("领取成功"));

        // Switches to the taker, whose new account must now hold exactly the claimed 2.50 as free
        // balance.
        Waits.login(taker, "abc123");
        assertEquals(2.50, free(), 0.001);
        MyRedEnvelopeActivity mine = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.mListView);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("共收到1个红包", text(mine.findViewById(android.R.id.content), R.id.count));
        View row = list.getAdapter().getView(0, null, list);
        // The received row names the sender masked the same way, here by the substring from 7 to
        // 11.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7, 11), text(row, R.id.phone));
        assertEquals("2.50元", text(row, R.id.money));

        // Past its lifetime, the packet shows as expired.
        Waits.post("/stub/settings", "packetSeconds=1");
        // Lifetime was cut to one second just above; settling 1100 ms passes it, so a new list
        // load must mark the packet 已失效.
        try {
            Waits.settle(1100);
            MyRedEnvelopeActivity later = Robolectric.buildActivity(MyRedEnvelopeActivity.class).setup().get();
            ListView rows = later.findViewById(R.id.mListView);
            Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
            assertTrue(text(rows.getAdapter().getView(0, null, rows), R.id.date_status).endsWith("已失效"));
        } finally {
            // Restored in finally, to 86400 seconds (one day), so a failed assertion cannot leave
            // the one-second lifetime for later tests.
            Waits.post("/stub/settings", "packetSeconds=86400");
        }
    }

    @Test
    public void theCountFieldTakesNoLetter() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        // Opening from the user tab's hongbao entry checks that route to the send screen.
        HomeActivity home = UserCentreTest.userTab();
        click(home, R.id.relative_hongbao);
        SendRedEnvelopeActivity send = next(SendRedEnvelopeActivity.class);
        EditText count = send.findViewById(R.id.count);
        count.requestFocus();
        // Each key is sent as a down and up pair to the focused field; 3 is kept and A is dropped,
        // so the text must be just "3".
        for (int key : new int[] {KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_A}) {
            count.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            count.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("3", count.getText().toString());
        // The letter key must not close the screen.
        assertFalse(send.isFinishing());
    }

    @Test
    public void shareWeiXinPopupCallsTheCallersListener() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StringBuilder clicked = new StringBuilder();
        // The popup hands every tap to the listener it was given; the listener records which of
        // hy, pyq and quxiao was tapped, in tap order.
        ShareWeiXinPopupWindow popup = new ShareWeiXinPopupWindow(home, v -> clicked.append(
                v.getId() == R.id.hy ? "hy " : v.getId() == R.id.pyq ? "pyq " : "quxiao"));
        for (int id : new int[] {R.id.hy, R.id.pyq, R.id.quxiao}) {
            popup.getContentView().findViewById(id).performClick();
        }
        assertEquals("hy pyq quxiao", clicked.toString());
    }
}
