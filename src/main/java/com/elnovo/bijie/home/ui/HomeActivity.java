/*
 * Main screen with three tab fragments (market, trading, user) stacked in one container. A tab
 * switch hides all three, resets the bottom bar, then shows one fragment and colours that tab.
 * onCreate checks the stored token, wires the tabs and builds the view and icon arrays before
 * adding the fragments. It also registers three receivers, which onDestroy unregisters before
 * clearing the token and user id. The user tab needs a non-empty token, or login opens instead.
 * The receivers switch to the trading or market tab, and two back presses within 2 s close all
 * activities.
 */
package com.elnovo.bijie.home.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.home.service.NetStateReceiver;
import com.elnovo.bijie.market.ui.FragmentMarket;
import com.elnovo.bijie.trading.ui.FragmentTrading;
import com.elnovo.bijie.user.ui.FragmentUser;
import com.elnovo.bijie.user.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	/**
	 * Reused: onCreate opens it and initData commits it, and onClick then replaces it with a new
	 * transaction each tap.
	 */
	private FragmentTransaction fragmentTransaction;

	private FragmentMarket mFragmentMarket;
	private FragmentTrading mFragmentTrading;
	private FragmentUser mFragmentUser;
	/**
	 * Index 0 is market, 1 trading, 2 user; textViews, imageViews and images share this order.
	 */
	private ImageView[] imageViews;
	private TextView[] textViews;

	/**
	 * Unselected icons, used by resetlaybg to restore each tab.
	 */
	private int[] images;
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	private NetStateReceiver mNetStateReceiver;
	private ExitBroadCast mExitBroadCast;
	@Override
	// 设置进入fragment的事务的视图
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initData adds the three tabs anew on every create.
		super.onCreate(null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		// Opened here but filled and committed only in initData.
		fragmentTransaction = fragmentManager.beginTransaction();

		// Only starts an async token check; its reply may arrive after the tabs are built.
		checkLogin();
		initView();

		// The view, icon and text arrays must exist before initData, because a tap or broadcast
		// may call resetlaybg.
		setimageview();
		setimage();
		settextview();
		initData();
		
		//注册广播接收器
		mLoadDataReceiveBroadCast=new LoadDataReceiveBroadCast();
		// This broadcast switches the screen to the trading tab.
		registerReceiver(mLoadDataReceiveBroadCast,new IntentFilter("com.sportscard.home.change.page"));
		
		//注册网络监听接收器
		mNetStateReceiver =new NetStateReceiver();
		// Registered in code for connectivity changes and removed in onDestroy.
		registerReceiver(mNetStateReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		
		
		//注册登出广播接收器
		mExitBroadCast=new ExitBroadCast();
		// This broadcast returns the screen to the market tab.
		registerReceiver(mExitBroadCast,new IntentFilter("com.user.exit_login"));
	}

	private void initView() {
		LinearLayout layout_raise = (LinearLayout) findViewById(R.id.layout_raise);

		LinearLayout layout_trading = (LinearLayout) findViewById(R.id.layout_trading);

		LinearLayout layout_user = (LinearLayout) findViewById(R.id.layout_user);
		// The activity handles all three clicks itself; onClick dispatches by view id.
		layout_raise.setOnClickListener(this);
		layout_trading.setOnClickListener(this);
		layout_user.setOnClickListener(this);

	}

	//初始化fragment
	private void initData() {

		// Each create builds three new fragments and adds them to the same container.
		mFragmentMarket = new FragmentMarket();

		mFragmentTrading = new FragmentTrading();

		mFragmentUser = new FragmentUser();

		fragmentTransaction.add(R.id.home_fragment, mFragmentMarket);

		fragmentTransaction.add(R.id.home_fragment, mFragmentTrading);

		fragmentTransaction.add(R.id.home_fragment, mFragmentUser);
		// All three fragments are added in one commit and are all visible until the hide below
		// runs.
		fragmentTransaction.commitAllowingStateLoss();
		
		// The hide and show are separate transactions committed in order, so only the market tab
		// ends up visible.
		hide();
		fragmentManager.beginTransaction().show(mFragmentMarket).commitAllowingStateLoss();

		// 表示默认进入app时界面显示

	}
	
	

	// 隐藏界面
	public void hide() {
		
		// One transaction hides all three fragments; the caller then shows one.
		fragmentManager.beginTransaction().hide(mFragmentMarket).hide(
				mFragmentTrading).hide(mFragmentUser).commitAllowingStateLoss();
		
	}

	@Override
	public void onClick(View v) {
		// 如果是个人中心层的话则不用隐藏，其它的全部隐藏
		if (v.getId() != R.id.layout_user) {
			hide();
			resetlaybg();
		}
		// 开启一个事务进行fragment的添加隐藏替换显示
		fragmentTransaction = fragmentManager.beginTransaction();

		switch (v.getId()) {
		// 点击行情界面显示行情界面
		case R.id.layout_raise:
			fragmentTransaction.show(mFragmentMarket);
			textViews[0].setTextColor(getResources().getColor(
					R.color.head_bottom));
			imageViews[0].setImageResource(R.drawable.dottom_price_b);
			break;
		// 点击交易界面显示交易界面
		case R.id.layout_trading:
			fragmentTransaction.show(mFragmentTrading);
			textViews[1].setTextColor(getResources().getColor(
					R.color.head_bottom));
			imageViews[1].setImageResource(R.drawable.dottom_tradingblue);
			break;

		// 点击用户中心显示用户中心
		case R.id.layout_user:
			if (StringUtil.isEmpty(SharedPreferencesManager
					.getTOKEN()) ) {

				// Without a token only login starts; the empty transaction below still commits
				// with no change.
				StartActivity(LoginActivity.class);
			} else {
				hide();
				resetlaybg();// 重置底部按钮为未被选择的状态

				// Hidden first, so a valid token leaves only the user fragment showing.
				fragmentTransaction.show(mFragmentUser);
				textViews[2].setTextColor(getResources().getColor(
						R.color.head_bottom));

				imageViews[2].setImageResource(R.drawable.dottom_ren_b);
			}
			break;

		}
		// 提交更改
		fragmentTransaction.commitAllowingStateLoss();

	}

	public void resetlaybg() {

		// Fixed to 3 to match the arrays filled in settextview, setimageview and setimage.
		for (int i = 0; i < 3; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.head_text));
			imageViews[i].setImageResource(images[i]);
		}
	}

	public void settextview() {
		// 设置文本控制
		textViews = new TextView[3];
		textViews[0] = (TextView) findViewById(R.id.text_raise);
		textViews[1] = (TextView) findViewById(R.id.text_trading);
		textViews[2] = (TextView) findViewById(R.id.text_user);
		// 默认选择首页

		textViews[0].setTextColor(getResources().getColor(R.color.head_bottom));

	}

	public void setimageview() {
		// 设置图标的开始选择的状态
		imageViews = new ImageView[3];
		imageViews[0] = (ImageView) findViewById(R.id.image_raise);
		imageViews[1] = (ImageView) findViewById(R.id.image_trading);
		imageViews[2] = (ImageView) findViewById(R.id.image_user);
		// 开始选中的是行情界面
		imageViews[0].setImageResource(R.drawable.dottom_price_b);

	}

	private void setimage() {

		// 设置图标现在非选中状态
		images = new int[3];
		images[0] = R.drawable.dottom_price_g;
		images[1] = R.drawable.dottom_trading;
		images[2] = R.drawable.dottom_ren_g;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each receiver is unregistered only if onCreate got as far as creating it.
		if (mLoadDataReceiveBroadCast!=null) {
			unregisterReceiver(mLoadDataReceiveBroadCast);
		}
		if (mNetStateReceiver!=null) {
			unregisterReceiver(mNetStateReceiver);
		}
		if (mExitBroadCast!=null) {
			unregisterReceiver(mExitBroadCast);
		}
		// Destroying this screen clears the session, so the next launch starts without a token.
		SharedPreferencesManager
		.setUserId("");
		SharedPreferencesManager
		.setTOKEN("");
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
	 * toast.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// For example, presses at 10000 and 11500 ms differ by 1500, so the app exits; at
			// 10000 and 12500 ms the toast shows again and 12500 becomes the new reference.
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				// Returning true consumes the key, so the activity is not closed by super.
				return true;
			} else {// 两次按键小于2秒时，退出应用
				// After finishing all activities the event still goes on to super.onKeyUp.
				ActivityManager.getAppManager().finishAllActivity();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void checkLogin() {

		// The server check runs only when a token is stored.
		if (StringUtil.isNotEmpty(SharedPreferencesManager
				.getTOKEN())) {
			RequestParams rp = new RequestParams();
			rp.put("userId",
					SharedPreferencesManager
							.getUserId());
			rp.put("token",
					SharedPreferencesManager
							.getTOKEN());
			IRequest.post(API.CHECK_TOKEN, rp, new RequestListener() {

				@Override
				public void requestSuccess(String json) throws JSONException {

					JSONObject j = new JSONObject(json);

					// getBoolean throws JSONException if "success" is missing or not a boolean,
					// and the throws clause lets it escape requestSuccess.
					boolean success = j.getBoolean("success");

					if (!success) {
						ToastManager.show(HomeActivity.this, "您的登录信息已失效，请重新登录");
						SharedPreferencesManager.setTOKEN("");
						SharedPreferencesManager.setUserId("");

						// The same toast, clearing and logout broadcast that ByteArrayRequest
						// sends on a 401.
						sendBroadcast(new Intent("com.sportscard.user_logout"));
					}
				}

				@Override
				public void requestError(VolleyError e) {

				}
			});

		}

	}
	
	
	//广播跳转用户交易页面
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Same steps as tapping the trading tab, with no token check.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			hide();
			resetlaybg();
			
			fragmentManager.beginTransaction().show(mFragmentTrading).commitAllowingStateLoss();
			
			textViews[1].setTextColor(getResources().getColor(
					R.color.head_bottom));
			imageViews[1].setImageResource(R.drawable.dottom_tradingblue);
		}
		
	}
	
	//退出跳转行情页面
	public class ExitBroadCast extends BroadcastReceiver {

		/**
		 * Same steps as tapping the market tab.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			hide();
			resetlaybg();
			
			fragmentManager.beginTransaction().show(mFragmentMarket).commitAllowingStateLoss();
			
			textViews[0].setTextColor(getResources().getColor(
					R.color.head_bottom));
			imageViews[0].setImageResource(R.drawable.dottom_price_b);
		}
		
	}
	
}
