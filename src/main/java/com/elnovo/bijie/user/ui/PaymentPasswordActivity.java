/*
 * Lets the user set a payment password when the "type" extra is "0", or change an existing one for
 * any other value, including a missing extra. initView relabels the same three fields for the
 * chosen mode. onClick checks that the new six-character password was typed the same twice,
 * MD5-hashes the inputs and passes them to setPaymentPwd or updatePaymentPwd. Their replies either
 * close the screen or show the server's message. A receiver registered in onCreate and removed in
 * onDestroy closes the screen whenever the UPDATE_MONEY_PASSWORD broadcast arrives.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/修改 资金密码
 */
public class PaymentPasswordActivity extends BaseActivity {

    private RelativeLayout head_left_click;

    private TextView title, text_pwd1, text_pwd2, forget_pwd;

    private Button update_ok;

    private EditText old_pwd, pwd, new_pwd;

    /**
     * Read once in initView and checked again in onClick to choose both the labels and the
     * endpoint.
     */
    private String type;

    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_password);
        //注册广播，收到广播后关闭当前页面
        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        // The receiver is registered before the views are built and kept until onDestroy, so the
        // broadcast can close this screen at any point in its life.
        registerReceiver(mUpdateMoneyPasswordBroadCast, new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD));
        initView();
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        //标题
        title = (TextView) findViewById(R.id.title);
        //TextView pwd1
        text_pwd1 = (TextView) findViewById(R.id.text_pwd1);
        //TextView pwd2
        text_pwd2 = (TextView) findViewById(R.id.text_pwd2);
        //forget_pwd
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        //确认按钮
        update_ok = (Button) findViewById(R.id.update_ok);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        pwd = (EditText) findViewById(R.id.pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        //输入框
        pwd.setInputType(InputType.TYPE_CLASS_PHONE);
        // The second setInputType replaces the first, so the effective type is TYPE_CLASS_NUMBER;
        // the password transformation set next masks the digits. old_pwd keeps whatever input type
        // the layout gives it.
        pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        new_pwd.setInputType(InputType.TYPE_CLASS_PHONE);
        new_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        new_pwd.setTransformationMethod((PasswordTransformationMethod.getInstance()));
        head_left_click.setOnClickListener(this);
        update_ok.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        // Setup mode asks for the login password in old_pwd and hides the forgot-password link.
        // Change mode asks for the current payment password there and shows the link.
        if ("0".equals(type)) {
            title.setText("设置资金密码");
            text_pwd1.setText("登录密码");
            text_pwd2.setText("资金密码");
            old_pwd.setHint("请输入登录密码");
            forget_pwd.setVisibility(View.GONE);
        } else {
            title.setText("修改资金密码");
            text_pwd1.setText("资金密码");
            text_pwd2.setText("新资金密码");
            old_pwd.setHint("请输入资金密码");
            forget_pwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, even for the back and
        // forgot-password buttons.
        String oldPwd = old_pwd.getText().toString().trim();
        String pwds = pwd.getText().toString().trim();
        String newPwd = new_pwd.getText().toString().trim();
        switch (v.getId()) {
            case R.id.head_left_click:
                this.finish();
                break;
            case R.id.update_ok:
                // Length is the only local rule on the new password, so "12345" is rejected and
                // "123456" typed twice is accepted. The old password is sent without any local
                // check.
                if (pwds.length() != 6) {
                    ToastManager.show(PaymentPasswordActivity.this, "资金密码请输入6位数字");
                } else if (!pwds.equals(newPwd)) {
                    ToastManager.show(PaymentPasswordActivity.this, "两次资金密码不一致");
                } else {
                    if ("0".equals(type)) {
                        RequestParams rp = new RequestParams();
                        rp.put("userId", SharedPreferencesManager.getUserId());
                        rp.put("token", SharedPreferencesManager.getTOKEN());
                        // Setup sends the MD5 of the login password together with the MD5 of the
                        // new payment password. Change mode sends the old and new payment password
                        // hashes under different keys.
                        rp.put("loginPwd", MD5Util.md5(oldPwd));
                        rp.put("paypassword", MD5Util.md5(newPwd));
                        setPaymentPwd(rp);
                    } else {
                        RequestParams rp = new RequestParams();
                        rp.put("userId", SharedPreferencesManager.getUserId());
                        rp.put("token", SharedPreferencesManager.getTOKEN());
                        rp.put("oldPayPwd", MD5Util.md5(oldPwd));
                        rp.put("newPayPwd", MD5Util.md5(newPwd));
                        updatePaymentPwd(rp);
                    }
                }
                break;
            case R.id.forget_pwd:
                // The forgot-password flow opens with state "0", and this screen stays open
                // beneath it.
                Intent intent = new Intent(this, BackPayPasswordOneActivity.class);
                intent.putExtra("state", "0");
                startActivity(intent);
                break;
        }

    }

    /**
     * 设置资金密码
     */
    private void setPaymentPwd(RequestParams rp) {
        //请求服务器
        IRequest.post(API.SETPAYPWD, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("设置资金密码", json);
                try {
                    JSONObject data = new JSONObject(json);
                    // On success the screen finishes first, then the soft keyboard is hidden using
                    // the decor view's window token, if a decor view exists.
                    if (data.getBoolean("success")) {
                        PaymentPasswordActivity.this.finish();
                        View view = getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        ToastManager.show(PaymentPasswordActivity.this, "设置资金密码失败");
                    }
                    // The server's msg is toasted in both branches, so a false success flag shows
                    // the generic failure toast followed by msg. For example,
                    // {"success":false,"msg":"x"} gives both toasts, while a reply without
                    // "success" goes straight to the catch.
                    ToastManager.show(PaymentPasswordActivity.this, data.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be read is a failure, unless it already closed the screen.
                    if (!isFinishing()) {
                        ToastManager.show(PaymentPasswordActivity.this, "设置资金密码失败");
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("设置资金密码", "设置资金密码失败");
                // Any network failure gets the same generic toast, and the screen stays open for
                // another try.
                ToastManager.show(PaymentPasswordActivity.this, "设置资金密码失败");
            }
        });
    }

    /**
     * 修改资金密码
     */
    private void updatePaymentPwd(RequestParams rp) {
        // Handles the reply the same way as setPaymentPwd, against the change endpoint and with
        // change-specific failure texts.
        IRequest.post(API.UPDATEPAYPWD, rp, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.d("设置资金密码", json);
                try {
                    JSONObject data = new JSONObject(json);
                    if (data.getBoolean("success")) {
                        PaymentPasswordActivity.this.finish();
                        View view = getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        ToastManager.show(PaymentPasswordActivity.this, "修改资金密码失败");
                    }
                    ToastManager.show(PaymentPasswordActivity.this, data.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be read is a failure, unless it already closed the screen.
                    if (!isFinishing()) {
                        ToastManager.show(PaymentPasswordActivity.this, "修改资金密码失败");
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("设置资金密码", "设置资金密码失败");
                ToastManager.show(PaymentPasswordActivity.this, "修改资金密码失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is always created in onCreate, so this unregisters it on every destroy,
        // matching the registration.
        if (mUpdateMoneyPasswordBroadCast != null) {
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        }
    }

    /**
     * An inner (non-static) receiver so that it can finish the enclosing activity. The broadcast's
     * contents are never read.
     */
    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentPasswordActivity.this.finish();
        }
    }

}
