/*
 * Drives the account screens under Robolectric against the app's server: login, registration by
 * SMS code, resetting and changing the login password, the settings page, logging out, and
 * setting, changing and recovering the payment password. Each test builds activities, types and
 * taps through the Waits helpers, then checks the latest toast, the token and user id held by
 * SharedPreferencesManager, or the next started activity. A fresh mobile, from Waits.newAccount or
 * derived from the clock, keeps tests from colliding on server state, while 13800000001 with
 * abc123 (user id 10000001) serves as an existing account. Screens read login state from
 * SharedPreferencesManager, so storeLogin or login must come before any screen that needs a token.
 */
package com.elnovo.bijie.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.Waits;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.user.ui.AboutActivity;
import com.elnovo.bijie.user.ui.BackPayPasswordOneActivity;
import com.elnovo.bijie.user.ui.BackPayPasswordTwoActivity;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.elnovo.bijie.user.ui.PaymentPasswordActivity;
import com.elnovo.bijie.user.ui.RegisteredOneActivity;
import com.elnovo.bijie.user.ui.RegisteredTwoActivity;
import com.elnovo.bijie.user.ui.ResetPassWordActivity;
import com.elnovo.bijie.user.ui.ResetPassWordOkActivity;
import com.elnovo.bijie.user.ui.SettingActivity;
import com.elnovo.bijie.user.ui.UpdatePassWordActivity;

import static com.elnovo.bijie.Waits.click;
import static com.elnovo.bijie.Waits.login;
import static com.elnovo.bijie.Waits.next;
import static com.elnovo.bijie.Waits.toast;
import static com.elnovo.bijie.Waits.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void logInWithMobileAndPassword() throws Exception {
        // The password field starts masked, and each tap on xianshi toggles its transformation, so
        // two taps bring it back to a PasswordTransformationMethod.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = login.findViewById(R.id.userpwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.xianshi);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.xianshi);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Local checks run in a fixed order and only the first failure is toasted: the 10-digit
        // number fails the mobile check before the empty password is reached; with 11 digits the
        // empty password is reported; then the 3-character abc fails the length check.
        type(login, R.id.username, "1380000000");
        click(login, R.id.login_but);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, "13800000001");
        click(login, R.id.login_but);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userpwd, "abc");
        click(login, R.id.login_but);
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
        // abc124 passes every local check, so the refusal comes from the server, and a refused
        // login must leave the stored token empty.
        type(login, R.id.userpwd, "abc124");
        click(login, R.id.login_but);
        toast("用户名或密码错误");
        assertEquals("", SharedPreferencesManager.getTOKEN());

        type(login, R.id.userpwd, "abc123");
        click(login, R.id.login_but);
        // The id, token and broadcast are only checked once the activity finishes, because a
        // successful login is what finishes it.
        Waits.until(login::isFinishing);
        assertEquals("10000001", SharedPreferencesManager.getUserId());
        assertFalse(SharedPreferencesManager.getTOKEN().isEmpty());
        // Besides storing credentials, the login must send a broadcast whose action is
        // LOGIN_POSITION_DATA.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> APPConfig.LOGIN_POSITION_DATA.equals(i.getAction())));

        // A home screen built after login shows the settings button once the user tab is tapped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.layout_user);
        assertTrue(home.findViewById(R.id.set_but).isShown());
    }

    @Test
    public void registerWithACodeThenLogIn() throws Exception {
        // Builds an 11-digit mobile from the clock, e.g. nanoTime ending in 12345678 gives
        // 13712345678; %08d pads a small remainder such as 42 to 00000042, so the length never
        // changes.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_register);
        RegisteredOneActivity one = next(RegisteredOneActivity.class);
        // An already registered number must be refused before any code is sent.
        type(one, R.id.phone_number, "13800000001");
        click(one, R.id.send_code);
        toast("该手机号已注册");
        type(one, R.id.phone_number, mobile);
        click(one, R.id.send_code);
        toast("验证码已成功发送");
        // Waits.code reads back the code the server issued for this mobile under the purpose
        // "register".
        type(one, R.id.code, Waits.code(mobile, "register"));
        click(one, R.id.next);
        RegisteredTwoActivity two = next(RegisteredTwoActivity.class);
        type(two, R.id.edittext_passwrod, "pass123");
        // A 7-digit referrer id is rejected locally with the 8-digit rule, then the 8-digit
        // 10000001 is accepted.
        type(two, R.id.edittext_tuijianren, "1000000");
        click(two, R.id.login_but);
        assertEquals("推荐人ID长度为8位", ShadowToast.getTextOfLatestToast());
        type(two, R.id.edittext_tuijianren, "10000001");
        click(two, R.id.login_but);
        toast("注册成功");
        // Successful registration must close both registration steps, not only the second.
        Waits.until(() -> two.isFinishing() && one.isFinishing());
        login(mobile, "pass123");
        assertFalse(SharedPreferencesManager.getTOKEN().isEmpty());
    }

    @Test
    public void resetAForgottenLoginPassword() throws Exception {
        String mobile = Waits.newAccount();
        ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class).setup().get();
        // 13911112222 is expected to belong to no user, so the server refuses to send a code.
        type(reset, R.id.phone_number, "13911112222");
        click(reset, R.id.mSendCode);
        toast("用户不存在");
        type(reset, R.id.phone_number, mobile);
        click(reset, R.id.mSendCode);
        toast("验证码已成功发送");
        // Only a successfully sent code opens the second reset step, which takes the code under
        // the purpose "findpwd".
        ResetPassWordOkActivity ok = next(ResetPassWordOkActivity.class);
        type(ok, R.id.code, Waits.code(mobile, "findpwd"));
        type(ok, R.id.pwd, "new123");
        // new123 against new124 is caught locally as a mismatch before anything is sent.
        type(ok, R.id.pwds, "new124");
        click(ok, R.id.find_pwd_ok);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(ok, R.id.pwds, "new123");
        click(ok, R.id.find_pwd_ok);
        toast("修改成功");
        login(mobile, "new123");
        assertFalse(SharedPreferencesManager.getTOKEN().isEmpty());
    }

    @Test
    public void changeTheLoginPassword() throws Exception {
        String mobile = Waits.newAccount();
        Waits.storeLogin(mobile, "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.pwd_manager);
        UpdatePassWordActivity update = next(UpdatePassWordActivity.class);
        type(update, R.id.old_pwd, "abc123");
        // Reusing the old password as the new one is rejected locally before the request.
        type(update, R.id.pwd, "abc123");
        type(update, R.id.new_pwd, "abc123");
        click(update, R.id.update_ok);
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(update, R.id.pwd, "xyz789");
        type(update, R.id.new_pwd, "xyz789");
        click(update, R.id.update_ok);
        // A successful change clears the stored token and sends the user back to LoginActivity,
        // where only the new password must work.
        Waits.until(() -> SharedPreferencesManager.getTOKEN().isEmpty());
        next(LoginActivity.class);
        login(mobile, "xyz789");
        assertFalse(SharedPreferencesManager.getTOKEN().isEmpty());
    }

    @Test
    public void settingsShowVersionCachePhoneAboutAndPaymentPassword() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version label, and the payment-password row reading 已设置 for the existing account,
        // which arrives asynchronously and so is awaited.
        assertEquals("1.0版本", ((TextView) setting.findViewById(R.id.version_code)).getText().toString());
        Waits.until(() -> "已设置".equals(((TextView) setting.findViewById(R.id.setpwd)).getText().toString()));
        // Clearing the cache toasts success and the size label must read 0K afterwards.
        click(setting, R.id.rela_clear);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", ((TextView) setting.findViewById(R.id.mData)).getText().toString());
        click(setting, R.id.tell_phone);
        // The phone row starts a dial intent rather than placing the call, carrying the tel: URI
        // as its data.
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        click(setting, R.id.about_but);
        AboutActivity about = next(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.text_content)).getText().toString().endsWith("1.0"));

        // A new account has no payment password, so a fresh settings screen must show 未设置.
        Waits.storeLogin(Waits.newAccount(), "abc123");
        SettingActivity fresh = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Waits.until(() -> "未设置".equals(((TextView) fresh.findViewById(R.id.setpwd)).getText().toString()));
    }

    @Test
    public void logOutEndsTheTokenAndShowsTheMarket() throws Exception {
        Waits.storeLogin("13800000001", "abc123");
        // The token is saved before logout so the server can be asked afterwards whether it still
        // accepts it.
        String token = SharedPreferencesManager.getTOKEN();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.layout_user);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.exit_but);
        toast("退出成功");
        assertEquals("", SharedPreferencesManager.getTOKEN());
        assertEquals("", SharedPreferencesManager.getUserId());
        // Idling the main looper lets the home screen react to the logout, so the market list
        // shows in place of the user tab.
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.list_market).isShown());
        // The old token must be refused by the server check, not only cleared locally.
        assertFalse(JSON.parseObject(Waits.post(API.CHECK_TOKEN, "userId=10000001&token=" + token))
                .getBooleanValue("success"));
    }

    @Test
    public void setThenChangeThePaymentPassword() throws Exception {
        Waits.storeLogin(Waits.newAccount(), "abc123");
        // The extra type selects the mode: "0" sets a first payment password (toast 设置成功), "1"
        // changes an existing one (toast 修改成功).
        Intent set = new Intent(RuntimeEnvironment.getApplication(), PaymentPasswordActivity.class).putExtra("type", "0");
        PaymentPasswordActivity pay = Robolectric.buildActivity(PaymentPasswordActivity.class, set).setup().get();
        type(pay, R.id.old_pwd, "abc123");
        // A 5-digit payment password fails the local six-digit rule before the login password is
        // checked.
        type(pay, R.id.pwd, "12345");
        type(pay, R.id.new_pwd, "12345");
        click(pay, R.id.update_ok);
        assertEquals("资金密码请输入6位数字", ShadowToast.getTextOfLatestToast());
        // The digits are now valid, so the wrong login password is refused by the server.
        type(pay, R.id.old_pwd, "wrong1");
        type(pay, R.id.pwd, "123456");
        type(pay, R.id.new_pwd, "123456");
        click(pay, R.id.update_ok);
        toast("登录密码错误");
        // Only the login password is retyped; both payment-password fields still hold 123456 from
        // before.
        type(pay, R.id.old_pwd, "abc123");
        click(pay, R.id.update_ok);
        toast("设置成功");
        Waits.until(pay::isFinishing);

        Intent change = new Intent(RuntimeEnvironment.getApplication(), PaymentPasswordActivity.class).putExtra("type", "1");
        PaymentPasswordActivity update = Robolectric.buildActivity(PaymentPasswordActivity.class, change).setup().get();
        // Change mode checks the old payment password, so 111111 is refused while 123456 from the
        // set step passes.
        type(update, R.id.old_pwd, "111111");
        type(update, R.id.pwd, "654321");
        type(update, R.id.new_pwd, "654321");
        click(update, R.id.update_ok);
        toast("原资金密码错误");
        type(update, R.id.old_pwd, "123456");
        click(update, R.id.update_ok);
        toast("修改成功");
        Waits.until(update::isFinishing);
    }

    @Test
    public void recoverThePaymentPasswordBySms() throws Exception {
        String mobile = Waits.newAccount();
        // Recovery screens act on the logged-in account, so this login must come first.
        login(mobile, "abc123");
        Intent change = new Intent(RuntimeEnvironment.getApplication(), PaymentPasswordActivity.class).putExtra("type", "1");
        PaymentPasswordActivity pay = Robolectric.buildActivity(PaymentPasswordActivity.class, change).setup().get();
        click(pay, R.id.forget_pwd);
        BackPayPasswordOneActivity one = next(BackPayPasswordOneActivity.class);
        // The phone number is masked to its first three and last four digits, e.g. 13712345678
        // shows as 137****5678.
        assertEquals("手机号码： " + mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) one.findViewById(R.id.phone)).getText().toString());
        click(one, R.id.send_code);
        toast("验证码已成功发送");
        // Picks a code that cannot match: 111111 when the real code is 000000, otherwise 000000.
        type(one, R.id.smscode, "000000".equals(Waits.code(mobile, "paypwd")) ? "111111" : "000000");
        click(one, R.id.find_pwd_ok);
        toast("验证输入错误");
        type(one, R.id.smscode, Waits.code(mobile, "paypwd"));
        click(one, R.id.find_pwd_ok);
        BackPayPasswordTwoActivity two = next(BackPayPasswordTwoActivity.class);
        type(two, R.id.pwd, "246810");
        type(two, R.id.pwds, "246810");
        click(two, R.id.find_pwd_ok);
        toast("资金密码重置成功");
        // A successful reset closes both recovery steps and the payment-password screen that
        // started them.
        Waits.until(() -> two.isFinishing() && one.isFinishing() && pay.isFinishing());
    }
}
