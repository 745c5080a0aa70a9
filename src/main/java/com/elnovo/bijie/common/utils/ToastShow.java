/*
 * Keeps a context and passes each message to ToastManager, so it replaces any toast already
 * showing.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;

/**
 * A toast bound to one screen. The constructor only keeps the context, so it may run before the
 * screen is created.
 */
public class ToastShow {

	private final Context context;

	public ToastShow(Context context) {
		this.context = context;
	}

	public void toastShow(String text) {
		ToastManager.show(context, text);
	}
}
