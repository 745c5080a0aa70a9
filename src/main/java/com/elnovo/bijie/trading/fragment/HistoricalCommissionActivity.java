/*
 * Shows a paged list of the user's past orders, fetched from the trading history endpoint for a
 * date range. onCreate fills both date fields with a three-month default, builds the adapter over
 * totalList and calls getData. Text watchers are attached after that, so a date chosen through
 * onClick's picker triggers loadData and sets tag to 1. From then on, pull-to-refresh and
 * load-more call loadData, which reads the range from the fields, instead of getData, which
 * computes a fixed range from the current time. Both loaders append to the shared totalList and
 * drop answers from any request that is no longer the latest.
 */
package com.elnovo.bijie.trading.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.HistoryDealModel;
import com.elnovo.bijie.trading.model.HistoryDealRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * <strong>描述:</strong> 交易中心_历史委托<br>
 *
 */
public class HistoricalCommissionActivity extends BaseActivity implements XListView.IXListViewListener{
	private RelativeLayout head_left_click,head_right_click;
	private LinearLayout startTime,endTime;
	private TextView startTimeTv,endTimeTv;
	private DatePickDialogService mDatePickDialogService;
	private XListView list_trading_history;
	private CommonAdapter<HistoryDealModel> comm;
	private Typeface typeFace;
	/**
	 * 1-based page number sent as "page". It is reset to 1 on refresh and on any date change, and
	 * incremented by load-more.
	 */
	private int page = 1;
	/**
	 * Set to 1 only by mTextWatcher and never reset to 0, so once a date field changes, getData is
	 * not used again.
	 */
	private int tag = 0;    //0  刷新  1 调用加载数据方法
	private HistoryDealRoot mHistoryDealRoot;
	/**
	 * The list handed to the adapter in setAdapter. Loaders append to it and callers clear it,
	 * each followed by notifyDataSetChanged.
	 */
	private ArrayList<HistoryDealModel> totalList = new ArrayList<HistoryDealModel>();
	/** Counts the requests sent; only the answer to the latest one is shown. */
	private int asked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_historical_commission);
		// Loaded once here and applied to the four numeric columns of every row in setAdapter.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");

		list_trading_history = (XListView) findViewById(R.id.list_trading_history);
		list_trading_history.setXListViewListener(this);
		list_trading_history.setPullLoadEnable(true);

		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史委托");
		head_left_click.setOnClickListener(this);
		head_right_click.setVisibility(View.GONE);

		startTime = (LinearLayout) findViewById(R.id.startTime);
		endTime = (LinearLayout) findViewById(R.id.endTime);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);

		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String start = "";
		String end ="";

		// Default range shown is today back to the same day three months earlier, both as
		// yyyy-MM-dd, the format loadData parses.
		end =sdf.format(new Date(System.currentTimeMillis()));

		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Calendar.add keeps the day within range, so going three months back from a 31st lands on
		// the last day of a shorter month.
		ca.add(Calendar.MONTH,-3);

		start = sdf.format(ca.getTime().getTime());

		startTimeTv.setText(start);
		endTimeTv.setText(end);

		setAdapter();
		getData();

		// Watchers are attached only after the initial setText calls, so the defaults do not
		// trigger loadData. The first load goes through getData.
		startTimeTv.addTextChangedListener(mTextWatcher);
		endTimeTv.addTextChangedListener(mTextWatcher);

	}

	/**
	 * Fetches one page of 20 for a fixed window computed from the clock: start is three months
	 * before now and end is now plus one day (86,400,000 ms), both as epoch milliseconds. It
	 * ignores whatever the date fields show.
	 */
	public void getData(){
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("token", SharedPreferencesManager.getTOKEN());
		mRequestParams.put("userId", SharedPreferencesManager.getUserId());
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		ca.add(Calendar.MONTH,-3);
		mRequestParams.put("start", String.valueOf(ca.getTime().getTime()));
		mRequestParams.put("end", String.valueOf(System.currentTimeMillis()+1*24*60*60*1000));
		mRequestParams.put("page", String.valueOf(page));
		mRequestParams.put("rows", "20");
		// Each request takes the next number. The callback compares it with asked when the answer
		// arrives, so if a refresh sends request 3 and a date change sends 4 before 3 answers, the
		// result of 3 is ignored.
		final int ask = ++asked;
		IRequest.post(API.TRADING_HISTORY, mRequestParams, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				Log.d("获取历史委托", result);
				// An answer to an earlier range or page that was replaced is dropped.
				if (ask != asked) {
					return;
				}
				// Results are appended, not replaced, so callers clear totalList before asking for
				// page 1. A null or empty data list shows a toast and leaves the list unchanged.
				mHistoryDealRoot = JSON.parseObject(result, HistoryDealRoot.class);
				if (mHistoryDealRoot != null && mHistoryDealRoot.getData()!= null && mHistoryDealRoot.getData().size() >0){
					totalList.addAll(mHistoryDealRoot.getData());
					comm.notifyDataSetChanged();
				} else {
					Toast.makeText(HistoricalCommissionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
				// Both indicators are stopped because this request may have come from either a
				// refresh or a load-more.
				list_trading_history.stopRefresh();
				list_trading_history.stopLoadMore();
			}
			@Override
			public void requestError(VolleyError error) {
				// On error the indicators stop and the error is logged. The list and page keep
				// their current values.
				list_trading_history.stopRefresh();
				list_trading_history.stopLoadMore();
				Log.d("获取历史委托", "错误" + error.toString());
			}
		});
	}

	/**
	 * Shared by both date fields, so a change to either one reloads using the current text of
	 * both.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		//TextWatcher有三个回调方法需要处理，每次触发都会有回调
		//在编辑框的内容发生改变之前的回调方法
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		//编辑框的内容正在发生改变时的回调方法，按所选日期重新加载
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every change to either date field. It restarts at page 1 and switches
			// refresh and load-more over to loadData.
			page = 1;
			tag = 1;
			// Cleared before the request because the success callback appends.
			totalList.clear();
			comm.notifyDataSetChanged();
			loadData();
		}
		//编辑框内容改变之后的回调方法
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Parses both fields as yyyy-MM-dd in the device's default time zone. start becomes midnight
	 * of the start day, and end becomes midnight of the end day plus 86,400,000 ms, so the whole
	 * end day is included. If a field fails to parse, the stack trace is printed and that bound is
	 * sent as an empty string.
	 */
	public void loadData(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date start = null;
		Date end = null;
		try {
			start = sdf.parse(startTimeTv.getText().toString());
			end = sdf.parse(endTimeTv.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("token", SharedPreferencesManager.getTOKEN());
		mRequestParams.put("userId", SharedPreferencesManager.getUserId());
		mRequestParams.put("start", (start==null)?"":String.valueOf(start.getTime()));
		mRequestParams.put("end",(end==null)?"":String.valueOf(end.getTime()+1*24*60*60*1000));
		mRequestParams.put("page", String.valueOf(page));
		mRequestParams.put("rows", "20");
		// Numbered the same way as in getData, so an answer from either loader is dropped once a
		// newer request from either has been sent.
		final int ask = ++asked;
		IRequest.post(API.TRADING_HISTORY, mRequestParams, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				Log.d("获取历史委托", result);
				// An answer to an earlier range or page that was replaced is dropped.
				if (ask != asked) {
					return;
				}
				mHistoryDealRoot = JSON.parseObject(result, HistoryDealRoot.class);
				if (mHistoryDealRoot != null && mHistoryDealRoot.getData()!= null && mHistoryDealRoot.getData().size() >0){
					totalList.addAll(mHistoryDealRoot.getData());
					comm.notifyDataSetChanged();
				} else {
					Toast.makeText(HistoricalCommissionActivity.this, "没有历史委托数据", Toast.LENGTH_SHORT).show();
				}
				list_trading_history.stopRefresh();
				list_trading_history.stopLoadMore();
			}
			@Override
			public void requestError(VolleyError error) {
				list_trading_history.stopRefresh();
				list_trading_history.stopLoadMore();
				Log.d("获取历史委托", "错误" + error.toString());
			}
		});
	}
	/**
	 * Binds each HistoryDealModel to a row. The time is an epoch-millisecond string shown as MM-dd
	 * HH:mm:ss, avgPrice goes to the order-price column and price to the fill-price column (both
	 * with the "0.00" pattern), quantities are shown as text, the side chooses the icon and the
	 * status chooses the label.
	 */
	public void setAdapter(){
		comm = new CommonAdapter<HistoryDealModel>(this, R.layout.item_list_history_entrust,totalList) {
			@Override
			public void convert(ViewHolder helper, HistoryDealModel item) {
				TextView cjj = helper.getView(R.id.cjj);
				TextView wtj = helper.getView(R.id.wtj);
				TextView cjl = helper.getView(R.id.cjl);
				TextView wtl = helper.getView(R.id.wtl);

				cjj.setTypeface(typeFace);
				wtj.setTypeface(typeFace);
				cjl.setTypeface(typeFace);
				wtl.setTypeface(typeFace);
				//交易时间时间戳
				Date d = new Date(Long.parseLong(item.getTime()));
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String dateNowStr = sdf.format(d);

				//买卖方向
				ImageView imgae_side = helper.getView(R.id.pro_img);
				// Only the exact string "BUY" gets the buy icon; any other side, including null,
				// gets the other icon.
				if ("BUY".equals(item.getSide())){
					imgae_side.setImageResource(R.drawable.ztmai);
				} else {
					imgae_side.setImageResource(R.drawable.ztm);
				}

				helper.setText(R.id.time,dateNowStr); //显示时间
				helper.setText(R.id.wtj,RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getAvgPrice())));  //委托价
				helper.setText(R.id.cjj,RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getPrice())));  //成交价
				helper.setText(R.id.name,item.getProductName());//获取品种简称
				helper.setText(R.id.wtl,String.valueOf(item.getOrigQty()));
				helper.setText(R.id.cjl,String.valueOf(item.getExecutedQty()));

				// A switch on a String throws NullPointerException when the status is null. Any
				// status not listed sets no label.
				switch (item.getStatus()){
					case "NEW":
						helper.setText(R.id.type,"未成交");
						break;
					case "PARTIALLY_FILLED":
						helper.setText(R.id.type,"部分成交");
						break;
					case "REJECTED":
						helper.setText(R.id.type,"已拒绝");
						break;
					case "CANCELED":
						helper.setText(R.id.type,"已取消");
						break;
					case "FILLED":
						helper.setText(R.id.type,"全部成交");
						break;
					case "EXPIRED":
						helper.setText(R.id.type,"已过期");
						break;
				}
			}
		};
		list_trading_history.setAdapter(comm);
	}


	/**
	 *事件处理方法
	 */
	@Override
	public void onClick(View view) {
		// Builds the picker's starting values in "yyyy年MM月dd日 HH:mm" format: three months ago for
		// the start picker and now for the end picker. They come from the clock, not from the
		// current field text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String start = "";
		String end ="";
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		ca.add(Calendar.MONTH,-3);

		start = sdf.format(ca.getTime().getTime());

		end =sdf.format(new Date(System.currentTimeMillis()));
		switch (view.getId()){
			case R.id.head_left_click:
				finish();
				break;
			case R.id.startTime:
				// The TextView is passed to the dialog. Any change to its text fires mTextWatcher,
				// which reloads from page 1.
				mDatePickDialogService = new DatePickDialogService(this, "起始日期选择", start, startTimeTv);
				mDatePickDialogService.dateTimePickDialog();
				break;
			case R.id.endTime:
				mDatePickDialogService = new DatePickDialogService(this, "截止日期选择", end, endTimeTv);
				mDatePickDialogService.dateTimePickDialog();
				break;
		}
	}

	/**下拉刷新*/
	@Override
	public void onRefresh() {
		// Restarts at page 1 and clears the list before the request, because success appends. tag
		// decides which loader runs.
		page = 1;
		totalList.clear();
		comm.notifyDataSetChanged();
		if (tag == 1){
			loadData();
		}else {
			getData();
		}


		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The refresh time label is set to the current HH:mm right after the request is sent, not
		// when it completes.
		list_trading_history.setRefreshTime(sdf.format(new Date(System.currentTimeMillis())));
	}
	/**上拉加载更多*/
	@Override
	public void onLoadMore() {
		// Moves to the next page, which the loader chosen by tag appends below the rows already
		// shown.
		page ++;
		if (tag == 1){
			loadData();
		}else {
			getData();
		}
	}
}
