/*
 * Wraps a list of HistoryDealModel entries under the field data.
 */
package com.elnovo.bijie.trading.model;

import java.util.List;

public class HistoryDealRoot {

	private List<HistoryDealModel> data;

	public List<HistoryDealModel> getData() {
		return data;
	}

	public void setData(List<HistoryDealModel> data) {
		this.data = data;
	}
}
