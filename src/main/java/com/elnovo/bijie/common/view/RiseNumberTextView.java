/*
 * A TextView subclass built from layout XML that declares only the EndListener callback type and
 * no behaviour of its own.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for a number that rises to its value (see RiseNumberBase).
 */
public class RiseNumberTextView extends TextView {

	public interface EndListener {
		void onEndFinish();
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
