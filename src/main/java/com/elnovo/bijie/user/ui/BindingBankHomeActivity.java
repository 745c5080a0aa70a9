/*
 * Collects what is needed to bind a bank card: real name, ID number, card number, reserved phone,
 * SMS code, bank and branch. Bank and branch come from BindingBankActivity and BranchActivity,
 * both started for a result, and onActivityResult stores what they return. sendCode asks the
 * server for an SMS code and starts a 60-second TimeCount that locks the send button. sendBindBank
 * runs checkBind, posts all fields with the stored user id and token, and on success shows a
 * dialog whose button finishes the activity. bankCode is shared between the two pickers, so the
 * bank must be picked before the branch list can open.
 */
package com.elnovo.bijie.user.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindingBankHomeActivity extends BaseActivity {

    /**
     * Created in initView, started by sendCode once its checks pass, and cancelled in onDestroy.
     */
    TimeCount time;

    private EditText userName, cardCode, bankCard, smsCode, bankPhone;
    private TextView bankName, bank_branch;
    private Button send_code, bindBankButton;
    private RelativeLayout ortherBank, breanchName;
    private String selectedBankName, branchName, branchCode;
    /**
     * 0 means no bank has been chosen: it is the int default and the fallback of getIntExtra, and
     * checkBind rejects it.
     */
    private int bankCode;

    ToastShow toastShow = new ToastShow(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_bank);
        initView();
    }

    private void initView() {

        // The back header has its own listener; the other four views share the activity's onClick
        // below.
        findViewById(R.id.head_left_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userName = (EditText) findViewById(R.id.userName);
        cardCode = (EditText) findViewById(R.id.cardCode);
        bankPhone = (EditText) findViewById(R.id.bankPhone);
        smsCode = (EditText) findViewById(R.id.smsCode);
        bankCard = (EditText) findViewById(R.id.bankCard);
        bankName = (TextView) findViewById(R.id.bankName);
        bank_branch = (TextView) findViewById(R.id.bank_branch);
        send_code = (Button) findViewById(R.id.send_code);
        bindBankButton = (Button) findViewById(R.id.bindBankButton);
        ortherBank = (RelativeLayout) findViewById(R.id.ortherBank);
        breanchName = (RelativeLayout) findViewById(R.id.breanchName);

        send_code.setOnClickListener(this);
        bindBankButton.setOnClickListener(this);
        ortherBank.setOnClickListener(this);
        breanchName.setOnClickListener(this);

        /** 倒计时60秒，一次1秒 */
        time = new TimeCount(60000, 1000);

    }

    /**
     * TargetApi covers the three-argument startActivityForResult that takes a Bundle, which first
     * appeared in Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:

                sendCode();

                break;
            case R.id.ortherBank:

                Intent selectBankIntent = new Intent(this,
                        BindingBankActivity.class);
                // Request code 100 is passed, but onActivityResult tells the pickers apart by
                // result code, not by request code.
                this.startActivityForResult(selectBankIntent, 100, null);

                break;
            case R.id.breanchName:

                // The branch list needs the chosen bankCode, so it stays closed while the bank
                // label still shows the prompt text or is blank.
                if (bankName.getText().toString().equals("请选择银行卡")
                        || StringUtil.isEmpty(bankName.getText().toString()
                        .trim())) {
                    toastShow.toastShow("请先选择银行分类");
                } else {
                    Intent branch = new Intent(this, BranchActivity.class);
                    branch.putExtra("bankCode", bankCode);
                    this.startActivityForResult(branch, 101, null);
                }

                break;
            case R.id.bindBankButton:

                sendBindBank();

                break;
        }
    }

    private void sendBindBank() {

        // The loader is fetched before validation but shown only after checkBind passes, so a
        // failed check shows nothing but its message.
        final LoadingFragment ld = LoadingFragment.getInitialize();

        if (checkBind()) {
            ld.show(getSupportFragmentManager(), "加载中。。。");
            RequestParams rp = new RequestParams();
            rp.put("userId", SharedPreferencesManager.getUserId());
            rp.put("token", SharedPreferencesManager.getTOKEN());
            rp.put("verifyCode", smsCode.getText().toString());
            // firmFundAcc carries the same user id that is sent as userId.
            rp.put("firmFundAcc", SharedPreferencesManager.getUserId());
            rp.put("clientName", userName.getText().toString());
            // The int bank code is sent as its decimal string, for example 102 becomes "102".
            rp.put("bankNo", String.valueOf(bankCode));
            rp.put("openBankNO", branchCode);
            Log.d("sendBindBank", String.valueOf(branchCode));
            rp.put("bankAccount", bankCard.getText().toString());
            rp.put("mobiNo", bankPhone.getText().toString());
            rp.put("certID", cardCode.getText().toString());
            rp.put("certType", "A");
            rp.put("clientKind", "1");

            IRequest.post(API.SEND_BIND_BANK, rp, new RequestListener() {

                @Override
                public void requestSuccess(String json) throws JSONException {
                    // Dismissed before parsing, so a malformed body still clears the loader.
                    ld.dismiss();
                    Log.d("sendBindBank", json);
                    JSONObject data = new JSONObject(json);
                    if (data.getBoolean("success")) {
                        showBindSuccess();
                    } else {
                        // optString falls back to the generic failure text when msg is absent.
                        toastShow.toastShow(data.optString("msg", "绑卡失败"));
                    }

                }

                @Override
                public void requestError(VolleyError e) {
                    ld.dismiss();
                    toastShow.toastShow("系统异常,稍后再试");
                }
            });
        }

    }

    private void showBindSuccess() {

        // The dialog is shown first and then its window content is replaced with the custom
        // layout, so btn_ok is looked up in that layout.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_bankcard_successful.xml文件中定义view内容
        window.setContentView(R.layout.dialog_bankcard_successful);
        // 为确认按钮添加事件,点击关闭对话框并退出页面
        Button ok = (Button) window.findViewById(R.id.btn_ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the OK button closes both the dialog and this screen.
                dlg.cancel();
                BindingBankHomeActivity.this.finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 comes from BindingBankActivity with bankName and bankCode, and 101 comes with
        // branchCode and branchName. Any other code changes nothing, including a back press, which
        // gives RESULT_CANCELED with null data.
        if (resultCode == 100) {
            Log.d("onActivityResult",
                    data.getStringExtra("bankName") + "--"
                            + data.getIntExtra("bankCode", 0));

            selectedBankName = data.getStringExtra("bankName");
            bankCode = data.getIntExtra("bankCode", 0);

            bankName.setText(selectedBankName);

        } else if (resultCode == 101) {
            Log.d("onActivityResult",
                    data.getStringExtra("branchCode") + "--"
                            + data.getStringExtra("branchName"));

            branchCode = data.getStringExtra("branchCode");
            branchName = data.getStringExtra("branchName");

            bank_branch.setText(branchName);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, which would otherwise keep updating send_code after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down from millisInFuture in steps of countDownInterval; initView passes 60000 and
         * 1000, so there is one tick per second for a minute.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button unclickable and shows whole seconds left, cut down rather
            // than rounded: 45300 ms left shows 45.
            send_code.setClickable(false);
            send_code.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
            send_code.setTextColor(Color.parseColor("#444444"));
            send_code.setBackgroundColor(Color.parseColor("#d2d2d2"));
        }

        @Override
        public void onFinish() {
            // Restores the active colours and text and makes the button clickable again;
            // sendCode's error path also calls this directly.
            send_code.setTextColor(Color.parseColor("#ffffff"));
            send_code.setBackgroundColor(Color.parseColor("#2c9bf2"));
            Log.d("TIME_LOG", "重新发送");
            send_code.setText("重新获取验证码");
            send_code.setClickable(true);
        }
    }

    private void sendCode() {
        // Checks run in the order phone, bank label, card number and then phone format; the first
        // one that fails shows its message and nothing is sent.
        if (StringUtil.isEmpty(bankPhone.getText().toString().trim())) {
            toastShow.toastShow("请输入预留的手机号码");
        } else if (StringUtil.isEmpty(bankName.getText().toString().trim())) {
            toastShow.toastShow("请选择开户银行");
        } else if (StringUtil.isEmpty(bankCard.getText().toString().trim())) {
            toastShow.toastShow("请选择输入银行卡号");
        } else {
            if (LoginService.isMobileNO(bankPhone.getText().toString().trim())) {

                // The countdown starts before the request goes out, so the button is locked while
                // the request is still pending.
                time.start();
                RequestParams rp = new RequestParams();
                rp.put("userId", SharedPreferencesManager.getUserId());
                rp.put("token", SharedPreferencesManager.getTOKEN());
                rp.put("sendTarget", bankPhone.getText().toString());

                IRequest.post(API.BANK_NAME_SEND_CODE, rp,
                        new RequestListener() {

                            @Override
                            public void requestSuccess(String json)
                                    throws JSONException {
                                Log.d("sendCode", json);

                                JSONObject data = new JSONObject(json);

                                // A refused request leaves the countdown running, unlike the
                                // transport error path below, which unlocks the button at once.
                                if (data.getBoolean("success")) {
                                    toastShow.toastShow("验证码已成功发送");
                                } else {
                                    toastShow.toastShow("验证码获取失败");
                                }

                            }

                            @Override
                            public void requestError(VolleyError e) {
                                // No code is on its way: the button can be used again at once.
                                time.cancel();
                                time.onFinish();
                                toastShow.toastShow("验证码获取失败");
                            }
                        });
            } else {
                toastShow.toastShow("请输入正确的手机号码");
            }
        }
    }

    protected boolean checkBind() {
        // Fields are checked top to bottom, and the first one that fails stops the bind with its
        // own message.
        if (StringUtil.isEmpty(userName.getText().toString())) {
            toastShow.toastShow("真实姓名不能为空");
            return false;
        } else if (StringUtil.isEmpty(cardCode.getText().toString())) {
            toastShow.toastShow("身份证号码不能为空");
            return false;
        } else if (StringUtil.isEmpty(bankCard.getText().toString())) {
            toastShow.toastShow("银行卡号不能为空");
            return false;
        } else if (StringUtil.isEmpty(smsCode.getText().toString())) {
            toastShow.toastShow("验证码不能为空");
            return false;
        } else if (bankCode == 0) {
            toastShow.toastShow("请选择开户银行");
            return false;
        } else if (StringUtil.isEmpty(branchCode)) {
            toastShow.toastShow("请选择开户支行");
            return false;
        } else {
            return true;

        }
    }
}
