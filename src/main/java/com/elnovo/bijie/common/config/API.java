/*
 * Holds service paths as public static Strings, each starting with "/". Callers join a base
 * address and one of these to form a request or page address. The fields are not final, so any
 * code may reassign them at run time.
 */
package com.elnovo.bijie.common.config;

/**
 * Paths of the service, appended to its base address (IRequest, the web pages and the shared links).
 */
public class API {

	/**
	 * The server sees only the string values: renaming a constant changes no request, while
	 * editing a string changes the address called.
	 */
	public static String ALL_PRODUCT_PRICE = "/api/all/product/price";
	public static String BANK_NAME = "/api/bank/name";
	public static String BANK_NAME_SEND_CODE = "/api/bank/name/send/code";
	public static String BUY_RECORD = "/api/buy/record";
	public static String CANCELL_AIONS = "/api/cancell/aions";
	public static String CHECK_PHONE_NUMBER = "/api/check/phone/number";
	public static String CHECK_TOKEN = "/api/check/token";
	public static String EXPLAIN_THE_DISTRIBUTION = "/api/explain/the/distribution";
	public static String FIND_PASSWORD_SEND_CODE = "/api/find/password/send/code";
	public static String FIND_PASSWORD_UPDATE_PWD = "/api/find/password/update/pwd";
	public static String IN_MONEY = "/api/in/money";
	public static String IN_OUT_MONEY_DETAILS = "/api/in/out/money/details";
	public static String LOAD_MARKET = "/api/load/market";
	public static String LOGIN_OUT = "/api/login/out";
	public static String MARKET_LIST = "/api/market/list";
	public static String MAX_BUY_NUMBER = "/api/max/buy/number";
	public static String NO_DEAL = "/api/no/deal";
	public static String OUT_MONEY = "/api/out/money";
	public static String PLACE_ORDER = "/api/place/order";
	public static String PRODUCT_EARNINGS = "/api/product/earnings";
	public static String PRODUCT_NEWS_LIST = "/api/product/news/list";
	public static String NEWS_DETAILS = "/api/news/details";
	public static String PRODUCT_PRICE = "/api/product/price";
	public static String PROJECT_TYPE_LIST = "/api/project/type/list";
	public static String RAISE_BUY = "/api/raise/buy";
	public static String RAISE_DETAILS = "/api/raise/details";
	public static String RAISE_LIST = "/api/raise/list";
	public static String REASET_PAY_PASSWORD = "/api/reaset/pay/password";
	public static String RESET_USER_PWD = "/api/reset/user/pwd";
	public static String SEND_BIND_BANK = "/api/send/bind/bank";
	public static String SEND_REDPACKAGE = "/api/send/redpackage";
	public static String SETPAYPWD = "/api/setpaypwd";
	public static String SIGN_IN = "/api/sign/in";
	public static String TRADING_HISTORY = "/api/trading/history";
	public static String UPDATEPAYPWD = "/api/updatepaypwd";
	public static String USER_ASSET = "/api/user/asset";
	public static String USER_DETAIL = "/api/user/detail";
	public static String USER_GET_REDPACKAGE = "/api/user/get/redpackage";
	public static String USER_LOGIN = "/api/user/login";
	public static String USER_MONEY = "/api/user/money";
	public static String USER_REGISTER = "/api/user/register";
	public static String REGISTER_SEND_CODE = "/api/register/send/code";
	public static String USER_SEND_REDPACKAGE = "/api/user/send/redpackage";
	public static String REDPACKAGE_DETAIL = "/api/redpackage/detail";
	public static String USER_TRANES = "/api/user/tranes";
	/**
	 * The /api group ends here; the constants below name web pages rather than data calls.
	 */
	public static String VERIFICATION_CODE_LIST = "/api/verification/code/list";

	// Web pages; a symbol or query follows the path.
	public static String MOBILECHAER_VERTICAL = "/web/chart?symbol=";
	/**
	 * These two paths carry no query marker, so anything appended becomes part of the path unless
	 * the caller adds "?".
	 */
	public static String PRODUCT_DETAILS_WEBVIEW = "/web/product";
	public static String PROJECT_DESC = "/web/project";
	/**
	 * This value already ends in "?", so the caller appends name=value pairs joined by "&" right
	 * after it, with no further marker.
	 */
	public static String SEND_RED_PACKAGE_H5 = "/redpackage?";
}
