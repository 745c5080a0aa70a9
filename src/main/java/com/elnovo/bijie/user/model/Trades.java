/*
 * One trade record as text: time, side, price, product name, quantity and fee. It implements
 * Serializable so a whole record can travel in an Intent or Bundle, and every field is a String,
 * which serializes.
 */
package com.elnovo.bijie.user.model;

import java.io.Serializable;

public class Trades implements Serializable {

	private String time;
	/**
	 * side is unchecked text; callers compare its string value.
	 */
	private String side;
	private String price;
	private String productName;
	private String qty;
	private String fee;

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

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
