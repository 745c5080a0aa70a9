/*
 * Second step of resetting the payment password: the user types the new password twice, and a
 * valid pair is sent with the SMS code from the first step, action "reset" and the MD5 of the
 * password. On a server success it closes itself and broadcasts one of two actions chosen by the
 * "state" extra, which makes the first step finish too; the server's msg is shown either way.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class BackPayPasswordTwoActivity extends BaseActivity {
    private RelativeLayout head_left_click;//返回按钮
    private Button find_pwd_ok;
    private String verifyCode;
    private EditText pwds;
    private EditText pwd;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password_two);
        initView();

    }

    private void initView() {
        // Both extras come from the first step; verifyCode is sent back unchanged in the reset
        // request.
        verifyCode = getIntent().getStringExtra("verifyCode");
        state = getIntent().getStringExtra("state");
        pwd = (EditText) findViewById(R.id.pwd);
        pwds = (EditText) findViewById(R.id.pwds);
        find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        find_pwd_ok.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read on every click, including back, though only the confirm button uses them.
        String password = pwd.getText().toString().trim();
        String confirmPassword = pwds.getText().toString().trim();
        switch (view.getId()) {
            //返回上一个页面
            case R.id.head_left_click:
                finish();
                break;
            case R.id.find_pwd_ok:
                // Only the confirmation field's raw length is tested; the match below then forces
                // the first field to the same value, e.g. "123456" twice passes, while "12345" in
                // the confirm field stops here.
                if (pwds.length() != 6) {
                    ToastManager.show(this, "资金密码请输入6位数字");
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    ToastManager.show(this, "两次资金密码不一致");
                    return;
                }
                RequestParams param = new RequestParams();
                param.put("userId", SharedPreferencesManager.getUserId());
                param.put("token", SharedPreferencesManager.getTOKEN());
                param.put("action", "reset");
                param.put("verifyCode", verifyCode);
                // Only the MD5 digest of the password is sent, never the plain text.
                param.put("password", MD5Util.md5(confirmPassword));
                resetPaymentPwd(param);
                break;
        }
    }

    /**
     * 重置交易密码
     *
     * @param rp
     */
    private void resetPaymentPwd(RequestParams rp) {
        IRequest.post(API.REASET_PAY_PASSWORD, rp, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.d("设置资金密码", response);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        finish();
                        // "0" sends UPDATE_MONEY_PASSWORD; any other value, including a missing
                        // extra (null), sends UPDATE_MONEY_PASSWORD_TWE. The first step listens
                        // for both, so it closes either way.
                        if ("0".equals(state)) {
                            sendBroadcast(new Intent(APPConfig.UPDATE_MONEY_PASSWORD));
                        } else {
                            sendBroadcast(new Intent(APPConfig.UPDATE_MONEY_PASSWORD_TWE));
                        }
                    }
                        // Runs for both outcomes, so a failed reset shows the server's msg; a
                        // reply without msg throws JSONException and is only logged.
                        ToastManager.show(BackPayPasswordTwoActivity.this, object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Network or server errors end here without closing the screen, so the user can
                // retry.
                Log.d("设置资金密码", "设置资金密码失败");
                ToastManager.show(BackPayPasswordTwoActivity.this, "设置资金密码失败");
            }
        });
    }
}
