/*
 * Compares each call's time with the last call across all callers; the first call is never fast,
 * and every call resets the mark.
 */
package com.elnovo.bijie.common.utils;

/**
 * Tells a second click within 800 ms of the one before it.
 */
public class OnClickUtils {

	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}
}
