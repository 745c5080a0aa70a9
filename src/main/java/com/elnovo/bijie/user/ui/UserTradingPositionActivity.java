/*
 * Fetches the user's positions with the stored userId and token and shows one row per product.
 * Each row's holding, market value, unit cost, profit and profit percent are computed from the
 * Position fields. The answer body is parsed directly as a JSON array of Position, not as an
 * object with a data key. A network error leaves the list empty.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.Position;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The user's holdings (持仓市值): per product the holding, its market value, unit cost, profit
 * and its percent, and what is free to sell.
 */
public class UserTradingPositionActivity extends BaseActivity {

	private ListView position_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_position);
		((TextView) findViewById(R.id.title)).setText("持仓市值");
		findViewById(R.id.head_left_click).setOnClickListener(this);
		position_list = (ListView) findViewById(R.id.position_list);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_ASSET, params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				List<Position> positions = JSON.parseArray(result, Position.class);
				position_list.setAdapter(new CommonAdapter<Position>(UserTradingPositionActivity.this,
						R.layout.item_position_list, positions) {
					@Override
					public void convert(ViewHolder helper, Position item) {
						DecimalFormat df = new DecimalFormat("0.00");
						// The holding is free plus freeze plus locked; with free 10, freeze 2 and
						// locked 3 it is 15.
						double held = Double.parseDouble(item.getFree()) + Double.parseDouble(item.getFreeze())
								+ Double.parseDouble(item.getLocked());
						// A missing price counts as 0, so market value is 0 and the profit shows
						// the whole cost as a loss.
						double price = item.getPrice() == null ? 0 : Double.parseDouble(item.getPrice());
						double cost = Double.parseDouble(item.getCost());
						double value = held * price;
						helper.setText(R.id.productName, item.getProductName());
						// Math.round shows the holding as a whole number, so 15.4 shows as 15.
						helper.setText(R.id.position, String.valueOf(Math.round(held)));
						helper.setText(R.id.market_value, df.format(value));
						// Continuing the example with price 4 and cost 45: value 60.00, unit cost
						// 45 / 15 = 3.00, profit 15.00 and percent 15 / 45 × 100 = 33.33%.
						helper.setText(R.id.costing, df.format(cost / held));
						helper.setText(R.id.profit, df.format(value - cost));
						// A cost of zero or less shows 0.00% instead of dividing by it.
						helper.setText(R.id.profit_baifen, cost <= 0 ? "0.00%" : df.format((value - cost) / cost * 100) + "%");
						helper.setText(R.id.available, item.getFree());
						helper.setText(R.id.price, df.format(price));
						// Profit and its percent share one colour: the first when profit is zero
						// or more, the second for a loss.
						String color = value - cost >= 0 ? "#ff5252" : "#008fdb";
						helper.setTextColor(R.id.profit, color);
						helper.setTextColor(R.id.profit_baifen, color);
					}
				});
			}

			@Override
			public void requestError(VolleyError error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
