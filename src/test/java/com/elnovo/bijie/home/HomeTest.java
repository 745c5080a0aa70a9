/*
 * Robolectric tests of the start and home screens, run against the server that both Waits.post and
 * the app's own requests reach. They cover splash timing, tab switching, recreation, the
 * stored-login check, double-back exit, network loss and logout on 401. Login state lives in
 * SharedPreferencesManager's static user id and token, which the tests write before building
 * HomeActivity because building it starts the check of that token. Server answers arrive
 * asynchronously, so assertions on them go through Waits.until and Waits.settle rather than a
 * single looper idle.
 */
package com.elnovo.bijie.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.home.service.NetStateReceiver;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.home.ui.StartActivity;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Toast text the app shows when the server rejects a token; two tests compare against it.
     */
    private static final String EXPIRED = "您的登录信息已失效，请重新登录";

    /**
     * Logs in with a fixed account, sending the password as its MD5, and returns the "token" field
     * of the JSON answer, which is null if the field is missing.
     */
    static String login() throws Exception {
        JSONObject answer = JSON.parseObject(Waits.post(API.USER_LOGIN,
                "userId=13800000001&password=" + MD5Util.md5("abc123")));
        return answer.getString("token");
    }

    private static int imageOf(HomeActivity home, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was loaded from, so tab
        // icons can be compared with R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int colorOf(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startOpensHomeAfterTwoSeconds() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(start.findViewById(android.R.id.content));
        // At 1.9 seconds the start screen must still be open, and after 2.1 seconds it must have
        // started HomeActivity and finished. The hand-off therefore falls between the two.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(start.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tabsShowMarketTradingAndLoginOrUser() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list_market);
        // One header row, then one row a product of the stand-in.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // head_bottom is the colour of the selected tab's label, and head_text the colour of the
        // others.
        int selected = home.getResources().getColor(R.color.head_bottom);
        int plain = home.getResources().getColor(R.color.head_text);
        assertEquals(selected, colorOf(home, R.id.text_raise));

        // Switching to trading hides the market list and swaps both the label colours and the
        // icons of the two tabs.
        home.findViewById(R.id.layout_trading).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.trading_fragment).isShown());
        assertFalse(list.isShown());
        assertEquals(selected, colorOf(home, R.id.text_trading));
        assertEquals(plain, colorOf(home, R.id.text_raise));
        assertEquals(R.drawable.dottom_tradingblue, imageOf(home, R.id.image_trading));
        assertEquals(R.drawable.dottom_price_g, imageOf(home, R.id.image_raise));

        // With no stored login, the user tab opens LoginActivity instead of switching tabs.
        home.findViewById(R.id.layout_user).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once a real token is stored, the same click shows the user page, and the trading page
        // hides.
        SharedPreferencesManager.setUserId("10000001");
        SharedPreferencesManager.setTOKEN(login());
        home.findViewById(R.id.layout_user).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.set_but).isShown());
        assertFalse(home.findViewById(R.id.trading_fragment).isShown());
        assertEquals(selected, colorOf(home, R.id.text_user));
        assertEquals(R.drawable.dottom_ren_b, imageOf(home, R.id.image_user));
        assertEquals(plain, colorOf(home, R.id.text_trading));
    }

    @Test
    public void aRecreatedHomeHoldsTheThreeTabsOnce() {
        // recreate() destroys and rebuilds the activity. Exactly three children must remain, so
        // fragments restored from saved state must not be added a second time.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.home_fragment)).getChildCount());
        assertTrue(home.findViewById(R.id.list_market).isShown());
    }

    @Test
    public void storedLoginIsCheckedWithTheStandIn() throws Exception {
        // The preferences manager is bound to the application context and its file before the
        // static setters are used.
        SharedPreferencesManager.getSharedPreferencesManager(RuntimeEnvironment.getApplication(), "SPORTSCARD");
        SharedPreferencesManager.setUserId("10000001");
        // The server never issued this token. Building HomeActivity must clear it, blank the user
        // id and toast EXPIRED.
        SharedPreferencesManager.setTOKEN("not-issued");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Waits.until(() -> SharedPreferencesManager.getTOKEN().isEmpty());
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesManager.getUserId());
        // The other screens' calls with that token are answered 401 too: all of them first.
        Waits.settle(1000);

        // Second half: a real token must survive the same check, the list must load its five rows,
        // and no toast may appear.
        String token = login();
        SharedPreferencesManager.setUserId("10000001");
        SharedPreferencesManager.setTOKEN(token);
        ShadowToast.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list_market);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(token, SharedPreferencesManager.getTOKEN());
        assertEquals("10000001", SharedPreferencesManager.getUserId());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void secondBackWithinTwoSecondsFinishesEveryScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back only shows the exit prompt and leaves the screen open.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // One second later is still inside the two-second window. The second back must therefore
        // finish HomeActivity and also LoginActivity, which was opened after it.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void lostNetworkIsToldAndRemembered() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no NetworkInfo for either Wi-Fi or mobile, nothing is connected. The connectivity
        // broadcast then makes NetStateReceiver show the toast and keep the state in its static
        // flag.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertEquals("检测到网络连接断开,请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(NetStateReceiver.getNetworkEnable());
    }

    @Test
    public void answer401LogsTheUserOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferencesManager.setUserId("10000001");
        SharedPreferencesManager.setTOKEN("not-issued");
        // Array holder so the callback can hand its error back to the test.
        final VolleyError[] error = new VolleyError[1];
        RequestParams rp = new RequestParams();
        rp.put("userId", "10000001");
        rp.put("token", "not-issued");
        // The bogus token must be answered with 401. Besides calling requestError, the request
        // layer must clear the stored login, toast EXPIRED and broadcast the logout action.
        IRequest.post(API.PROJECT_TYPE_LIST, rp, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
            }

            @Override
            public void requestError(VolleyError e) {
                error[0] = e;
            }
        });
        // Both the callback and the cleared token are waited for, since the assertions below need
        // each of them.
        Waits.until(() -> error[0] != null && SharedPreferencesManager.getTOKEN().isEmpty());
        assertEquals(401, error[0].networkResponse.statusCode);
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesManager.getUserId());
        assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.sportscard.user_logout".equals(i.getAction())));
    }
}
