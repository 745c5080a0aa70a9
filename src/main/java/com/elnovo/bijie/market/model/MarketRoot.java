/*
 * Wraps a list of MarketModel entries in a single data property with a getter and setter.
 */
package com.elnovo.bijie.market.model;

import java.util.List;

public class MarketRoot {
	
	private List<MarketModel> data;

	public List<MarketModel> getData() {
		return data;
	}

	public void setData(List<MarketModel> data) {
		this.data = data;
	}
	
}
