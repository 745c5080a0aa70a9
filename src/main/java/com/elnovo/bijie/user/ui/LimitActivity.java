/*
 * Shows a static layout whose only interaction is the header back button, which finishes the
 * activity.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

public class LimitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limit);
		RelativeLayout head_left_click=(RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		default:
			break;
		}
	}
}
