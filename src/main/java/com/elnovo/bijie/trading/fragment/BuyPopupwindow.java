/*
 * Shows a bottom-sheet style popup for buying a quantity of one project at a fixed price and
 * submits the purchase. The constructor fills the price label and makes the popup the click
 * handler for its minus, plus and buy controls. onClick edits the quantity text with count() or,
 * on buy, checks the quantity and the stored token before calling loadData(). loadData() posts the
 * project, price and quantity and reports the outcome with a toast.
 */
package com.elnovo.bijie.trading.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPopupwindow extends PopupWindow implements View.OnClickListener{
	
	private View contentView;
	private Activity buy_context;
	private TextView text_price;
	private EditText edit_number;
	private ImageView image_jian,image_jia;
	private Button button_buy;
	private String buy_projectId;
	private String buy_price;
	private String userid, token;
	
	/**
	 * The caller supplies the host Activity, which is used for toasts, broadcasts and starting the
	 * login screen, and keeps the raw price string for the request.
	 */
	public BuyPopupwindow(Activity context,String projectId,String price) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.buy_popup_dialog, null);
		buy_context = context;
		
		this.setContentView(contentView);
		/* 这样设置弹出框的宽度和高度 */
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		/* 这里可以决定进入该界面是否是焦点，如果是true那就是焦点，点开其他界面是不对的主要进入该界面之后点击界面的返回就会没有任何反应 */
		this.setFocusable(true);
		// 设置popupwidow里面是否允许点击外面，即为空白区域设置为false，里面为true
		this.setOutsideTouchable(true);
		this.update();
		/* 进入popupwidow时背景设为透明 */
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// A non-null background drawable is set so that touches outside the window and the back
		// key can dismiss it, which works with the focusable and outside-touchable flags above.
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		/* 设置弹入弹出的动画，所有动画新建一个style即可 */
		this.setAnimationStyle(R.style.BuyPopupwindow);
		text_price = (TextView) contentView.findViewById(R.id.price);
		edit_number = (EditText) contentView.findViewById(R.id.edit_number);
		
		image_jian = (ImageView) contentView.findViewById(R.id.image_jian);
		image_jia = (ImageView) contentView.findViewById(R.id.image_jia);
		button_buy = (Button) contentView.findViewById(R.id.button_buy);
		
		// Only the label gets the yen sign; buy_price keeps the plain string that is posted.
		text_price.setText("¥"+price);
		
		image_jian.setOnClickListener(this);
		image_jia.setOnClickListener(this);
		button_buy.setOnClickListener(this);
		
		this.buy_projectId = projectId;
		buy_price = price;
		
		userid = SharedPreferencesManager.getUserId();
		token = SharedPreferencesManager.getTOKEN();
		
	}

	@Override
	public void onClick(View v) {
		// The quantity is read from the field on every click, so typed values are honoured as well
		// as ones set by the buttons.
		String number = edit_number.getText().toString();
		switch (v.getId()) {
		// Minus never goes below zero: "3" becomes "2", while "0", an empty field or unparsable
		// text such as "-" all become "0".
		case R.id.image_jian:
			if(StringUtil.isNotEmpty(String.valueOf(number))){
				int i = count(number);
				if(i>0){
					i--;
					edit_number.setText(String.valueOf(i));
				}else{
					edit_number.setText("0");
				}
			}else{
				if(StringUtil.isEmpty(String.valueOf(number))){
					edit_number.setText("0");
				}
			}
			
			break;
		// Plus starts from the parsed count: "4" becomes "5", an empty field becomes "1", and
		// unparsable text counts as 0 so it also becomes "1".
		case R.id.image_jia:
			if(StringUtil.isNotEmpty(String.valueOf(number))){
				int i = count(number);
				i++;
				edit_number.setText(String.valueOf(i));
			}else{
				edit_number.setText("1");
			}
			break;
		// A quantity of "0" or an empty field stops the purchase. Otherwise the token is read
		// fresh from preferences, and without one the login screen opens instead of posting.
		case R.id.button_buy:
			if("0".equals(number)||StringUtil.isEmpty(String.valueOf(number))){
				Toast.makeText(buy_context, "请先选择数量", Toast.LENGTH_SHORT).show();
			}else{
				if(StringUtil.isNotEmpty(SharedPreferencesManager.getTOKEN())){
					loadData();
				}else{
					Toast.makeText(buy_context, "请先登录用户", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(buy_context,LoginActivity.class);
					buy_context.startActivity(intent);
				}
			}
			
			break;
		default:
			break;
		}
		
	}
		
	/** The count in the field; text that is no int, such as "-" or a number past its range, counts 0. */
	private static int count(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The user id and token are reread from preferences at call time, and num is the field's text
	 * exactly as entered.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("projectId", buy_projectId);
		params.put("price", buy_price);
		params.put("num", edit_number.getText().toString());
		IRequest.post(API.RAISE_BUY, params, new RequestListener() {
			@Override
			public void requestSuccess(String jsonData) {
				Log.d("购买众筹：", jsonData);
				try {
					// A body that is not JSON, or that has no "success" key, throws JSONException
					// and ends in the same failure toast as a "success" value other than "true".
					JSONObject jsonObject = new JSONObject(jsonData);
					String success = jsonObject.getString("success");
					if("true".equals(success)){
						// After a successful purchase it sends the "com.sportscard.user_logout"
						// broadcast and then shows the success toast.
						buy_context.sendBroadcast(new Intent("com.sportscard.user_logout"));Toast.makeText(buy_context, "购买成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(buy_context, "购买失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(buy_context, "购买失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
				Toast.makeText(buy_context, "购买失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

}
