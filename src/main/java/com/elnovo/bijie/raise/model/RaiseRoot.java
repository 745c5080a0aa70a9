/*
 * Wraps a list of RaiseModel entries under the field rows.
 */
package com.elnovo.bijie.raise.model;

import java.util.List;

public class RaiseRoot {

	private List<RaiseModel> rows;

	public List<RaiseModel> getRows() {
		return rows;
	}

	public void setRows(List<RaiseModel> rows) {
		this.rows = rows;
	}
}
