/*
 * Holds one news list entry: id, nodeType, title and publishTime, all strings. These are the same
 * four values NewsDetailsActivity reads from its intent, posting id and nodeType to fetch the
 * text.
 */
package com.elnovo.bijie.trading.model;

public class NewsModel {

	private String id;
	private String nodeType;
	private String title;
	private String publishTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
