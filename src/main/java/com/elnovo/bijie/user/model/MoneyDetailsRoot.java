/*
 * Wraps a money history response whose data list holds MoneyDetailsModel entries.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

public class MoneyDetailsRoot {

	private List<MoneyDetailsModel> data;

	public List<MoneyDetailsModel> getData() {
		return data;
	}

	public void setData(List<MoneyDetailsModel> data) {
		this.data = data;
	}
}
