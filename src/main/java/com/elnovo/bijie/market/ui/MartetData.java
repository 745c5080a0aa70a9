/*
 * Shows the order book of one product as two lists, asks above bids. The book is fetched when the
 * view is built and again each time the fragment is shown. side turns each side's JSON array into
 * exactly five labelled rows, and the ask rows are reversed before display.
 */
package com.elnovo.bijie.market.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.trading.model.Trading;
import com.elnovo.bijie.trading.service.TradingAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The market data tab of the detail page: the depth of the product under "proId", five levels
 * each side, asks 卖5..卖1 above bids 买1..买5, in the rows of the trading book.
 */
public class MartetData extends Fragment {

	private static final int LEVELS = 5;
	private String proId;
	private ListView list_asks;
	private ListView list_bids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_martet_data, container, false);
		// The fragment must be created with arguments that hold proId.
		proId = getArguments().getString("proId");
		list_asks = (ListView) view.findViewById(R.id.list_asks);
		list_bids = (ListView) view.findViewById(R.id.list_bids);
		loadData();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadData();
		}
	}

	/** Five rows of one side: "--" where the book has no level. */
	private static List<Trading> side(JSONArray levels, String label) throws JSONException {
		DecimalFormat df = new DecimalFormat("0.00");
		List<Trading> rows = new ArrayList<Trading>();
		for (int i = 0; i < LEVELS; i++) {
			// A side with fewer than five levels is padded and one with more shows only the first
			// five. For example, two ask levels give 卖1 and 卖2 with values, and 卖3 to 卖5 as --.
			if (i < levels.length()) {
				JSONArray level = levels.getJSONArray(i);
				// Each level is an array of price then size. The price gets two decimals and the
				// size is cut to a whole number, so [12.3456, 7.9] shows as 12.35 and 7.
				rows.add(new Trading(label + (i + 1), df.format(level.getDouble(0)),
						String.valueOf((int) level.getDouble(1))));
			} else {
				rows.add(new Trading(label + (i + 1), "--", "--"));
			}
		}
		return rows;
	}

	private void loadData() {
		IRequest.get(API.LOAD_MARKET + "?symbol=" + proId, new RequestListener() {
			@Override
			public void requestSuccess(String result) throws JSONException {
				// The reply can arrive after the fragment has left its activity. There is then no
				// context for the adapters, so nothing is drawn.
				if (getActivity() == null) {
					return;
				}
				JSONObject book = new JSONObject(result);
				List<Trading> asks = side(book.getJSONArray("asks"), "卖");
				// side returns the levels in order 1 to 5. Reversing the list puts 卖5 at the top
				// and 卖1 at the bottom, next to the bids.
				java.util.Collections.reverse(asks);
				// No previous close is passed, so TradingAdapter gives every price its neutral
				// colour #666666.
				list_asks.setAdapter(new TradingAdapter("1", asks, getActivity(), null));
				list_bids.setAdapter(new TradingAdapter("2", side(book.getJSONArray("bids"), "买"), getActivity(), null));
			}

			// A failed request leaves whatever the lists last showed.
			@Override
			public void requestError(VolleyError error) {
			}
		});
	}
}
