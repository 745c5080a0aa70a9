/*
 * Holds a tradeable product: symbol, name, maxPrice and minPrice, all strings. It is Serializable
 * so FragmentTrading can put a chosen one into a broadcast intent under tradingModel.
 */
package com.elnovo.bijie.trading.model;

import java.io.Serializable;

public class TradingModel implements Serializable {

	private String symbol;
	private String name;
	private String maxPrice;
	private String minPrice;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
}
