/*
 * Holds the action strings that screens use to send and receive broadcasts. A receiver matches an
 * action only by its exact full string, so each value must stay the same on the sending and
 * receiving sides. The fields are public and not final.
 */
package com.elnovo.bijie.common.config;

/**
 * Broadcast actions the screens send to each other; each is distinct.
 */
public class APPConfig {

	public static String LOGIN_POSITION_DATA = "com.sportscard.login_position_data";
	public static String LOGIN_SUCCESSFUL = "com.sportscard.login_successful";
	public static String MONEY_RESULTS = "com.sportscard.money_results";
	public static String UPDATE_MONEY_PASSWORD = "com.sportscard.update_money_password";
	public static String UPDATE_MONEY_PASSWORD_TWE = "com.sportscard.update_money_password_twe";
	public static String UPDATE_WEDPASS_SET = "com.sportscard.update_wedpass_set";
	public static String XIADAN_REFRESH_DATA_SELL = "com.sportscard.xiadan_refresh_data_sell";
	public static String XIADAN_REFRESH_DATA_buy = "com.sportscard.xiadan_refresh_data_buy";
	// Held only by apps signed like this one: the send-red-envelope broadcast must come from us.
	public static String SEND_RED_ENVELOPE_PERMISSION = "com.elnovo.bijie.permission.SEND_RED_ENVELOPE";
}
