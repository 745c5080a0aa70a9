/*
 * A user's profile as text: bank number, certificate number, city, creation time, description,
 * email, login details, mobile and sex. No field is checked or parsed here.
 */
package com.elnovo.bijie.user.model;

public class UserDetail {

	private String bankNo;
	/**
	 * The accessors getCetificateNo and setCetificateNo define the property name a bean mapper
	 * matches, so their spelling must stay in step with the incoming key.
	 */
	private String cetificateNo;
	private String city;
	private String createTime;
	private String desc;
	private String email;
	/**
	 * loginInfo, loginIp and loginTime are three separate strings, and nothing keeps them
	 * consistent with each other.
	 */
	private String loginInfo;
	private String loginIp;
	private String loginTime;
	private String mobile;
	private String sex;

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getCetificateNo() {
		return cetificateNo;
	}

	public void setCetificateNo(String cetificateNo) {
		this.cetificateNo = cetificateNo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
