/*
 * Builds and shows a date-only picker for an activity, seeded from a text date, and writes the
 * confirmed date into a TextView. The constructor only stores its four arguments.
 * dateTimePickDialog does all the work on each call and returns the dialog already shown.
 */
package com.elnovo.bijie.user.service;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker with a title, starting at a "yyyy年MM月dd日 HH:mm" date; the chosen date is written
 * into the target view as "yyyy-MM-dd", once, when the user confirms.
 */
public class DatePickDialogService {

	private final Activity activity;
	private final String title;
	private final String initDateTime;
	private final TextView target;

	public DatePickDialogService(Activity activity, String title, String initDateTime, TextView target) {
		this.activity = activity;
		this.title = title;
		this.initDateTime = initDateTime;
		this.target = target;
	}

	public DatePickerDialog dateTimePickDialog() {
		Calendar calendar = Calendar.getInstance();
		try {
			// Locale.CHINA parses the pattern's literal characters. The hour and minute are read,
			// but only year, month and day reach the picker.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			// An unreadable start date leaves the picker at today.
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The picker's month is zero-based, so month 0 is written as 01 and day 5 as 05;
				// Locale.US keeps the digits ASCII.
				target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
		return dialog;
	}
}
