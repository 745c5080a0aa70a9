/*
 * Runs a buy screen for one trading symbol. It shows a five-level order book and the user's
 * holdings and free balance, and it has a form that checks and submits limit buy orders. The
 * current symbol lives in BaseApplication and changes through broadcasts or a tap on a holding;
 * each of these reloads some of the price limits, last price, account data and per-symbol depth
 * stream. When the stream opens, myHandler fetches a REST depth snapshot into askDepth and
 * bidDepth; later depthUpdate messages, also routed through myHandler, patch those maps and
 * rebuild both book lists. Receivers registered in onCreateView are removed in onDestroyView, and
 * the socket is closed in onDestroy.
 */
package com.elnovo.bijie.trading.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.Position;
import com.elnovo.bijie.trading.model.Trading;
import com.elnovo.bijie.trading.model.TradingModel;
import com.elnovo.bijie.trading.model.TradingModelRoot;
import com.elnovo.bijie.trading.service.TradingAdapter;
import com.elnovo.bijie.user.model.UserInformation;

import java.math.BigDecimal;
import java.net.URI;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the two price step buttons, the two limit rows, the
 * product header and the buy button; onClick tells them apart by view id.
 */
public class FragmentBuy extends Fragment implements View.OnClickListener {
	private ListView list_bids;
	private ListView list_asks;
	private EditText text_price_trading;
	private EditText text_number_trading;
	private TextView text_totalprice_trading;
	private TextView text_product_id;
	private TextView text_product_name;

	private Button button_buy;
	private TextView total_free;
	private TradingAdapter bidsAdapter;
	private TradingAdapter asksAdapter;
	private RelativeLayout linear_product_name;
	private TextView can_buy_number;
	private TextView rose_price;
	private TextView fall_price;
	private Button jia;
	private Button jian;
	private LinearLayout linear_zhang;
	private LinearLayout linear_die;
	private ToastShow toastShow;
	private TradingBroadCast mTradingBroadCast;
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	private ProductNameBroadCast mProductNameBroadCast;
	/**
	 * Starts as an empty UserInformation and is replaced when the request in getAlreadyBinding
	 * succeeds. Until then the buyer commission may be absent, so the can-buy computations in the
	 * price watcher and loadProductPrice end in their catch blocks.
	 */
	private UserInformation information = new UserInformation();
	private View view;
	private String proname;
	private String symbol;
	private Typeface typeFace;
	/**
	 * Upper and lower price limits that onClick checks before an order is sent, set by
	 * collectionData and ProductNameBroadCast. While both are still 0, any positive price fails
	 * the upper-limit check.
	 */
	private double maxPrice;
	private double minPrice;
	private ListView chicangListView;
	private List<Position> positionList;
	private CommonAdapter<Position> comm;
	private ExitBroadCast mExitBroadCast;
	/**
	 * Previous close from the latest loadProductPrice response, also stored in BaseApplication,
	 * and passed to every TradingAdapter built from depth data.
	 */
	private String prevClose;
	private XiaOrderBroadcast mXiaOrderBroadcast;
	/**
	 * Price-to-quantity map for the sell side in natural ascending order, so the first keys are
	 * the lowest asks. loadData fills it from the snapshot and settData patches it.
	 */
	private final Map<Double, Double> askDepth = new TreeMap<Double, Double>();
	// Bids are kept in descending price order
	private final Map<Double, Double> bidDepth = new TreeMap<Double, Double>(
			new Comparator<Double>() {

				@Override
				public int compare(Double o1, Double o2) {
					// compare(2.0, 1.0) returns -1, so 2.0 is iterated before 1.0. Equal prices
					// return 0, which lets put replace the quantity of an existing level instead
					// of adding a second entry.
					return o1 > o2 ? -1 : (o1.equals(o2) ? 0 : 1);
				}
			});
	/**
	 * Update id of the latest REST snapshot; settData applies a depthUpdate only when the
	 * message's id is greater than this.
	 */
	private int lastUpdateId;
	private final BlockingQueue<JSONObject> updatesQueue = new LinkedBlockingQueue<JSONObject>();
	private TextView maimaitype;
	/**
	 * Order type sent with the request; the buy case of onClick builds and sends an order only
	 * while this equals LIMIT.
	 */
	private String type = "LIMIT";
	private MarketBroadCast mMarketBroadCast;
	private WebSocketWorker mWebSocketWorker;
	/**
	 * Symbol the current mWebSocketWorker was built for; an empty value makes the next
	 * startWebSocket build a fresh client.
	 */
	private String webSocketSymbol = "";
	/**
	 * Read by WebSocketWorker.onClose to decide whether to reconnect. It is cleared while a client
	 * is being replaced and when the fragment is destroyed.
	 */
	private boolean webSocketRestart = true;
	private LoginDataBroadCast mLoginDataBroadCast;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stops the window from resizing or panning when the soft keyboard opens, so the book
		// lists keep their place while a field is edited.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		view = inflater.inflate(R.layout.fragment_buy, container, false);
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/DIN1451.ttf");
		toastShow = new ToastShow(getActivity());
		// Every receiver is registered on the hosting activity with an action filter, and each one
		// is unregistered in onDestroyView, so a receiver added here needs a matching removal
		// there.
		mTradingBroadCast = new TradingBroadCast();
		getActivity().registerReceiver(mTradingBroadCast,
				new IntentFilter("com.sportscard.trading.buy.sell"));
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.sportscard.trading.buy"));
		// One receiver instance serves two actions. The single unregisterReceiver call in
		// onDestroyView removes both registrations.
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.sportscard.raise_details_buy"));
		mProductNameBroadCast = new ProductNameBroadCast();
		getActivity().registerReceiver(mProductNameBroadCast,
				new IntentFilter("com.product_name"));
		mMarketBroadCast = new MarketBroadCast();
		getActivity().registerReceiver(mMarketBroadCast,
				new IntentFilter("com.market.trading.data"));
		mLoginDataBroadCast = new LoginDataBroadCast();
		getActivity().registerReceiver(mLoginDataBroadCast,
				new IntentFilter(APPConfig.LOGIN_POSITION_DATA));
		mExitBroadCast = new ExitBroadCast();
		getActivity().registerReceiver(mExitBroadCast,
				new IntentFilter("com.user.exit_login"));
		mXiaOrderBroadcast = new XiaOrderBroadcast();
		getActivity().registerReceiver(mXiaOrderBroadcast,
				new IntentFilter(APPConfig.XIADAN_REFRESH_DATA_SELL));

		// init must bind the views before logData sets adapters on the two book lists. The network
		// loads come last because their callbacks write into those views.
		init();
		logData();

		// These two requests go out even without a stored user id; of the three calls, only
		// getAlreadyBinding checks for an id first.
		loadUserAsset();
		loadUserMoney();
		getAlreadyBinding();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The depth stream ends with the fragment; this close is not followed by a reconnect.
		webSocketRestart = false;
		if (mWebSocketWorker != null) {
			mWebSocketWorker.close();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the seven receivers that onCreateView registered, through the same activity. The
		// stream is closed separately in onDestroy.
		if (mProductNameBroadCast != null) {
			getActivity().unregisterReceiver(mProductNameBroadCast);
		}
		if (mLoadDataReceiveBroadCast != null) {
			getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		}
		if (mTradingBroadCast != null) {
			getActivity().unregisterReceiver(mTradingBroadCast);
		}
		if (mMarketBroadCast != null) {
			getActivity().unregisterReceiver(mMarketBroadCast);
		}
		if (mLoginDataBroadCast != null) {
			getActivity().unregisterReceiver(mLoginDataBroadCast);
		}

		if (mExitBroadCast != null) {
			getActivity().unregisterReceiver(mExitBroadCast);
		}
		if (mXiaOrderBroadcast != null) {
			getActivity().unregisterReceiver(mXiaOrderBroadcast);
		}

	}

	/**
	 * Binds every view from the inflated layout and wires the click, focus, item and text
	 * listeners. The buy button starts disabled and grey until checkInputState finds both inputs
	 * filled.
	 */
	private void init() {
		list_bids = (ListView) view.findViewById(R.id.list_bids);
		list_asks = (ListView) view.findViewById(R.id.list_asks);
		text_price_trading = (EditText) view
				.findViewById(R.id.text_price_trading);
		chicangListView = (ListView) view.findViewById(R.id.chicangListView);
		text_number_trading = (EditText) view
				.findViewById(R.id.text_number_trading);
		text_totalprice_trading = (TextView) view
				.findViewById(R.id.text_totalprice_trading);
		button_buy = (Button) view.findViewById(R.id.button_buy);
		total_free = (TextView) view.findViewById(R.id.total_free);
		linear_product_name = (RelativeLayout) view
				.findViewById(R.id.linear_product_name);
		can_buy_number = (TextView) view.findViewById(R.id.can_buy_number);
		rose_price = (TextView) view.findViewById(R.id.rose_price);
		fall_price = (TextView) view.findViewById(R.id.fall_price);
		jia = (Button) view.findViewById(R.id.jia);
		jian = (Button) view.findViewById(R.id.jian);
		text_product_id = (TextView) view.findViewById(R.id.text_product_id);
		text_product_name = (TextView) view
				.findViewById(R.id.text_product_name);
		maimaitype = (TextView) view.findViewById(R.id.maimaitype);
		linear_zhang = (LinearLayout) view.findViewById(R.id.linear_zhang);
		linear_die = (LinearLayout) view.findViewById(R.id.linear_die);

		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		linear_die.setOnClickListener(this);
		button_buy.setOnClickListener(this);
		linear_zhang.setOnClickListener(this);
		linear_product_name.setOnClickListener(this);
		button_buy.setClickable(false);
		button_buy.setBackgroundColor(Color.parseColor("#92a0ad"));

		text_product_id.setTypeface(typeFace);
		text_price_trading.setTypeface(typeFace);
		text_number_trading.setTypeface(typeFace);
		can_buy_number.setTypeface(typeFace);
		text_totalprice_trading.setTypeface(typeFace);
		total_free.setTypeface(typeFace);
		fall_price.setTypeface(typeFace);
		rose_price.setTypeface(typeFace);

		// Hides the soft keyboard whenever the price field loses focus; the quantity field below
		// gets the same listener.
		text_price_trading.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							View view = getActivity().getWindow()
									.peekDecorView();
							if (view != null) {
								InputMethodManager inputManager = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										view.getWindowToken(), 0);
							}

						}
					}
				});
		text_number_trading
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									View view = getActivity().getWindow()
											.peekDecorView();
									if (view != null) {
										InputMethodManager inputManager = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										inputManager.hideSoftInputFromWindow(
												view.getWindowToken(), 0);
									}

								}
							}
						});

		// Copies a tapped book row's price into the price field, which runs the price watcher
		// (button state and can-buy count). It then recomputes the total as price times quantity:
		// a price of 2.5 and a quantity of 4 give 10.00. A placeholder row showing -- clears the
		// price and sets the total to 0.
		list_bids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				TextView text_price = (TextView) view
						.findViewById(R.id.text_price);
				if ("--".equals(text_price.getText().toString())) {
					text_price_trading.setText("");
					text_totalprice_trading.setText("0");
				} else {
					text_price_trading.setText(text_price.getText());

					String price = text_price_trading.getText().toString()
							.trim();

					if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
						if (StringUtil.isEmpty(text_number_trading.getText()
								.toString().trim())
								|| "0".equals(text_number_trading.getText()
										.toString().trim())) {
							text_totalprice_trading.setText("0");
						} else {
							// The BigDecimal is built from the parsed double, so the double's
							// exact binary value is multiplied; the 0.00 format rounds it again
							// for display.
							BigDecimal unitPrice = new BigDecimal(
									Double.parseDouble(price));
							BigDecimal tradeQuantity = new BigDecimal(
									Integer.parseInt(text_number_trading
											.getText().toString().trim()));
							BigDecimal tradeTotal = unitPrice
									.multiply(tradeQuantity);
							DecimalFormat df = new DecimalFormat("0.00");
							text_totalprice_trading.setText(df.format(tradeTotal));
						}
					}

				}

			}
		});

		// Does the same for the other book list, filling the price field and total from the tapped
		// row.
		list_asks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				TextView text_price = (TextView) view
						.findViewById(R.id.text_price);
				if ("--".equals(text_price.getText())) {
					text_price_trading.setText("");
					text_totalprice_trading.setText("0");
				} else {
					text_price_trading.setText(text_price.getText());

					String price = text_price_trading.getText().toString()
							.trim();

					if (StringUtil.isNotEmpty(price) || "".equals(price)) {
						if (StringUtil.isEmpty(text_number_trading.getText()
								.toString().trim())
								|| "".equals(text_number_trading.getText()
										.toString().trim())) {
							text_totalprice_trading.setText("0");
						} else {
							BigDecimal unitPrice = new BigDecimal(
									Double.parseDouble(price));
							BigDecimal tradeQuantity = new BigDecimal(
									Integer.parseInt(text_number_trading
											.getText().toString().trim()));
							BigDecimal tradeTotal = unitPrice
									.multiply(tradeQuantity);
							DecimalFormat df = new DecimalFormat("0.00");
							text_totalprice_trading.setText(df.format(tradeTotal));
						}
					}

				}

			}
		});

		// Runs after each quantity edit: it first updates the buy button, then recomputes the
		// total from the current price. Both values go into BigDecimal from their strings, so 1.20
		// times 3 gives 3.6000, shown as 3.60. An empty quantity or 0 shows 0, and unparsable text
		// is caught and leaves the total as it was.
		text_number_trading.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInputState();
				try {
					String price = text_price_trading.getText().toString()
							.trim();
					if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
						if (StringUtil.isEmpty(s.toString())
								|| s.toString().equals("0")) {
							text_totalprice_trading.setText("0");
						} else {
							BigDecimal unitPrice = new BigDecimal(price);
							BigDecimal tradeQuantity = new BigDecimal(
									s.toString());
							BigDecimal tradeTotal = unitPrice
									.multiply(tradeQuantity);

							DecimalFormat df = new DecimalFormat("0.00");
							text_totalprice_trading.setText(df.format(tradeTotal));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The work happens in onTextChanged, so each setText below enters this method again with
		// the corrected text before the current call goes on.
		text_price_trading.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				checkInputState();
				try {
					// Limit to two decimals, add a leading zero before "." and drop extra leading zeros
					if (StringUtil.isNotEmpty(s.toString())) {
						if (s.toString().contains(".")) {
							// For 3.456 the dot is at index 1 and 5 - 1 - 1 = 3 digits follow it,
							// so the text is cut at index 1 + 3, giving 3.45, with the caret moved
							// to the end.
							if (s.length() - 1
									- s.toString().indexOf(".") > 2) {
								s = s.toString().subSequence(0,
										s.toString().indexOf(".") + 3);
								text_price_trading.setText(s);
								text_price_trading.setSelection(s.length());
							}
						}
						// A lone dot becomes 0. with the caret placed after the dot.
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							text_price_trading.setText(s);
							text_price_trading.setSelection(2);
						}

						// A leading zero not followed by a dot collapses to 0: typing 05 sets the
						// field to 0 and returns, and the nested call for 0 finishes the can-buy
						// update.
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								text_price_trading.setText(s.subSequence(0, 1));
								text_price_trading.setSelection(1);
								return;
							}
						}
					}


					// Number of units the free balance buys at this price plus the buyer
					// commission rate, cut toward zero. With balance 1000, price 10 and commission
					// 0.003: 1000 / (10 + 0.03) = 99.7, shown as 99.
					if (StringUtil.isNotEmpty(s.toString())) {
						int num = (int) (Double.parseDouble(total_free
								.getText().toString()) / (Double.parseDouble(s
								.toString()) + Double.parseDouble(s.toString())
								* Double.parseDouble(information
										.getBuyerCommission())));
						can_buy_number.setText(String.valueOf(num));
					} else {
						can_buy_number.setText("0");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping a holding makes its symbol the app-wide symbol, then reloads the limits, last
		// price, depth stream and account data for it. startWebSocket builds a new client only if
		// the symbol changed.
		chicangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Position p = positionList.get(position);
				symbol = p.getProductSymbol();
				BaseApplication.setSymbol(p.getProductSymbol());
				collectionData();
				loadProductPrice();
				startWebSocket();
				loadUserAsset();
				loadUserMoney();
			}
		});
	}

	/**
	 * Enables the buy button only when both fields are non-empty and neither is exactly 0. Text
	 * such as 0.0 still counts as entered, so onClick runs its own checks before sending.
	 */
	void checkInputState() {
		String price = text_price_trading.getText().toString().trim();
		String number = text_number_trading.getText().toString().trim();
		if (StringUtil.isEmpty(price) || StringUtil.isEmpty(number)
				|| price.equals("0") || number.equals("0")) {
			button_buy.setClickable(false);
			button_buy.setBackgroundColor(Color.parseColor("#92a0ad"));
		} else {
			button_buy.setClickable(true);
			button_buy.setBackgroundResource(R.drawable.button_red);
		}
	}

	@Override
	public void onClick(View view) {
		// priceText holds the untrimmed price text, while quantity and price are trimmed.
		String priceText = text_price_trading.getText().toString();
		String quantity = text_number_trading.getText().toString().trim();
		String price = text_price_trading.getText().toString().trim();

		// Both step buttons format to one decimal: from 2.0, plus gives 2.1 and minus gives 1.9.
		// Each setText runs the price watcher, which trims to two decimals and updates the can-buy
		// count.
		DecimalFormat df = new DecimalFormat("0.0");
		switch (view.getId()) {
		case R.id.jia:
			// An empty price field becomes 0.1 on plus.
			if (StringUtil.isNotEmpty(priceText)) {
				double raised = Double.parseDouble(priceText) + 0.1;
				text_price_trading.setText(df.format(raised));
			} else {
				text_price_trading.setText("0.1");
			}

			break;
		// Minus lowers a positive price by 0.1; a price of zero or below, or an empty field,
		// becomes 0.
		case R.id.jian:
			if (StringUtil.isNotEmpty(priceText)) {
				double current = Double.parseDouble(priceText);
				if (current > 0) {
					current = current - 0.1;
					text_price_trading.setText(df.format(current));

				}else{
					text_price_trading.setText("0");
				}

			} else if (StringUtil.isEmpty(text_price_trading
					.getText().toString())) {
				text_price_trading.setText("0");
			}
			break;
		// Checks run in order, and the first one that fails shows a toast and returns: a logged-in
		// user, a price that is present and not 0, a quantity, a price between minPrice and
		// maxPrice, and a shown total no larger than the free balance.
		case R.id.button_buy:
			RequestParams params = new RequestParams();
			if (("LIMIT").equals(type)) {
				if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
					toastShow.toastShow("请先登录用户");
					return;
				}

				if (StringUtil.isEmpty(price) || "0".equals(price)) {
					toastShow.toastShow("请输入或选择价格");
					return;
				} else if (StringUtil.isEmpty(quantity) || "".equals(quantity)) {
					toastShow.toastShow("请输入数量");
					return;
				} else if (Double.parseDouble(price) > maxPrice) {
					toastShow.toastShow("您输入的价格不能高于涨停价格");
					return;
				} else if (Double.parseDouble(price) < minPrice) {
					toastShow.toastShow("您输入的价格不能低于跌停价格");
					return;
				} else if (Double.parseDouble(total_free.getText().toString()) < Double
						.parseDouble(text_totalprice_trading.getText()
								.toString())) {
					toastShow.toastShow("可用余额不足，请及时充值");
					return;
				}
				// Request fields come from the stored login data, the app-wide symbol and the
				// trimmed inputs; the side is fixed to BUY in this fragment.
				params.put("userId", SharedPreferencesManager.getUserId());
				params.put("token", SharedPreferencesManager.getTOKEN());
				params.put("symbol", BaseApplication.getSymbol());
				params.put("side", "BUY");
				params.put("type", type);
				params.put("quantity", quantity);
				params.put("price", price);

				placeOrder(params);
			}
			break;
		// Only sends a broadcast with this action; the fragment itself changes nothing here.
		case R.id.linear_product_name:
			Intent intent = new Intent("com.trading.product_name");
			getActivity().sendBroadcast(intent);
			break;
		// The limit rows copy the shown limit price into the price field, and the price watcher
		// then checks and evaluates it.
		case R.id.linear_zhang:
			String rose = rose_price.getText().toString();
			if ((StringUtil.isNotEmpty(rose))) {
				text_price_trading.setText(rose);
			}
			break;
		case R.id.linear_die:
			String fall = fall_price.getText().toString();
			if ((StringUtil.isNotEmpty(fall))) {
				text_price_trading.setText(fall);
			}
			break;
		}

	}

	/**
	 * Posts the prepared params. Success is judged only by a non-empty orderId in the reply; a
	 * reply without that field throws JSONException, which is printed without a toast.
	 */
	public void placeOrder(RequestParams params) {
		IRequest.post(API.PLACE_ORDER, params, new RequestListener() {

			@TargetApi(Build.VERSION_CODES.CUPCAKE)
			@Override
			public void requestSuccess(String json) {
				Log.d("下单:", json);
				try {
					JSONObject jo = new JSONObject(json);
					String orderId = jo.getString("orderId");
					if (StringUtil.isNotEmpty(orderId)) {
						getActivity()
								.sendBroadcast(
										new Intent("com.sportscard.user_logout"));
						ToastManager.show(getActivity(), "下单成功",
								Gravity.CENTER, 0, 10);
						// Clearing the quantity runs the quantity watcher, which disables the buy
						// button again and sets the total to 0.
						text_number_trading.setText("");
						text_totalprice_trading.setText("0");
						String price = text_price_trading.getText().toString()
								.trim();
						String money = total_free.getText().toString().trim();
						// The can-buy count is recomputed from the balance still on screen, before
						// the delayed refresh below replaces that balance.
						if (StringUtil.isEmpty(price) || "0".equals(price)
								|| StringUtil.isEmpty(information.getBuyerCommission())) {
							can_buy_number.setText("0");
						} else {
							int num = (int) (Double.parseDouble(money) / (Double
									.parseDouble(price) + Double
									.parseDouble(price)
									* Double.parseDouble(information
											.getBuyerCommission())));

							can_buy_number.setText(String.valueOf(num));
						}
						// Message 273 makes myHandler reload balance and holdings one second
						// later, and the broadcast that follows announces the new order.
						myHandler.sendEmptyMessageDelayed(273, 1000);
						getActivity().sendBroadcast(
								new Intent(APPConfig.XIADAN_REFRESH_DATA_buy));
						View view = getActivity().getWindow()
								.peekDecorView();
						if (view != null) {
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
					} else {
						ToastManager.show(getActivity(), "下单失败请稍后再试",
								Gravity.CENTER, 0, 10);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(getActivity(), "下单失败请稍后再试",
						Gravity.CENTER, 0, 10);

			}
		});

	}

	/**
	 * Posts the stored user id and token and writes the reply's free field, formatted to two
	 * decimals, into total_free. The can-buy counts and the balance check in onClick parse that
	 * text back; 1234.5 shows as 1234.50.
	 */
	public void loadUserMoney() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_MONEY, params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("用户资金:", json);
				String frees;
				try {
					JSONObject jo = new JSONObject(json);
					double free = Double.parseDouble(jo.getString("free"));
					DecimalFormat df = new DecimalFormat("0.00");
					frees = df.format((free));
					total_free.setText(frees);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("用户资金:", "错误");

			}
		});

	}

	/**
	 * Parses the reply as a JSON array of Position objects with fastjson and rebuilds the holdings
	 * list. If parsing fails, the previous list and adapter stay in place.
	 */
	public void loadUserAsset() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_ASSET, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("用户持仓:", json);
				try {
					positionList = JSON.parseArray(json, Position.class);
					// Every list rebuilds the holdings adapter, an empty one too.
					if (positionList != null) {
						setAdapter();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("用户持仓:", "错误");
			}
		});
	}

	/**
	 * Builds a new adapter over positionList on every call instead of updating the old one, so any
	 * change to the list shows only after another call.
	 */
	public void setAdapter() {
		comm = new CommonAdapter<Position>(getActivity(),
				R.layout.item_position_list, positionList) {
			@Override
			public void convert(ViewHolder helper, Position item) {
				DecimalFormat df = new DecimalFormat("0.00");
				TextView market_value = helper.getView(R.id.market_value);
				TextView position = helper.getView(R.id.position);
				TextView available = helper.getView(R.id.available);
				TextView profit = helper.getView(R.id.profit);
				TextView profit_baifen = helper.getView(R.id.profit_baifen);
				TextView costing = helper.getView(R.id.costing);
				TextView price1 = helper.getView(R.id.price);
				market_value.setTypeface(typeFace);
				position.setTypeface(typeFace);
				available.setTypeface(typeFace);
				profit.setTypeface(typeFace);
				profit_baifen.setTypeface(typeFace);
				costing.setTypeface(typeFace);
				price1.setTypeface(typeFace);
				// A missing price counts as 0. Holding is free plus frozen plus locked units. With
				// cost 100, holding 10 and price 12: market value 120.00, unit cost 10.00, profit
				// 20.00 and 20.00%.
				double cost = Double.parseDouble(item.getCost());
				double price = 0;
				if (item.getPrice() != null) {
					price = Double.parseDouble(item.getPrice());
				}
				double holding = Double.parseDouble(item.getFree())
						+ Double.parseDouble(item.getFreeze())
						+ Double.parseDouble(item.getLocked());
				helper.setText(R.id.position, String.valueOf(Math.round(holding)));
				helper.setText(R.id.market_value, df.format(holding * price));
				helper.setText(R.id.costing, df.format(cost / holding));
				helper.setText(R.id.profit,
						df.format((holding * price) - cost));
				// Branch order matters: a unit cost of zero or below shows 9999.00%, and a
				// percentage above 9999 is capped at the same text.
				if (cost / holding <= 0) {
					helper.setText(R.id.profit_baifen, "9999.00" + "%");
				} else if (cost == 0) {
					helper.setText(R.id.profit_baifen, "0.00" + "%");
				} else if (((holding * price) - cost) / cost * 100 > 9999) {
					helper.setText(R.id.profit_baifen, "9999.00" + "%");
				} else {
					helper.setText(
							R.id.profit_baifen,
							df.format((((holding * price) - cost) / cost * 100))
									+ "%");
				}
				String pro_name;
				// Names longer than 8 characters are cut to their first 7, so a 9-character name
				// shows 7.
				if (item.getProductName().length() > 8) {
					pro_name = item.getProductName().substring(0, 7);
				} else {
					pro_name = item.getProductName();
				}
				helper.setText(R.id.productName, pro_name);
				helper.setText(R.id.available, item.getFree());
				helper.setText(R.id.price, df.format(price));
				// Zero or positive profit gives every field of the row one colour, and a loss
				// gives them the other.
				if (((holding * price) - cost) >= 0) {
					helper.setTextColor(R.id.productName, "#ff5252");
					helper.setTextColor(R.id.position, "#ff5252");
					helper.setTextColor(R.id.market_value, "#ff5252");
					helper.setTextColor(R.id.costing, "#ff5252");
					helper.setTextColor(R.id.profit, "#ff5252");
					helper.setTextColor(R.id.profit_baifen, "#ff5252");
					helper.setTextColor(R.id.available, "#ff5252");
					helper.setTextColor(R.id.price, "#ff5252");
				} else {
					helper.setTextColor(R.id.productName, "#008fdb");
					helper.setTextColor(R.id.position, "#008fdb");
					helper.setTextColor(R.id.market_value, "#008fdb");
					helper.setTextColor(R.id.costing, "#008fdb");
					helper.setTextColor(R.id.profit, "#008fdb");
					helper.setTextColor(R.id.profit_baifen, "#008fdb");
					helper.setTextColor(R.id.available, "#008fdb");
					helper.setTextColor(R.id.price, "#008fdb");
				}
			}
		};
		chicangListView.setAdapter(comm);
	}

	/**
	 * Gets the ticker for the app-wide symbol and stores its previous close here and in
	 * BaseApplication. It puts the last price, at two decimals, into the price field, which runs
	 * the price watcher, then recomputes the can-buy count with the same formula.
	 */
	public void loadProductPrice() {
		IRequest.get(API.PRODUCT_PRICE + "?symbol="
				+ BaseApplication.getSymbol(), new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("交易获取某个产品的价格:", json);
				JSONObject ticker = null;
				try {
					ticker = new JSONObject(json);
					String price = ticker.getString("lastPrice");
					prevClose = ticker.getString("prevClosePrice");
					BaseApplication.setPrevClose(prevClose);
					if (StringUtil.isNotEmpty(price)) {
						text_price_trading.setText(RiseNumberUtils.format(
								"##0.00").format(Double.parseDouble(price))
								.toString());
					} else {
						text_price_trading.setText("");
					}

					String money = total_free.getText().toString().trim();
					if (StringUtil.isNotEmpty(price)) {

						int num = (int) (Double.parseDouble(money) / (Double
								.parseDouble(price) + Double
								.parseDouble(price)
								* Double.parseDouble(information
										.getBuyerCommission())));

						can_buy_number.setText(String.valueOf(num));
					} else {
						can_buy_number.setText("0");
					}
				} catch (JSONException | RuntimeException e) {
					// Also without the user's details (no buyer commission yet) nothing is counted.
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("交易获取某个产品的价格:", "错误");
			}
		});
	}

	/**
	 * Fetches the product list for the current symbol and uses only its first entry to set the
	 * symbol, name, header and price limits. The error callback does nothing, so the old limits
	 * stay.
	 */
	private void collectionData() {
		IRequest.get(
				API.RAISE_LIST + "?symbol=" + BaseApplication.getSymbol(),
				new RequestListener() {

					@Override
					public void requestSuccess(String json) {

						Log.d("TradingModel", json);
						TradingModelRoot mTradingModelRoot = JSON
								.parseObject(json, TradingModelRoot.class);
						TradingModel model = mTradingModelRoot.getData().get(0);

						symbol = model.getSymbol();
						proname = model.getName();
						maxPrice = Double.parseDouble(model.getMaxPrice());
						minPrice = Double.parseDouble(model.getMinPrice());
						DecimalFormat df = new DecimalFormat("0.00");
						fall_price.setText(df.format(minPrice));
						rose_price.setText(df.format(maxPrice));
						text_product_id.setText(model.getSymbol());
						text_product_name.setText(model.getName());
					}

					@Override
					public void requestError(VolleyError e) {

					}
				});
	}

	/**
	 * Requests user details only when a user id is stored; the parsed object replaces information,
	 * whose buyer commission the can-buy computations read.
	 */
	private void getAlreadyBinding() {
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
			RequestParams rp = new RequestParams();
			rp.put("userId", SharedPreferencesManager.getUserId());
			rp.put("token", SharedPreferencesManager.getTOKEN());
			IRequest.post(API.USER_DETAIL, rp, new RequestListener() {

				@Override
				public void requestSuccess(String json) {
					Log.d("用户基本信息", "user detail loaded");
					information = JSON.parseObject(json, UserInformation.class);
				}

				@Override
				public void requestError(VolleyError e) {
					Log.d("用户基本信息", "错误");
				}
			});
		}
	}

	/**
	 * Fills both book lists with five placeholder rows of -- before any depth data arrives, with a
	 * null previous close. The ask labels run from level 5 down to level 1, matching the order
	 * loadData uses later.
	 */
	private void logData() {
		List<Trading> asksList = new ArrayList<Trading>();
		Trading asks1 = new Trading("卖5", "--", "--");
		Trading asks2 = new Trading("卖4", "--", "--");
		Trading asks3 = new Trading("卖3", "--", "--");
		Trading asks4 = new Trading("卖2", "--", "--");
		Trading asks5 = new Trading("卖1", "--", "--");
		asksList.add(asks1);
		asksList.add(asks2);
		asksList.add(asks3);
		asksList.add(asks4);
		asksList.add(asks5);

		List<Trading> bidsList = new ArrayList<Trading>();
		Trading bids1 = new Trading("买1", "--", "--");
		Trading bids2 = new Trading("买2", "--", "--");
		Trading bids3 = new Trading("买3", "--", "--");
		Trading bids4 = new Trading("买4", "--", "--");
		Trading bids5 = new Trading("买5", "--", "--");
		bidsList.add(bids1);
		bidsList.add(bids2);
		bidsList.add(bids3);
		bidsList.add(bids4);
		bidsList.add(bids5);

		asksAdapter = new TradingAdapter("1", asksList, getActivity(), null);
		list_bids.setAdapter(asksAdapter);

		bidsAdapter = new TradingAdapter("2", bidsList, getActivity(), null);
		list_asks.setAdapter(bidsAdapter);
	}

	/**
	 * Clears both depth maps, then requests a REST snapshot. Its lastUpdateId becomes the point
	 * settData compares stream updates against, and the maps are turned into display rows.
	 */
	public void loadData() {
		Log.d("行情信息", proname + "--");
		askDepth.clear();
		bidDepth.clear();
		IRequest.get(
				API.LOAD_MARKET + "?symbol=" + BaseApplication.getSymbol(),
				new RequestListener() {
					@Override
					public void requestSuccess(String json) {

						Log.d("行情信息", json);
						try {
							JSONObject depthJson = new JSONObject(json);
							updatesQueue.put(depthJson);
							lastUpdateId = depthJson
									.getInt("lastUpdateId");
							JSONArray bList = depthJson.getJSONArray("bids");
							int i = 0;
							for (i = 0; i < bList.length(); i++) {
								bidDepth.put(bList.getJSONArray(i).getDouble(0),
										bList.getJSONArray(i).getDouble(1));
							}
							JSONArray aList = depthJson.getJSONArray("asks");
							for (i = 0; i < aList.length(); i++) {
								askDepth.put(aList.getJSONArray(i).getDouble(0),
										aList.getJSONArray(i).getDouble(1));
							}
							// Rows follow the maps' order: bids highest first because of the
							// comparator, asks lowest first. Quantities show as whole numbers by
							// casting the absolute value, so 2.7 shows as 2.
							List<Trading> bidsList = new ArrayList<Trading>();
							List<Trading> asksList = new ArrayList<Trading>();

							int bidLevel = 1;
							Set<Double> bidPrices = bidDepth.keySet();
							Iterator<Double> iterator = bidPrices.iterator();
							while (iterator.hasNext()) {
								Trading market = new Trading();
								Double key = iterator.next();
								double amount = bidDepth.get(key);
								DecimalFormat df = new DecimalFormat("0.00");
								String priceText = df.format(key);
								int intAmount = (int) Math.abs(amount);
								market.setMarket("买" + bidLevel);
								market.setPrice(priceText);
								market.setNumber(String.valueOf(intAmount));
								bidsList.add(market);
								bidLevel++;

							}
							// Pad the bid side up to five levels
							int bidPad = bidLevel;
							// With 3 price levels bidLevel ends at 4, so rows for levels 4 and 5
							// are padded. With 6 or more levels the loop bound is zero or negative
							// and nothing is added, so the list can run past five rows.
							if (bidLevel != 6) {
								for (i = 0; i < 5 - bidPrices.size(); i++) {
									Trading market = new Trading();
									market.setMarket("买" + bidPad);
									market.setPrice("--");
									market.setNumber("--");
									bidsList.add(market);
									bidPad++;
								}
							}

							int askLevel = 1;
							Set<Double> askPrices = askDepth.keySet();
							iterator = askPrices.iterator();
							while (iterator.hasNext()) {
								Trading market = new Trading();
								Double key = iterator.next();
								double amount = askDepth.get(key);
								DecimalFormat df = new DecimalFormat("0.00");
								String priceText = df.format(key);
								int intAmount = (int) Math.abs(amount);
								market.setMarket("卖" + askLevel);
								market.setPrice(priceText);
								market.setNumber(String.valueOf(intAmount));
								asksList.add(market);
								askLevel++;
							}

							int askPad = askLevel;
							if (askLevel != 6) {
								for (i = 0; i < 5 - askPrices.size(); i++) {
									Trading market = new Trading();
									market.setMarket("卖" + askPad);
									market.setPrice("--");
									market.setNumber("--");
									asksList.add(market);
									askPad++;
								}
							}
							// Asks are shown from level 5 down to level 1
							List<Trading> shownAsks = new ArrayList<Trading>();
							// After padding asksList has at least five rows, so indexes 4 to 0
							// exist. This shows the five lowest asks with the highest of them at
							// the top.
							for (int level = 4; level >= 0; level--) {
								shownAsks.add(asksList.get(level));
							}
							// prevClose is the value from the last loadProductPrice response and is
							// null until one has arrived.
							asksAdapter = new TradingAdapter("1", shownAsks,
									getActivity(), prevClose);
							list_bids.setAdapter(asksAdapter);

							bidsAdapter = new TradingAdapter("2", bidsList,
									getActivity(), prevClose);
							list_asks.setAdapter(bidsAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError e) {
						Log.d("行情信息", "requestError");
					}
				});
	}


	/**
	 * Keeps one client per symbol. On a symbol change it first clears webSocketRestart so that
	 * closing the old client does not reconnect it, then closes that client and builds one whose
	 * stream path ends in the symbol. It then allows restarts again and connects; for an unchanged
	 * symbol it calls connect on the existing client. Exceptions are printed.
	 */
	private void startWebSocket() {
		Log.d("getSymbol", BaseApplication.getSymbol() + "-----buy");
		try {
			if (!webSocketSymbol.equals(BaseApplication.getSymbol())) {
				webSocketRestart = false;
				if (mWebSocketWorker != null) {
					mWebSocketWorker.close();
				}
				mWebSocketWorker = new WebSocketWorker(new URI(
						"wss://stream.exchange.example:9443/ws/"
								+ BaseApplication.getSymbol()), new Draft_17());
				trustHosts(mWebSocketWorker);
				webSocketSymbol = BaseApplication.getSymbol();
			}
			webSocketRestart = true;
			mWebSocketWorker.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each callback only logs or posts a message to myHandler, which handles it on the thread that
	 * created the fragment, where the views may be changed.
	 */
	private class WebSocketWorker extends WebSocketClient {
		public WebSocketWorker(URI serverUri, Draft draft) {
			super(serverUri, draft);
		}

		@Override
		public void onOpen(ServerHandshake serverHandshake) {
			Log.d("closeWebsocket", "打开了socket----buy");
			// Code 272 asks for the REST snapshot only once the stream is open.
			myHandler.sendEmptyMessage(272);
		}

		@Override
		public void onMessage(String s) {
			Log.d("closeWebsocket", s);
			Message ms = new Message();
			ms.obj = s;
			// The raw text goes in msg.obj under code 292.
			ms.what = 292;
			myHandler.sendMessage(ms);
		}

		@Override
		public void onClose(int i, String s, boolean b) {
			Log.d("closeWebsocket", s + "关闭了socket----buy" + i);
			// Reconnect unless the close was normal, the symbol is being switched, this is no
			// longer the current client, or it never connected (so a server that cannot be
			// reached is not asked again and again).
			if (i != 1000 && i != CloseFrame.NEVER_CONNECTED && webSocketRestart && this == mWebSocketWorker) {
				// A used client cannot connect again: clearing the symbol makes startWebSocket
				// build a new one.
				webSocketSymbol = "";
				startWebSocket();
			}
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/**
	 * Dispatches by message code: 273 reloads balance and holdings, 272 loads the depth snapshot,
	 * 292 applies a stream message. Other codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String s;
			switch (msg.what) {
			case 273:
				loadUserMoney();
				loadUserAsset();
				break;
			case 272:
				loadData();
				break;
			case 292:
				s = (String) msg.obj;
				setData(s);
				break;
			}
		}
	};

	// Stream messages use either long field names or their one-letter forms
	private synchronized void setData(String s) {

		// It is synchronized, so only one message is parsed at a time. A present, non-empty
		// eventType selects the long names, while a missing one makes getString throw and falls
		// back to the one-letter names. If eventType is present but empty, every name stays empty
		// and settData's first lookup fails, so the message is dropped.
		Log.d("WEBSOCKET_DATA:", s);
		String eventType_ = "";
		String updateId_ = "";
		String bids_ = "";
		String asks_ = "";

		try {
			JSONObject depthJson = new JSONObject(s);
			String eventType = depthJson.getString("eventType");
			if (StringUtil.isNotEmpty(eventType)) {
				eventType_ = "eventType";
				updateId_ = "updateId";
				bids_ = "bids";
				asks_ = "asks";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			eventType_ = "e";
			updateId_ = "u";
			bids_ = "b";
			asks_ = "a";
		}
		settData(s, eventType_, updateId_, bids_, asks_);
	}

	/**
	 * Parses the message again using the field names setData chose.
	 */
	private void settData(String s, String eventType_, String updateId_,
			String bids_, String asks_) {

		JSONObject depthJson;
		try {
			depthJson = new JSONObject(s);

			// Only trade and depthUpdate events are handled; any other event type leaves the
			// screen unchanged.
			String eventType = depthJson.getString(eventType_);

			if (eventType.equals("trade")) {
				// A trade event only fills an empty price field, which again runs the price watcher;
				// a price the user typed or picked stays.
				String price = depthJson.getString("price");
				if (StringUtil.isEmpty(text_price_trading.getText().toString())) {
					text_price_trading.setText(RiseNumberUtils.format("##0.00")
							.format(Double.parseDouble(price)).toString());
				}

			} else if (eventType.equals("depthUpdate")) {

				// Updates whose id is not greater than the snapshot's lastUpdateId are skipped
				// entirely, including the rebuild of the rows.
				int updateId = depthJson.getInt(updateId_);

				if (lastUpdateId < updateId) {
					JSONArray bList = depthJson.getJSONArray(bids_);
					if (bList.length() > 0) {
						for (int i = 0; i < bList.length(); i++) {
							Double price = bList.getJSONArray(i).getDouble(0);
							Double quantity = bList.getJSONArray(i)
									.getDouble(1);

							// A quantity of 0 deletes the price level and any other value replaces
							// it: [10.5, 0] removes 10.5, while [10.5, 3] sets that level to 3.
							if (quantity == 0) {
								bidDepth.remove(price);
							} else {
								bidDepth.put(price, quantity);
							}

						}
					}

					JSONArray aList = depthJson.getJSONArray(asks_);
					if (aList.length() > 0) {
						for (int i = 0; i < aList.length(); i++) {
							Double price = aList.getJSONArray(i).getDouble(0);
							Double quantity = aList.getJSONArray(i)
									.getDouble(1);

							if (quantity == 0) {
								askDepth.remove(price);
							} else {
								askDepth.put(price, quantity);
							}
						}
					}
					// The rows are rebuilt from the whole maps the same way as in loadData,
					// including padding to five rows and showing asks from index 4 down to 0.
					List<Trading> bidsList = new ArrayList<Trading>();
					List<Trading> asksList = new ArrayList<Trading>();

					int bidLevel = 1;
					Set<Double> bidPrices = bidDepth.keySet();
					Iterator<Double> iterator = bidPrices.iterator();
					while (iterator.hasNext()) {
						Trading market = new Trading();
						Double key = iterator.next();
						double amount = bidDepth.get(key);
						DecimalFormat df = new DecimalFormat("0.00");
						String priceText = df.format(key);
						int intAmount = (int) Math.abs(amount);
						market.setMarket("买" + bidLevel);
						market.setPrice(priceText);
						market.setNumber(String.valueOf(intAmount));
						bidsList.add(market);
						bidLevel++;

					}
					int bidPad = bidLevel;
					if (bidLevel != 6) {
						for (int i = 0; i < 5 - bidPrices.size(); i++) {
							Trading market = new Trading();
							market.setMarket("买" + bidPad);
							market.setPrice("--");
							market.setNumber("--");
							bidsList.add(market);
							bidPad++;
						}
					}

					int askLevel = 1;
					Set<Double> askPrices = askDepth.keySet();
					iterator = askPrices.iterator();
					while (iterator.hasNext()) {
						Trading market = new Trading();
						Double key = iterator.next();
						double amount = askDepth.get(key);
						DecimalFormat df = new DecimalFormat("0.00");
						String priceText = df.format(key);
						int intAmount = (int) Math.abs(amount);
						market.setMarket("卖" + askLevel);
						market.setPrice(priceText);
						market.setNumber(String.valueOf(intAmount));
						asksList.add(market);
						askLevel++;
					}

					int askPad = askLevel;
					if (askLevel != 6) {
						for (int i = 0; i < 5 - askPrices.size(); i++) {
							Trading market = new Trading();
							market.setMarket("卖" + askPad);
							market.setPrice("--");
							market.setNumber("--");
							asksList.add(market);
							askPad++;
						}
					}
					List<Trading> shownAsks = new ArrayList<Trading>();
					for (int level = 4; level >= 0; level--) {
						shownAsks.add(asksList.get(level));
					}
					asksAdapter = new TradingAdapter("1", shownAsks,
							getActivity(), prevClose);
					list_bids.setAdapter(asksAdapter);

					bidsAdapter = new TradingAdapter("2", bidsList,
							getActivity(), prevClose);
					list_asks.setAdapter(bidsAdapter);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	// Sets up TLS for the socket using the platform's default trust managers
	private void trustHosts(WebSocketClient appClient) {
		SSLContext sc;
		try {
			// startWebSocket calls this before connect. If any step throws, the exception is
			// printed and the client's socket factory is left unchanged.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(
					sc));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the chosen product from the serializable extra named tradingModel and makes its symbol
	 * the app-wide symbol. It sets the limits and header as collectionData does, then reloads the
	 * price, stream and account data.
	 */
	public class ProductNameBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TradingModel tradingModel = (TradingModel) intent
					.getSerializableExtra("tradingModel");
			BaseApplication.setSymbol(tradingModel.getSymbol());
			symbol = tradingModel.getSymbol();
			proname = tradingModel.getName();
			maxPrice = Double.parseDouble(tradingModel.getMaxPrice());
			minPrice = Double.parseDouble(tradingModel.getMinPrice());
			DecimalFormat df = new DecimalFormat("0.00");
			fall_price.setText(df.format(minPrice));
			rose_price.setText(df.format(maxPrice));
			text_product_id.setText(tradingModel.getSymbol());
			text_product_name.setText(tradingModel.getName());
			loadProductPrice();
			startWebSocket();
			loadUserAsset();
			loadUserMoney();
		}
	}

	/**
	 * Waits one second, then reloads balance and holdings through message 273.
	 */
	public class XiaOrderBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			myHandler.sendEmptyMessageDelayed(273, 1000);
		}
	}

	/**
	 * On logout it empties the holdings list, rebuilds the adapter so the list shows no rows, and
	 * sets the balance and can-buy count to 0. The price field and the book stay as they are.
	 */
	public class ExitBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (positionList != null) {
				positionList.clear();
			}
			setAdapter();
			can_buy_number.setText("0");
			total_free.setText("0");

		}
	}

	/**
	 * After login it reloads holdings, balance, user details and the ticker; the depth stream is
	 * left alone.
	 */
	public class LoginDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadUserAsset();
			loadUserMoney();
			getAlreadyBinding();
			loadProductPrice();
		}
	}

	/**
	 * Reloads the limits and ticker for the app-wide symbol and starts the stream, or connects it
	 * again; account data is left alone.
	 */
	public class MarketBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			collectionData();
			loadProductPrice();
			startWebSocket();
		}
	}

	/**
	 * With a stored user id it reloads the ticker, balance and holdings; without one it only sets
	 * the balance and can-buy fields to 0.
	 */
	public class TradingBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
				loadProductPrice();
				loadUserMoney();
				loadUserAsset();
			} else {
				total_free.setText("0");
				can_buy_number.setText("0");
			}
		}
	}

	/**
	 * Serves both actions registered for it and reloads the ticker, stream, balance and holdings;
	 * the price limits are not reloaded here.
	 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadProductPrice();
			startWebSocket();
			loadUserMoney();
			loadUserAsset();
		}

	}

}
