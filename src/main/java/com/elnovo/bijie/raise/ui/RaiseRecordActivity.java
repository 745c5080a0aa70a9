package com.elnovo.bijie.raise.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * Only inflates its layout; it loads no data, and its onClick does nothing. It closes when the
 * home screen is asked to change its page, so that the page shows.
 */
public class RaiseRecordActivity extends BaseActivity {
	private BroadcastReceiver mChangePageBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_record);
		registerReceiver(mChangePageBroadCast, new IntentFilter("com.sportscard.home.change.page"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mChangePageBroadCast);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}
}
