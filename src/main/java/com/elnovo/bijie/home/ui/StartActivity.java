/*
 * Splash screen. It records current connectivity in NetStateReceiver's shared flag and shows the
 * start layout. After 2000 ms it calls the inherited StartActivity with HomeActivity and finishes
 * itself.
 */
package com.elnovo.bijie.home.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.home.service.NetStateReceiver;

public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// Runs before the layout, so the flag holds launch-time connectivity before
			// HomeActivity registers its receiver.
			isNetworkEnable();
		setContentView(R.layout.activity_start);
		// The Handler uses the looper of the thread running onCreate, so the runnable runs there
		// after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// execute the task
				StartActivity(HomeActivity.class);

				// Finishing removes the splash from the back stack, so Back from the home screen
				// does not return here.
				finish();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {

	}
	
	public void isNetworkEnable(){
		// 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
        	//这里可以做相应的处理
        	NetStateReceiver.setNetworkEnable(false);

        } else {
        	NetStateReceiver.setNetworkEnable(true);
        }
	}
}
