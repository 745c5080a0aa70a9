/*
 * Wraps a bank list response: a success flag and the Bank entries in result, which stays null
 * until set.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

public class BankRoot {

	private boolean success;
	private List<Bank> result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<Bank> getResult() {
		return result;
	}

	public void setResult(List<Bank> result) {
		this.result = result;
	}
}
