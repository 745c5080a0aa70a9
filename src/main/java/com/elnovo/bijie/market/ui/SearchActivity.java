/*
 * Searches a product list as the user types. The list comes from the starting intent under
 * MarketModelArray, or from the server when absent. Every text change runs search, which refills
 * found with products whose symbol or name contains the typed text, ignoring case, and refreshes
 * the adapter that shows found. Tapping a row returns that product as the result and closes the
 * page.
 */
package com.elnovo.bijie.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a product by part of its code or name; the one tapped goes back under "mMarketModel".
 */
public class SearchActivity extends BaseActivity {

	private List<MarketModel> mMarketModelArray;
	/**
	 * This is the adapter's own list, so it is cleared and refilled in place, never replaced;
	 * otherwise the adapter would keep showing the old list.
	 */
	private final List<MarketModel> found = new ArrayList<MarketModel>();
	private EditText search_text;
	private CommonAdapter<MarketModel> comm;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		((TextView) findViewById(R.id.title)).setText("搜索");
		findViewById(R.id.head_left_click).setOnClickListener(this);
		search_text = (EditText) findViewById(R.id.search_text);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		comm = new CommonAdapter<MarketModel>(this, R.layout.item_search, found) {
			@Override
			public void convert(ViewHolder helper, MarketModel item) {
				helper.setText(R.id.name, item.getName());
				helper.setText(R.id.code, item.getSymbol());
			}
		};
		search_list.setAdapter(comm);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes found, which is exactly what the list shows at that moment.
				setResult(RESULT_OK, new Intent().putExtra("mMarketModel", found.get(position)));
				finish();
			}
		});
		search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mMarketModelArray = (List<MarketModel>) getIntent().getSerializableExtra("MarketModelArray");
		if (mMarketModelArray == null) {
			// Text typed before the reply arrives matches nothing, because the list is still null.
			// search runs again once the list arrives, so that text is applied.
			IRequest.get(API.RAISE_LIST, new RequestListener() {
				@Override
				public void requestSuccess(String result) {
					mMarketModelArray = JSON.parseObject(result, MarketRoot.class).getData();
					search();
				}

				@Override
				public void requestError(VolleyError error) {
				}
			});
		}
	}

	private void search() {
		// The key is trimmed and lower-cased, so "  Ab" and "ab" match alike. An empty key clears
		// the results instead of listing everything.
		String key = search_text.getText().toString().trim().toLowerCase();
		found.clear();
		if (key.length() > 0 && mMarketModelArray != null) {
			for (MarketModel model : mMarketModelArray) {
				// A match on either field is enough, and each product is added at most once. The
				// results keep the order of the full list.
				if (model.getSymbol().toLowerCase().contains(key) || model.getName().toLowerCase().contains(key)) {
					found.add(model);
				}
			}
		}
		comm.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_left_click) {
			finish();
		}
	}
}
