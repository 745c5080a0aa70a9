/*
 * Holds the answer to a login: whether it succeeded, the token and userId that later requests
 * send, and a message.
 */
package com.elnovo.bijie.user.model;

public class LoginSuccess {

	private boolean success;
	private String token;
	private String userId;
	private String msg;

	/**
	 * The boolean is read through getSuccess rather than isSuccess, unlike BankRoot.
	 */
	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
