/*
 * Wraps a response whose data list holds UserRaise records.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

public class UserRaiseRoot {

	private List<UserRaise> data;

	public List<UserRaise> getData() {
		return data;
	}

	public void setData(List<UserRaise> data) {
		this.data = data;
	}
}
