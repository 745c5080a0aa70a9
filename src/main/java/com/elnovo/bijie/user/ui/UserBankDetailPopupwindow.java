/*
 * Shows a full-screen, focusable popup that summarizes the binding state held in a
 * UserInformation. It fills in a masked phone number and a title chosen by client kind. It then
 * shows either the bound bank card, with masked ID and card numbers, or a prompt to bind one. The
 * constructor does all the setup and filling at once, so the popup reflects the information as it
 * was when built. A tap on the bound-card panel or the certification button dismisses the popup
 * and starts an activity that receives the same UserInformation as the "information" extra.
 */
package com.elnovo.bijie.user.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.user.model.UserInformation;

public class UserBankDetailPopupwindow extends PopupWindow implements View.OnClickListener{
	private View view;
	private Context mContext;
	private TextView name;
	private TextView phone;
	private TextView userName;
	private TextView card_number;
	private LinearLayout yi_certification;
	private LinearLayout wei_certification;
	private ImageView button_certification;
	/**
	 * Kept so onClick can hand it on unchanged to the next activity.
	 */
	private UserInformation information;
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public UserBankDetailPopupwindow(Activity context, UserInformation information) {
		view = LayoutInflater.from(context).inflate(R.layout.bankdetailpopupwindow_layout, null);
		mContext = context;
		this.information = information;
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The transparent background leaves only the inflated layout visible over the screen
		// behind it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		name = (TextView) view.findViewById(R.id.name);
		phone = (TextView) view.findViewById(R.id.phone);
		userName = (TextView) view.findViewById(R.id.userName);
		card_number = (TextView) view.findViewById(R.id.card_number);
		button_certification = (ImageView) view.findViewById(R.id.button_certification);
		wei_certification = (LinearLayout) view.findViewById(R.id.wei_certification);
		yi_certification = (LinearLayout) view.findViewById(R.id.yi_certification);
		button_certification.setOnClickListener(this);
		
		String mobile = information.getMobile();
		// Keeps the first three characters and everything from index 7 on, so an 11-digit number
		// 12345678901 shows as 123****8901.
		String mobileNumber=mobile.substring(0, 3)+"****"+mobile.substring(7, mobile.length());
		phone.setText(mobileNumber);
		// Client kind "0" gets the enterprise-name title; any other value, and an empty one, get
		// the real-name title.
		if(StringUtil.isNotEmpty(information.getClientKind()))
		{
			if("0".equals(information.getClientKind()))
				name.setText("企业名称");
			else
				name.setText("实名认证");
		}
		else
		{
			name.setText("实名认证");
		}
		// An empty bank name counts as no bound card, so only the not-yet-certified panel is
		// shown.
		if(StringUtil.isEmpty(information.getBankName()))
		{
			yi_certification.setVisibility(View.GONE);
			wei_certification.setVisibility(View.VISIBLE);
			// When the pre-bind value is "1", the button shows the notcertified image and clicks
			// are turned off; any other value shows mine_notcertified and leaves the button
			// clickable.
			if("1".equals(information.getPreBindCard()))
			{
				button_certification.setImageResource(R.drawable.notcertified);
				button_certification.setClickable(false);
			}
			else
			{
				button_certification.setImageResource(R.drawable.mine_notcertified);
				button_certification.setClickable(true);
			}
				
		}
		else
		{
			wei_certification.setVisibility(View.GONE);
			yi_certification.setVisibility(View.VISIBLE);
			// The bound-card panel gets its listener only here, so the details screen is reachable
			// only when a bank name is present.
			yi_certification.setOnClickListener(this);
			String idCard = information.getCertificateNo();
			String bankNo =information.getBankAccount();
			if (StringUtil.isNotEmpty(idCard)) {
				// Fourteen asterisks replace all but the last four characters, so an ID ending in
				// 1234 shows as the real name followed by (**************1234).
				String idCardNumber ="**************" + idCard.substring(idCard.length()-4, idCard.length());
				userName.setText(information.getRealName()+"("+idCardNumber+")");
			}
			if (StringUtil.isNotEmpty(bankNo)) {
				// Shows the first four and last four digits with eight asterisks between, so
				// 6222000011112222 becomes 6222********2222; an empty account leaves the card text
				// as the layout had it.
				String bankNoNumber =bankNo.substring(0, 4) + "********"
						+ bankNo.substring(bankNo.length()-4, bankNo.length());
				card_number.setText(information.getBankName()+"("+bankNoNumber+")");
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The popup closes before the next activity starts, whichever view was tapped.
		dismiss();
		// The bound card opens its details; the certification button opens the binding.
		Intent intent = new Intent(mContext, v.getId() == R.id.yi_certification ? AlreadyBindingActivity.class
				: BindingBankHomeActivity.class);
		intent.putExtra("information", information);
		mContext.startActivity(intent);
	}
}
