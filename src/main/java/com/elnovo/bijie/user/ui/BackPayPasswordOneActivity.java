/*
 * First step of resetting the payment password: it shows the stored mobile number masked, asks the
 * server to send an SMS code, then checks the typed code with the server. Both calls post to the
 * same endpoint with userId and token, differing by the "action" value ("send" or "check"). A
 * confirmed code opens the second step, carrying the code and the incoming "state" along. Two
 * broadcast receivers, registered in onCreate and removed in onDestroy, close this screen once the
 * second step reports success, so the user does not land back here.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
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
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPayPasswordOneActivity extends BaseActivity {
    private RelativeLayout head_left_click;//返回按钮
    private TextView phone;
    private Button send_code, find_pwd_ok;
    private EditText smscode;
    /**
     * Flag from the launching intent; never read here, only forwarded to the second step, which
     * uses it to choose which broadcast to send.
     */
    private String state;
    private TimeCount time;

    private UpdateMoneyPasswordTweBroadCast mUpdateMoneyPasswordTweBroadCast;//接收修改资金密码广播 二级
    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast;//接收修改资金密码广播 一级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password_one);
        state = getIntent().getStringExtra("state");

        mUpdateMoneyPasswordTweBroadCast = new UpdateMoneyPasswordTweBroadCast();
        // Registered before the user can act, so whichever of the two broadcasts the second step
        // sends finishes this screen.
        registerReceiver(mUpdateMoneyPasswordTweBroadCast, new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD_TWE));

        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        registerReceiver(mUpdateMoneyPasswordBroadCast, new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD));

        initView();
    }

    private void initView() {
        // 60 s cooldown ticking every second; created once and restarted after each successful
        // send.
        time = new TimeCount(60000, 1000);
        phone = (TextView) findViewById(R.id.phone);
        send_code = (Button) findViewById(R.id.send_code);
        find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);
        smscode = (EditText) findViewById(R.id.smscode);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        send_code.setOnClickListener(this);
        find_pwd_ok.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        String mobile = SharedPreferencesManager.getMobile();
        // Shows the first 3 characters and everything from index 7 on, e.g. "13812345678" becomes
        // "138****5678"; a stored number shorter than 7 characters makes substring throw.
        String mobileNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
        phone.setText("手机号码： " + mobileNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回上一个页面
            case R.id.head_left_click:
                finish();
                break;
            case R.id.send_code:
                sendCode();
                break;
            case R.id.find_pwd_ok:
                checkSmsCode();
                break;

        }
    }

    private void sendCode() {
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        rp.put("action", "send");
        IRequest.post(API.REASET_PAY_PASSWORD, rp, new RequestListener() {
            @Override
            public void requestSuccess(String response) throws JSONException {
                Log.d("FIND_PASSWORD_LOG", response);
                // A reply without a boolean "success" throws JSONException out of this callback,
                // unlike checkSmsCode, which catches it.
                boolean success = new JSONObject(response).getBoolean("success");
                if (success) {
                    Log.d("FIND_PASSWORD_LOG", "response");
                    // The cooldown starts only when the server confirms the send, so a refused
                    // request leaves the button usable and shows the server's msg.
                    time.start();
                    ToastManager.show(BackPayPasswordOneActivity.this, "验证码已成功发送");
                } else {
                    String msg = new JSONObject(response).getString("msg");
                    ToastManager.show(BackPayPasswordOneActivity.this, "" + msg);
                }

            }

            @Override
            public void requestError(VolleyError e) {
                ToastManager.show(BackPayPasswordOneActivity.this, "系统繁忙,请稍后再试");
            }
        });
    }
    /**
	 *  验证短信验证码是否正确
     */
    private void checkSmsCode() {
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        // Trimmed so leading or trailing spaces in the field are not sent as part of the code.
        rp.put("verifyCode", smscode.getText().toString().trim());
        rp.put("action", "check");
        IRequest.post(API.REASET_PAY_PASSWORD, rp, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    Log.d("验证短信码是否正确", response);
                    boolean success = new JSONObject(response).getBoolean("success");
                    if (success) {
                        Intent intent = new Intent(BackPayPasswordOneActivity.this, BackPayPasswordTwoActivity.class);
                        // The code is passed on because the reset request in the second step sends
                        // it again with action "reset".
                        intent.putExtra("verifyCode", smscode.getText().toString());
                        intent.putExtra("state",state);
                        StartActivity(intent);
                    } else {
                        ToastManager.show(BackPayPasswordOneActivity.this, "验证输入错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError e) {
                ToastManager.show(BackPayPasswordOneActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks guard unregistering, which throws IllegalArgumentException for a receiver
        // that was never registered.
        if (mUpdateMoneyPasswordBroadCast != null) {
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        }
        if (mUpdateMoneyPasswordTweBroadCast != null) {
            unregisterReceiver(mUpdateMoneyPasswordTweBroadCast);
        }
    }


    /**
     * Drives the send_code button: disabled and grey while counting, re-enabled and blue when
     * done.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            send_code.setClickable(true);
            send_code.setTextColor(Color.parseColor("#ffffff"));
            send_code.setBackgroundColor(Color.parseColor("#2c9bf2"));
            send_code.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            send_code.setClickable(false);
            // Whole seconds left, truncated: 59400 ms shows "59 秒后可重新发送".
            send_code.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
            send_code.setTextColor(Color.parseColor("#444444"));
            send_code.setBackgroundColor(Color.parseColor("#d2d2d2"));
        }
    }

    /**
     * Fires on APPConfig.UPDATE_MONEY_PASSWORD, which the second step sends when state is "0".
     */
    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Fires on APPConfig.UPDATE_MONEY_PASSWORD_TWE, sent by the second step for any other state,
     * including null.
     */
    public class UpdateMoneyPasswordTweBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
