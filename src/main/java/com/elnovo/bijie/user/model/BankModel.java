package com.elnovo.bijie.user.model;

/**
 * A bank the user can bind a card of: its name, its icon and its bank code.
 */
public class BankModel {

	private String name;
	private int bankIoc;
	private int bankCode;

	public BankModel(String name, int bankIoc, int bankCode) {
		this.name = name;
		this.bankIoc = bankIoc;
		this.bankCode = bankCode;
	}

	public String getName() {
		return name;
	}

	public int getBankIoc() {
		return bankIoc;
	}

	public int getBankCode() {
		return bankCode;
	}
}
