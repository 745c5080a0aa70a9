/*
 * Builds a full-width, content-height popup from the popupwindow_share_weixin layout and connects
 * its three buttons to a single click listener supplied by the caller. The constructor only
 * configures the window, so the caller must show it. The caller also tells the buttons apart by
 * view id inside its listener.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;

public class ShareWeiXinPopupWindow extends PopupWindow {

	
	private View contentView;
	private Button hy,pyq,quxiao;
	private Context mContext;
	
	public ShareWeiXinPopupWindow(Activity context, View.OnClickListener mOnClickListener){

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext=context;
		contentView = inflater.inflate(R.layout.popupwindow_share_weixin, null);
        
		this.setContentView(contentView);
		this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// A non-null background, here fully transparent, lets this focusable, outside-touchable
		// window dismiss on outside taps and back presses.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		this.setAnimationStyle(R.style.mDetail_style);
		hy = (Button) contentView
				.findViewById(R.id.hy);
		pyq = (Button) contentView
				.findViewById(R.id.pyq);
		
		quxiao = (Button) contentView
				.findViewById(R.id.quxiao);
		
		
		// All three buttons share the caller's listener, so that listener must switch on R.id.hy,
		// R.id.pyq and R.id.quxiao.
		hy.setOnClickListener(mOnClickListener);
		pyq.setOnClickListener(mOnClickListener);
		quxiao.setOnClickListener(mOnClickListener);
		
		
	}
	
}
