/*
 * Holds one order book row as display text: the label in market, a price and a size. MartetData
 * builds rows with the three-argument constructor and puts -- in both values for an absent level.
 */
package com.elnovo.bijie.trading.model;

/**
 * One level of the order book: its label (卖1..卖5, 买1..买5), price and size.
 */
public class Trading {

	private String market;
	private String price;
	private String number;

	public Trading() {
	}

	public Trading(String market, String price, String number) {
		this.market = market;
		this.price = price;
		this.number = number;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
