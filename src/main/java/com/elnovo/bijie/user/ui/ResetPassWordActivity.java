/*
 * First step of a password reset. It checks with CHECK_PHONE_NUMBER that the typed phone number
 * belongs to an account, then asks FIND_PASSWORD_SEND_CODE to text a code to it. If both succeed,
 * it opens ResetPassWordOkActivity with the phone number and closes itself. The two requests are
 * chained: sendCode runs only from inside checkPhone's success callback, and each failure ends in
 * a toast.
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
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWordActivity extends BaseActivity{
    private Button mSendCode;
    private EditText phone_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_ok);
		initView();
	}
	
	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		// Back is handled by ActivityManager's finishActivity rather than by this activity's own
		// onClick.
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		
		mSendCode = (Button) findViewById(R.id.mSendCode);
		phone_number = (EditText) findViewById(R.id.phone_number);
		RelativeLayout head_right_click = (RelativeLayout)findViewById(R.id.head_right_click);
		// The header views are set in code here: the right action is hidden, and the title and
		// back icon are filled in.
		head_right_click.setVisibility(View.GONE);
		TextView title =(TextView) findViewById(R.id.title);
		title.setText("重置密码");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);
		
		mSendCode.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSendCode:
			checkPhone();
			break;
		default:
			break;
		}
	}
	
	private void checkPhone(){
		RequestParams rp = new RequestParams();
		// "name" carries the user id held in SharedPreferencesManager, and "param" carries the
		// trimmed phone number typed on this screen.
		rp.put("name", SharedPreferencesManager.getUserId());
		rp.put("param", phone_number.getText().toString().trim());
		IRequest.post(API.CHECK_PHONE_NUMBER, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("FIND_PASSWORD_LOG", json+"ddddddd");
				JSONObject jso = new JSONObject(json);
				String status = jso.getString("status");
				// Only a status of "y", in any case, counts as an existing user. A response
				// without "status" makes getString throw a JSONException out of requestSuccess, so
				// no toast is shown for it.
				if(status.equalsIgnoreCase("y")){
					sendCode();
				}else{

					ToastManager.show(ResetPassWordActivity.this, "用户不存在");
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
			}
		});
	}
	
	
	
	private void sendCode() {
		RequestParams rp = new RequestParams();
		// The phone is read from the field again when the check succeeds, so an edit made while
		// the check was in flight changes what is sent.
		rp.put("userId", phone_number.getText().toString().trim());
		rp.put("sendTarget", phone_number.getText().toString().trim());
		IRequest.post(API.FIND_PASSWORD_SEND_CODE, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("FIND_PASSWORD_LOG", json);
                
				JSONObject jso = new JSONObject(json);
				if(jso.getBoolean("success")){
					Log.d("FIND_PASSWORD_LOG", "response");
					// The phone number is the only thing handed to the next screen. Finishing here
					// keeps Back from returning to this step.
					Intent intent = new Intent(ResetPassWordActivity.this,ResetPassWordOkActivity.class);
					intent.putExtra("phone", phone_number.getText().toString().trim());
					startActivity(intent);
					ToastManager.show(ResetPassWordActivity.this, "验证码已成功发送");
					finish();
				}else{
					// On failure the server's own "msg" text is shown.
					ToastManager.show(ResetPassWordActivity.this, ""+new JSONObject(json).getString("msg"));
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
			}
		});
	}
}
