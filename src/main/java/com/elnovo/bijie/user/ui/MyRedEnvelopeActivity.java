/*
 * Shows the user's red packets as a list, with a count and a money total in the header, and
 * switches between received packets (shown first) and sent ones. Each tab click sets showingSent
 * and then POSTs the stored userId and token. The reply's "data" array is parsed into the matching
 * model list, summed into the header and bound through a CommonAdapter. The list is hidden while
 * loading and is shown again only when the reply holds at least one packet. Item taps check
 * showingSent to decide whether to open the detail screen for a sent packet.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.SendRedPackageModel;
import com.elnovo.bijie.user.model.UserGetRedPackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包页面
 */
public class MyRedEnvelopeActivity extends BaseActivity {

    private RelativeLayout head_left_click;

    private TextView count, money, text_received, text_send;

    private ListView mListView;

    /**
     * Sent packets from the latest sent-tab reply. A successful reply replaces this list with the
     * parsed one, and item clicks index into it by position.
     */
    private List<SendRedPackageModel> mSendRedPackageModelArray;

    /**
     * Received packets from the latest received-tab reply, replaced by the parsed list on success.
     */
    private List<UserGetRedPackage> mUserGetRedPackage;

    /**
     * True while the sent tab is selected. onClick sets it before the fetch starts, and it is the
     * only guard on opening the detail screen.
     */
    private boolean showingSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_envelope);
        // initView must run before initData, because the first fetch hides mListView and later
        // sets its adapter.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both lists must exist before the first fetch, because each fetch calls clear() on
        // mSendRedPackageModelArray before any reply arrives.
        mSendRedPackageModelArray = new ArrayList<>();
        mUserGetRedPackage = new ArrayList<>();
        // The received tab is the one loaded on entry, so showingSent keeps its false default.
        getUserGetRedPackage();
    }

    /**
     * 获取已发的红包
     */
    private void getUserSendRedPackage() {
        final LoadingFragment ld = new LoadingFragment();
        ld.show(getSupportFragmentManager(), "加载中...");
        // The list stays hidden until the reply is parsed. If the reply has no packets, it stays
        // hidden and only the header shows the zero count.
        mListView.setVisibility(View.GONE);
        mSendRedPackageModelArray.clear();
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.USER_SEND_REDPACKAGE, params, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("getUserSendRedPackage", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "data" key, malformed JSON or a non-numeric amount below all land
                    // in the catch, which shows the busy message; finally still dismisses the
                    // loader.
                    mSendRedPackageModelArray = JSON.parseArray(jsonObject.getString("data"), SendRedPackageModel.class);
                    if (mSendRedPackageModelArray.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    //得到红包的总个数
                    count.setText("共发出" + mSendRedPackageModelArray.size() + "个红包");
                    //得到已发出的红包的总金额
                    double moneySum = 0;
                    for (int i = 0; i < mSendRedPackageModelArray.size(); i++) {
                        // Amounts arrive as strings and are summed as doubles. For example, "1.5"
                        // and "2" give 3.5, which the two-decimal pattern shows as "3.50元".
                        moneySum += Double.parseDouble(mSendRedPackageModelArray.get(i).getTotalMoney());
                    }
                    money.setText(RiseNumberUtils.format("##0.00").format(moneySum) + "元");
                    //创建Adapter
                    mListView.setAdapter(new CommonAdapter<SendRedPackageModel>(MyRedEnvelopeActivity.this,
                            R.layout.item_list_red_envelope, mSendRedPackageModelArray) {
                        @Override
                        public void convert(ViewHolder helper, SendRedPackageModel item) {
                            // In this adapter the phone view carries the packet's total and the
                            // money view carries the date. The received adapter uses the same two
                            // views the other way round.
                            String money_sum = RiseNumberUtils.format("##0.00")
                                    .format(Double.parseDouble(item.getTotalMoney()));
                            helper.setText(R.id.phone, money_sum + "元");
                            //红包主体
                            String msg = "";
                            // Status "1" reads as expired. Status "0" reads as fully claimed when
                            // the trimmed amount and received counts match, and as partly claimed
                            // otherwise. Any other status gives no prefix. For example, status
                            // "0", amount "5" and received "3" show "已领3/5个".
                            if (item.getStatus().equals("1")) {
                                msg = "已失效";
                            } else if (item.getStatus().equals("0")) {
                                if (item.getAmount().trim().equals(item.getReceivedNum().trim())) {
                                    msg = "已领完";
                                } else {
                                    msg = "已领";
                                }
                            }
                            helper.setText(R.id.date_status, msg + item.getReceivedNum().trim() + "/" + item.getAmount().trim() + "个");
                            //时间
                            String receiveTime = item.getCreateTime();
                            // Keeps the text between the first '-' and the first space, so a time
                            // written as "YYYY-MM-DD hh:mm:ss" shows as "MM-DD".
                            receiveTime = receiveTime.substring(receiveTime.indexOf("-") + 1, receiveTime.indexOf(" "));
                            helper.setText(R.id.money, receiveTime);
                        }
                    });
                } catch (Exception e) {
                    ToastManager.show(MyRedEnvelopeActivity.this, "系统繁忙,稍后再试");
                } finally {
                    ld.dismiss();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // On a network error the loader is dismissed, but the list stays hidden and the
                // header keeps its previous text.
                ld.dismiss();
                Log.d("getUserSendRedPackage", "ERROR");
            }
        });
    }

    /**
     * 获取收到的红包
     */
    private void getUserGetRedPackage() {
        final LoadingFragment ld = new LoadingFragment();
        ld.show(getSupportFragmentManager(), "加载中...");
        mListView.setVisibility(View.GONE);
        mSendRedPackageModelArray.clear();
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.USER_GET_REDPACKAGE, params, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("getUserGetRedPackage", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    mUserGetRedPackage = JSON.parseArray(jsonObject.getString("data"), UserGetRedPackage.class);
                    if (mUserGetRedPackage.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    //得到收到的红包的总金额
                    double moneySum = 0;
                    for (int i = 0; i < mUserGetRedPackage.size(); i++) {
                        // This is the same summing as for sent packets, but over each packet's
                        // received amount.
                        moneySum += Double.parseDouble(mUserGetRedPackage.get(i).getReceiveMoney());
                    }
                    count.setText("共收到" + mUserGetRedPackage.size() + "个红包");
                    money.setText(RiseNumberUtils.format("##0.00").format(moneySum) + "元");
                    //使用Adapter显示
                    mListView.setAdapter(new CommonAdapter<UserGetRedPackage>(MyRedEnvelopeActivity.this,
                            R.layout.item_list_red_envelope, mUserGetRedPackage) {
                        @Override
                        public void convert(ViewHolder helper, UserGetRedPackage item) {
                            //得到手机号
                            String senderMobile = item.getSenderMobile();
                            // Masks the sender's number by keeping characters 0–2 and 7–10 around
                            // four stars, so an 11-digit number shows its first three and last
                            // four digits. It expects at least 11 characters, otherwise substring
                            // throws while the row is drawn.
                            helper.setText(R.id.phone, senderMobile.substring(0, 3) + "****" + senderMobile.substring(7, 11));
                            //红包主体
                            String msg = "";
                            // isValid "1" marks the packet invalid. For isValid "0", status "0"
                            // adds the unbound-card note and any other status adds nothing. The
                            // note follows the "MM-DD" date after a space.
                            if (item.getIsValid().equals("1")) {
                                msg = "已失效";
                            } else if (item.getIsValid().equals("0")) {
                                if (item.getStatus().equals("0")) {
                                    msg = "未绑卡";
                                } else {
                                    msg = "";
                                }
                            }
                            //时间
                            String receiveTime = item.getReceiveTime();
                            receiveTime = receiveTime.substring(receiveTime.indexOf("-") + 1, receiveTime.indexOf(" "));
                            helper.setText(R.id.date_status, receiveTime + " " + msg);
                            String money_sum = RiseNumberUtils.format("##0.00")
                                    .format(Double.parseDouble(item.getReceiveMoney()));
                            helper.setText(R.id.money, money_sum + "元");
                        }
                    });
                } catch (Exception e) {
                    ToastManager.show(MyRedEnvelopeActivity.this, "系统繁忙,稍后再试");
                } finally {
                    ld.dismiss();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Unlike the sent fetch, a failed request is not logged here; only the loader is
                // closed.
                ld.dismiss();
            }
        });
    }

    private void initView() {
        count = (TextView) findViewById(R.id.count);
        money = (TextView) findViewById(R.id.money);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        text_received = (TextView) findViewById(R.id.text_received);
        text_send = (TextView) findViewById(R.id.text_send);
        mListView = (ListView) findViewById(R.id.mListView);
        head_left_click.setOnClickListener(this);
        text_received.setOnClickListener(this);
        text_send.setOnClickListener(this);
        //执行点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //只有当点击了已发的红包的TextView时才能打开新页面
                if (showingSent) {
                    Intent intent = new Intent(MyRedEnvelopeActivity.this, RedPackageDetailActivity.class);
                    // Passes the tapped sent packet's id under the "redpackageId" extra.
                    intent.putExtra("redpackageId", mSendRedPackageModelArray.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                this.finish();
                break;
            case R.id.text_received:
                showingSent = false;
                getUserGetRedPackage();
                // The selected tab gets a solid #ff5252 background with white text. The other tab
                // falls back to the button_red_envelope drawable with #ff5252 text.
                text_received.setBackgroundColor(Color.parseColor("#ff5252"));
                text_received.setTextColor(Color.parseColor("#ffffff"));
                text_send.setBackgroundResource(R.drawable.button_red_envelope);
                text_send.setTextColor(Color.parseColor("#ff5252"));
                break;
            case R.id.text_send:
                showingSent = true;
                getUserSendRedPackage();
                text_send.setBackgroundColor(Color.parseColor("#ff5252"));
                text_send.setTextColor(Color.parseColor("#ffffff"));
                text_received.setBackgroundResource(R.drawable.button_red_envelope);
                text_received.setTextColor(Color.parseColor("#ff5252"));
                break;
        }
    }
}
