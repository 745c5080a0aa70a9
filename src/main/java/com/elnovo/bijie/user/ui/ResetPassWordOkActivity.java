/*
 * Second step of a password reset. The user enters the texted code and a new password twice, and
 * the MD5 of that password is posted to FIND_PASSWORD_UPDATE_PWD for the phone number received
 * from ResetPassWordActivity. A 60-second TimeCount starts as soon as the screen opens and keeps
 * the resend button disabled. Pressing resend calls sendCode and starts the countdown again.
 * onDestroy cancels the timer.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWordOkActivity extends BaseActivity{
	private EditText pwd;
	private EditText pwds;
	private Button find_pwd_ok;
	private Button send_code;
	private String phone;
	/**
	 * Created and started in onCreate and cancelled in onDestroy, so it is never null while its
	 * callbacks can run.
	 */
	private TimeCount time;
	private EditText mSmscode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		// 60000 ms in 1000 ms steps gives a countdown of about a minute. It starts at once because
		// the previous screen has just sent a code.
		time = new TimeCount(60000, 1000);
		time.start();
		// A resend posts a new request and restarts the countdown. The button is made unclickable
		// on every tick until onFinish.
		send_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
				time.start();
			}
		});
	}
	
     private void initView() {
    	RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
    	left_click.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ActivityManager.getAppManager().finishActivity();
    		}
    	});
		send_code = (Button) findViewById(R.id.send_code);
	    // The "phone" extra is set by ResetPassWordActivity and is used as both the account id and
	    // the SMS target.
	    phone = getIntent().getStringExtra("phone");
	    pwd = (EditText) findViewById(R.id.pwd);
	    pwds = (EditText) findViewById(R.id.pwds);
	    mSmscode = (EditText) findViewById(R.id.code);
	    find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);
	    RelativeLayout head_right_click = (RelativeLayout)findViewById(R.id.head_right_click);
		head_right_click.setVisibility(View.GONE);
		TextView title =(TextView) findViewById(R.id.title);
		title.setText("重置密码");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);
	    find_pwd_ok.setOnClickListener(this);
	}
    
     private void sendCode() {
 		RequestParams rp = new RequestParams();
 		// Same request shape as the first screen: the phone number serves as both userId and
 		// sendTarget.
 		rp.put("userId", phone);
 		rp.put("sendTarget", phone);
 		IRequest.post(API.FIND_PASSWORD_SEND_CODE, rp, new RequestListener() {
 			@Override
 			public void requestSuccess(String json) throws JSONException {
 				Log.d("FIND_PASSWORD_LOG", json);
                 
 				JSONObject jso = new JSONObject(json);
 				if(jso.getBoolean("success")){
 					Log.d("FIND_PASSWORD_LOG", "response");
 					ToastManager.show(ResetPassWordOkActivity.this, "验证码已成功发送");
 				}else{
 					
 					ToastManager.show(ResetPassWordOkActivity.this, "获取验证码失败,请稍后再试");	
 				}
 			}
 			
 			@Override
 			public void requestError(VolleyError e) {
 				ToastManager.show(ResetPassWordOkActivity.this, "系统繁忙,请稍后再试");	
 			}
 		});
 	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_ok:
			updatePwd();
			break;

		default:
			break;
		}
	}
	
	private void updatePwd(){
      // Checks run in order: the password code first, then the match with the confirmation field,
      // and only then the network request. Code 4 and any other non-zero code fall through with no
      // message.
      int itype = LoginService.isPassWord(pwd.getText().toString().trim());
      if(itype==0){
    	  String password =  pwd.getText().toString().trim(); 
    	  String confirmPassword =  pwds.getText().toString().trim(); 
    	  if(password.equals(confirmPassword)){
    			// The loading dialog is shown before the post and dismissed first in both
    			// callbacks, so it closes even if parsing the response later throws.
    			final LoadingFragment ld = new LoadingFragment();
    			ld.show(getSupportFragmentManager(), "等待中..");
    		  RequestParams rp = new RequestParams();
    		  rp.put("userId", phone);
    		  rp.put("verifyCode", mSmscode.getText().toString().trim());
    		  // The typed code goes as verifyCode, and only the MD5 of the new password is sent.
    		  rp.put("pwd", MD5Util.md5(password));
    		  IRequest.post(API.FIND_PASSWORD_UPDATE_PWD, rp, new RequestListener() {
					@Override
					public void requestSuccess(String json) throws JSONException {
						ld.dismiss();
						Log.d("UPDATE_PWD_LOG", json);
						JSONObject jso = new JSONObject(json);
						if (jso.getBoolean("success")){
							ToastManager.show(ResetPassWordOkActivity.this, "修改成功");
							finish();
						}else {
							// A rejected update shows the server's "msg" text and keeps the screen
							// open for another try.
							ToastManager.show(ResetPassWordOkActivity.this, new JSONObject(json).getString("msg"));
						}
					}
					
					@Override
					public void requestError(VolleyError e) {
						ld.dismiss();
						ToastManager.show(ResetPassWordOkActivity.this, "系统繁忙,请稍后再试");
					}
				});
    		  
    	  }else{
    		  ToastManager.show(this, "两次密码不一致");
    	  }
      }else if(itype == 1){
    	  ToastManager.show(this, "密码只能为字母数组组合");
      }else if(itype == 2){
    	  ToastManager.show(this, "密码长度不正确");
      }else if(itype == 3){
    	  ToastManager.show(this, "请输入密码");
      }
	}

	@Override
	protected void onDestroy() {
		// Cancelling first stops any further onTick or onFinish call from touching send_code after
		// the activity is torn down.
		time.cancel();
		super.onDestroy();
	}
	
	/**
	 * Inner, not static, so its callbacks can reach the enclosing activity's send_code.
	 */
	class TimeCount extends CountDownTimer {        
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
		}        
		@Override        
		public void onFinish() {//计时完毕时触发  
			Log.d("TIME_LOG", "重新发送");
			// When the countdown ends, the button gets its resend label back and can be clicked
			// again.
			send_code.setText("重新获取验证码");
			send_code.setClickable(true);
		}        
		@Override        
		public void onTick(long millisUntilFinished){//计时过程显示 
			// Integer division drops the fraction: 59400 ms left shows as 59 seconds.
			Log.d("TIME_LOG", "("+millisUntilFinished / 1000 +") 秒后可重新发送");
			send_code.setClickable(false);
			send_code.setText("("+millisUntilFinished / 1000 +") 秒后可重新发送");
		}
	}
}
