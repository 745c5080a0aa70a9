/*
 * Wraps a list of NewsModel entries under the field msg.
 */
package com.elnovo.bijie.trading.model;

import java.util.List;

public class NewsRoot {

	private List<NewsModel> msg;

	public List<NewsModel> getMsg() {
		return msg;
	}

	public void setMsg(List<NewsModel> msg) {
		this.msg = msg;
	}
}
