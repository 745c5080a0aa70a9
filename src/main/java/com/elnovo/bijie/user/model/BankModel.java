/*
 * Holds one bank for display; all three values are fixed at construction and read back, with no
 * setters.
 */
package com.elnovo.bijie.user.model;

/**
 * A bank the user can bind a card of: its name, its icon and its bank code.
 */
public class BankModel {

	private String name;
	/**
	 * bankIcon and bankCode are plain ints; nothing here says what they refer to.
	 */
	private int bankIcon;
	private int bankCode;

	public BankModel(String name, int bankIcon, int bankCode) {
		this.name = name;
		this.bankIcon = bankIcon;
		this.bankCode = bankCode;
	}

	public String getName() {
		return name;
	}

	public int getBankIcon() {
		return bankIcon;
	}

	public int getBankCode() {
		return bankCode;
	}
}
