/*
 * The user's balances, split into free, frozen, locked, withdrawing, withdrawable and
 * withdraw-frozen amounts, each as text. Nothing here sums them or checks that they agree.
 */
package com.elnovo.bijie.user.model;

public class UserMoney {

	private String free;
	private String freeze;
	private String locked;
	private String withdrawing;
	/**
	 * withdrawable is stored as received, not derived from the other fields.
	 */
	private String withdrawable;
	private String withdrawFreeze;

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

	public String getWithdrawing() {
		return withdrawing;
	}

	public void setWithdrawing(String withdrawing) {
		this.withdrawing = withdrawing;
	}

	public String getWithdrawable() {
		return withdrawable;
	}

	public void setWithdrawable(String withdrawable) {
		this.withdrawable = withdrawable;
	}

	public String getWithdrawFreeze() {
		return withdrawFreeze;
	}

	public void setWithdrawFreeze(String withdrawFreeze) {
		this.withdrawFreeze = withdrawFreeze;
	}
}
