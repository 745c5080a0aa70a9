/*
 * A popup numeric keypad, half the screen wide, that turns each button press into a broadcast
 * limited to this app's package, carrying a one-character "key" extra. The status passed to the
 * constructor picks the broadcast action and whether the point key works. With status 1, the
 * integer action is used and the point is greyed out and sends nothing. With 0, the decimal action
 * is used and the point sends ".". Digits send "0" to "9", back sends "x" and close sends "c".
 */
package com.elnovo.bijie.trading.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;

public class KeyboardPopuwindow extends PopupWindow implements View.OnClickListener{

	private Button one, two, three;
	private Button four, five, six;
	private Button seven, eight, nine;
	private Button point, zero , back;
	private Button close;
	/**
	 * onClick picks the action with status == 1 but enables the point with status == 0, so any
	 * other value gets the decimal action with a silent point key.
	 */
	private int status = 1; //0:输入框是小数类型  ，1：输入框是整数类型
	private Context mContext;

	private View contentView;

	/**
	 * Width is half the default display width minus 30 px; for example, a 1080-pixel-wide display
	 * gives 510.
	 */
	public KeyboardPopuwindow(final Activity context, int status) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.keyboard_popup_dialog, null);
		mContext = context;
		this.status = status;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		setContentView(contentView);
		setWidth(width/2-30);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 设置外部点击区域
		setOutsideTouchable(true);

		update();

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

		one = (Button)contentView.findViewById(R.id.one);
		two = (Button)contentView.findViewById(R.id.two);
		three = (Button)contentView.findViewById(R.id.three);
		four = (Button)contentView.findViewById(R.id.four);
		five = (Button)contentView.findViewById(R.id.five);
		six = (Button)contentView.findViewById(R.id.six);
		seven = (Button)contentView.findViewById(R.id.seven);
		eight = (Button)contentView.findViewById(R.id.eight);
		nine = (Button)contentView.findViewById(R.id.nine);
		point = (Button)contentView.findViewById(R.id.point);
		zero = (Button)contentView.findViewById(R.id.zero);
		back = (Button)contentView.findViewById(R.id.back);
		close = (Button)contentView.findViewById(R.id.close); //关闭键盘

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		point.setOnClickListener(this);
		zero.setOnClickListener(this);
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		// The grey text marks the point key as inactive in integer mode, matching onClick, which
		// sends nothing for it.
		if (status==1){
			point.setTextColor(Color.parseColor("#666666"));
		}else {
			point.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View view) {
		// A new Intent is built for each press, so extras from one key never carry over to the
		// next.
		Intent intent;
		if (status == 1){
			intent = new Intent("com.sportscard.key.board");
		}else {
			intent = new Intent("com.sportscard.key.board.pice");
		}
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(mContext.getPackageName());
		switch (view.getId()){
			case R.id.one:
				intent.putExtra("key","1");
				mContext.sendBroadcast(intent);
				break;
			case R.id.two:
				intent.putExtra("key","2");
				mContext.sendBroadcast(intent);
				break;
			case R.id.three:
				intent.putExtra("key","3");
				mContext.sendBroadcast(intent);

				break;
			case R.id.four:
				intent.putExtra("key","4");
				mContext.sendBroadcast(intent);
				break;
			case R.id.five:
				intent.putExtra("key","5");
				mContext.sendBroadcast(intent);
				break;
			case R.id.six:
				intent.putExtra("key","6");
				mContext.sendBroadcast(intent);
				break;
			case R.id.seven:
				intent.putExtra("key","7");
				mContext.sendBroadcast(intent);
				break;
			case R.id.eight:
				intent.putExtra("key","8");
				mContext.sendBroadcast(intent);
				break;
			case R.id.nine:
				intent.putExtra("key","9");
				mContext.sendBroadcast(intent);
				break;
			case R.id.zero:
				intent.putExtra("key","0");
				mContext.sendBroadcast(intent);
				break;
			// Back is sent as the letter "x", so receivers tell it apart from digits by that
			// character.
			case R.id.back:
				intent.putExtra("key","x");
				mContext.sendBroadcast(intent);
				break;
			case R.id.point:
				if (status == 0){
					intent.putExtra("key",".");
					mContext.sendBroadcast(intent);
				}
				break;
			// Close only sends "c". The popup does not dismiss itself here.
			case R.id.close:
				intent.putExtra("key","c");
				mContext.sendBroadcast(intent);
				break;
		}
	}
}
