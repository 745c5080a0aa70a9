/*
 * One red packet the user sent, as text: its id, total money, status, amount, how many were taken
 * and when it was created.
 */
package com.elnovo.bijie.user.model;

public class SendRedPackageModel {

	private String id;
	private String totalMoney;
	private String status;
	/**
	 * The same names totalMoney, status, amount and receivedNum are read from the detail response
	 * in RedPackageDetailActivity, where amount is shown as the number of packets.
	 */
	private String amount;
	private String receivedNum;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getReceivedNum() {
		return receivedNum;
	}

	public void setReceivedNum(String receivedNum) {
		this.receivedNum = receivedNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
