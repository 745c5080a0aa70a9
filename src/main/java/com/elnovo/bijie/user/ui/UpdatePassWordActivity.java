/*
 * Lets a logged-in user change their password: the two new entries are checked locally, then MD5
 * hashes of the old and new passwords are posted to API.RESET_USER_PWD. On success the user is
 * logged out and sent to LoginActivity. The success path starts loginout's request and then
 * immediately broadcasts APPConfig.UPDATE_WEDPASS_SET and opens the login screen, so those steps
 * do not wait for the logout response.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassWordActivity extends BaseActivity {

    private EditText old,pwd,new_pwd;
    private Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // With no stored token, it shows a login prompt, finishes through ActivityManager and
        // opens LoginActivity; initView still runs afterwards.
        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
            ToastManager.show(this,"请先登录");
            ActivityManager.getAppManager().finishActivity();
            StartActivity(LoginActivity.class);
        }
        initView();
    }

    private void initView() {
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns by starting SettingActivity and then finishing this screen, instead
                // of finishing through ActivityManager as the other screens do.
                StartActivity(SettingActivity.class);
                finish();
            }
        });

        old = (EditText) findViewById(R.id.old_pwd);
        pwd = (EditText) findViewById(R.id.pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        update = (Button) findViewById(R.id.update_ok);

        RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        right_click.setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText("修改密码");
        ImageView leftBtn = (ImageView) findViewById(R.id.button_left);
        leftBtn.setImageResource(R.drawable.back);
        update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_ok:
                updatePwd();
                break;
        }
    }

    private void updatePwd(){
        // The old password is taken exactly as typed, while both new entries are trimmed, so
        // surrounding spaces count only in the old one.
        String old_pwd = old.getText().toString();
        String up_new_pwd= pwd.getText().toString().trim();
        String up_new_pwd_s = new_pwd.getText().toString().trim();

        // LoginService.isPassWord returns 0 when the new password passes. Codes 1, 2 and 3 each
        // map to a toast below, and any other code shows nothing.
        int code = LoginService.isPassWord(up_new_pwd);
        if (code == 0) {
            if (up_new_pwd.equals(up_new_pwd_s)) {
                // The checks run in order: the rule check, then the matching confirmation, then
                // the difference from the old text. A request is sent only when all three pass.
                if (old_pwd.equals(up_new_pwd)) {
                    ToastManager.show(this, "新密码不能与旧密码相同");
                } else {
                    RequestParams rp = new RequestParams();
                    rp.put("userId", SharedPreferencesManager.getUserId());
                    rp.put("token", SharedPreferencesManager.getTOKEN());
                    // Both passwords go out as MD5 hashes, together with the stored user id and
                    // token.
                    rp.put("oldPwd", MD5Util.md5(old_pwd));
                    rp.put("newPwd", MD5Util.md5(up_new_pwd_s));
                    IRequest.post(API.RESET_USER_PWD,rp,new RequestListener() {
                        @Override
                        public void requestSuccess(String json)throws JSONException {
                            Log.d("UPDATE_PWD_SUCCESS",json);
                            JSONObject jb = new JSONObject(json);
                            // A response without a boolean success field makes getBoolean throw
                            // JSONException, which requestSuccess declares.
                            if (jb.getBoolean("success")) {
                                ToastManager.show(UpdatePassWordActivity.this,"修改成功！");
                                loginout();
                                sendBroadcast(new Intent(APPConfig.UPDATE_WEDPASS_SET));
                                StartActivity(new Intent(UpdatePassWordActivity.this, LoginActivity.class));
                            } else {
                                ToastManager.show(UpdatePassWordActivity.this, "修改失败！");
                            }
                        }
                        @Override
                        public void requestError(VolleyError e) {
                            // A network error shows the same failure toast as a false success
                            // flag.
                            ToastManager.show(UpdatePassWordActivity.this, "修改失败！");
                        }
                    });
                }
            } else {
                // A mismatch between the two new entries stops here without sending a request.
                ToastManager.show(this, "两次密码不一致");
            }
        } else if (code == 1) {
            ToastManager.show(this, "密码只能为6-16位,字母数字组合");
        } else if (code == 2) {
            ToastManager.show(this, "密码长度不正确");
        } else if (code == 3) {
            ToastManager.show(this, "密码不能为空");
        }
    }

    /**
     * Posts to API.LOGIN_OUT. Only if the server reports success does it clear the stored token,
     * user id, name and password, broadcast the logout action and finish this activity. Failures
     * are only logged, leaving the stored session in place.
     */
    private void loginout() {
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.LOGIN_OUT, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                JSONObject jb = new JSONObject(json);
                if (jb.getBoolean("success")) {
                    SharedPreferencesManager.setTOKEN("");
                    SharedPreferencesManager.setUserId("");
                    SharedPreferencesManager.setUserName("");
                    SharedPreferencesManager.setPASSWORD("");
                    sendBroadcast(new Intent("com.sportscard.user_logout"));
                    finish();
                } else {
                    Log.d("LOGIN_OUT_LOG", "退出失败");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("LOGIN_OUT_LOG", "退出失败");
            }
        });
    }
}
