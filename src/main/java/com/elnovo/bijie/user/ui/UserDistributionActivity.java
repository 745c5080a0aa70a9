/*
 * Lists subscription allotment records for the logged-in user over a date range, shown in two date
 * fields that default to three months ago and today. onCreate runs initView, which sets the
 * default dates and only then attaches the text watcher. It then runs initData, which posts the
 * first request. Each later change to either date field runs loadData, which re-reads both fields
 * and posts again. Both requests go to the same endpoint with the stored token and user id, page 0
 * and 20 rows, and each success replaces mUserDistriRoot and rebuilds the adapter. Failures do
 * nothing, so after loadData a failed request leaves the cleared list empty.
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
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.UserDistri;
import com.elnovo.bijie.user.model.UserDistriRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class UserDistributionActivity extends BaseActivity {
	private ListView mListview;
	/**
	 * Last parsed response; its data list is the one the current adapter shows, so clearing it
	 * empties the visible rows.
	 */
	private UserDistriRoot mUserDistriRoot;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private LinearLayout startTime;
	private LinearLayout endTime;
	private DatePickDialogService mDatePickDialogService;
	/**
	 * Loaded once in onCreate and applied to the numeric columns of every row.
	 */
	private Typeface typeFace;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_distri_layout);
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/DIN1451.ttf");
		initView();
		initData();
	}
	private void initView() {
		// The same "yyyy-MM-dd" pattern loadData uses to parse the fields back, so the displayed
		// dates must keep this form.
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
		center_title.setText("申购配号");
		
		startTime = (LinearLayout) findViewById(R.id.startTime);
		endTime = (LinearLayout) findViewById(R.id.endTime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());//设置时间为当前时间
		// Three calendar months back from today gives the default start; if that month is shorter,
		// Calendar moves to its last day.
		ca.add(Calendar.MONTH, -3);
		startTimeTv.setText(format.format(ca.getTime().getTime()));
		endTimeTv.setText(date);
		// Attached after the default dates are set, so the first list comes from initData alone
		// and only the user's date changes reload.
		startTimeTv.addTextChangedListener(mTextWatcher);
		endTimeTv.addTextChangedListener(mTextWatcher);
	}
	/**
	 * Runs loadData once for each text change in either date field; the other two callbacks do
	 * nothing.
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
	// 按所选日期范围加载申购配号数据
	@SuppressWarnings("deprecation")
	private void loadData() {
		// Empties the list the current adapter was built on, and tells the list, before the new
		// response replaces it.
		if (mUserDistriRoot != null) {
			// Non-null only after a success callback, which always calls setAdapter next, so the
			// adapter cast below is the CommonAdapter built on this list.
			mUserDistriRoot.getData().clear();
			((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date parse = null; 
		Date parses = null; 
		// If the start text fails to parse, the end is never tried and both stay null; if only the
		// end fails, only the end stays null. A null date is sent as an empty string.
		try {
			parse = format.parse(startTimeTv.getText().toString());
			parses = format.parse(endTimeTv.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());        
		params.put("userId", SharedPreferencesManager.getUserId());
		// Both dates parse to local midnight, and the start is sent as that millisecond value
		// unchanged.
		params.put("start", parse ==null ? "": String.valueOf(parse.getTime()));  //开始时间（13位时间戳）
		// Adding 86,400,000 ms (one day, well within int range) moves the end from the chosen
		// day's midnight to the next one, so the whole chosen day is included.
		params.put("end", parses ==null ? "": String.valueOf(parses.getTime() + 1000 * 60 * 60 * 24));  //截止时间（13位时间戳）
		params.put("version", "0");
		params.put("page", "0");
		params.put("rows", "20");
		IRequest.post(API.EXPLAIN_THE_DISTRIBUTION, params,
				new RequestListener() {
					@Override
					public void requestSuccess(String json)
							throws JSONException {
						Log.e("loadData_userDir", json);
						// Replaces the previous response outright; the cleared old list is no
						// longer referenced by the next adapter.
						mUserDistriRoot = JSON.parseObject(json,
								UserDistriRoot.class);
						setAdapter();
					}

					@Override
					public void requestError(VolleyError e) {

					}
				});
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());        
		params.put("userId", SharedPreferencesManager.getUserId());
		// Unlike loadData, the range comes from the clock: the start is three months before the
		// current instant, not before midnight, and the end is now plus one day. The first list
		// can therefore differ slightly from a reload over the same displayed dates.
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());//设置时间为当前时间
		ca.add(Calendar.MONTH, -3);
		params.put("start", String.valueOf(ca.getTime().getTime()));  //开始时间（13位时间戳）
		params.put("end", String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24));  //截止时间（13位时间戳）
		params.put("version", "0");
		params.put("page", "0");
		params.put("rows", "20");
		
		IRequest.post(API.EXPLAIN_THE_DISTRIBUTION, params,
				new RequestListener() {
					@Override
					public void requestSuccess(String json)
							throws JSONException {
						Log.d("loadData_userDir", json);
						mUserDistriRoot = JSON.parseObject(json,
								UserDistriRoot.class);
						setAdapter();
					}

					@Override
					public void requestError(VolleyError e) {

					}
				});
	}

	private void setAdapter() {
		// A fresh adapter per response, built directly on that response's data list, so loadData's
		// clear acts on whatever is on screen.
		mListview.setAdapter(new CommonAdapter<UserDistri>(this,
				R.layout.user_distri_item_layout, mUserDistriRoot.getData()) {
			@Override
			public void convert(ViewHolder helper, UserDistri item) {
				TextView wtj = helper.getView(R.id.wtj);
				TextView time = helper.getView(R.id.time);
				TextView number = helper.getView(R.id.number);
				TextView qsph = helper.getView(R.id.qsph);
				
				wtj.setTypeface(typeFace);
				time.setTypeface(typeFace);
				number.setTypeface(typeFace);
				qsph.setTypeface(typeFace);
				
				
				helper.setText(R.id.name, item.getProjectName());
				// The price string is parsed as a double and formatted with the pattern "0.00"; a
				// non-numeric string makes parseDouble throw here.
				helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFtDistributePrice())));
				// purchaseDate holds epoch milliseconds; the row shows month, day and time without
				// the year.
				Date date = new Date(Long.valueOf(item.getPurchaseDate()));
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
				String dateString = formatter.format(date);
				helper.setText(R.id.time, dateString);
				helper.setText(R.id.number, String.valueOf(item.getPurchaseNum()));
				helper.setText(R.id.qsph, String.valueOf(item.getStartNum()));
			}
		});
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// These strings use a different pattern from the date fields, with Chinese year, month and
		// day markers and a time; they are passed to DatePickDialogService with the TextView it
		// targets.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());//设置时间为当前时间
		ca.add(Calendar.MONTH, -3);
		String start = format.format(ca.getTime().getTime());
		String end = format.format(new Date(System.currentTimeMillis()));
		switch (v.getId()) {
		case R.id.startTime:
			// A new service is built on each tap and bound to startTimeTv; any text it writes
			// there passes through the watcher and reloads the list.
			mDatePickDialogService = new DatePickDialogService(this,"起始日期选择",start,startTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;
		case R.id.endTime:
			mDatePickDialogService = new DatePickDialogService(this,"截止日期选择",end,endTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;
		default:
			break;
		}
	}
}
