/*
 * Shows a project's purchase records in a list that does not scroll. onCreateView inflates the
 * layout, reads the projectId argument and starts an asynchronous POST. When it succeeds, the JSON
 * reply is parsed into mBuyRecordRoot and setAdapter binds each row's masked user id, purchase
 * count and formatted time. Errors are only logged, so the list stays empty.
 */
package com.elnovo.bijie.raise.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.view.NoScrollListView;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.raise.model.BuyRecordModel;
import com.elnovo.bijie.raise.model.BuyRecordRoot;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentDynamic extends Fragment {
	private View view;
	private NoScrollListView list_dynamic;
	protected BuyRecordRoot mBuyRecordRoot;
	private CommonAdapter<BuyRecordModel> comm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_dynamic, container, false);
		list_dynamic = (NoScrollListView) view.findViewById(R.id.list_dynamic);
		Bundle args = getArguments();
		// getArguments() must return a Bundle that carries projectId, and a new request is sent
		// each time the view is created.
		String projectId = args.getString("projectId");
		loadBuyRecord(projectId);
		return view;
	}

	/*
	 * 投资人列表
	 */
	public void loadBuyRecord(String projectId) {
		RequestParams params = new RequestParams();
		params.put("projectId", projectId);
		// The listener runs after onCreateView has already returned the view, and it calls
		// setAdapter only once mBuyRecordRoot has been assigned.
		IRequest.post(API.BUY_RECORD, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("认购记录:", result);
				mBuyRecordRoot = JSON.parseObject(result, BuyRecordRoot.class);
				setAdapter();
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("认购记录", "错误");
			}
		});

	}

	
	public void setAdapter(){
		 // The adapter is rebuilt on every successful load and is given the parsed rows directly,
		 // so the list mirrors the latest reply.
		 comm = new CommonAdapter<BuyRecordModel>(getActivity(),R.layout.item_list_buy_record,mBuyRecordRoot.getRows()) {
			@Override
			public void convert(ViewHolder helper, BuyRecordModel item) {
				// mask characters 2..5 of the user id
			  String userId = item.getUserId();
				// Needs an id of at least six characters; for example "ab1234cd" becomes
				// "ab****cd".
				String maskedId = userId.substring(0, 2)+"****"+userId.substring(6, userId.length());
				helper.setText(R.id.userid, "用户："+maskedId );
				helper.setText(R.id.buy_number, "认购："+item.getPurchaseNum()+"张");
				
			    // purchaseDate is parsed as epoch milliseconds and shown in the device's default
			    // time zone; for example, 0 shows as 1970-01-01 08:00:00 at UTC+8.
			    Long time = Long.valueOf(item.getPurchaseDate());
				Date time_new = new Date(time);
				SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String new_time = format.format(time_new);
				helper.setText(R.id.time,new_time);
			}
		 };
		 
		 list_dynamic.setAdapter(comm);
	}
	
	
}
