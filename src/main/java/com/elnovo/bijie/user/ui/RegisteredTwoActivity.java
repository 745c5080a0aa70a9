/*
 * Second step of sign-up: it takes the phone number and SMS code passed in by the launching
 * screen, reads a password and an optional recommender ID, and posts them to API.USER_REGISTER. A
 * click on login_but runs checkPwd, which turns every validation failure into a toast and calls
 * sendRegister only when everything passes. A successful response closes the screen and broadcasts
 * APPConfig.LOGIN_SUCCESSFUL. The two header areas either close the screen or swap it for
 * LoginActivity.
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
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredTwoActivity extends BaseActivity{
	/**
	 * Filled from the launching Intent's "phone" and "smscode" extras; they are null if the extra
	 * is absent, and they are sent as userId and verifyCode exactly as received.
	 */
	private String phone;
	private EditText edittext_passwrod;
	private EditText edittext_tuijianren;
	private String smscode;
	private RelativeLayout head_left_click;
	private RelativeLayout head_right_click;
    private Button login_but;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqistered_two);
	    initView();
	}

	private void initView() {
	   Intent intent =getIntent();
	   phone= intent.getStringExtra("phone");
	   smscode = intent.getStringExtra("smscode");
	   login_but = (Button) findViewById(R.id.login_but);
	   edittext_passwrod = (EditText) findViewById(R.id.edittext_passwrod);
	   edittext_tuijianren = (EditText) findViewById(R.id.edittext_tuijianren);
	   head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
	   head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
	   // All three views share this activity's onClick, so BaseActivity must be usable as a
	   // View.OnClickListener.
	   login_but.setOnClickListener(this);
	   head_left_click.setOnClickListener(this);
	   head_right_click.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_but:
			checkPwd();
			break;
		case R.id.head_left_click:
			finish();
			break;
		case R.id.head_right_click:
			finish();
			StartActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void checkPwd() {
	   // isPassWord yields 0 for an acceptable password and 1 to 3 for the errors toasted below. A
	   // bad recommender ID then overwrites that code with 4, so its message replaces any password
	   // message.
	   int itype = LoginService.isPassWord(edittext_passwrod.getText().toString().trim());
	   String tuijianrenId = edittext_tuijianren.getText().toString().trim();
		// The recommender ID is optional. An empty field passes, but a non-empty one must be
		// exactly 8 characters, so "1234567" (7 characters) gives code 4.
		if( !StringUtil.isEmpty(tuijianrenId)){
			if(tuijianrenId.length()!=8){
				itype = 4;
			}
		}
       if(itype == 0){
    	   sendRegister(edittext_tuijianren.getText().toString().trim());
       }else{
    	   if(itype == 1){
    	        ToastManager.show(this, "密码只能为字母数组组合");
    	   }else if(itype == 2){
    		   ToastManager.show(this, "密码长度不正确");
    	   }else if(itype == 3){
    		   ToastManager.show(this, "请输入密码");
    	   }else if(itype == 4){
    		   ToastManager.show(this, "推荐人ID长度为8位");
    	   }
          
       }
	}
	
	private void sendRegister(String tid) {
		RequestParams rp = new RequestParams();
		rp.put("userId", phone);
		// The request carries the MD5 of the trimmed password, not the typed text.
		rp.put("password", MD5Util.md5(edittext_passwrod.getText().toString().trim()));
		rp.put("verifyCode",smscode);
		// agentId is added only when a recommender ID was entered, so an empty field leaves the
		// key out entirely.
		if(StringUtil.isNotEmpty(tid)){
			rp.put("agentId", tid);
		}
		IRequest.post(API.USER_REGISTER, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("REG_CHECK_LOG", json);
				JSONObject jso;
				try {
					jso = new JSONObject(json);
					// A false success flag, a missing flag or unparsable JSON all end in the same
					// busy toast. The missing flag and bad JSON both arrive through the
					// JSONException catch.
					if(jso.getBoolean("success")){
						 ToastManager.show(RegisteredTwoActivity.this, "注册成功");
						 finish();
						 sendBroadcast(new Intent(APPConfig.LOGIN_SUCCESSFUL));
					}else{
						
						 ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				 ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");	
			}
		});
	}
}
