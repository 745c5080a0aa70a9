/*
 * Wraps a response whose data list holds UserDistri purchases.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

public class UserDistriRoot {

	private List<UserDistri> data;

	public List<UserDistri> getData() {
		return data;
	}

	public void setData(List<UserDistri> data) {
		this.data = data;
	}
}
