/*
 * Gives Robolectric tests ways to drive the app's screens and to set up server state directly over
 * HTTP. Waiting runs the main looper in short slices against real time, so answers that arrive
 * from background threads get posted and handled. The account helpers chain together: newAccount
 * registers using the SMS code read back from the server's outbox, storeLogin stores userId and
 * token, auth builds form fields from them, and accountWith runs the whole chain before its own
 * calls.
 */
package com.elnovo.bijie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnovo.bijie.user.ui.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;

/**
 * Test helpers: waiting on the main looper while the app's requests run, and calls to the
 * stand-in server over the network, as a person would make them elsewhere.
 */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper, its clock going with real time, until the condition holds, for at most 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            // Each pass idles the main looper for 20 ms of its clock and runs whatever is due, and
            // only then checks the condition.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to deliver their results before the
            // next pass.
            Thread.sleep(20);
        }
        // fail throws an AssertionError, which ends the test with this message.
        fail("condition not met in time");
    }

    /** Runs the main looper for about the given time, for answers still on their way. */
    public static void settle(long millis) throws Exception {
        long end = System.nanoTime() + millis * 1_000_000L;
        // end is captured before the loop, so the lambda compares against a fixed point while the
        // looper keeps running the whole time.
        until(() -> System.nanoTime() > end);
    }

    /** POSTs a form (or GETs, when form is null) to the stand-in (a path of trade.example, or a whole address) and answers its body. */
    public static String post(String path, String form) throws Exception {
        // A path starting with https: is used as given; any other path is appended to the default
        // host.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https:") ? path : "https://trade.example" + path).openConnection();
        // Without a form the connection stays a plain GET.
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and up read the error stream, so error bodies come back as text instead of
        // as an exception from getInputStream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }

    /** The last code that the stand-in's SMS outbox holds for the mobile and purpose. */
    public static String code(String mobile, String purpose) throws Exception {
        JSONArray outbox = JSON.parseArray(post("/stub/sms", null));
        String code = null;
        // Every match overwrites code, so the last matching message in the outbox wins; with no
        // match the result is null.
        for (int i = 0; i < outbox.size(); i++) {
            JSONObject sms = outbox.getJSONObject(i);
            if (mobile.equals(sms.getString("mobile")) && purpose.equals(sms.getString("purpose"))) {
                code = sms.getString("code");
            }
        }
        return code;
    }

    /** Registers a new account with a new mobile number and the password abc123; answers the mobile. */
    public static String newAccount() throws Exception {
        // Eight random digits, zero-padded: 42 gives 13900000042.
        String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
        post(API.REGISTER_SEND_CODE, "userId=" + mobile + "&sendTarget=" + mobile);
        // The send request completes before the outbox is read here, so these two calls must stay
        // in this order.
        post(API.USER_REGISTER, "userId=" + mobile + "&password=" + MD5Util.md5("abc123")
                + "&verifyCode=" + code(mobile, "register"));
        return mobile;
    }

    /** Logs in over the network and stores the token and userId as the app does. */
    public static void storeLogin(String mobile, String password) throws Exception {
        JSONObject answer = JSON.parseObject(post(API.USER_LOGIN,
                "userId=" + mobile + "&password=" + MD5Util.md5(password)));
        SharedPreferencesManager.setUserId(answer.getString("userId"));
        SharedPreferencesManager.setTOKEN(answer.getString("token"));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling once after the click runs any work the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    public static void toast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast followed by a different one does
        // not count.
        Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app asks for the screen, then starts it as Android would. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] found = new Intent[1];
        Waits.until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents that start activities of other classes are taken off the queue and dropped
            // during the search.
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        });
        // setup takes the new activity through create, start and resume with the found intent.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }


    /** Logs in through LoginActivity and waits until it closes. */
    public static void login(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, mobile);
        type(login, R.id.userpwd, password);
        click(login, R.id.login_but);
        // Waits on isFinishing, so this returns once LoginActivity has called finish.
        Waits.until(login::isFinishing);
    }


    /**
     * Lays the view out again at once, before any answer comes: it moves a pixel and back, as when
     * something above it changes its height, so it lays out its rows without being measured again.
     */
    public static void layOut(android.view.View v) {
        v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
        v.layout(v.getLeft(), v.getTop() - 1, v.getRight(), v.getBottom() - 1);
    }

    /** The text of a TextView found under the given view. */
    public static String text(android.view.View under, int id) {
        return ((android.widget.TextView) under.findViewById(id)).getText().toString();
    }

    /** The logged-in user's userId and token, as a form's start. */
    public static String auth() {
        // Values are joined without URL encoding.
        return "userId=" + SharedPreferencesManager.getUserId() + "&token=" + SharedPreferencesManager.getTOKEN();
    }

    /** A new logged-in account with the payment password 123456 and the given cash deposited; answers its mobile. */
    public static String accountWith(String cash) throws Exception {
        // The settings are posted before the account is made.
        post("/stub/settings", "hours=00:00-24:00&days=1234567");
        String mobile = newAccount();
        // Login must come before the next two calls, because auth reads the stored userId and
        // token.
        storeLogin(mobile, "abc123");
        post(API.SETPAYPWD, auth() + "&loginPwd=" + MD5Util.md5("abc123") + "&paypassword=" + MD5Util.md5("123456"));
        // The deposit sends the payment password set on the line above, so the two calls must stay
        // in this order.
        post(API.IN_MONEY, auth() + "&transferAmount=" + cash + "&transferType=5&payPassword=" + MD5Util.md5("123456"));
        return mobile;
    }
}
