/*
 * Shows a single text page with a fixed title and the app name followed by the build's version
 * name; tapping the back area in the header closes the screen.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovo.bijie.BuildConfig;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * The app's name and its version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.title)).setText("关于");
		((TextView) findViewById(R.id.text_content)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
		// The activity itself is the listener, so onClick below must handle this view's id.
		findViewById(R.id.head_left_click).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
