/*
 * Shows the user's deposit and withdrawal history for roughly the last three months, in a list
 * with three filter tabs. onCreate and each tab tap build the same request parameters: token,
 * userId, a start time three months back, an end time one day ahead, page 0 and 20 rows. The
 * second and third tabs also add a direction of "0" or "1". moneyDetail posts the request and
 * stores the parsed response in mMoneyDetailsRoot, and setAdapter binds that data to the list. The
 * textViews and linearLayouts arrays are filled by settextview and initView and must exist before
 * onClick or resetlaybg run.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.MoneyDetailsModel;
import com.elnovo.bijie.user.model.MoneyDetailsRoot;

import java.util.Calendar;
import java.util.Date;

public class InAndOutDetailsActivity extends BaseActivity {

	private RelativeLayout head_left_click;

	private CommonAdapter<MoneyDetailsModel> comm;

	private ListView list_money_detail;

	private MoneyDetailsRoot mMoneyDetailsRoot;
	/**
	 * Both arrays are index-aligned by tab: 0 is the unfiltered tab, 1 sends direction "0" and 2
	 * sends direction "1".
	 */
	private TextView[] textViews;
	private LinearLayout[] linearLayouts;
	/**
	 * Loaded once in onCreate and applied to the amount and time of every row in convert.
	 */
	private Typeface typeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_an_dout);

		// The font must be loaded before any response arrives, because setAdapter's rows read
		// typeFace.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");

		// settextview fills textViews and initView fills linearLayouts, so both must run before
		// the first tab click can index into the arrays.
		settextview();
		initView();

		// 资金明细接口
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		// add()加减时间
		ca.add(Calendar.MONTH, -3);
		params.put("start", String.valueOf(ca.getTime().getTime()));
		// 86400000 ms is 24 hours, so records stamped later today still fall inside the range.
		params.put("end", String.valueOf(System.currentTimeMillis() + 86400000));

		// 当前页
		params.put("page", "0");
		// 每页行数
		params.put("rows", "20");

		// The first load sends no direction, the same request as the first tab, which settextview
		// styles as selected.
		moneyDetail(params);
		// This replaces the listener initView set on the back button, so back taps finish the
		// screen directly instead of going through onClick.
		head_left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	/**
	 * Parameters are rebuilt on every tap, so no direction value carries over from a previous tab.
	 */
	@Override
	public void onClick(View v) {

		// 资金明细接口
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("userId", SharedPreferencesManager.getUserId());
		Calendar cas = Calendar.getInstance();
		cas.setTime(new Date());
		// add()加减时间
		cas.add(Calendar.MONTH, -3);
		params.put("start", String.valueOf(cas.getTime().getTime()));
		params.put("end", String.valueOf(System.currentTimeMillis() + 86400000));

		// 当前页
		params.put("page", "0");
		// 每页行数
		params.put("rows", "20");
		// All three tabs are unhighlighted first, so only the tapped tab ends up highlighted.
		resetlaybg();
		switch (v.getId()) {
		case R.id.layout_buy:

			textViews[0].setTextColor(getResources().getColor(R.color.head_bottom));
			textViews[0].setBackgroundResource(R.drawable.below_border_style);

			linearLayouts[0].setBackgroundResource(R.color.background_color);
			// No direction is sent for this tab, so the query is not filtered by direction.
			moneyDetail(params);
			break;
		case R.id.layout_sell:
			textViews[1].setTextColor(getResources().getColor(R.color.head_bottom));
			textViews[1].setBackgroundResource(R.drawable.below_border_style);

			linearLayouts[1].setBackgroundResource(R.color.background_color);
			// Rows with direction "0" are drawn with a "+" sign in convert, and rows with "1" with
			// a "-" sign.
			params.put("direction", "0");
			moneyDetail(params);
			break;
		case R.id.layout_no_deal:
			textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
			textViews[2].setBackgroundResource(R.drawable.below_border_style);

			linearLayouts[2].setBackgroundResource(R.color.background_color);
			params.put("direction", "1");
			moneyDetail(params);
			break;

		default:
			break;
		}
	}

	/**
	 * The request is asynchronous, and every response replaces mMoneyDetailsRoot. Only page 0 is
	 * ever requested.
	 */
	public void moneyDetail(RequestParams params) {

		// 资金明细接口
		IRequest.post(API.IN_OUT_MONEY_DETAILS, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("出入金明细", json);
				mMoneyDetailsRoot = JSON.parseObject(json, MoneyDetailsRoot.class);
				// A non-empty result rebinds the list. An empty one still rebinds, which clears
				// the previous tab's rows, and then shows a toast. A null parse result only shows
				// the toast and leaves the old rows in place.
				if (mMoneyDetailsRoot != null && mMoneyDetailsRoot.getData().size() > 0) {
					setAdapter();
				} else {
					if (mMoneyDetailsRoot != null) {
						setAdapter();
					}
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(InAndOutDetailsActivity.this, "没有数据！", 0).show();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("出入金明细", "错误");
				// On a network error the list keeps whatever it showed before.
				Toast.makeText(InAndOutDetailsActivity.this, "系统繁忙,稍后再试", 0).show();
			}
		});
	}

	public void setAdapter() {

		if (comm != null) {
			comm.notifyDataSetChanged();
		}
		// A new adapter over the latest data list is built and set on every call, so the rows
		// always reflect the most recent response.
		comm = new CommonAdapter<MoneyDetailsModel>(InAndOutDetailsActivity.this, R.layout.item_list_money_details,
				mMoneyDetailsRoot.getData()) {

			@Override
			public void convert(ViewHolder helper, MoneyDetailsModel item) {
				TextView money = helper.getView(R.id.money);
				TextView money_time = helper.getView(R.id.money_time);

				money.setTypeface(typeFace);
				money_time.setTypeface(typeFace);

				helper.setText(R.id.money_type, item.getTypeName());

				// A direction other than "0" or "1" leaves the amount field without a setText call
				// for that row.
				if ("0".equals(item.getDirection())) {
					helper.setText(R.id.money, "+" + item.getTransferAmount());
				} else if ("1".equals(item.getDirection())) {
					helper.setText(R.id.money, "-" + item.getTransferAmount());
				}
				helper.setText(R.id.money_time, item.getApplyTime());
				// 状态
				helper.setText(R.id.money_result, item.getStatusName());

			}

		};
		list_money_detail.setAdapter(comm);
	}

	public void resetlaybg() {

		// The bound of 3 matches the arrays built in settextview and initView.
		for (int i = 0; i < 3; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.head_text));
			textViews[i].setBackgroundResource(R.color.background_color);

			linearLayouts[i].setBackgroundResource(R.color.background_color);
		}
	}

	public void settextview() {

		textViews = new TextView[3];

		textViews[0] = (TextView) findViewById(R.id.text_buy);
		textViews[1] = (TextView) findViewById(R.id.text_sell);
		textViews[2] = (TextView) findViewById(R.id.text_no_deal);

		// The first tab starts highlighted to match the unfiltered request made in onCreate.
		textViews[0].setTextColor(getResources().getColor(R.color.head_bottom));
		textViews[0].setBackgroundResource(R.drawable.below_border_style);

	}

	/**
	 * 页面控件的初始化，添加点击事件
	 */
	private void initView() {

		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(InAndOutDetailsActivity.this);

		list_money_detail = (ListView) findViewById(R.id.list_money_detail);

		// Index order here must match textViews, because onClick and resetlaybg style both arrays
		// at the same index.
		linearLayouts = new LinearLayout[3];

		linearLayouts[0] = (LinearLayout) findViewById(R.id.layout_buy);
		linearLayouts[1] = (LinearLayout) findViewById(R.id.layout_sell);
		linearLayouts[2] = (LinearLayout) findViewById(R.id.layout_no_deal);

		linearLayouts[0].setOnClickListener(InAndOutDetailsActivity.this);
		linearLayouts[1].setOnClickListener(InAndOutDetailsActivity.this);
		linearLayouts[2].setOnClickListener(InAndOutDetailsActivity.this);
		linearLayouts[0].setBackgroundResource(R.color.background_color);

	}

}
