/*
 * A Serializable bean for one market entry, holding names, prices and totals with plain getters
 * and setters and no logic.
 */
package com.elnovo.bijie.market.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or changing
 * fields makes earlier serialized copies unreadable.
 */
public class MarketModel implements Serializable {

	private String symbol;
	private String name;
	private String productType;
	private String status;
	/**
	 * False until set.
	 */
	private boolean active;
	/**
	 * close, open, high and low are kept as text, while prevClose and the totals below are
	 * doubles, so comparing close with prevClose needs a parse first.
	 */
	private String close;
	private double prevClose;
	private String open;
	private String high;
	private String low;
	/**
	 * The double fields are 0.0 until set, so an absent value and a true zero look the same.
	 */
	private double volume;
	private double circulation;
	private double maxPrice;
	private double minPrice;
	private double activeSell;
	private double activeBuy;
	private double tradedMoney;
	private double total;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public double getPrevClose() {
		return prevClose;
	}

	public void setPrevClose(double prevClose) {
		this.prevClose = prevClose;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public double getCirculation() {
		return circulation;
	}

	public void setCirculation(double circulation) {
		this.circulation = circulation;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getActiveSell() {
		return activeSell;
	}

	public void setActiveSell(double activeSell) {
		this.activeSell = activeSell;
	}

	public double getActiveBuy() {
		return activeBuy;
	}

	public void setActiveBuy(double activeBuy) {
		this.activeBuy = activeBuy;
	}

	public double getTradedMoney() {
		return tradedMoney;
	}

	public void setTradedMoney(double tradedMoney) {
		this.tradedMoney = tradedMoney;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
