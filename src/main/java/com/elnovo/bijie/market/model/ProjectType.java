/*
 * Plain holder for one product type of the market filter: an id, a display name and cum, a count
 * set from outside. The one-argument constructor fills only the name and leaves cum at 0.
 */
package com.elnovo.bijie.market.model;

/**
 * A product type of the market list filter, with the number of quotes of that type (cum).
 */
public class ProjectType {

	private String id;
	private String name;
	private int cum;

	public ProjectType() {
	}

	public ProjectType(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCum() {
		return cum;
	}

	public void setCum(int cum) {
		this.cum = cum;
	}
}
