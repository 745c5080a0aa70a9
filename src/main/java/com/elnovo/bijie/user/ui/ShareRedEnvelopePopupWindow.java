/*
 * Share chooser popup whose buttons each broadcast the red-envelope action with a status extra and
 * then dismiss the popup: 1 for moments, 0 for a chat, 2 for close. The broadcast requires
 * APPConfig.SEND_RED_ENVELOPE_PERMISSION, matching the receiver that SendRedEnvelopeActivity
 * registers; that receiver acts only on 0 and 1.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.APPConfig;

public class ShareRedEnvelopePopupWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Button button_close;
    private LinearLayout shape_pengyou, shape_haoyou;
    private Activity mContext;

    public ShareRedEnvelopePopupWindow(Activity context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_red_envelope, null);
        shape_pengyou = (LinearLayout) contentView.findViewById(R.id.shape_pengyou);
        shape_haoyou = (LinearLayout) contentView.findViewById(R.id.shape_haoyou);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽度和高度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Outside touches dismiss the popup. The background drawable set below is needed by
        // PopupWindow on older platforms for outside-touch dismissal to work.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        button_close = (Button) contentView.findViewById(R.id.button_close);
        button_close.setOnClickListener(this);

        shape_pengyou.setOnClickListener(this);
        shape_haoyou.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click sends the broadcast, close included. Close sends status 2, which the
        // activity's receiver ignores, and the popup is dismissed in all cases.
        Intent intent = new Intent("com.sportscard.send.redenvelope");
        switch (v.getId()) {
            case R.id.shape_pengyou:
                intent.putExtra("status", 1);//微信朋友圈
                break;
            case R.id.shape_haoyou:
                intent.putExtra("status", 0);//微信会话——好友
                break;
            case R.id.button_close:
                intent.putExtra("status", 2);//取消
                break;
        }
        mContext.sendBroadcast(intent, APPConfig.SEND_RED_ENVELOPE_PERMISSION);
        dismiss();
    }
}
