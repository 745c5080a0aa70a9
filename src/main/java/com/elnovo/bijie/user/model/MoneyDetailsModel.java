/*
 * One entry of a money history: its type name, direction, amount, apply time and status name. All
 * are kept as text exactly as received, so any sorting or arithmetic must parse them first.
 */
package com.elnovo.bijie.user.model;

public class MoneyDetailsModel {

	private String typeName;
	/**
	 * direction is free text; nothing here checks its values.
	 */
	private String direction;
	private String transferAmount;
	private String applyTime;
	private String statusName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getTransferAmount() {
		return transferAmount;
	}

	public void setTransferAmount(String transferAmount) {
		this.transferAmount = transferAmount;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
