package com.elnovo.bijie.market.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The market depth tab of the detail page, for the product under the argument "proId".
 */
public class MartetData extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText(getArguments() == null ? "" : getArguments().getString("proId"));
		return view;
	}
}
