/*
 * Wraps one SharedPreferences in a static field: getSharedPreferencesManager opens the named file
 * and stores it, and every getter and setter then goes through the private get and set. It must
 * run before any other method, since they dereference the field and throw NullPointerException
 * while it is null. A later call with another name switches every accessor to that file.
 */
package com.elnovo.bijie.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login and user values, in one preferences file named by the Application at start.
 * Each getter answers "" until its setter has run.
 */
public class SharedPreferencesManager {

	private static SharedPreferences sp;

	public static SharedPreferences getSharedPreferencesManager(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * The key strings are what lies on disk, and they differ in case from the method names
	 * (getTOKEN uses "TOKEN", getPASSWORD uses "password"); changing a key string leaves values
	 * stored under the old key unread.
	 */
	private static String get(String key) {
		return sp.getString(key, "");
	}

	private static void set(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped. A
		// null value removes the key, so the getter answers "" again.
		sp.edit().putString(key, value).commit();
	}

	public static String getTOKEN() {
		return get("TOKEN");
	}

	public static void setTOKEN(String value) {
		set("TOKEN", value);
	}

	public static String getUserId() {
		return get("userId");
	}

	public static void setUserId(String value) {
		set("userId", value);
	}

	public static String getUserName() {
		return get("userName");
	}

	public static void setUserName(String value) {
		set("userName", value);
	}

	public static String getPASSWORD() {
		return get("password");
	}

	public static void setPASSWORD(String value) {
		set("password", value);
	}

	public static String getNAME() {
		return get("name");
	}

	public static void setNAME(String value) {
		set("name", value);
	}

	public static String getMobile() {
		return get("mobile");
	}

	public static void setMobile(String value) {
		set("mobile", value);
	}

	public static String getDeviceId() {
		return get("deviceId");
	}

	public static void setDeviceId(String value) {
		set("deviceId", value);
	}

	public static String getBankNo() {
		return get("bankNo");
	}

	public static void setBankNo(String value) {
		set("bankNo", value);
	}

	public static String getCetificateNo() {
		return get("cetificateNo");
	}

	public static void setCetificateNo(String value) {
		set("cetificateNo", value);
	}

	public static String getCITY() {
		return get("city");
	}

	public static void setCITY(String value) {
		set("city", value);
	}

	public static String getCreateTime() {
		return get("createTime");
	}

	public static void setCreateTime(String value) {
		set("createTime", value);
	}

	public static String getDESC() {
		return get("desc");
	}

	public static void setDESC(String value) {
		set("desc", value);
	}

	public static String getEMAIL() {
		return get("email");
	}

	public static void setEMAIL(String value) {
		set("email", value);
	}

	public static String getLoginInfo() {
		return get("loginInfo");
	}

	public static void setLoginInfo(String value) {
		set("loginInfo", value);
	}

	public static String getLoginIp() {
		return get("loginIp");
	}

	public static void setLoginIp(String value) {
		set("loginIp", value);
	}

	public static String getLoginTime() {
		return get("loginTime");
	}

	public static void setLoginTime(String value) {
		set("loginTime", value);
	}

	public static String getSEX() {
		return get("sex");
	}

	public static void setSEX(String value) {
		set("sex", value);
	}

}
