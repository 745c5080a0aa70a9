/*
 * Shows one news item. Title and publish time come straight from the starting intent. The body is
 * fetched by posting the intent's id and nodeType. The reply's success flag decides between
 * showing data.content and a toast with msg.
 */
package com.elnovo.bijie.trading.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One news item: its title and publish time from the list, and its text fetched by id and nodeType.
 */
public class NewsDetailsActivity extends BaseActivity {

	private TextView news_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		((TextView) findViewById(R.id.title)).setText("新闻详情");
		((TextView) findViewById(R.id.news_title)).setText(getIntent().getStringExtra("title"));
		String publishTime = getIntent().getStringExtra("publishTime");
		// publishTime is read as milliseconds since the epoch in a decimal string, trimmed first.
		// It is shown in the device's time zone as year-month-day hour:minute. Without it, the
		// time view keeps its layout text.
		if (publishTime != null) {
			((TextView) findViewById(R.id.news_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date(Long.parseLong(publishTime.trim()))));
		}
		news_content = (TextView) findViewById(R.id.news_content);
		findViewById(R.id.head_left_click).setOnClickListener(this);
		loadNews();
	}

	private void loadNews() {
		RequestParams params = new RequestParams();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("nodeType", getIntent().getStringExtra("nodeType"));
		IRequest.post(API.NEWS_DETAILS, params, new RequestListener() {
			@Override
			public void requestSuccess(String result) throws JSONException {
				JSONObject json = new JSONObject(result);
				// When success is false, the server's msg is shown as a toast and the body view
				// keeps its layout text.
				if (json.getBoolean("success")) {
					news_content.setText(json.getJSONObject("data").getString("content"));
				} else {
					ToastManager.show(NewsDetailsActivity.this, json.getString("msg"));
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// A network or server error shows a fixed busy message and leaves the body as it
				// was.
				ToastManager.show(NewsDetailsActivity.this, "系统繁忙,请稍后再试");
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
