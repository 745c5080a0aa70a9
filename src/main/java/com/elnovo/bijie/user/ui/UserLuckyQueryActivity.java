/*
 * Lists the user's winning-draw purchase records over a date range. initView sets default dates of
 * three months ago and today before attaching a text watcher. initData posts the first request,
 * and each later date change runs loadData, which re-reads both fields. Requests go to the
 * buy-record endpoint with type "3" fixed, page 0 and 20 rows, and each success replaces
 * userRaiseRoot and rebuilds the adapter. Rows show name, price, time, count and a colored badge
 * chosen from each record's own type. Only loadData reports a failure, with a toast; a failure in
 * initData is silent.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.UserRaise;
import com.elnovo.bijie.user.model.UserRaiseRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class UserLuckyQueryActivity extends BaseActivity {
	private ListView mListview;
	/**
	 * Last parsed response; its data list backs the current adapter, so clearing it empties the
	 * visible rows.
	 */
	private UserRaiseRoot userRaiseRoot;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private LinearLayout startTime;
	private LinearLayout endTime;
	private DatePickDialogService mDatePickDialogService;
	/**
	 * Loaded once in onCreate and applied to the price, time and count columns of every row.
	 */
	private Typeface typeFace;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_lucky_query);
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/DIN1451.ttf");
		initView();
		initData();
	}

	private void initView() {
		// Must match the "yyyy-MM-dd" pattern loadData parses, or every reload sends empty dates.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date(System.currentTimeMillis()));
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		mListview = (ListView) findViewById(R.id.mListview);
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView center_title = (TextView) findViewById(R.id.title);
		center_title.setText("中签查询");

		startTime = (LinearLayout) findViewById(R.id.startTime);
		endTime = (LinearLayout) findViewById(R.id.endTime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());// 设置时间为当前时间
		// The default start is three calendar months before today; if that month is shorter,
		// Calendar moves to its last day.
		ca.add(Calendar.MONTH, -3);
		startTimeTv.setText(format.format(ca.getTime().getTime()));
		endTimeTv.setText(date);
		// Attached after the default dates are set, so the first list comes from initData alone.
		startTimeTv.addTextChangedListener(mTextWatcher);
		endTimeTv.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Any text change in either date field triggers one loadData call; the other two callbacks are
	 * empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			loadData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 按所选日期范围加载中签记录
	@SuppressWarnings("deprecation")
	private void loadData() {
		// Clears the list still held by the current adapter, and tells the list, before the new
		// response replaces it.
		if (userRaiseRoot != null) {
			// Reached only after a success callback has run setAdapter, so the adapter cast below
			// is the one built on this list.
			userRaiseRoot.getData().clear();
			((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date parse = null;
		Date parses = null;
		// A failed start parse skips the end parse and leaves both null; a failed end parse leaves
		// only the end null. A null is sent as an empty string.
		try {
			parse = format.parse(startTimeTv.getText().toString());
			parses = format.parse(endTimeTv.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("start", parse == null ? "" : String.valueOf(parse.getTime())); // 开始时间（13位时间戳）
		// The end parses to midnight of the chosen day; adding 86,400,000 ms (one day, within int
		// range) moves it to the next midnight so that day is covered in full.
		params.put("end", parses == null ? "" : String.valueOf(parses.getTime() + 1000 * 60 * 60 * 24)); // 截止时间
		params.put("type", "3"); // 记录类型(1:抢购，2:后台，3:中签，4:配售)
		params.put("page", "0");
		params.put("rows", "20");
		IRequest.post(API.BUY_RECORD, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.e("loadData_userDir", json);
				// Replaces the previous response, whose list was already cleared above.
				userRaiseRoot = JSON.parseObject(json, UserRaiseRoot.class);
				setAdapter();
			}

			@Override
			public void requestError(VolleyError e) {
				// Shown only for date-change reloads, and the list stays empty because it was
				// cleared before the request.
				ToastManager.show(UserLuckyQueryActivity.this, "系统繁忙,稍后再试");
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		// The range comes from the clock rather than the fields: the start is three months before
		// the current instant, and the end is now plus one day.
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());// 设置时间为当前时间
		ca.add(Calendar.MONTH, -3);
		params.put("start", String.valueOf(ca.getTime().getTime())); // 开始时间（13位时间戳）
		params.put("end", String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24)); // 截止时间
		params.put("type", "3"); // 记录类型(1:抢购，2:后台，3:中签，4:配售)
		params.put("page", "0");
		params.put("rows", "20");
		IRequest.post(API.BUY_RECORD, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.e("loadData_userDir", json);
				userRaiseRoot = JSON.parseObject(json, UserRaiseRoot.class);
				setAdapter();
			}

			@Override
			public void requestError(VolleyError e) {
			}
		});
	}

	private void setAdapter() {
		// A new adapter for each response, built directly on that response's data list.
		mListview.setAdapter(new CommonAdapter<UserRaise>(this,R.layout.item_list_myraise, userRaiseRoot.getData()) {
					@Override
					public void convert(ViewHolder helper, UserRaise item) {
						TextView wtj = helper.getView(R.id.wtj);
						TextView time = helper.getView(R.id.time);
						TextView number = helper.getView(R.id.number);
						
						wtj.setTypeface(typeFace);
						time.setTypeface(typeFace);
						number.setTypeface(typeFace);
						
						helper.setText(R.id.name, item.getProjectName());
						// The price string is parsed as a double and formatted with the pattern
						// "0.00"; a non-numeric value makes parseDouble throw.
						helper.setText(R.id.wtj,RiseNumberUtils.format("0.00").format(
										Double.parseDouble(item.getFtDistributePrice())));
						// purchaseDate holds epoch milliseconds; the row shows month, day and time
						// with no year.
						Date date = new Date(Long.valueOf(item.getPurchaseDate()));
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						String dateString = formatter.format(date);
						helper.setText(R.id.time, dateString);
						helper.setText(R.id.number, String.valueOf(item.getPurchaseNum()));

						// The badge follows each record's own type even though only type 3 is
						// requested; an unrecognized value leaves the badge's text and background
						// untouched by this method.
						String type = item.getType();
						TextView tv = helper.getView(R.id.pro_img);
						switch (type) {
						case "1":
							tv.setBackgroundResource(R.drawable.raise_shape_one);
							tv.setText("抢购");
							break;
						case "2":
							tv.setBackgroundResource(R.drawable.raise_shape_two);
							tv.setText("后台");
							break;
						case "3":
							tv.setBackgroundResource(R.drawable.raise_shape_three);
							tv.setText("中签");
							break;
						case "4":
							tv.setBackgroundResource(R.drawable.raise_shape_for);
							tv.setText("配售");
							break;
						default:
							break;
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Strings in the dialog's pattern, with Chinese year, month and day markers and a time;
		// start is three months before now and end is now.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());// 设置时间为当前时间
		ca.add(Calendar.MONTH, -3);
		String start = format.format(ca.getTime().getTime());
		String end = format.format(new Date(System.currentTimeMillis()));
		switch (v.getId()) {
		case R.id.startTime:
			// A fresh service on every tap, bound to startTimeTv; any text it writes there goes
			// through the watcher and triggers a reload.
			mDatePickDialogService = new DatePickDialogService(this, "起始日期选择", start, startTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;
		case R.id.endTime:
			mDatePickDialogService = new DatePickDialogService(this, "截止日期选择", end, endTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;
		default:
			break;
		}
	}
}
