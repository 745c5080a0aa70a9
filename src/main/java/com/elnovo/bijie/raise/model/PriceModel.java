/*
 * Holds a product's symbol, price and prevClose, all as strings, so any arithmetic must parse them
 * first.
 */
package com.elnovo.bijie.raise.model;

public class PriceModel {

	private String symbol;
	private String price;
	private String prevClose;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrevClose() {
		return prevClose;
	}

	public void setPrevClose(String prevClose) {
		this.prevClose = prevClose;
	}
}
