/*
 * One red packet the user received, as text: the money, the sender's mobile, validity, status and
 * receive time.
 */
package com.elnovo.bijie.user.model;

public class UserGetRedPackage {

	private String receiveMoney;
	private String senderMobile;
	/**
	 * isValid is a String, not a boolean, so a check must compare its text. Its getter is
	 * getIsValid, which gives the property name isValid.
	 */
	private String isValid;
	private String status;
	private String receiveTime;

	public String getReceiveMoney() {
		return receiveMoney;
	}

	public void setReceiveMoney(String receiveMoney) {
		this.receiveMoney = receiveMoney;
	}

	public String getSenderMobile() {
		return senderMobile;
	}

	public void setSenderMobile(String senderMobile) {
		this.senderMobile = senderMobile;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
}
