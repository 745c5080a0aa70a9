/*
 * Holds one order as eight strings: side, time, price, symbol, productName, orderId, origQty and
 * executedQty. Setters store values as given and nothing here checks or converts them. Any
 * comparison of origQty with executedQty must parse both first, and a field missing from the
 * source stays null.
 */
package com.elnovo.bijie.trading.model;

public class DealModel {

	private String side;
	private String time;
	private String price;
	private String symbol;
	private String origQty;
	private String orderId;
	private String executedQty;
	private String productName;

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getOrigQty() {
		return origQty;
	}

	public void setOrigQty(String origQty) {
		this.origQty = origQty;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getExecutedQty() {
		return executedQty;
	}

	public void setExecutedQty(String executedQty) {
		this.executedQty = executedQty;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
