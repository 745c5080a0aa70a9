/*
 * Holds one holding as strings: productSymbol and productName, cost, price, eodPnl, and the three
 * amounts free, freeze and locked. Nothing is converted or checked, so totals or profit figures
 * must be parsed before any arithmetic. A field left unset stays null.
 */
package com.elnovo.bijie.trading.model;

public class Position {

	private String productSymbol;
	private String productName;
	private String cost;
	private String free;
	private String freeze;
	private String locked;
	private String price;
	private String eodPnl;

	public String getProductSymbol() {
		return productSymbol;
	}

	public void setProductSymbol(String productSymbol) {
		this.productSymbol = productSymbol;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getFreeze() {
		return freeze;
	}

	public void setFreeze(String freeze) {
		this.freeze = freeze;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEodPnl() {
		return eodPnl;
	}

	public void setEodPnl(String eodPnl) {
		this.eodPnl = eodPnl;
	}
}
