/*
 * A ScrollView adding no behaviour of its own.
 */
package com.elnovo.bijie.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling page of the user centre.
 */
public class KeepScrollView extends ScrollView {

	/**
	 * The only constructor is the one used when inflating from layout XML.
	 */
	public KeepScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
