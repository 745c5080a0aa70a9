/*
 * Lists the user's trade history in a pull-to-refresh, paged XListView and lets the user narrow it
 * by start and end date. Pages of 20 rows are posted to API.USER_TRANES and appended to totalList,
 * which the CommonAdapter renders, so every reset must clear that list and notify the adapter. The
 * tag field picks the query: until either date text changes, initData asks for the last three
 * months; after that, loadData reads the dates shown in the two text views. onRefresh and the text
 * watcher restart at page 1, while onLoadMore advances the page before fetching.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Typeface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.Trades;
import com.elnovo.bijie.user.model.TradesRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class TransactionDetailsActivity extends BaseActivity implements XListView.IXListViewListener{
	private Typeface typeFace;
	private LinearLayout startTime,endTime;
	private TextView startTimeTv,endTimeTv;
	private CommonAdapter<Trades> comm;
	private XListView randsaction_listview;
	private DatePickDialogService mDatePickDialogService;
	private TradesRoot mTradesRoot;
	/**
	 * The 1-based page sent to the server. It is reset to 1 on refresh or a date change and
	 * incremented on each load-more.
	 */
	private int page = 1;
	/**
	 * 0 selects the fixed three-month window and 1 selects the user-chosen dates; once set to 1 it
	 * never returns to 0.
	 */
	private int tag = 0;
	/**
	 * The backing list shared with the adapter; each response is appended to it, never swapped in
	 * as a replacement.
	 */
	private ArrayList<Trades> totalList = new ArrayList<Trades>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details);
		// Loads the typeface that convert applies to the price, quantity and fee columns.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");
		initView();
		setAdapter();
		initData();
		
		// The watchers are added after initView has written the default dates, so those first
		// setText calls do not trigger a reload.
		startTimeTv.addTextChangedListener(mTextWatcher);
		endTimeTv.addTextChangedListener(mTextWatcher);
	}

	private void initView() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		randsaction_listview = (XListView) findViewById(R.id.randsaction_listview);
		randsaction_listview.setXListViewListener(this);
		randsaction_listview.setPullLoadEnable(true);
		// Row 0 is the list header: a fill row opens its details.
		randsaction_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(TransactionDetailsActivity.this, TradingDetailActivity.class)
						.putExtra("trades", totalList.get(position - 1)));
			}
		});
		
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText("历史成交");
		ImageView leftBtn = (ImageView) findViewById(R.id.button_left);
		leftBtn.setImageResource(R.drawable.back);
		
		startTime = (LinearLayout) findViewById(R.id.startTime);
		endTime = (LinearLayout) findViewById(R.id.endTime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		
		startTimeTv =(TextView) findViewById(R.id.startTimeTv);
		endTimeTv =(TextView) findViewById(R.id.endTimeTv);
		Calendar ca = Calendar.getInstance();    
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);
		// The default start date is three months before today, and the end date is today.
		startTimeTv.setText(sdf.format(ca.getTime().getTime()));
		
		endTimeTv.setText(date);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		
		Calendar ca = Calendar.getInstance();    
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);
        
        // Start is exactly three months ago in milliseconds, and end is now plus 86,400,000 ms (24
        // hours), whatever dates the text views show.
        params.put("start", String.valueOf(ca.getTime().getTime()));
        params.put("end", String.valueOf(System.currentTimeMillis()+86400000));
		
		params.put("page", String.valueOf(page));
		params.put("rows", "20");
		IRequest.post(API.USER_TRANES, params, new RequestListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("SUCCESS",json);
				// A null body or an empty data list only shows the no-data toast. This also
				// happens when load-more runs past the last page.
				mTradesRoot = JSON.parseObject(json, TradesRoot.class);
				if (null != mTradesRoot
						&& mTradesRoot.getData().size() > 0) {
					totalList.addAll(mTradesRoot.getData());
					comm.notifyDataSetChanged();
				} else {
					Toast.makeText(TransactionDetailsActivity.this, "没有数据", 0).show();
				}
				
				// Both spinners are stopped on every outcome because the same request serves both
				// refresh and load-more.
				randsaction_listview.stopRefresh();
				randsaction_listview.stopLoadMore();
			}

			@Override
			public void requestError(VolleyError e) {
				randsaction_listview.stopRefresh();
				randsaction_listview.stopLoadMore();
				ToastManager.show(TransactionDetailsActivity.this, "系统繁忙,稍后再试");
			}
		});
	}
	
		TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to either date restarts paging from an empty list and switches later
				// refreshes and load-mores to loadData.
				page=1;
				tag=1;
				totalList.clear();
				comm.notifyDataSetChanged();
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
	
	@SuppressWarnings("deprecation")
	private void loadData() {
		if(mTradesRoot!=null){
			// Clears the previous response's list. totalList is unaffected because addAll already
			// copied the elements into it.
			mTradesRoot.getData().clear();
		}
		SimpleDateFormat sdf ;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null,endDate = null;
		try {
			startDate = sdf.parse(startTimeTv.getText().toString());
			endDate = sdf.parse(endTimeTv.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("start", startDate==null?"":String.valueOf(startDate.getTime()));
		// Parsed dates fall at local midnight, so adding 86,400,000 ms moves the end bound to the
		// following midnight and includes trades on the end day itself.
		params.put("end", endDate==null?"":String.valueOf(endDate.getTime()+86400000));
		params.put("page", String.valueOf(page));
		params.put("rows", "20");
		IRequest.post(API.USER_TRANES, params, new RequestListener() {
			@SuppressWarnings("unused")
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("SUCCESS",json);
				 mTradesRoot = JSON.parseObject(json, TradesRoot.class);
				if (null == mTradesRoot
						|| mTradesRoot.getData().size() <= 0) {
					Toast.makeText(TransactionDetailsActivity.this, "没有数据", 0).show();
				} else {
					totalList.addAll(mTradesRoot.getData());
					comm.notifyDataSetChanged();
				}
				
				randsaction_listview.stopRefresh();
				randsaction_listview.stopLoadMore();
				
			}

			@Override
			public void requestError(VolleyError e) {
				randsaction_listview.stopRefresh();
				randsaction_listview.stopLoadMore();
				ToastManager.show(TransactionDetailsActivity.this, "系统繁忙,稍后再试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Calendar ca = Calendar.getInstance();    
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);
		// The picker seeds use a different pattern from the yyyy-MM-dd text on screen. The start
		// picker opens three months back and the end picker opens at now.
		String currentTime = sdf.format(ca.getTime().getTime());
		String endTime = sdf.format(new Date(System.currentTimeMillis()));
		switch (v.getId()) {
		case R.id.startTime:
			// Each click builds a fresh DatePickDialogService, with startTimeTv as its target
			// view.
			mDatePickDialogService = new DatePickDialogService(this, "起始日期选择", currentTime, startTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;
		case R.id.endTime:
			mDatePickDialogService = new DatePickDialogService(this, "截止日期选择", endTime, endTimeTv);
			mDatePickDialogService.dateTimePickDialog();
			break;

		default:
			break;
		}
	}
	
	private void setAdapter() {
		comm = new CommonAdapter<Trades>(TransactionDetailsActivity.this,
				R.layout.item_list_transaction_details, totalList) {
			@SuppressWarnings("deprecation")
			@Override
			public void convert(ViewHolder helper, Trades item) {
				TextView wtj = helper.getView(R.id.wtj);
				TextView number = helper.getView(R.id.number);
				TextView shouxufei = helper.getView(R.id.shouxufei);
				wtj.setTypeface(typeFace);
				number.setTypeface(typeFace);
				shouxufei.setTypeface(typeFace);
				// Time is epoch milliseconds as text and is shown as month-day time. Price and fee
				// are parsed as doubles and shown with two decimals, so a non-numeric time, price
				// or fee throws.
				Date date=new Date(Long.parseLong(item.getTime().trim()));
				SimpleDateFormat formatter=new SimpleDateFormat("MM-dd HH:mm:ss");
				String dateString=formatter.format(date);
				// Side "BUY" selects the ztmai icon; any other side selects the ztm icon.
				helper.setImageResource(R.id.pro_img,item.getSide().equals("BUY")?R.drawable.ztmai:R.drawable.ztm);
				helper.setText(R.id.name, item.getProductName());
				helper.setText(R.id.wtj,RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getPrice())));
				helper.setText(R.id.time, dateString);
				helper.setText(R.id.number, item.getQty());
				helper.setText(R.id.shouxufei,RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFee())));
			}
		};
		randsaction_listview.setAdapter(comm);
	}

	@Override
	public void onRefresh() {
		page = 1;
		totalList.clear();
		comm.notifyDataSetChanged();
		// Refresh repeats whichever query is active, so a chosen date range survives
		// pull-to-refresh.
		if (tag == 1) {
			loadData();
		} else {
			initData();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		randsaction_listview.setRefreshTime(sdf.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request and is not rolled back if the request fails or
		// returns nothing.
		page ++;
		if(tag==1){
			loadData();
		}else{
			initData();
		}
	}

}
