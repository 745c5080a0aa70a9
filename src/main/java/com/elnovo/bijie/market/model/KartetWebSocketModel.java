/*
 * A plain bean for one trade record: symbol, trade id, price, quantity, buyer and seller order
 * ids, time and an isBuyerMaker flag, each with a getter and a setter and no logic.
 */
package com.elnovo.bijie.market.model;

public class KartetWebSocketModel {

	private String symbol;
	private String tradeId;
	/**
	 * Price, quantity and time are kept as text; callers convert them as they need.
	 */
	private String price;
	private String qty;
	private String buyerOrderId;
	private String sellerOrderId;
	private String time;
	/**
	 * False until set.
	 */
	private boolean isBuyerMaker;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getBuyerOrderId() {
		return buyerOrderId;
	}

	public void setBuyerOrderId(String buyerOrderId) {
		this.buyerOrderId = buyerOrderId;
	}

	public String getSellerOrderId() {
		return sellerOrderId;
	}

	public void setSellerOrderId(String sellerOrderId) {
		this.sellerOrderId = sellerOrderId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isIsBuyerMaker() {
		return isBuyerMaker;
	}

	public void setIsBuyerMaker(boolean isBuyerMaker) {
		this.isBuyerMaker = isBuyerMaker;
	}
}
