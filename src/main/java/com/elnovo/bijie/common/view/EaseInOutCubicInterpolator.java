/*
 * Maps animation progress through an ease-in-out cubic curve, for example 0.25 to 0.0625 and 0.75
 * to 0.9375.
 */
package com.elnovo.bijie.common.view;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator {
	@Override
	public float getInterpolation(float input) {
		// The input is doubled first: below 1 it takes the rising half 0.5·x³; otherwise x−2 is
		// cubed, so 1.5 gives 0.5·(−0.125+2) = 0.9375.
		return (float) (((input *= 2) < 1) ? 0.5F * input * input * input
				: 0.5 * ((input -= 2) * input * input + 2));
	}
}
