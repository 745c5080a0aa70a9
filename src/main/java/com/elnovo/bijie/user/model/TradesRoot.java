/*
 * Wraps a trade history response whose data list holds Trades records.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

public class TradesRoot {

	private List<Trades> data;

	public List<Trades> getData() {
		return data;
	}

	public void setData(List<Trades> data) {
		this.data = data;
	}
}
