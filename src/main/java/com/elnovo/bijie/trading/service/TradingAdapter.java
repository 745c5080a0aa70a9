/*
 * Feeds one side of the order book to a ListView and reuses row views as they scroll. Each row
 * shows label, price and size. The label's colour depends only on type. The price's colour comes
 * from comparing it numerically with prevClose.
 */
package com.elnovo.bijie.trading.service;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.trading.model.Trading;

import java.util.List;

/**
 * The rows of one side of the order book: level, price and size. Type "1" is the asks, "2" the
 * bids. A price above the previous close is red, below it green.
 */
public class TradingAdapter extends BaseAdapter {

	private final String type;
	private final List<Trading> data;
	private final Context context;
	private final String prevClose;

	public TradingAdapter(String type, List<Trading> data, Context context, String prevClose) {
		this.type = type;
		this.data = data;
		this.context = context;
		this.prevClose = prevClose;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Trading getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trading, parent, false);
		}
		Trading item = getItem(position);
		TextView market = (TextView) convertView.findViewById(R.id.text_market);
		TextView price = (TextView) convertView.findViewById(R.id.text_price);
		TextView number = (TextView) convertView.findViewById(R.id.text_number);
		market.setText(item.getMarket());
		// Type "1" gives the label #008fdb. Any other type, not only "2", gives #ff5252.
		market.setTextColor(Color.parseColor("1".equals(type) ? "#008fdb" : "#ff5252"));
		price.setText(item.getPrice());
		price.setTextColor(Color.parseColor(priceColor(item.getPrice())));
		number.setText(item.getNumber());
		return convertView;
	}

	private String priceColor(String price) {
		try {
			// Both strings are parsed as doubles. With prevClose 10, a price of 10.5 gives
			// #ff5252, 9.5 gives #1ebf61, and 10.00 gives #666666.
			int sign = Double.compare(Double.parseDouble(price), Double.parseDouble(prevClose));
			return sign > 0 ? "#ff5252" : sign < 0 ? "#1ebf61" : "#666666";
		} catch (NumberFormatException | NullPointerException e) {
			return "#666666";
		}
	}
}
