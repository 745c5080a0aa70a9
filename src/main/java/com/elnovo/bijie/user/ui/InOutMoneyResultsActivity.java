package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;

public class InOutMoneyResultsActivity extends BaseActivity {
	private RelativeLayout head_left_click;
	private RelativeLayout head_right_click;
	private TextView title;
	private TextView type;
	private TextView results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_results);
		initview();
	}

	private void initview() {

		String types = getIntent().getStringExtra("type");
		String money = getIntent().getStringExtra("money");

		title = (TextView) findViewById(R.id.title);
		type = (TextView) findViewById(R.id.type);
		results = (TextView) findViewById(R.id.results);

		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		head_left_click.setOnClickListener(this);
		head_right_click.setOnClickListener(this);

		// A null type fails this equals check, so the screen falls back to the withdrawal texts.
		if ("0".equals(types)) {

			title.setText("入金");
			type.setText("入金成功");
			results.setText("成功充值" + money + "元只资金账户。");
		} else {

			title.setText("出金");
			type.setText("出金成功");
			results.setText("出金申请已提交，请等待银行处理！");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.head_left_click:
			finish();

			break;
		case R.id.head_right_click:
			// finish() only schedules the teardown, so the broadcast below is still sent.
			finish();
			sendBroadcast(new Intent(APPConfig.MONEY_RESULTS));
			break;
		}
	}
}
