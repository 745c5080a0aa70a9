/*
 * Fluent contract for an animated number view: set the value and duration, add an end callback,
 * then call start.
 */
package com.elnovo.bijie.common.view;

public interface RiseNumberBase {
	public RiseNumberTextView withNumber(int number);

	public RiseNumberTextView withNumber(float number);

	public RiseNumberTextView withNumber(float number, boolean flag);

	public RiseNumberTextView setDuration(long duration);

	public void setOnEnd(RiseNumberTextView.EndListener callback);

	public void start();
	
}
