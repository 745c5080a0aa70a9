/*
 * Builds DecimalFormats with US symbols: format("0.00") turns 1234.5 into "1234.50" even where the
 * default locale writes "1234,50".
 */
package com.elnovo.bijie.common.view;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats for amounts, always with "." as the decimal point, so their text parses back.
 */
public class RiseNumberUtils {

	public static DecimalFormat format(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}
}
