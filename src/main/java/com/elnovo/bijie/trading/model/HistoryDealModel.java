/*
 * Holds one past order as eight strings: time, side, price, avgPrice, productName, origQty,
 * executedQty and status. Values are stored exactly as set, with no parsing or checks. Numeric
 * fields must be parsed before any arithmetic, and a missing field stays null. HistoryDealRoot
 * carries a list of these under data.
 */
package com.elnovo.bijie.trading.model;

public class HistoryDealModel {

	private String time;
	private String side;
	private String avgPrice;
	private String price;
	private String productName;
	private String origQty;
	private String executedQty;
	private String status;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrigQty() {
		return origQty;
	}

	public void setOrigQty(String origQty) {
		this.origQty = origQty;
	}

	public String getExecutedQty() {
		return executedQty;
	}

	public void setExecutedQty(String executedQty) {
		this.executedQty = executedQty;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
