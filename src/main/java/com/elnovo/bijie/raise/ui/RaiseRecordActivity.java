package com.elnovo.bijie.raise.ui;

import android.os.Bundle;
import android.view.View;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * Only inflates its layout; it loads no data, and its onClick does nothing.
 */
public class RaiseRecordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_record);

	}

	@Override
	public void onClick(View v) {
		
	}
}
