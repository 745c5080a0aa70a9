/*
 * Hosts the Buy, Sell and open orders pages under one tab bar. onActivityCreated adds the three
 * pages once, registers a receiver and selects Buy. selectTab shows one page, hides the others,
 * recolours the labels and broadcasts a load request; showing the tab again repeats that
 * broadcast. The receiver switches between Buy and Sell on one action and opens the product
 * chooser on the other. chooseProduct fetches the products and broadcasts the chosen one.
 */
package com.elnovo.bijie.trading.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.trading.fragment.FragmentBuy;
import com.elnovo.bijie.trading.fragment.FragmentNoDeal;
import com.elnovo.bijie.trading.fragment.FragmentSell;
import com.elnovo.bijie.trading.model.TradingModel;
import com.elnovo.bijie.trading.model.TradingModelRoot;

import java.util.List;

/**
 * The trading tab: Buy, Sell and the open orders as three pages, made once and switched by hide
 * and show. It answers the pages' product choice and gives them the first product when none is
 * chosen yet.
 */
public class FragmentTrading extends Fragment implements View.OnClickListener {

	private Fragment[] pages;
	private TextView[] tabs;
	/**
	 * Index of the shown page in pages and tabs: 0 Buy, 1 Sell, 2 open orders. announce reads it
	 * to pick the action.
	 */
	private int current;
	private TradingReceiver mTradingReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trading, container, false);
		tabs = new TextView[] {(TextView) view.findViewById(R.id.trading_buy),
				(TextView) view.findViewById(R.id.trading_sell), (TextView) view.findViewById(R.id.trading_no_deal)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When only the view is rebuilt, the pages already sit in the manager. Returning here
		// keeps them from being added a second time.
		if (pages != null) {
			return;
		}
		// support-v4 r7 has no child fragment manager: the pages go into this tab's own container
		// through the activity's manager, as HomeActivity does with its tabs.
		pages = new Fragment[] {new FragmentBuy(), new FragmentSell(), new FragmentNoDeal()};
		getFragmentManager().beginTransaction().add(R.id.trading_fragment, pages[0])
				.add(R.id.trading_fragment, pages[1]).add(R.id.trading_fragment, pages[2])
				.hide(pages[1]).hide(pages[2]).commitAllowingStateLoss();
		mTradingReceiver = new TradingReceiver();
		IntentFilter filter = new IntentFilter("com.market.trading");
		filter.addAction("com.trading.product_name");
		// The receiver is registered on the activity, so onDestroy removes it from that same
		// activity.
		getActivity().registerReceiver(mTradingReceiver, filter);
		// If no product has been chosen yet, the first product from the server is sent so Buy and
		// Sell have one to work with.
		if (BaseApplication.getSymbol() == null) {
			chooseProduct(true);
		}
		selectTab(0);
	}

	@Override
	public void onDestroy() {
		if (mTradingReceiver != null) {
			// The receiver is null if onActivityCreated never ran; only a registered receiver is
			// removed.
			getActivity().unregisterReceiver(mTradingReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// pages is null before onActivityCreated, when no page exists to announce to.
		if (!hidden && pages != null) {
			announce();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trading_buy:
			selectTab(0);
			break;
		case R.id.trading_sell:
			selectTab(1);
			break;
		case R.id.trading_no_deal:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	private void selectTab(int index) {
		current = index;
		android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i == index) {
				transaction.show(pages[i]);
			} else {
				transaction.hide(pages[i]);
			}
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.head_bottom : R.color.head_text));
		}
		transaction.commitAllowingStateLoss();
		announce();
	}

	/** Tells the shown page to load its data. */
	private void announce() {
		// Index 2 sends the open orders action. Indexes 0 and 1 share one action, so Buy and Sell
		// get the same request.
		getActivity().sendBroadcast(new Intent(current == 2 ? "com.sportscard.trading.nodeal.data"
				: "com.sportscard.trading.buy.sell"));
	}

	/**
	 * Loads the products and lets the user choose one, or takes the first one when first is set
	 * and still no product is chosen; the choice goes to Buy and Sell as com.product_name.
	 */
	private void chooseProduct(final boolean first) {
		IRequest.get(API.RAISE_LIST, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				final List<TradingModel> products = JSON.parseObject(json, TradingModelRoot.class).getData();
				// An empty list, or a fragment already detached from its activity, ends here with
				// no choice made.
				if (products == null || products.isEmpty() || getActivity() == null) {
					return;
				}
				if (first) {
					// The check is repeated because a product may have been chosen while the
					// request ran; the first product must not override it.
					if (BaseApplication.getSymbol() == null) {
						sendProduct(products.get(0));
					}
					return;
				}
				String[] names = new String[products.size()];
				for (int i = 0; i < names.length; i++) {
					// Each entry reads name, a space, then symbol. which maps back to the same
					// index in products.
					names[i] = products.get(i).getName() + " " + products.get(i).getSymbol();
				}
				new AlertDialog.Builder(getActivity()).setTitle("选择产品")
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendProduct(products.get(which));
							}
						}).show();
			}

			@Override
			public void requestError(VolleyError e) {
			}
		});
	}

	private void sendProduct(TradingModel product) {
		Intent intent = new Intent("com.product_name");
		intent.putExtra("tradingModel", product);
		getActivity().sendBroadcast(intent);
	}

	private class TradingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.market.trading".equals(intent.getAction())) {
				// A buysell value of "1" opens Sell; any other value, or none, opens Buy.
				selectTab("1".equals(intent.getStringExtra("buysell")) ? 1 : 0);
			} else {
				// The only other registered action is com.trading.product_name, which opens the
				// chooser dialog.
				chooseProduct(false);
			}
		}
	}
}
