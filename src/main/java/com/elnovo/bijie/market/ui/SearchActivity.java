package com.elnovo.bijie.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

public class SearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.title)).setText("搜索");
		findViewById(R.id.head_left_click).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
