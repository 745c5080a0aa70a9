/*
 * One purchase record as text: project name, price, purchase date, purchase number and a type.
 * Apart from type it has the same fields as UserDistri, which has startNum instead.
 */
package com.elnovo.bijie.user.model;

public class UserRaise {

	private String projectName;
	private String ftDistributePrice;
	private String purchaseDate;
	private String purchaseNum;
	/**
	 * type is unchecked text; callers compare its string value.
	 */
	private String type;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getFtDistributePrice() {
		return ftDistributePrice;
	}

	public void setFtDistributePrice(String ftDistributePrice) {
		this.ftDistributePrice = ftDistributePrice;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPurchaseNum() {
		return purchaseNum;
	}

	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
