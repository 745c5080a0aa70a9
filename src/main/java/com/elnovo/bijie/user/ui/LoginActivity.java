/*
 * Logs a user in with a phone number and password, then loads their profile and balance before
 * closing. login validates the input through LoginService, shows a loading dialog and posts the
 * credentials. On success it stores the token, device id, user id and user name in
 * SharedPreferencesManager. It then chains loadUserInfo and loadUserMoney, which read those stored
 * values back, so the stores must happen first. The dialog is dismissed and the screen closed only
 * when login fails or the balance request finishes.
 */
package com.elnovo.bijie.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.LoginSuccess;
import com.elnovo.bijie.user.model.UserDetail;
import com.elnovo.bijie.user.model.UserMoney;
import com.elnovo.bijie.user.service.LoginService;

/**
 * 实现登录功能和跳转功能
 *
 */
public class LoginActivity extends BaseActivity {

	private TextView find_pwd, text_register;// 找回密码，注册
	private RelativeLayout head_left_click;// 返回
	private Button login_but;// 登录按钮
	private EditText username, userpwd;// 用户名，密码
	private ImageView xianshi;// 密码是否显示
	private LoadingFragment mLoadingFragment;
	/**
	 * Filled in initView from the package info. It stays null if the lookup fails, and is then
	 * sent as versionCode.
	 */
	private String versionName;
	/**
	 * 0 means the password is masked and 1 means it is visible. It starts at 0 to match the masked
	 * default.
	 */
	int passwordShown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();

	}

	private void initView() {

		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityManager.getAppManager().finishActivity();
			}
		});
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		text_register = (TextView) findViewById(R.id.text_register);

		username = (EditText) findViewById(R.id.username);
		userpwd = (EditText) findViewById(R.id.userpwd);

		login_but = (Button) findViewById(R.id.login_but);
		xianshi = (ImageView) findViewById(R.id.xianshi);
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		// This replaces the anonymous listener set above, and onClick's head_left_click case does
		// the same finishActivity call.
		head_left_click.setOnClickListener(this);
		login_but.setOnClickListener(this);
		text_register.setOnClickListener(this);
		find_pwd.setOnClickListener(this);
		xianshi.setOnClickListener(this);
		// The name stored after the last successful login is prefilled here.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserName())) {
			Log.d("User_STATUS", "notEmpty");
			username.setText(SharedPreferencesManager.getUserName());
		}
		// 通过getPackageManager（）的到PackageManager对象
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		userpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden for any editor action. Only done, go and send start a
				// login, and other actions return false so the system still handles them.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_SEND) {
					// 判断联网获取数据
					login();
					handled = true;
				}
				return handled;
			}
		});
	}

	// 接受点击后的ID值进行判断做出点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			ActivityManager.getAppManager().finishActivity();
			break;
		case R.id.text_register:// 注册

			// The login screen closes before registration opens, so it is not left on the back
			// stack.
			finish();
			startActivity(new Intent(LoginActivity.this, RegisteredOneActivity.class));

			break;

		case R.id.xianshi:// 设置密码可见或隐藏切换
			// Each tap flips the flag, the icon and the transformation together, so the three
			// always agree.
			if (passwordShown == 0) {
				passwordShown = 1;
				xianshi.setImageResource(R.drawable.login_open);
				userpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordShown = 0;
				xianshi.setImageResource(R.drawable.login_close);
				userpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.login_but:// 登录
			login();
			break;
		case R.id.find_pwd:// 找回密码
			StartActivity(ResetPassWordActivity.class);
			break;
		}

	}

	/**
	 * 通过网络获取数据，判断用户名和密码是否对称进行后续操作
	 */
	public void login() {

		// The phone number is checked first. Password codes 0 and 1 are accepted, 2 means a wrong
		// length and 3 means it is empty; any other code does nothing.
		if (LoginService.isMobileNO(username.getText().toString())) {// 判断手机号码是否正确
			int code;
			code = LoginService.isPassWord(userpwd.getText().toString());// 判断密码
			if (code == 0 || code == 1) {

				/** 在登录中显示正在加载的框框 */
				mLoadingFragment = LoadingFragment.getInitialize();
				mLoadingFragment.setMsg("加载中...");
				mLoadingFragment.show(getSupportFragmentManager(), "加载中...");

				RequestParams rp = new RequestParams();
				rp.put("userId", username.getText().toString());
				// The typed phone number is sent as userId, and the password is sent only as its
				// MD5 hash.
				rp.put("password", MD5Util.md5(userpwd.getText().toString()));
				rp.put("deviceId", BaseApplication.getTelephonyDeviceId());
				rp.put("versionCode", versionName);
				rp.put("clientType", "android");
				IRequest.post(API.USER_LOGIN, rp, new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						LoginSuccess loginSuccess = JSON.parseObject(json, LoginSuccess.class);
						// A null parse result or a false success flag counts as a failure. The
						// server's message is shown only when a response object exists.
						if (loginSuccess != null && loginSuccess.getSuccess()) {
							// These are stored before loadUserInfo, because that request and
							// loadUserMoney read the token and userId back from
							// SharedPreferencesManager.
							SharedPreferencesManager.setTOKEN(loginSuccess.getToken());
							SharedPreferencesManager.setDeviceId(BaseApplication.getTelephonyDeviceId());
							SharedPreferencesManager.setUserId(loginSuccess.getUserId());
							SharedPreferencesManager.setUserName(username.getText().toString());
							loadUserInfo();
							// This broadcast goes out right after login succeeds, while profile
							// and balance are still loading.
							sendBroadcast(new Intent(APPConfig.LOGIN_POSITION_DATA));
						} else {
							mLoadingFragment.dismiss();
							if (loginSuccess != null) {
								ToastManager.show(LoginActivity.this, loginSuccess.getMsg());
							}
						}

					}

					@Override
					public void requestError(VolleyError e) {
						mLoadingFragment.dismiss();
						ToastManager.show(LoginActivity.this, "请检查网络是否通畅");
					}

				});
			} else// 密码长度不正确
			if (code == 2) {
				ToastManager.show(LoginActivity.this, "密码长度不正确");

			} else if (code == 3)// 请输入密码
			{
				ToastManager.show(LoginActivity.this, "请输入密码");

			}

		}

		else {
			ToastManager.show(LoginActivity.this, "请输入正确的手机号码");
		}

	}

	/**
	 * Both outcomes continue to loadUserMoney, so the balance is fetched even when the profile
	 * request fails.
	 */
	private void loadUserInfo() {
		// 基本用户信息
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_DETAIL, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("LOGIN_SUCCESS", "user detail loaded");
				// Each profile field returned by the server is copied into
				// SharedPreferencesManager one by one.
				UserDetail user = JSON.parseObject(json, UserDetail.class);
				SharedPreferencesManager.setBankNo(user.getBankNo());
				SharedPreferencesManager.setCetificateNo(user.getCetificateNo());
				SharedPreferencesManager.setCITY(user.getCity());
				SharedPreferencesManager.setCreateTime(user.getCreateTime());
				SharedPreferencesManager.setDESC(user.getDesc());
				SharedPreferencesManager.setEMAIL(user.getEmail());
				SharedPreferencesManager.setLoginInfo(user.getLoginInfo());
				SharedPreferencesManager.setLoginIp(user.getLoginIp());
				SharedPreferencesManager.setLoginTime(user.getLoginTime());
				SharedPreferencesManager.setMobile(user.getMobile());
				SharedPreferencesManager.setSEX(user.getSex());
				loadUserMoney();
			}

			@Override
			public void requestError(VolleyError e) {
				loadUserMoney();
			}

		});
	}

	/**
	 * 获取用户金额信息
	 */
	private void loadUserMoney() {
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_MONEY, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("LOGIN_SUCCESS", "----" + json);
				// The dialog is dismissed and the activity finished before the balance is parsed
				// and stored through BaseApplication.setUserMoney.
				mLoadingFragment.dismiss();
				finish();
				UserMoney mUserMoney = JSON.parseObject(json, UserMoney.class);
				BaseApplication.setUserMoney(mUserMoney);
				Log.d("LOGIN_SUCCESS", "--关闭了--");
			}

			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(LoginActivity.this, "获取金额失败");
				// On failure the screen still closes, and the session values stored at login
				// remain saved.
				ActivityManager.getAppManager().finishActivity(LoginActivity.this);
			}

		});
	}

	@Override
	protected void onDestroy() {
		Log.d("LOGIN_ACTIVITY_EXIT", "界面退出");
		super.onDestroy();
	}

}
