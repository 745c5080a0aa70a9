/*
 * Settings screen that shows the app version, the cache size and whether a payment password is
 * set. It has entries for changing the login password, setting the payment password, clearing the
 * cache, dialing support, opening about and logging out. Two receivers registered in onCreate
 * close the screen when a password-related broadcast arrives, and onDestroy unregisters them. Each
 * onResume asks the server for user detail and stores in type whether a pay password exists; the
 * payment-password entry forwards that type. Logout clears stored credentials and broadcasts so
 * that other screens can react.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.DataCleanManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private RelativeLayout update_pwd, tell_phone, rela_clear, about_but, payment_password;
    private Button exit_but;
    private TextView mData, version_code, setpwd;
    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast;
    private UpdatePasswordSetBroadCast mUpdatePasswordSetBroadCast;
    /**
     * "1" when a payment password exists and "0" when not, as set by checkSetPayPwd. It stays null
     * while no user id is stored or before a request succeeds.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        // Both receivers only finish this activity, so a broadcast of either APPConfig action
        // closes the settings screen.
        registerReceiver(mUpdateMoneyPasswordBroadCast, new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD));

        mUpdatePasswordSetBroadCast = new UpdatePasswordSetBroadCast();
        registerReceiver(mUpdatePasswordSetBroadCast, new IntentFilter(APPConfig.UPDATE_WEDPASS_SET));
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume lets the payment-password label show a change made on another
        // screen.
        checkSetPayPwd();
    }

    private void initView() {
        exit_but = (Button) findViewById(R.id.exit_but);
        mData = (TextView) findViewById(R.id.mData);
        setpwd = (TextView) findViewById(R.id.setpwd);
        version_code = (TextView) findViewById(R.id.version_code);

        update_pwd = (RelativeLayout) findViewById(R.id.pwd_manager);
        tell_phone = (RelativeLayout) findViewById(R.id.tell_phone);
        rela_clear = (RelativeLayout) findViewById(R.id.rela_clear);
        about_but = (RelativeLayout) findViewById(R.id.about_but);
        payment_password = (RelativeLayout) findViewById(R.id.payment_password);

        //actionBar
        RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        head_right_click.setVisibility(View.GONE);
        TextView number = (TextView) findViewById(R.id.title);
        number.setText("设置");
        ImageView buttonLeft = (ImageView) findViewById(R.id.button_left);
        buttonLeft.setImageResource(R.drawable.back);
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });

        update_pwd.setOnClickListener(this);
        rela_clear.setOnClickListener(this);
        tell_phone.setOnClickListener(this);
        about_but.setOnClickListener(this);
        exit_but.setOnClickListener(this);
        payment_password.setOnClickListener(this);

        // An empty token means there is no session, so the logout button is hidden.
        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
            exit_but.setVisibility(View.GONE);
        } else {
            exit_but.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The version name and the cache size share one try block, so a failure reading the
        // package info also leaves the cache-size label unset; the exception is only printed.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version_code.setText(pi.versionName + "版本");
            mData.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_manager:
                // The settings screen closes after it opens the login-password screen.
                StartActivity(UpdatePassWordActivity.class);
                finish();
                break;
            case R.id.payment_password:
                Intent paymentIntent = new Intent(SettingActivity.this,PaymentPasswordActivity.class);
                // type is forwarded as checkSetPayPwd left it: "1" for changing, "0" for first
                // setup, or null if no detail response has arrived yet.
                paymentIntent.putExtra("type",type);
                startActivity(paymentIntent);
                break;
            case R.id.rela_clear:
                try {
                    // The size is read again after clearing so the label shows what remains; any
                    // exception becomes a failure toast instead.
                    DataCleanManager.clearAllCache(this);
                    mData.setText(DataCleanManager.getTotalCacheSize(this));
                    ToastManager.show(this, "清除成功");
                } catch (Exception e) {
                    ToastManager.show(this, "清除失败");
                }
                break;
            case R.id.tell_phone:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                break;
            case R.id.about_but:
                StartActivity(AboutActivity.class);
                break;
            case R.id.exit_but:
                loginout();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void loginout() {
        // Local credentials are cleared only after the server reports success. A false success
        // shows a not-logged-in message and keeps the local state.
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.LOGIN_OUT, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                if (new JSONObject(json).getBoolean("success")) {
                    SharedPreferencesManager.setTOKEN("");
                    SharedPreferencesManager.setUserId("");
                    SharedPreferencesManager.setPASSWORD("");
                    ToastManager.show(SettingActivity.this, "退出成功");
                    // Two broadcasts announce the logout to any registered listeners before this
                    // screen closes.
                    sendBroadcast(new Intent("com.sportscard.user_logout"));
                    sendBroadcast(new Intent("com.user.exit_login"));
                    finish();
                } else {
                    ToastManager.show(SettingActivity.this, "请先登录");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("LOGIN_OUT_LOG", "退出失败");
                ToastManager.show(SettingActivity.this, "系统繁忙，稍后再试");
            }
        });
    }

    private void checkSetPayPwd() {
        // Skipped when no user id is stored, which leaves type and the label as they were.
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            RequestParams rp = new RequestParams();
            rp.put("userId", SharedPreferencesManager.getUserId());
            rp.put("token", SharedPreferencesManager.getTOKEN());
            IRequest.post(API.USER_DETAIL, rp, new RequestListener() {
                @Override
                public void requestSuccess(String json) {
                    Log.d("基本信息", "user detail loaded");
                    // fastjson maps the whole response onto UserInformation, and isPayPwd sets
                    // both the label and the type passed to the payment-password screen.
                    UserInformation information = JSON.parseObject(json,
                            UserInformation.class);
                    if (information.isPayPwd()) {
                        type = "1";//修改
                        setpwd.setText("已设置");
                    } else {
                        type = "0";//设置
                        setpwd.setText("未设置");
                    }
                }
                // A failed request is ignored, so the previous label and type stay in place.
                @Override
                public void requestError(VolleyError e) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateMoneyPasswordBroadCast != null) {
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        }
        if (mUpdatePasswordSetBroadCast != null) {
            unregisterReceiver(mUpdatePasswordSetBroadCast);
        }
    }

    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    public class UpdatePasswordSetBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
