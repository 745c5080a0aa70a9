/*
 * Loads the user's verification codes with the stored userId and token and lists each one's code,
 * type name and time. The answer's data array becomes JSONObjects that the row binder reads by
 * key. A network error only shows a message.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The verification codes sent to the user's mobile, newest first.
 */
public class VerificationCodeActivity extends BaseActivity {

	private ListView code_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		((TextView) findViewById(R.id.title)).setText("我的验证码");
		findViewById(R.id.head_left_click).setOnClickListener(this);
		code_list = (ListView) findViewById(R.id.code_list);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.VERIFICATION_CODE_LIST, params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				List<JSONObject> codes = JSON.parseObject(result).getJSONArray("data").toJavaList(JSONObject.class);
				// An empty list shows a message, but the adapter is still set, so the list ends up
				// empty rather than keeping old rows.
				if (codes.isEmpty()) {
					ToastManager.show(VerificationCodeActivity.this, "没有数据");
				}
				code_list.setAdapter(new CommonAdapter<JSONObject>(VerificationCodeActivity.this,
						R.layout.item_verification_code, codes) {
					@Override
					public void convert(ViewHolder helper, JSONObject item) {
						helper.setText(R.id.code, item.getString("code"));
						helper.setText(R.id.type, item.getString("typeName"));
						// time is read as milliseconds since the epoch and formatted in the
						// device's default time zone; a new formatter is made for each row.
						helper.setText(R.id.time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(item.getLongValue("time"))));
					}
				});
			}

			@Override
			public void requestError(VolleyError error) {
				ToastManager.show(VerificationCodeActivity.this, "系统繁忙,稍后再试");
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
