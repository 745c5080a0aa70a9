/*
 * Keeps the last toast in a static field and cancels it before showing a new one, so at most one
 * toast from this class is on screen.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new one replaces the one still showing.
 */
public class ToastManager {

	private static Toast toast;

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context keeps the static field from holding a screen.
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public static void show(Context context, String text, int gravity, int xOffset, int yOffset) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
