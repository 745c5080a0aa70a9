/*
 * Shows one trade, which TransactionDetailsActivity passes in as a serializable "trades" extra.
 * onCreate reads the extra first, then initView looks up the header and text views, and initData
 * fills them from the trade; initData needs both earlier steps done.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.user.model.Trades;

import java.text.SimpleDateFormat;

public class TradingDetailActivity extends BaseActivity {
	private Trades mTrades;
	private TextView price, name, project_type, bank_name, time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reades_detail_laytou);
		// If the extra is missing, mTrades stays null and initData throws on its first getter
		// call.
		mTrades = (Trades) getIntent().getSerializableExtra("trades");
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText("交易详情");
		ImageView leftBtn = (ImageView) findViewById(R.id.button_left);
		leftBtn.setImageResource(R.drawable.back);
		price = (TextView) findViewById(R.id.price);
		name = (TextView) findViewById(R.id.name);
		project_type = (TextView) findViewById(R.id.project_type);
		bank_name = (TextView) findViewById(R.id.bank_name);
		time = (TextView) findViewById(R.id.time);

	}

	private void initData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time field holds epoch milliseconds as text. Trimming first lets padded values
		// parse, while non-numeric text makes Long.parseLong throw.
		String dateString = formatter.format(Long.parseLong(mTrades.getTime()
				.trim()));
		// Side "BUY" gives a plus sign here and the buy label below; any other side gives a minus
		// sign and the sell label.
		price.setText(mTrades.getSide().equals("BUY") ? "+"
				+ mTrades.getPrice() : "-" + mTrades.getPrice());
		name.setText(mTrades.getProductName());
		time.setText(dateString);
		project_type.setText(mTrades.getSide().equals("BUY") ? "买入" : "卖出");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:

			break;

		default:
			break;
		}
	}

}
