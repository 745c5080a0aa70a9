/*
 * Shows a bottom purchase popup for one crowdfunding project, where the user enters a quantity
 * with on-screen digit keys and plus/minus buttons, sees the total price, and submits an order.
 * Setup inflates the layout, wires every control to this class's onClick, and starts three
 * asynchronous requests that fill in the user's available balance, the maximum buy count and the
 * remaining quantity and price. Each change to the quantity field goes through a TextWatcher that
 * caps it at the server maximum and recomputes the total. The buy button checks quantity, the
 * agreement toggle and balance against total before posting the order, and a successful order
 * reloads all three values.
 */
package com.elnovo.bijie.raise.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.raise.model.RaiseModel;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPopupwindow extends PopupWindow implements View.OnClickListener{

	/**
	 * Static holder read by getInstantiation and getBuyPopupwindow.
	 */
	private static BuyPopupwindow mBuyPopupwindow;

	private View contentView;
	private EditText edit_number;
	private TextView text_buy_agreement, text_management_agreement,max_number,text_price,number,remaining_number,total_free,total_price;
	private ImageView image_jian , image_jia,image_gou;
	private Button button_buy,one, two,three, four, five, six, seven, eight, nine, zero;
	private LinearLayout back;
	private Activity buy_context;
	private RaiseModel mRaiseModel;
	private String buy_projectId,buy_price,frees;

	/**
	 * num is the last count parsed from the field, max is the server's purchase limit and stays 0
	 * until loadMaxBuyNumber answers, and gou is the agreement toggle, where 0 lets a purchase go
	 * ahead and 1 blocks it.
	 */
	private int num, max, gou = 0;

	public BuyPopupwindow getInstantiation(Activity context, String projectId,String price) {
		// Returns the static instance when one is held; otherwise it builds the UI into this
		// object and returns this.
		return mBuyPopupwindow == null ? instantiate(context, projectId, price) : mBuyPopupwindow;
	}

	public static BuyPopupwindow getBuyPopupwindow() {
		return mBuyPopupwindow;
	}

	/**
	 * Takes the project id and unit price as strings; the price is later parsed with
	 * Double.parseDouble, so it must be numeric.
	 */
	private BuyPopupwindow instantiate(Activity context, String projectId, String price) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.buy_popup_dialog, null);

		buy_context = context;
		buy_projectId = projectId;
		buy_price = price;
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with the focusable flag and the background drawable set below, this lets taps
		// outside the popup reach it.
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果（两个）
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		// Replaces the dialog animation set on the line above, so only this style is applied.
		this.setAnimationStyle(R.style.mDetail_style);

		text_price = (TextView) contentView.findViewById(R.id.price);
		edit_number = (EditText) contentView.findViewById(R.id.edit_number);
		image_jian = (ImageView) contentView.findViewById(R.id.image_jian);
		image_jia = (ImageView) contentView.findViewById(R.id.image_jia);
		button_buy = (Button) contentView.findViewById(R.id.button_buy);
		total_free = (TextView) contentView.findViewById(R.id.total_free);
		remaining_number = (TextView) contentView.findViewById(R.id.remaining_number);
		number = (TextView) contentView.findViewById(R.id.number);
		total_price = (TextView) contentView.findViewById(R.id.total_price);
		image_gou = (ImageView) contentView.findViewById(R.id.image_gou);
		text_buy_agreement = (TextView) contentView
				.findViewById(R.id.text_buy_agreement);
		text_management_agreement = (TextView) contentView
				.findViewById(R.id.text_management_agreement);
		max_number = (TextView) contentView.findViewById(R.id.max_number);
		one = (Button) contentView.findViewById(R.id.one);
		two = (Button) contentView.findViewById(R.id.two);
		three = (Button) contentView.findViewById(R.id.three);
		four = (Button) contentView.findViewById(R.id.four);
		five = (Button) contentView.findViewById(R.id.five);
		six = (Button) contentView.findViewById(R.id.six);
		seven = (Button) contentView.findViewById(R.id.seven);
		eight = (Button) contentView.findViewById(R.id.eight);
		nine = (Button) contentView.findViewById(R.id.nine);
		zero = (Button) contentView.findViewById(R.id.zero);
		back=(LinearLayout) contentView.findViewById(R.id.back);
		
		
				
		// Loads the digit font from the app assets once and applies it to every numeric text view
		// below.
		typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/DIN1451.ttf");
		text_price.setTypeface(typeFace);
		number.setTypeface(typeFace);
		edit_number.setTypeface(typeFace);
		remaining_number.setTypeface(typeFace);
		total_free.setTypeface(typeFace);
		total_price.setTypeface(typeFace);
		
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		zero.setOnClickListener(this);
		back.setOnClickListener(this);

		text_price.setText(price);
		image_gou.setOnClickListener(this);
		image_jian.setOnClickListener(this);
		image_jia.setOnClickListener(this);
		button_buy.setOnClickListener(this);
		text_buy_agreement.setOnClickListener(this);
		text_management_agreement.setOnClickListener(this);

		// These three requests run asynchronously and may finish in any order, so the balance, the
		// limit and the remaining count can still be empty or 0 while the user is already typing.
		loadMaxBuyNumber();
		loadUserMoney();
		loadRaiseDetails();
		
		// The watcher is attached before the input type is set, and TYPE_NULL keeps the soft
		// keyboard away, so the count can only change through the buttons handled in onClick.
		edit_number.addTextChangedListener(mTextWatcher);
		edit_number.setInputType(InputType.TYPE_NULL);


		return this;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Detaches itself first because the setText calls below would otherwise call this
			// method again recursively; it is attached again at the end.
			edit_number.removeTextChangedListener(mTextWatcher);
			// An empty field is reset to "1", but num keeps its previous value, so the cap check
			// below still uses the old count.
			if(StringUtil.isEmpty(s.toString()) || "".equals(s.toString())){
				edit_number.setText("1");
			}else{
				num = Integer.parseInt(s.toString());
			}
			
			// Caps the count at the server limit and shows a toast. Because max is 0 until the
			// limit request returns, any entry made before then is forced back to 0.
			if (num >= max) {
				edit_number.setText(String.valueOf(max));
				ToastManager.show(getContentView().getContext(), "最多只能购买"+max+"枚！");
			} 
			
			number.setText(edit_number.getText().toString().trim());
			
			// Total is unit price times the shown count, for example price "12.5" with count 3
			// gives 37.5, shown as "37.50".
			double total_prices =  Double.parseDouble(buy_price) * Integer.parseInt(edit_number.getText().toString().trim());
			
			DecimalFormat df = new DecimalFormat("0.00");
			total_price.setText(df.format(total_prices));
			
			edit_number.addTextChangedListener(mTextWatcher);
		}
	};

	@Override
	public void onClick(View v) {
		// Reads the current count once; the branches below write a new value, which then goes
		// through mTextWatcher for capping and the total.
		String number = edit_number.getText().toString();
		switch (v.getId()) {
		case R.id.image_jian:

			if (StringUtil.isNotEmpty(number)) {
				int i = Integer.parseInt(number);

				// Decrements but never below 0; an empty field also becomes "0".
				if (i > 0) {
					i--;
					
					edit_number.setText(String.valueOf(i));
				} else {
					edit_number.setText("0");
				}
			} else if (StringUtil.isEmpty(number)) {
				edit_number.setText("0");
			}
			break;
		case R.id.image_jia:
			if (StringUtil.isNotEmpty(number)) {
				int i = Integer.parseInt(number);

				// No upper check here; the watcher caps the result at max.
				i++;
				edit_number.setText(String.valueOf(i));
			} else {
				edit_number.setText("1");
			}
			
			break;
		case R.id.button_buy:
			// Checks run in order: a non-zero count first, then the agreement toggle, then that
			// available balance covers the total. Both amounts are parsed from their text views,
			// so the balance text must already have been filled.
			if (StringUtil.isEmpty(number) || "0".equals(number)) {
				ToastManager.show(buy_context, "请先选择数量");
			} else if (gou == 1) {
				ToastManager.show(buy_context, "请同意明星卡购买协议");
			} else if (Double.parseDouble(total_free.getText().toString()) < Double.parseDouble(total_price.getText().toString())) {
				ToastManager.show(buy_context, "可用余额不足，请及时充值");
			} else {
				loadData();
			}
			break;
		case R.id.image_gou:
			// Toggles between 0 and 1 and swaps the icon to match; state 1 makes the buy button
			// refuse.
			if (gou == 0) {
				image_gou.setImageResource(R.drawable.meis);
				gou = 1;
			} else {
				image_gou.setImageResource(R.drawable.gou);
				gou = 0;
			}
			break;
		case R.id.text_buy_agreement:
			Intent intent = new Intent(buy_context, BuyAgreementActivity.class);
			buy_context.startActivity(intent);
			break;

		case R.id.text_management_agreement:
			Intent intents = new Intent(buy_context,ManagementAgreementActivity.class);
			buy_context.startActivity(intents);
			break;
		case R.id.one:
			// Appends the button's label and passes it through Integer.parseInt, which drops a
			// leading zero: "0" plus "5" gives "05", which becomes 5.
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + one.getText().toString())));
			break;
		case R.id.two:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + two.getText().toString())));
			break;
		case R.id.three:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + three.getText().toString())));
			break;
		case R.id.four:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + four.getText().toString())));
			break;
		case R.id.five:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + five.getText().toString())));
			break;
		case R.id.six:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + six.getText().toString())));
			break;
		case R.id.seven:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + seven.getText().toString())));
			break;
		case R.id.eight:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + eight.getText().toString())));
			break;
		case R.id.nine:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + nine.getText().toString())));
			break;
		case R.id.zero:
			edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + zero.getText().toString())));
			break;
		case R.id.back:
			String s = edit_number.getText().toString();
			// Removes the last digit; when one digit or none is left, the field becomes "0"
			// instead of empty.
			if(s.length() > 1){
				edit_number.setText(s.substring(0, s.length() - 1));
			}else{
				edit_number.setText("0");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the order with the stored user id and token, the project id, the unit price passed in
	 * at setup and the count currently in the field.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("projectId", buy_projectId);
		params.put("price", buy_price);
		params.put("num", edit_number.getText().toString());

		IRequest.post(API.RAISE_BUY, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("购买众筹：", json);
				try {
					String success = new JSONObject(json).getString("success");
					// The success flag is compared as the string "true"; any other value shows the
					// server's "desc" message.
					if ("true".equals(success)) {
						ToastManager.show(buy_context, "购买成功");
						// Sends the app-wide broadcast with this action, then refreshes balance,
						// limit and remaining count before opening the purchase record screen.
						buy_context.sendBroadcast(new Intent(
								"com.sportscard.user_logout"));
						loadUserMoney();
						loadMaxBuyNumber();
						loadRaiseDetails();
						
						Intent intent = new Intent(buy_context,
								RaiseRecordActivity.class);
						buy_context.startActivity(intent);
					} else {
						Toast.makeText(buy_context,new JSONObject(json).getString("desc"),Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastManager.show(buy_context, "系统繁忙，稍后再试");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(buy_context, "系统繁忙，稍后再试");
			}
		});
	}

	private Typeface typeFace;

	/**
	 * Fetches the user's available balance and writes it, formatted to two decimals, into both
	 * frees and total_free; the buy check reads total_free, for example 100 becomes "100.00".
	 */
	public void loadUserMoney() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());

		IRequest.post(API.USER_MONEY, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("用户资金:", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					double free = Double.parseDouble(jsonObject
							.getString("free"));
					DecimalFormat df = new DecimalFormat("0.00");
					frees = df.format(free);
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
	 * Fetches the per-user buy limit for this project into max, which the watcher uses as the cap.
	 */
	public void loadMaxBuyNumber() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("projectId", buy_projectId);

		IRequest.post(API.MAX_BUY_NUMBER, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("获取最大购买量", json);
				JSONObject req;
				try {
					req = new JSONObject(json);
					max = req.getInt("max");
					max_number.setText(max + "枚！");
					// A limit of zero or less disables the buy button and greys it out.
					if (max <= 0) {
						button_buy.setClickable(false);
						button_buy.setBackgroundColor(Color.parseColor("#92a0ad"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastManager.show(buy_context, "系统繁忙，稍后再试");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("用户资金:", "错误");
				ToastManager.show(buy_context, "系统繁忙，稍后再试");
			}
		});
	}

	/**
	 * Fetches project details without user credentials and parses them into a RaiseModel.
	 */
	private void loadRaiseDetails() {
		RequestParams params = new RequestParams();
		params.put("projectId", buy_projectId);

		IRequest.post(API.RAISE_DETAILS, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				mRaiseModel = JSON.parseObject(json, RaiseModel.class);
		
				int ftCrowndfundNum = Integer.parseInt(mRaiseModel.getFtCrowndfundNum());
				int purchasedNum = Integer.parseInt(mRaiseModel.getPurchaseNum());
				// Remaining count is total quantity minus purchased, for example 1000 minus 250
				// shows 750.
				int num = ftCrowndfundNum - purchasedNum;
				
				remaining_number.setText(String.valueOf(num));
				DecimalFormat df = new DecimalFormat("0.00");
				// Status "30" shows the placing price and any other status shows the distribute
				// price. This only changes the displayed price; totals and the order still use the
				// price passed in at setup.
				if ("30".equals(mRaiseModel.getProjectStatus())){
					text_price.setText(df.format(Double.parseDouble(mRaiseModel.getFtPlacingPrice())));
				}else{
					text_price.setText(df.format(Double.parseDouble(mRaiseModel.getFtDistributePrice())));
				}
			}

			// Request failures leave the remaining count and price as they were.
			@Override
			public void requestError(VolleyError e) {

			}
		});
	}
}
