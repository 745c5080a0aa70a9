/*
 * Lists the user's unfilled orders and lets the user cancel them. getData() posts the user id and
 * token, turns the JSON array it gets back into DealModel rows, and hands them to setAdapter(). A
 * row tap wires that row's undo control: pressing it fills the shared params field, and confirming
 * the dialog posts a cancellation. A successful cancel reloads the list at once and, through
 * myHandler a second later, broadcasts buy and sell refresh intents. A receiver registered in
 * onCreateView also calls getData() on every "com.sportscard.trading.nodeal.data" broadcast.
 */
package com.elnovo.bijie.trading.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.DealModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 未成交的 Fragment
 */
public class FragmentNoDeal extends Fragment {
	
	private ListView list_clinch_deal;
	
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	/**
	 * Replaced by a new list on each successful load response.
	 */
	protected List<DealModel> mDealRoot;
	private CommonAdapter<DealModel> comm;
	/**
	 * Shared by the undo button and the confirm dialog. It is null until the first undo press and
	 * then keeps the last order chosen, which cancellations() posts.
	 */
	private RequestParams params = null;
	private Typeface typeFace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_deal, container, false);
		typeFace =Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
		list_clinch_deal = (ListView) view.findViewById(R.id.list_clinch_deal);
		//点击列表项
		list_clinch_deal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The undo control only gets its listener after its row has been tapped once. The
			// captured symbol and orderId views are read when undo is pressed, so the cancel uses
			// whatever those views show at that moment.
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				//撤单
				TextView button_undo = (TextView) view.findViewById(R.id.button_undo);
				//商品名称
				final TextView text_symbol = (TextView) view.findViewById(R.id.text_symbol);
				//委托单号
				final TextView text_orderId = (TextView) view.findViewById(R.id.text_orderId);
				button_undo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						params = new RequestParams();
						params.put("userId", SharedPreferencesManager.getUserId());
						params.put("token", SharedPreferencesManager.getTOKEN());
						params.put("symbol", text_symbol.getText().toString());
						params.put("orderId", text_orderId.getText().toString());
						showCancelOrderAlert();
					}
				});
			}

		});
		
		getData();

		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,new IntentFilter("com.sportscard.trading.nodeal.data"));
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if(mLoadDataReceiveBroadCast != null){
			// Unregistered with the view that registered it, while getActivity() still returns
			// the host.
			getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
			
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The delayed refresh needs the host, which is gone after this.
		myHandler.removeMessages(273);
		super.onDestroy();
	}
	
	/**
	 * Reloads the list on every broadcast it receives; it carries no data of its own.
	 */
	public  class LoadDataReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	}

	/**
	 * The dialog is shown before its window content is replaced with the custom layout, and the
	 * buttons are looked up in that layout. Confirm cancels only when params has been set; both
	 * buttons close the dialog.
	 */
	private void showCancelOrderAlert() {
		final AlertDialog mExitDialog = new AlertDialog.Builder(getActivity()).create();
		mExitDialog.show();
		Window window = mExitDialog.getWindow();
		window.setContentView(R.layout.dialog_shrew_exit);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (params != null) {
					cancellations();
				}
				mExitDialog.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExitDialog.cancel();
			}
		});
	}
	/**
	 * Builds a local params object, so a reload never overwrites the pending cancel parameters in
	 * the field.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.NO_DEAL, params, new RequestListener() {
			@Override
			public void requestSuccess(String jsonData) {
				Log.d("未成交订单:", jsonData);
				mDealRoot = new ArrayList<DealModel>();
				try {
					JSONArray arr = new JSONArray(jsonData);
					// The response must be a JSON array, and each element is converted to a
					// DealModel with fastjson. If any step throws, setAdapter() is skipped and the
					// list keeps its previous adapter.
					for (int i = 0; i < arr.length(); i++) {
						DealModel mDealModel =JSON.parseObject(arr.getJSONObject(i).toString(),DealModel.class);
						mDealRoot.add(mDealModel);
					}
					setAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("未成交订单 ", "错误");
			}
		});
	}
	/**
	 * Any successful HTTP response counts as cancelled, because the body is only logged. The 1000
	 * ms delayed message 273 follows the immediate reload.
	 */
	private void cancellations() {
		IRequest.post(API.CANCELL_AIONS, params, new RequestListener() {
			@Override
			public void requestSuccess(String jsonData) {
				Log.d("撤单", jsonData);
				ToastManager.show(getActivity(),"撤单成功");
				getData();
				myHandler.sendEmptyMessageDelayed(273, 1000);
			}

			@Override
			public void requestError(VolleyError error) {
				ToastManager.show(getActivity(),"撤单失败");
			}
		});
	}
	/**
	 * Message 273 is the only case handled. It sends both the buy and the sell refresh broadcasts
	 * through the host Activity.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 273:
				getActivity().sendBroadcast(
						new Intent(APPConfig.XIADAN_REFRESH_DATA_buy));
				getActivity().sendBroadcast(
						new Intent(APPConfig.XIADAN_REFRESH_DATA_SELL));
				break;
			}
		}
	};
	/**
	 * A new adapter is built over mDealRoot on each load and replaces the previous one.
	 */
	public void setAdapter() {
		comm = new CommonAdapter<DealModel>(getActivity(),
				R.layout.item_list_clinch_deal, mDealRoot) {
			@Override
			public void convert(ViewHolder helper, DealModel item) {
				TextView text_time = helper.getView(R.id.text_time);
	            TextView text_price = helper.getView(R.id.text_price);
	            TextView executedQty = helper.getView(R.id.executedQty);
	            TextView origQty = helper.getView(R.id.origQty);
	            text_time.setTypeface(typeFace);
	            text_price.setTypeface(typeFace);
	            executedQty.setTypeface(typeFace);
	            origQty.setTypeface(typeFace);
				// 买卖方向
				ImageView imgae_side = helper.getView(R.id.imgae_side);
				// Only the exact string "BUY" gets the buy icon; any other side value, including
				// null, gets the sell icon.
				if("BUY".equals(item.getSide())){
					imgae_side.setImageResource(R.drawable.mai);
				}else{
					imgae_side.setImageResource(R.drawable.out);
				}
				// 委托时间（long类型）
				Date date = new Date(Long.parseLong(item.getTime().trim()));
				// 指定格式化格式
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				// 将委托时间格式化
				String dateString = formatter.format(date);
				helper.setText(R.id.text_time, dateString);
				//委托价格
				DecimalFormat df = new DecimalFormat("0.00");
				// The price string is shown with exactly two decimals, so "7.5" becomes "7.50" and
				// "3" becomes "3.00".
				double price = Double.parseDouble(item.getPrice());
				helper.setText(R.id.text_price, df.format(price));
				//商品名称
				helper.setText(R.id.text_symbol, item.getSymbol());
				//委托数量
				helper.setText(R.id.origQty, String.valueOf(item.getOrigQty()));
				//委托单号
				helper.setText(R.id.text_orderId, String.valueOf(item.getOrderId()));
				//成交数量
				helper.setText(R.id.executedQty, String.valueOf(item.getExecutedQty()));
				helper.setText(R.id.productName, item.getProductName());
			}
		};
		list_clinch_deal.setAdapter(comm);
	}
}
