/*
 * The user's account and bank-card details: whether a payment password is set, client kind, bank
 * and branch, real name, account number, reserved and login mobiles, pre-bound card, certificate
 * number and buyer commission. Only payPwd is a boolean; the rest are text. It implements
 * Serializable so the whole object can be passed between screens in an Intent or Bundle.
 */
package com.elnovo.bijie.user.model;

import java.io.Serializable;

public class UserInformation implements Serializable {

	/**
	 * payPwd defaults to false until set, so an object that was never filled reads as having no
	 * payment password.
	 */
	private boolean payPwd;
	private String clientKind;
	private String bankName;
	private String realName;
	private String bankAccount;
	private String branchBankName;
	/**
	 * resevedMobile and mobile are distinct fields, and nothing keeps them equal.
	 */
	private String resevedMobile;
	private String mobile;
	private String preBindCard;
	private String certificateNo;
	/**
	 * buyerCommission is text; any arithmetic on it needs parsing first.
	 */
	private String buyerCommission;

	public boolean isPayPwd() {
		return payPwd;
	}

	public void setPayPwd(boolean payPwd) {
		this.payPwd = payPwd;
	}

	public String getClientKind() {
		return clientKind;
	}

	public void setClientKind(String clientKind) {
		this.clientKind = clientKind;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBranchBankName() {
		return branchBankName;
	}

	public void setBranchBankName(String branchBankName) {
		this.branchBankName = branchBankName;
	}

	public String getResevedMobile() {
		return resevedMobile;
	}

	public void setResevedMobile(String resevedMobile) {
		this.resevedMobile = resevedMobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPreBindCard() {
		return preBindCard;
	}

	public void setPreBindCard(String preBindCard) {
		this.preBindCard = preBindCard;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getBuyerCommission() {
		return buyerCommission;
	}

	public void setBuyerCommission(String buyerCommission) {
		this.buyerCommission = buyerCommission;
	}
}
