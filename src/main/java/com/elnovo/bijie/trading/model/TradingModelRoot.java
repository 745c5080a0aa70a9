/*
 * Wraps the product list under data, the shape FragmentTrading parses the product reply into.
 */
package com.elnovo.bijie.trading.model;

import java.util.List;

public class TradingModelRoot {

	private List<TradingModel> data;

	public List<TradingModel> getData() {
		return data;
	}

	public void setData(List<TradingModel> data) {
		this.data = data;
	}
}
