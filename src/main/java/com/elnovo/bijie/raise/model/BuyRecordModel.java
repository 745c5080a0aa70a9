/*
 * Holds one purchase record as three strings: userId, purchaseNum and purchaseDate. A
 * BuyRecordRoot carries a list of these under rows.
 */
package com.elnovo.bijie.raise.model;

public class BuyRecordModel {

	private String userId;
	private String purchaseNum;
	private String purchaseDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPurchaseNum() {
		return purchaseNum;
	}

	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
