/*
 * A bare View subclass that can be inflated from layout XML; it draws nothing beyond what View
 * itself does.
 */
package com.elnovo.bijie.raise.kview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The chart view that the touch events of raise.kview.event are about.
 */
public class GridChart extends View {

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
