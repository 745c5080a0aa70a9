/*
 * Wraps a list of BuyRecordModel entries under the field rows.
 */
package com.elnovo.bijie.raise.model;

import java.util.List;

public class BuyRecordRoot {

	private List<BuyRecordModel> rows;

	public List<BuyRecordModel> getRows() {
		return rows;
	}

	public void setRows(List<BuyRecordModel> rows) {
		this.rows = rows;
	}
}
