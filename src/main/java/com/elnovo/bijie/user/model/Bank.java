/*
 * A bank's name and number as plain text, one element of the result list that BankRoot carries.
 */
package com.elnovo.bijie.user.model;

public class Bank {

	private String bankName;
	private String bankNo;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
}
