/*
 * Sets up the header of the attention list screen: a back button that finishes through
 * ActivityManager, a title, and a hidden right-side action. initView also looks up mAttetion_list.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;

public class UserAttetionActivity extends BaseActivity {
	
	private ListView mAttetion_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attetion_layout);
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
		mAttetion_list = (ListView) findViewById(R.id.mAttetion_list);
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText("我的关注");
		ImageView leftBtn = (ImageView) findViewById(R.id.button_left);
		leftBtn.setImageResource(R.drawable.back);

	}

	private void setAdapter() {

	}

	@Override
	public void onClick(View v) {
		// Back handling comes from the inline listener set in initView, not from this switch.
		switch (v.getId()) {
		case R.id.head_left_click:
			break;
		default:
			break;
		}
	}

}
