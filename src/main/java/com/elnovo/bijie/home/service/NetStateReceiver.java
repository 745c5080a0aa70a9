/*
 * Reacts to connectivity broadcasts by checking mobile and Wi-Fi state. When neither is connected
 * it shows a toast and clears a static flag. It also dismisses the shared loading fragment and
 * cancels pending requests for the context. Any connected network sets the flag back to true.
 * StartActivity also writes the flag through setNetworkEnable, and other code can read it with
 * getNetworkEnable.
 */
package com.elnovo.bijie.home.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.RequestManager;

public class NetStateReceiver extends BroadcastReceiver{
	
	/**
	 * Static, so every receiver instance and caller share one value; it starts true until a check
	 * says otherwise.
	 */
	private static boolean networkEnable=true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
        	//这里可以做相应的处理
        	Toast.makeText(context,"检测到网络连接断开,请检查网络",Toast.LENGTH_SHORT).show();
        	networkEnable=false;
        	LoadingFragment loading = LoadingFragment.getInitialize();
        	try {
				// Requests are cancelled only when the loading fragment is showing; any exception
				// from the check or dismissal is logged and ignored.
				if (!loading.isHidden()) {
					loading.dismiss();
					RequestManager.cancelAll(context);
				}
			} catch (Exception e) {
				Log.d("CANCEL", "EXIT_ERROR");
			}        	
        } else {
        	networkEnable=true;
        }
        
	}

	public static void setNetworkEnable(boolean networkEnable) {
		NetStateReceiver.networkEnable = networkEnable;
	}

	public static boolean getNetworkEnable() {
		return networkEnable;
	}
	
	
}
