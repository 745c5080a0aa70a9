/*
 * Collects a red-envelope count and a per-envelope amount, shows their product as a live total,
 * checks the order against limits and the user's free balance, then opens the share popup. The
 * popup replies with a permission-guarded broadcast that carries a status. The receiver registered
 * here turns status 0 or 1 into a server request that creates the envelope. On success, the
 * returned id is shared as a WeChat web page to a chat or to moments. The text in sum_money is
 * shared state: both the checks in onClick and the request body read it back rather than
 * recomputing it.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedEnvelopeActivity extends BaseActivity {

    private EditText ed_count, money, comment;
    private Button button_plug_red_envelope;
    private TextView sum_money;
    private RelativeLayout head_right_click, head_left_click;
    private ShareRedEnvelopePopupWindow mShareRedEnvelopePopupWindow;
    /**
     * Held so that onDestroy can unregister the same instance that initView registered.
     */
    private SendRedEnvelopeReceiveBroadCast mSendRedEnvelopeReceiveBroadCast;

    /**
     * Created and registered once in initView; wechatShare sends every share request through it.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_red_envelope);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (mSendRedEnvelopeReceiveBroadCast != null) {
            unregisterReceiver(mSendRedEnvelopeReceiveBroadCast);
        }
        super.onDestroy();
    }

    private void initView() {

        // The same app id goes to creation and to registration, and registration happens here
        // before any sendReq in wechatShare.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        mSendRedEnvelopeReceiveBroadCast = new SendRedEnvelopeReceiveBroadCast();
        // The action string and permission match what ShareRedEnvelopePopupWindow sends with.
        // Broadcasts from senders that lack APPConfig.SEND_RED_ENVELOPE_PERMISSION are not
        // delivered to this receiver.
        registerReceiver(mSendRedEnvelopeReceiveBroadCast, new IntentFilter("com.sportscard.send.redenvelope"),
                APPConfig.SEND_RED_ENVELOPE_PERMISSION, null);

        // Built once and reused for every send; the MATCH_PARENT height set here replaces the
        // WRAP_CONTENT height that the popup's constructor sets.
        mShareRedEnvelopePopupWindow = new ShareRedEnvelopePopupWindow(this);
        mShareRedEnvelopePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mShareRedEnvelopePopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ed_count = (EditText) findViewById(R.id.count);
        money = (EditText) findViewById(R.id.money);
        comment = (EditText) findViewById(R.id.comment);
        sum_money = (TextView) findViewById(R.id.sum_money);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        button_plug_red_envelope = (Button) findViewById(R.id.button_plug_red_envelope);
        button_plug_red_envelope.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);

        TextWatcher moneyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the decimal point. For "12.345" the dot is at
                // index 2, and 2+3=5 is less than the length 6, so the text becomes "12.34" and
                // the cursor moves to the end. The setText call runs this watcher again with the
                // shortened text, which then passes through unchanged.
                String text = s.toString();
                if (text.contains(".")) {
                    int i = text.indexOf(".");
                    if (i + 3 < text.length()) {
                        text = text.substring(0, i + 3);
                        money.setText(text);
                        money.setSelection(text.length());
                    }
                }
                // The total is computed only when both fields hold text and the amount does not
                // begin with a dot; otherwise the label falls back to ¥0.00. Example: count 3 and
                // amount 1.5 multiply exactly in BigDecimal to 4.5, which the ##0.00 pattern shows
                // as ¥4.50.
                if (StringUtil.isNotEmpty(ed_count.getText().toString()) && StringUtil.isNotEmpty(money.getText().toString()) && money.getText().toString().indexOf(".") != 0) {
                    BigDecimal count_dec = new BigDecimal(ed_count.getText().toString());
                    BigDecimal money_dec = new BigDecimal(money.getText().toString());
                    BigDecimal total = count_dec.multiply(money_dec);
                    String money_sum = RiseNumberUtils.format("##0.00").format(total);
                    sum_money.setText("¥" + money_sum);
                } else {
                    sum_money.setText("¥0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        TextWatcher countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same total computation as the amount watcher, run when the count changes; the
                // decimal trimming only applies to the amount field.
                if (StringUtil.isNotEmpty(ed_count.getText().toString()) && StringUtil.isNotEmpty(money.getText().toString()) && money.getText().toString().indexOf(".") != 0) {
                    BigDecimal count_dec = new BigDecimal(ed_count.getText().toString());
                    BigDecimal money_dec = new BigDecimal(money.getText().toString());
                    BigDecimal total = count_dec.multiply(money_dec);
                    String money_sum = RiseNumberUtils.format("##0.00").format(total);
                    sum_money.setText("¥" + money_sum);
                } else {
                    sum_money.setText("¥0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Each field has its own watcher, so an edit to either one refreshes sum_money.
        ed_count.addTextChangedListener(countWatcher);
        money.addTextChangedListener(moneyWatcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.head_right_click:
                Intent intent = new Intent(SendRedEnvelopeActivity.this, MyRedEnvelopeActivity.class);
                startActivity(intent);
                break;
            case R.id.button_plug_red_envelope:
                // Checks run in order and stop at the first failure with a toast. The empty and
                // leading-dot checks come before the parsing below, so those parses never see
                // empty text.
                if (StringUtil.isEmpty(ed_count.getText().toString().trim())) {
                    ToastManager.show(this, "请先输入红包个数");
                    return;
                }
                if (StringUtil.isEmpty(money.getText().toString().trim())) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "请先输入单个红包金额");
                    return;
                }
                // An empty free-balance string counts as no balance; it must be non-empty before
                // Double.parseDouble reads it below.
                if (StringUtil.isEmpty(BaseApplication.getUserMoney().getFree())) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "可用余额不足");
                    return;
                }
                if (money.getText().toString().trim().indexOf(".") == 0) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "请先输入单个红包金额");
                    return;
                }
                int count = Integer.parseInt(ed_count.getText().toString());
                double singleMoney = Double.parseDouble(money.getText().toString());
                // The total is parsed from the displayed label with the currency sign removed. It
                // therefore matches the last watcher result, already rounded to two decimals.
                double sumMoney = Double.parseDouble(sum_money.getText().toString().trim().replace("¥", ""));
                double freeMoney = Double.parseDouble(BaseApplication.getUserMoney().getFree());

                //单次最多发100个
                if (count > 100) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "单次红包数量不能超过100个");
                    return;
                }

                //单个红包最大金额200元
                if (singleMoney > 200) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "单个红包金额不能超过200元");
                    return;
                }

                //可用余额不足
                if (sumMoney > freeMoney) {
                    ToastManager.show(SendRedEnvelopeActivity.this, "可用余额不足");
                    return;
                }

                //单个红包最低金额0.01元
                if (sumMoney == 0) {
                    // A zero total reaches this branch when the amount is zero, for example count
                    // 1 and amount 0.00, because the amount is limited to two decimals.
                    ToastManager.show(SendRedEnvelopeActivity.this, "单个红包最低金额为0.01元");
                    return;
                }
                // Passing every check only opens the popup; the envelope is created later, when
                // the popup's broadcast reaches the receiver.
                mShareRedEnvelopePopupWindow.showAtLocation(button_plug_red_envelope, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * status is passed through to wechatShare to choose the share target: 0 means a chat and any
     * other value means moments.
     */
    private void sendRedEnvelope(final int status) {
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        // totalMoney is the displayed two-decimal total, and amount is the envelope count as
        // typed.
        rp.put("totalMoney", sum_money.getText().toString().trim().replace("¥", ""));
        rp.put("amount", ed_count.getText().toString().trim());
        rp.put("type", "0");
        // A blank comment is replaced by the default blessing text; otherwise the comment is sent
        // untrimmed.
        if (StringUtil.isEmpty(comment.getText().toString().trim())) {
            rp.put("description", "恭喜发财,财源滚滚!");
        } else {
            rp.put("description", comment.getText().toString());
        }
        IRequest.post(API.SEND_REDPACKAGE, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("sendRedEnvelope", json);
                // The response is parsed again for each field it reads. Success shares the
                // returned id, and failure shows the server's msg. A missing key throws
                // JSONException out through the throws clause of requestSuccess.
                if (new JSONObject(json).getBoolean("success")) {
                    String id = new JSONObject(json).getString("id");
                    wechatShare(id, status);
                } else {
                    ToastManager.show(SendRedEnvelopeActivity.this, new JSONObject(json).getString("msg"));
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("sendRedEnvelope", "ERROR");
                ToastManager.show(SendRedEnvelopeActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    private void wechatShare(String id, int flag) {
        Log.d("wechatShare", id + "----" + SharedPreferencesManager.getUserId());
        WXWebpageObject webpage = new WXWebpageObject();
        // The link joins a fixed host, the API.SEND_RED_PACKAGE_H5 path, the envelope id and the
        // current user id as ref.
        webpage.webpageUrl = "https://redpacket.example" + API.SEND_RED_PACKAGE_H5 + "id=" + id + "&ref=" + SharedPreferencesManager.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "明星卡红包";
        msg.description = "恭喜发财,财源滚滚!";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a single chat; any other value sends to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public class SendRedEnvelopeReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 2. Like the close button's status 2, it matches no case,
            // so no envelope is sent.
            int status = intent.getIntExtra("status", 2);
            switch (status) {
                case 0:
                    sendRedEnvelope(status);//微信会话——好友
                    break;
                case 1:
                    sendRedEnvelope(status);//微信朋友圈
                    break;
            }
        }
    }


}
