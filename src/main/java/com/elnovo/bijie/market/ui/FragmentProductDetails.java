/*
 * Shows a product's figures and an embedded web page for the product code passed as "proId".
 * Creating the view binds the views, registers a receiver, loads the page into the WebView and
 * posts a request for the figures. The WebView runs with JavaScript, DOM storage and a
 * single-column layout. The JSON answer fills in the expiry date, circulating count, share ratio,
 * revenue text and product picture. When the receiver's action arrives, both the request and the
 * page load run again, and onDestroyView unregisters the receiver.
 */
package com.elnovo.bijie.market.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 产品简介
 */
public class FragmentProductDetails extends Fragment {

    private TextView renewEndDate;// 有效日(yyyy/mm/dd)
    private TextView circulateNum;// 流通数量
    private TextView sharingRatio;// 占流通盘
    private TextView scRevenue;// 藏宝权益
    private String proId;
    private ImageView productPic;
    private ScrollView mScrollView;
    private WebView mWebView;

    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_introduce,
                container, false);

        // The arguments must hold "proId"; it serves both as the productCode of the request and as
        // the symbol in the page URL.
        proId=getArguments().getString("proId");

        initView(view);
        initWebView();
        getData();
       return view;
    }

    private void initView(View view) {

        mWebView = (WebView) view.findViewById(R.id.mWebView);
        mScrollView = (ScrollView) view.findViewById(R.id.mScrollView);
        mScrollView.smoothScrollTo(0, 20);

        productPic = (ImageView) view.findViewById(R.id.productPic);
        renewEndDate = (TextView) view.findViewById(R.id.renewEndDate);
        circulateNum = (TextView) view.findViewById(R.id.circulateNum);
        sharingRatio = (TextView) view.findViewById(R.id.sharingRatio);
        scRevenue = (TextView) view.findViewById(R.id.scRevenue);
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        // Reloads figures and page on this action; onDestroyView unregisters it, so each view
        // registers one receiver.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter("com.sportscard.trading.buy"));
    }


    private void initWebView() {

        Log.d("详情webview","https://trade.example"+API.PRODUCT_DETAILS_WEBVIEW+"?symbol="+proId);
        // The page URL is the fixed host plus the API path, with the product code as the symbol
        // query value. The settings below are applied right after this load call starts.
        mWebView.loadUrl("https://trade.example"+API.PRODUCT_DETAILS_WEBVIEW+"?symbol="+proId);
        WebSettings setting = mWebView.getSettings();//得到设置属性的类
        setting.setJavaScriptEnabled(true); //进行javascript设置
        //设置是否可以打开多窗口
        setting.setSupportMultipleWindows(true);
        //不显示缩放按钮
        setting.setDisplayZoomControls(false);
        //设置使用宽视角
        setting.setUseWideViewPort(true);
        /**
		 * 使用单列布局
		 */
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with the wide viewport, this opens the page zoomed out so that its width fits
        // the view.
        setting.setLoadWithOverviewMode(true);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached data while it is valid and otherwise goes to the network.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时停止加载
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads in this same WebView; returning true tells the
                // WebView that the URL was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load failures are only logged, with no retry.
                Log.d("onReceivedError",description+ "--加载失败");
            }
        });
    }

    public void getData(){
        RequestParams params=new RequestParams();
        params.put("productCode",proId);
        IRequest.post(API.PRODUCT_EARNINGS, params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.d("获取产品收益信息",result);
                try {
                    // All values are read as strings and parsed here. A missing key or non-numeric
                    // value throws, and the catch only prints the stack trace. Because the date
                    // and ratio are worked out before any setText, a failure in either leaves
                    // every view unchanged.
                    JSONObject object=new JSONObject(result);
                    // renewEndDate holds milliseconds since the epoch and is shown as yyyy/MM/dd
                    // in the device's time zone.
                    Date date = new Date(Long.parseLong(object.getString("renewEndDate")));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                    String dateString = formatter.format(date);
                    DecimalFormat df = new DecimalFormat("0.00");
                    // sharingRatio is a fraction turned into a percent with two decimals: 0.1234
                    // gives "12.34", shown as "12.34%".
                    String zhanbi=df.format(Double.parseDouble(object.getString("sharingRatio"))*100);
                    renewEndDate.setText(dateString);
                    // The count is parsed as a double and truncated toward zero, so "1500.7" shows
                    // as 1500.
                    circulateNum.setText(String.valueOf((int)Double.parseDouble(object.getString("circulateNum"))));
                    sharingRatio.setText(zhanbi+"%");
                    // The same scRevenue value appears twice: "5" shows as "5(5/张)".
                    scRevenue.setText(object.getString("scRevenue")+"("+object.getString("scRevenue")+"/张)");
                    ImageLoaderUtils.loadingImage(getActivity(), productPic, object.getString("productPic"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Failures are only logged; any figures from an earlier answer stay shown.
                Log.d("未成交订单 ", "错误");
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mLoadDataReceiveBroadCast != null) {
            // Pairs with the registration in initView, so the receiver lives only as long as this
            // view.
            getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        }

        super.onDestroyView();
    }
    public class LoadDataReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rerunning initWebView reloads the page, applies the settings again and sets a fresh
            // client on the same WebView.
            getData();
            initWebView();

        }
    }
}
