/*
 * Loads one red packet's detail from the server when the screen is created, then fills the header
 * texts and a list of takers from the answer. The packet id comes from the launching Intent's
 * redpackageId extra, and the request is authorised with the stored userId and token. A failed
 * answer shows the server's msg and a network error shows a fixed message; in both cases the views
 * keep their layout defaults.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

/**
 * One sent red packet ("redpackageId"): its total, its count, how many were taken, and who took
 * how much and when.
 */
public class RedPackageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package_detail);
		((TextView) findViewById(R.id.title)).setText("红包详情");
		findViewById(R.id.head_left_click).setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		// Nothing checks that the Intent carried this extra.
		params.put("redpackageId", getIntent().getStringExtra("redpackageId"));
		IRequest.post(API.REDPACKAGE_DETAIL, params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				JSONObject json = JSON.parseObject(result);
				// getBooleanValue treats a missing success key as false, so such an answer takes
				// this branch.
				if (!json.getBooleanValue("success")) {
					ToastManager.show(RedPackageDetailActivity.this, json.getString("msg"));
					return;
				}
				// A status of "1" puts an extra label before the count line; any other value,
				// including a missing one, shows only taken over amount, for example 3/10.
				JSONObject packet = json.getJSONObject("data");
				((TextView) findViewById(R.id.sum_money)).setText(packet.getString("totalMoney") + "元");
				((TextView) findViewById(R.id.count)).setText("共" + packet.getString("amount") + "个，每个"
						+ packet.getString("share") + "元");
				((TextView) findViewById(R.id.date_status)).setText(("1".equals(packet.getString("status")) ? "已失效 " : "")
						+ "已领" + packet.getString("receivedNum") + "/" + packet.getString("amount") + "个");
				((ListView) findViewById(R.id.mListView)).setAdapter(new CommonAdapter<JSONObject>(
						RedPackageDetailActivity.this, R.layout.item_list_red_envelope,
						packet.getJSONArray("takers").toJavaList(JSONObject.class)) {
					@Override
					public void convert(ViewHolder helper, JSONObject item) {
						String mobile = item.getString("mobile");
						// Keeps the first three characters and everything from the eighth on, so
						// 13900001234 shows as 139****1234.
						helper.setText(R.id.phone, mobile.substring(0, 3) + "****" + mobile.substring(7));
						// A taker whose status is "0" gets a suffix after the receive time.
						helper.setText(R.id.date_status, item.getString("receiveTime")
								+ ("0".equals(item.getString("status")) ? " 未绑卡" : ""));
						helper.setText(R.id.money, item.getString("money") + "元");
					}
				});
			}

			@Override
			public void requestError(VolleyError error) {
				ToastManager.show(RedPackageDetailActivity.this, "系统繁忙,稍后再试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
