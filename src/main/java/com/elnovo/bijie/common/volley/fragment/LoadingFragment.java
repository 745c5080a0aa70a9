/*
 * Shows one app-wide progress dialog. getInitialize makes the shared fragment once, setMsg picks
 * the text, and onCreateDialog reads it, so a setMsg after showing does not change a dialog
 * already on screen.
 */
package com.elnovo.bijie.common.volley.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The loading dialog. getInitialize() gives the one shared dialog; show() while it shows and
 * dismiss() while it does not do nothing.
 */
public class LoadingFragment extends DialogFragment {

	private static LoadingFragment instance;
	private String mMsg = "加载中...";

	public static LoadingFragment getInitialize() {
		if (instance == null) {
			instance = new LoadingFragment();
		}
		return instance;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(mMsg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A fragment manager here means the fragment is already added. A second caller therefore
		// reuses the showing dialog, and the first dismiss hides it for both.
		if (getFragmentManager() != null) {
			return;
		}
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			// The screen has saved its state: it is going away, and no dialog is shown on it.
		}
	}

	@Override
	public void dismiss() {
		if (getFragmentManager() != null) {
			try {
				super.dismiss();
			} catch (IllegalStateException e) {
				// The screen has saved its state: the dialog goes with it.
			}
		}
	}
}
