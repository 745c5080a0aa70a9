/*
 * Binds a number-pad keyboard layout to a KeyboardView and edits one EditText from its key
 * presses. Digit keys insert their character at the cursor, and the delete key removes the
 * character before it. Only onKey acts; the other listener callbacks do nothing.
 */
package com.elnovo.bijie.common.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.elnovo.bijie.R;

/**
 * A number pad drawn in a KeyboardView that types digits into one field and deletes from it, for
 * fields whose system keyboard is off.
 */
public class KeyboardUtil {

	private final KeyboardView keyboardView;
	private final EditText editText;

	public KeyboardUtil(KeyboardView keyboardView, Activity activity, EditText editText) {
		this.keyboardView = keyboardView;
		this.editText = editText;
		keyboardView.setKeyboard(new Keyboard(activity, R.xml.number_keyboard));
		keyboardView.setPreviewEnabled(false);
		// The listener field is initialised before this constructor body runs, so it is not null
		// here.
		keyboardView.setOnKeyboardActionListener(listener);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Example: "123" with the cursor at 2 becomes "13"; at 0 nothing is deleted.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				// getSelectionStart is -1 without a cursor, hence the clamp to 0. The key code is
				// taken as a character, so 48 inserts '0', and a selected range is not replaced.
				editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
