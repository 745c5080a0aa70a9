/*
 * Shows the buy_agreement string resource under a fixed title in the shared text page layout. The
 * header's back control closes the page through onClick.
 */
package com.elnovo.bijie.raise.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * The 认购协议 of a subscription: its title and its text.
 */
public class BuyAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.title)).setText("认购协议");
		((TextView) findViewById(R.id.text_content)).setText(R.string.buy_agreement);
		findViewById(R.id.head_left_click).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
