/*
 * Collects a mobile number and an SMS code as the first step of registration. One button asks the
 * server to send the code; another checks the inputs locally and opens RegisteredTwoActivity with
 * them. The code is not verified here and travels on as the smscode extra. A receiver registered
 * in onCreate and removed in onDestroy closes this screen when the LOGIN_SUCCESSFUL broadcast
 * arrives, so it stays behind the next step until then.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step one of registration: the mobile number and the code sent to it, handed on to
 * RegisteredTwoActivity. Closes itself once the registration is done.
 */
public class RegisteredOneActivity extends BaseActivity {

	private EditText phone_number;
	private EditText code;
	/**
	 * Held as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private LoginSuccessReceiver mLoginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_one);
		RelativeLayout head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		phone_number = (EditText) findViewById(R.id.phone_number);
		code = (EditText) findViewById(R.id.code);
		Button send_code = (Button) findViewById(R.id.send_code);
		Button next = (Button) findViewById(R.id.next);
		head_left_click.setOnClickListener(this);
		send_code.setOnClickListener(this);
		next.setOnClickListener(this);
		mLoginSuccessReceiver = new LoginSuccessReceiver();
		registerReceiver(mLoginSuccessReceiver, new IntentFilter(APPConfig.LOGIN_SUCCESSFUL));
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed once on every click, including the back area, so each branch sees the
		// same value.
		String phone = phone_number.getText().toString().trim();
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		case R.id.send_code:
			if (LoginService.isMobileNO(phone)) {
				sendCode(phone);
			} else {
				ToastManager.show(this, "请输入正确的手机号码");
			}
			break;
		case R.id.next:
			// The phone check runs first, so when both fields are wrong only the phone message
			// shows.
			if (!LoginService.isMobileNO(phone)) {
				ToastManager.show(this, "请输入正确的手机号码");
			} else if (StringUtil.isEmpty(code.getText().toString().trim())) {
				ToastManager.show(this, "请输入验证码");
			} else {
				Intent intent = new Intent(this, RegisteredTwoActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("smscode", code.getText().toString().trim());
				// This screen is not finished here, so going back from step two returns to it with
				// its inputs kept.
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void sendCode(String phone) {
		RequestParams rp = new RequestParams();
		// The mobile is sent both as userId and as sendTarget, the same form the test helper
		// newAccount posts.
		rp.put("userId", phone);
		rp.put("sendTarget", phone);
		IRequest.post(API.REGISTER_SEND_CODE, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				JSONObject jso = new JSONObject(json);
				if (jso.getBoolean("success")) {
					ToastManager.show(RegisteredOneActivity.this, "验证码已成功发送");
				} else {
					ToastManager.show(RegisteredOneActivity.this, jso.getString("msg"));
				}
			}

			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(RegisteredOneActivity.this, "系统繁忙,请稍后再试");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onCreate; skipping
		// it would leak the receiver.
		unregisterReceiver(mLoginSuccessReceiver);
		super.onDestroy();
	}

	private class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
