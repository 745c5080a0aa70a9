/*
 * Runs a sell-order screen. It shows one product's limit prices, a five-level order book and the
 * user's holdings, and it posts limit sell orders. Broadcast receivers registered in onCreateView
 * react to product changes, login, logout and order events by calling loadProductPrice,
 * startWebSocket, loadUserAsset and sometimes collectionData. The book starts from a REST
 * snapshot, which loadData fetches when the socket opens and keeps in two sorted maps; WebSocket
 * depth updates are then applied on the main thread through myHandler. Every request and the
 * socket address read the symbol from BaseApplication, so that symbol must be set before these
 * loaders run.
 */
package com.elnovo.bijie.trading.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.Position;
import com.elnovo.bijie.trading.model.Trading;
import com.elnovo.bijie.trading.model.TradingModel;
import com.elnovo.bijie.trading.model.TradingModelRoot;
import com.elnovo.bijie.trading.service.TradingAdapter;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.math.BigDecimal;
import java.net.URI;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易
 */
public class FragmentSell extends Fragment implements View.OnClickListener {


    private ListView list_bids, list_asks;
    private EditText text_price_trading, text_number_trading;
    private TextView can_buy_number, rose_price, fall_price, text_totalprice_trading, text_product_name, maimaitype, text_product_id;
    private RelativeLayout linear_product_name;
    private Typeface typeFace;
    private LinearLayout linear_zhang, linear_die;
    private Button button_sell;
    /**
     * Holdings adapter. setAdapter builds a new one each time positionList is replaced or cleared.
     */
    private CommonAdapter<Position> comm;

    private ListView chicangListView;

    /**
     * Filled by each loadUserAsset response and read by setAdapter and by the holdings row click.
     * Row positions index straight into this list because the adapter was built from it.
     */
    private List<Position> positionList;

    private View view;
    private ProductNameBroadCast mProductNameBroadCast;
    private MarketBroadCast mMarketBroadCast;
    private LoginDataBroadCast mLoginDataBroadCast;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private TradingBroadCast mTradingBroadCast;
    private ExitBroadCast mExitBroadCast;
    private XiaDanBroadCast mXiaDanBroadCast;

    private TradingAdapter asksAdapter;//卖出数据
    private TradingAdapter bidsAdapter;//买入数据
    private Button jian, jia;
    /**
     * Limit-up price, set by ProductNameBroadCast or collectionData. It stays 0 until one of them
     * runs, so until then the sell check in onClick refuses any positive price.
     */
    private double maxPrice;
    /**
     * Limit-down price, set together with maxPrice. The sell button compares the typed price
     * against it.
     */
    private double minPrice;
    private String proname;
    private String prevClose;//前日收盘价

    /**
     * Current stream client. startWebSocket replaces it only when the symbol changes, and onClose
     * compares itself against this field so that an old client closing does not trigger a
     * reconnect.
     */
    private WebSocketWorker mWebSocketWorker;

    /**
     * Sell side of the book with natural Double ordering, so iteration gives the lowest ask first.
     * Rows 卖1 to 卖5 are built in that order.
     */
    private final Map<Double, Double> askDepth = new TreeMap<>();
    /**
     * Buy side of the book, kept in descending price order so that the highest bid is 买1.
     */
    private final Map<Double, Double> bidDepth = new TreeMap<>(new Comparator<Double>() {
        @Override
        public int compare(Double o1, Double o2) {
            // Reverses the usual order: compare(10.5, 10.2) returns -1, so 10.5 is placed before
            // 10.2. Equal prices return 0, so a later put for the same price replaces its
            // quantity.
            return o1 > o2 ? -1 : o1.equals(o2) ? 0 : 1;
        }
    });
    /**
     * loadData adds each REST snapshot to this queue. put on this unbounded queue does not block.
     */
    private final BlockingQueue<JSONObject> updatesQueue = new LinkedBlockingQueue<>();
    /**
     * Update id of the last REST snapshot. Depth updates are applied only when their id is larger
     * than this value.
     */
    private int lastUpdateId;

    /**
     * Order type sent with the order. onClick only handles "LIMIT", and the shown code never
     * assigns another value.
     */
    private String type = "LIMIT";
    /**
     * Symbol the current client was built for. An empty value makes startWebSocket build a new
     * client on its next call.
     */
    private String webSocketSymbol = "";
    /**
     * Gate read by onClose. It is false while a client is being replaced or the fragment is
     * destroyed, and true after startWebSocket has asked for a connection.
     */
    private boolean webSocketRestart = true;

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stops the keyboard from resizing or panning the window, so the order book and input rows
        // keep their places while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        view = inflater.inflate(R.layout.fragment_sell, container, false);
        //设置字体样式
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
        // Each receiver is registered on the hosting activity, so it keeps receiving until
        // onDestroyView unregisters it. It can therefore call into views from init at any time in
        // between.
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        mTradingBroadCast = new TradingBroadCast();
        getActivity().registerReceiver(mTradingBroadCast, new IntentFilter("com.sportscard.trading.buy.sell"));
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter("com.sportscard.trading.buy"));
        // The same receiver is registered for two actions. The single unregisterReceiver call in
        // onDestroyView removes both registrations.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter("com.sportscard.raise_details_buy"));

        mProductNameBroadCast = new ProductNameBroadCast();
        getActivity().registerReceiver(mProductNameBroadCast, new IntentFilter("com.product_name"));
        mMarketBroadCast = new MarketBroadCast();
        getActivity().registerReceiver(mMarketBroadCast, new IntentFilter("com.market.trading.data"));


        mLoginDataBroadCast = new LoginDataBroadCast();
        getActivity().registerReceiver(mLoginDataBroadCast, new IntentFilter(APPConfig.LOGIN_POSITION_DATA));
        mExitBroadCast = new ExitBroadCast();
        getActivity().registerReceiver(mExitBroadCast, new IntentFilter("com.user.exit_login"));
        mXiaDanBroadCast = new XiaDanBroadCast();
        getActivity().registerReceiver(mXiaDanBroadCast, new IntentFilter(APPConfig.XIADAN_REFRESH_DATA_buy));


        // init must come before logData, because logData sets adapters on list views that init
        // looks up.
        init();

        logData();

        // Runs once with whatever user id and token are stored. The result fills the holdings list
        // and the free quantity for the current symbol.
        loadUserAsset();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The market stream ends with the fragment; this close is not followed by a reconnect.
        webSocketRestart = false;
        // The worker exists only after startWebSocket has run at least once.
        if (mWebSocketWorker != null) {
            mWebSocketWorker.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each receiver was registered in onCreateView. Unregistering them here stops broadcasts
        // from reaching views that are being torn down.
        if (mMarketBroadCast != null)
            getActivity().unregisterReceiver(mMarketBroadCast);
        if (mProductNameBroadCast != null)
            getActivity().unregisterReceiver(mProductNameBroadCast);
        if (mTradingBroadCast != null)
            getActivity().unregisterReceiver(mTradingBroadCast);
        if (mLoginDataBroadCast != null)
            getActivity().unregisterReceiver(mLoginDataBroadCast);
        if (mLoadDataReceiveBroadCast != null)
            getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        if (mExitBroadCast != null)
            getActivity().unregisterReceiver(mExitBroadCast);
        if (mXiaDanBroadCast != null)
            getActivity().unregisterReceiver(mXiaDanBroadCast);
    }

    /**
     * 动态注册广播
     */
    public class ProductNameBroadCast extends BroadcastReceiver {
        /**
         * Handles a product chosen elsewhere. It copies the product's name and limit prices into
         * fields and labels, then reloads the price, the stream and the holdings for the new
         * symbol.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            TradingModel tradingModel = (TradingModel) intent.getSerializableExtra("tradingModel");
            // The symbol is stored globally first because loadProductPrice, startWebSocket and
            // loadUserAsset all read it from BaseApplication. A missing "tradingModel" extra or
            // non-numeric limit strings throw here.
            BaseApplication.setSymbol(tradingModel.getSymbol());
            proname = tradingModel.getName();
            maxPrice = Double.parseDouble(tradingModel.getMaxPrice());
            minPrice = Double.parseDouble(tradingModel.getMinPrice());
            // The limits are shown with two decimals, so a limit of 9.5 is shown as "9.50". The
            // stored doubles keep full precision for the sell check.
            DecimalFormat df = new DecimalFormat("0.00");
            fall_price.setText(df.format(minPrice));
            rose_price.setText(df.format(maxPrice));
            //设置市场行情名字
            text_product_id.setText(tradingModel.getSymbol());
            text_product_name.setText(tradingModel.getName());
            //加载最新成交价格
            loadProductPrice();

            // Builds a new stream client only if the symbol differs from the one already streamed.
            startWebSocket();

            //发送持仓数据请求
            loadUserAsset();
        }
    }

    /**
     * 登录成功刷新持仓数据
     */
    public class LoginDataBroadCast extends BroadcastReceiver {

        /**
         * Refreshes the last price and the holdings after login. Holdings now come back for the
         * logged-in user id and token.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取最新成交价格
            loadProductPrice();
            //发送持仓数据请求
            loadUserAsset();
        }
    }
    /**
     * 处理WebSocket消息、行情加载及延时刷新持仓
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // Runs on the main thread. Code 292 carries one WebSocket text message, 272 follows the
        // socket opening and loads the REST snapshot, and 273 refreshes holdings, usually sent
        // with a one-second delay.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String s;
            switch (msg.what) {
                case 292:
                    s = (String) msg.obj;
                    // The book maps and list adapters are therefore changed only on the main
                    // thread, even though messages arrive on the socket client's thread.
                    setData(s);
                    break;
                case 272:
                    loadData();
                    break;
                case 273:
                    loadUserAsset();
                    break;
            }
        }
    };

    /**
     * 交易
     */
    public class TradingBroadCast extends BroadcastReceiver {

        /**
         * Without a stored user id, no request is sent and the free quantity shows 0, which blocks
         * selling in onClick.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
                //获取最新成交价格
                loadProductPrice();
                //发送持仓数据请求
                loadUserAsset();
            } else {
                can_buy_number.setText("0");

            }
        }
    }

    //从详情页返回到交易页面进行数据交互
    public class LoadDataReceiveBroadCast extends BroadcastReceiver{
        /**
         * Reloads price, stream and holdings for whatever symbol BaseApplication currently holds.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("symbol");
            //加载最新成交价格
            loadProductPrice();
            //订阅websocket
            startWebSocket();
            //发送持仓数据请求
            loadUserAsset();
        }
    }

    //用户退出
    public class ExitBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cleared in place, so setAdapter rebuilds the holdings view with no rows.
            if (positionList != null)
                positionList.clear();
            setAdapter();
            can_buy_number.setText("0");
        }
    }

    //下单之后数据刷新
    public class XiaDanBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Holdings are refreshed one second later through message 273 rather than right away.
            myHandler.sendEmptyMessageDelayed(273, 1000);
        }

    }

    public class MarketBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other receivers, this one also fetches product info, so the limit prices
            // and the name labels are refreshed for the current symbol.
            collectionData();
            loadProductPrice();
            startWebSocket();
            loadUserAsset();
        }

    }

    /*-------------------------------------------------
    * 初始化控件
    --------------------------------------------------*/
    private void init() {
        // Looks up every view from the inflated layout, wires the listeners and sets the starting
        // state. Everything else in the fragment reads these fields.
        list_bids = (ListView) view.findViewById(R.id.list_bids);
        list_asks = (ListView) view.findViewById(R.id.list_asks);

        text_price_trading = (EditText) view.findViewById(R.id.text_price_trading);

        chicangListView = (ListView) view.findViewById(R.id.chicangListView);

        text_number_trading = (EditText) view.findViewById(R.id.text_number_trading);

        text_totalprice_trading = (TextView) view.findViewById(R.id.text_totalprice_trading);

        button_sell = (Button) view.findViewById(R.id.button_sell);

        linear_product_name = (RelativeLayout) view.findViewById(R.id.linear_product_name);

        can_buy_number = (TextView) view.findViewById(R.id.can_buy_number);
        rose_price = (TextView) view.findViewById(R.id.rose_price);
        fall_price = (TextView) view.findViewById(R.id.fall_price);
        jia = (Button) view.findViewById(R.id.jia);
        jian = (Button) view.findViewById(R.id.jian);
        text_product_id = (TextView) view.findViewById(R.id.text_product_id);
        text_product_name = (TextView) view.findViewById(R.id.text_product_name);
        maimaitype = (TextView) view.findViewById(R.id.maimaitype);
        linear_zhang = (LinearLayout) view.findViewById(R.id.linear_zhang);
        linear_die = (LinearLayout) view.findViewById(R.id.linear_die);


        //加减，涨跌的值处理
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        button_sell.setOnClickListener(this);

        linear_product_name.setOnClickListener(this);
        linear_die.setOnClickListener(this);
        linear_zhang.setOnClickListener(this);
        //初始化按钮状态
        button_sell.setClickable(false);
        // Grey marks the button as disabled. checkInputState switches it between this colour and
        // the blue drawable as the inputs change.
        button_sell.setBackgroundColor(Color.parseColor("#92a0ad"));
        //设置字体样式
        text_product_id.setTypeface(typeFace);

        text_price_trading.setTypeface(typeFace);
        text_number_trading.setTypeface(typeFace);
        can_buy_number.setTypeface(typeFace);
        text_totalprice_trading.setTypeface(typeFace);

        fall_price.setTypeface(typeFace);
        rose_price.setTypeface(typeFace);
        //价格输入框失去焦点时隐藏键盘
        text_price_trading.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 获得系统的输入法的工具
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        // 使隐藏的输入法生效的方法
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 生效后软键盘隐藏
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        //数量输入框失去焦点时隐藏键盘
        text_number_trading.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 获得系统的输入法的工具
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        // 使隐藏的输入法生效的方法
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 生效后软键盘隐藏
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });

        // list_bids shows the sell-side rows (type "1"). Tapping a row copies its price into the
        // price field and recomputes the total from the current quantity. For example, price 10.50
        // with quantity 3 gives "31.50".
        list_bids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                //获取点击当前行的信息
                TextView text_price = (TextView) view.findViewById(R.id.text_price);
                // "--" is the placeholder price of padded or initial rows. Tapping such a row
                // clears the price instead of copying it.
                if ("--".equals(text_price.getText().toString())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    text_price_trading.setText(text_price.getText());
                    String price = text_price_trading.getText().toString().trim();
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        if (StringUtil.isEmpty(text_number_trading.getText().toString().trim()) || "0".equals(text_number_trading.getText().toString().trim())) {
                            text_totalprice_trading.setText("0");
                        } else {
                            // The total is unit price times quantity, formatted with two decimals.
                            BigDecimal unitPrice = new BigDecimal(Double.parseDouble(price));
                            BigDecimal tradeQuantity = new BigDecimal(Integer.parseInt(text_number_trading.getText().toString().trim()));
                            BigDecimal tradeTotal = unitPrice.multiply(tradeQuantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(tradeTotal));
                        }
                    }
                }

            }
        });

        // list_asks shows the buy-side rows (type "2"). Tapping one fills the price field and
        // recomputes the total in the same way.
        list_asks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TextView text_price = (TextView) itemView.findViewById(R.id.text_price);
                if ("--".equals(text_price.getText())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    text_price_trading.setText(text_price.getText());
                    String price = text_price_trading.getText().toString().trim();
                    if (StringUtil.isNotEmpty(price) || "".equals(price)) {
                        if (StringUtil.isEmpty(text_number_trading.getText().toString().trim()) || "".equals(text_number_trading.getText().toString().trim())) {
                            text_totalprice_trading.setText("0");
                        } else {
                            BigDecimal unitPrice = new BigDecimal(Double.parseDouble(price));
                            BigDecimal tradeQuantity = new BigDecimal(Integer.parseInt(text_number_trading.getText().toString().trim()));
                            BigDecimal tradeTotal = unitPrice.multiply(tradeQuantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(tradeTotal));
                        }
                    }

                }
            }
        });
        // Recomputes the total whenever the quantity changes and updates the sell button state.
        text_number_trading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInputState();
                try {
                    String price = text_price_trading.getText().toString().trim();
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        if (StringUtil.isEmpty(editable.toString()) || editable.toString().equals("0"))
                            text_totalprice_trading.setText("0");
                        else {
                            // BigDecimal is built from the text itself, so "10.5" times "4" gives
                            // exactly 42.0, shown as "42.00". Text that does not parse ends in the
                            // catch below, and the total keeps its previous value.
                            BigDecimal unitPrice = new BigDecimal(price);
                            BigDecimal tradeQuantity = new BigDecimal(editable.toString());

                            BigDecimal tradeTotal = unitPrice.multiply(tradeQuantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(tradeTotal));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //只能如果输入小数点后面二位数
        text_price_trading.addTextChangedListener(new TextWatcher() {
            // Keeps the price text to at most two decimals and a sensible leading zero. Each
            // setText here calls this watcher again with the corrected text, and the next pass
            // leaves it unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button state is checked against the text as it is before any correction
                // below.
                checkInputState();
                try {
                    if (!StringUtil.isNotEmpty(s.toString())) {
                    } else {
                        String editable = s.toString();
                        if (editable.contains(".")) {
                            // pos counts the digits after the point. For "12.345", pos is 6 - 1 -
                            // 2 = 3, which is more than 2, so the text is cut to indexOf(".") + 3
                            // = 5 characters, giving "12.34".
                            int pos = editable.length() - 1 - editable.toString().indexOf(".");
                            if (pos > 2) {
                                s = editable.toString().subSequence(0, editable.toString().indexOf(".") + 3);
                                text_price_trading.setText(s);
                                text_price_trading.setSelection(s.length());
                            }
                        }
                        // 如果"."在起始位置,则起始位置自动补0
                        if (editable.trim().substring(0).equals(".")) {
                            s = "0" + s;
                            text_price_trading.setText(s);
                            text_price_trading.setSelection(2);
                        }


                        // 如果起始位置为0,且第二位跟的不是".",则无法后续输入
                        if (s.toString().startsWith("0")
                                && s.toString().trim().length() > 1) {
                            if (!s.toString().substring(1, 2).equals(".")) {
                                // For example, "05" is cut back to "0", so a price can only
                                // continue after a leading zero with a point.
                                text_price_trading.setText(s.subSequence(0, 1));
                                text_price_trading.setSelection(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //持仓列表点击事件
        chicangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a holding makes its symbol the current one, and then reloads product
                // info, price, stream and holdings as a product change does.
                Position p=positionList.get(position);
                BaseApplication.setSymbol(p.getProductSymbol());
                //获取产品信息
                collectionData();
                //获取产品价格
                loadProductPrice();
                //开启websocket
                startWebSocket();
                //加载用户持仓信息
                loadUserAsset();
            }
        });
    }

    /**
     * The sell button is enabled only when both fields hold text and neither is exactly "0". Text
     * such as "0.0" or "00" counts as filled.
     */
    void checkInputState() {
        //获取当前状态
        String price = text_price_trading.getText().toString().trim();
        String number = text_number_trading.getText().toString().trim();
        //判断状态
        if (StringUtil.isEmpty(price) || StringUtil.isEmpty(number) || price.equals("0") || number.equals("0")) {
            button_sell.setClickable(false);
            button_sell.setBackgroundColor(Color.parseColor("#92a0ad"));
        } else {
            button_sell.setClickable(true);
            button_sell.setBackgroundResource(R.drawable.button_blue);
        }
    }


    /**
     * Handles the product header, the price step buttons, the limit shortcuts and the sell button.
     * All inputs are read first, so every case works on the same snapshot of the fields.
     */
    @Override
    public void onClick(View v) {
        //获取价格与数量
        String priceText = text_price_trading.getText().toString().trim();
        String quantity = text_number_trading.getText().toString().trim();
        String price = text_price_trading.getText().toString().trim();
        String cannumber = can_buy_number.getText().toString().trim();
        Log.d("可卖", quantity + "-->--" + cannumber);
        // Stepped prices are shown with one decimal. For example, jia on "12.34" gives 12.44,
        // which is shown as "12.4".
        DecimalFormat df = new DecimalFormat("0.0");
        switch (v.getId()) {
            case R.id.linear_product_name: {
                Intent intent = new Intent("com.trading.product_name");
                getActivity().sendBroadcast(intent);
                break;
            }
            case R.id.jian:
                // A positive price is lowered by 0.1 and reformatted. Zero or an empty field gives
                // "0".
                if (StringUtil.isNotEmpty(priceText)) {
                    double current = Double.parseDouble(priceText);
                    if (current > 0) {
                        current = current - 0.1;
                        text_price_trading.setText(df.format(current));
                    } else {
                        text_price_trading.setText("0");
                    }
                } else if (StringUtil.isEmpty(priceText)) {
                    text_price_trading.setText("0");
                }
                break;
            case R.id.jia:
                // An empty field starts at "0.1". Otherwise the price rises by 0.1 and is
                // reformatted with one decimal.
                if (StringUtil.isNotEmpty(priceText)) {
                    double current = Double.parseDouble(priceText);
                    current = current + 0.1;
                    text_price_trading.setText(df.format(current));
                } else {
                    text_price_trading.setText("0.1");
                }
                break;
            case R.id.linear_zhang:
                //点击涨停输入框的值为涨停价
                String rose = rose_price.getText().toString();
                if (StringUtil.isNotEmpty(rose)) {
                    text_price_trading.setText(rose);
                }
                break;
            case R.id.linear_die:
                //点击跌停输入框的值为跌停价
                String fall = fall_price.getText().toString();
                if (StringUtil.isNotEmpty(fall)) {
                    text_price_trading.setText(fall);
                }

                break;
            // The checks run in order: price, quantity, the limit range, login, then the free
            // quantity. Only the first failing check shows its toast, and the order is sent only
            // when all of them pass.
            case R.id.button_sell:
                RequestParams orderParams = new RequestParams();
                //判断购买类型
                if ("LIMIT".equals(type)) {
                    if (StringUtil.isEmpty(price) || "0".equals(price)) {
                        ToastManager.show(getActivity(), "请输入或选择价格", Gravity.CENTER, 0, 10);
                    } else if (StringUtil.isEmpty(quantity) || "".equals(quantity)) {
                        ToastManager.show(getActivity(), "请输入数量", Gravity.CENTER, 0, 10);
                    } else if (Double.parseDouble(price) > maxPrice) {
                        ToastManager.show(getActivity(), "您输入的价格不能高于涨停价格", Gravity.CENTER, 0, 10);
                    } else if (Double.parseDouble(price) < minPrice) {
                        ToastManager.show(getActivity(), "您输入的价格不能低于跌停价格", Gravity.CENTER, 0, 10);
                    } else {
                        if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                            ToastManager.show(getActivity(), "请先登录用户", Gravity.CENTER, 0, 10);
                            // Without a user id, the login screen opens and no order is sent.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            // The sell quantity may not exceed the free amount last shown in
                            // can_buy_number; either may have a decimal part.
                            if (StringUtil.isEmpty(quantity) || !(Double.parseDouble(quantity) <= Double.parseDouble(cannumber))) {
                                ToastManager.show(getActivity(), "可卖额度不足", Gravity.CENTER, 0, 10);
                            } else {
                                //封装数据
                                orderParams.put("userId", SharedPreferencesManager.getUserId());
                                orderParams.put("token", SharedPreferencesManager.getTOKEN());
                                orderParams.put("symbol", BaseApplication.getSymbol());
                                orderParams.put("side", "SELL");
                                orderParams.put("type", type);
                                orderParams.put("quantity", quantity);
                                orderParams.put("price", price);
                                //发送下单请求
                                placeOrder(orderParams);
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * 下单请求（卖出）
     */
    public void placeOrder(RequestParams params) {
        // Posts the order. A non-empty orderId in the reply counts as success. A reply without
        // orderId makes getString throw, and the catch only logs it, so no toast is shown.
        IRequest.post(API.PLACE_ORDER, params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.d("下单:", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String orderId = jsonObject.getString("orderId");
                    if (StringUtil.isNotEmpty(orderId))
                    {
                        // On success this sends two broadcasts, clears the quantity and total,
                        // schedules a holdings refresh for one second later and hides the
                        // keyboard.
                        getActivity().sendBroadcast(new Intent("com.sportscard.user_logout"));
                        ToastManager.show(getActivity(), "下单成功", Gravity.CENTER, 0, 10);
                        text_number_trading.setText("");
                        text_totalprice_trading.setText("0");

                        myHandler.sendEmptyMessageDelayed(273, 1000);

                        getActivity().sendBroadcast(new Intent(APPConfig.XIADAN_REFRESH_DATA_SELL));

                        //隐藏软键盘
                        View view = getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            // 使隐藏的输入法生效的方法
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // 生效后软键盘隐藏
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        ToastManager.show(getActivity(), "下单失败请稍后再试", Gravity.CENTER, 0, 10);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                ToastManager.show(getActivity(), "下单失败请稍后再试", Gravity.CENTER, 0, 10);
            }
        });
    }

    /**
     * 获取用户持仓
     */
    public void loadUserAsset() {
        // Posts the stored user id and token, and parses the reply as a JSON array of Position
        // objects.
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.USER_ASSET, params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("用户持仓:", json);
                try {

                    // The parsed list replaces positionList, and the holdings view is rebuilt from
                    // it.
                    positionList = JSON.parseArray(json,Position.class);
                    // An empty list empties the positions view and shows nothing to sell.
                    if(positionList!=null){
                        setAdapter();
                        String symbol = BaseApplication.getSymbol();
                        // Shows the free quantity of the first holding whose symbol equals the
                        // current symbol, and return ends the callback there. For example, with
                        // holdings A (free 3) and B (free 7) and symbol B, the label shows "7".
                        // With no match it stays "0".
                        if(positionList!=null && StringUtil.isNotEmpty(symbol)){
                            can_buy_number.setText("0");
                            for(Position p:positionList){
                                if(StringUtil.isNotEmpty(p.getProductSymbol())&&symbol.equals(p.getProductSymbol())){
                                    can_buy_number.setText(p.getFree());
                                    return;
                                }else{
                                    can_buy_number.setText("0");
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("用户持仓:", "错误");
            }
        });

    }

    /**
     * Builds a new adapter over positionList and sets it on the holdings list. Each row shows its
     * figures, computed from the position's cost, price and quantities.
     */
    public void setAdapter() {
        //给持仓listview赋值
        comm = new CommonAdapter<Position>(getActivity(), R.layout.item_position_list, positionList) {
            @Override
            public void convert(ViewHolder helper, Position item) {
                DecimalFormat df = new DecimalFormat("0.00");

                TextView market_value = helper.getView(R.id.market_value);
                TextView position = helper.getView(R.id.position);
                TextView available = helper.getView(R.id.available);
                TextView profit = helper.getView(R.id.profit);
                TextView profit_baifen = helper.getView(R.id.profit_baifen);
                TextView costing = helper.getView(R.id.costing);
                TextView price1 = helper.getView(R.id.price);

                market_value.setTypeface(typeFace);
                position.setTypeface(typeFace);
                available.setTypeface(typeFace);
                profit.setTypeface(typeFace);
                profit_baifen.setTypeface(typeFace);
                costing.setTypeface(typeFace);
                price1.setTypeface(typeFace);

                // Worked example: free 2, freeze 1, locked 0 gives holding 3. With price 10 and
                // cost 24, the market value is 30.00, the unit cost 8.00, the profit 6.00 and the
                // percentage 6 / 24 * 100 = 25.00%.
                double cost = Double.parseDouble(item.getCost());
                double price = 0;
                // A position without a price is valued at 0.
                if (item.getPrice() != null) {
                    price = Double.parseDouble(item.getPrice());
                }
                //可用数量+冻结数量+锁定数量=持仓
                double holding = Double.parseDouble(item.getFree()) + Double.parseDouble(item.getFreeze()) + Double.parseDouble(item.getLocked());
                // Holding is rounded to a whole number for display, for example 2.6 shows as "3".
                // The value used in the figures below is not rounded.
                helper.setText(R.id.position, String.valueOf(Math.round(holding)));
                //持仓市值
                helper.setText(R.id.market_value, df.format(holding * price));
                //成本
                helper.setText(R.id.costing, df.format((cost / holding)));
                //收益
                helper.setText(R.id.profit, df.format(holding * price - cost));
                if (cost / holding <= 0) {
                    helper.setText(R.id.profit_baifen, "9999.00%");
                } else if (cost == 0) {
                    helper.setText(R.id.profit_baifen, "0.00%");
                } else if ((((holding * price - cost) / cost) * 100) > 9999) {
                    helper.setText(R.id.profit_baifen, "9999.00%");
                } else {
                    helper.setText(R.id.profit_baifen, df.format((((holding * price - cost) / cost) * 100)) + "%");
                }
                String pro_name;
                // Names longer than 8 characters are cut to their first 7. For example, a
                // 10-character name shows only 7 characters.
                if (item.getProductName().length() > 8) {
                    pro_name = item.getProductName().substring(0, 7);
                } else {
                    pro_name = item.getProductName();
                }
                //产品名称
                helper.setText(R.id.productName, pro_name);
                //可用数量
                helper.setText(R.id.available, item.getFree());
                //单价价格
                helper.setText(R.id.price, df.format(price));

                // Rows with zero or positive profit are drawn in the red tone, and rows with a
                // loss in the blue tone.
                if (((holding * price - cost)) >= 0) {
                    helper.setTextColor(R.id.productName, "#ff5252");
                    helper.setTextColor(R.id.position, "#ff5252");
                    helper.setTextColor(R.id.market_value, "#ff5252");
                    helper.setTextColor(R.id.costing, "#ff5252");
                    helper.setTextColor(R.id.profit, "#ff5252");
                    helper.setTextColor(R.id.profit_baifen, "#ff5252");
                    helper.setTextColor(R.id.available, "#ff5252");
                    helper.setTextColor(R.id.price, "#ff5252");
                } else {
                    helper.setTextColor(R.id.productName, "#008fdb");
                    helper.setTextColor(R.id.position, "#008fdb");
                    helper.setTextColor(R.id.market_value, "#008fdb");
                    helper.setTextColor(R.id.costing, "#008fdb");
                    helper.setTextColor(R.id.profit, "#008fdb");
                    helper.setTextColor(R.id.profit_baifen, "#008fdb");
                    helper.setTextColor(R.id.available, "#008fdb");
                    helper.setTextColor(R.id.price, "#008fdb");
                }
            }
        };
        chicangListView.setAdapter(comm);
    }


    //获取当前价格
    public void loadProductPrice() {
        // Fetches the ticker for the current symbol. Its last price overwrites the price field in
        // "##0.00" form, so 0.5 becomes "0.50". prevClosePrice is stored for the book adapters. A
        // reply missing either field makes getString throw, and the catch only logs it.
        IRequest.get(API.PRODUCT_PRICE + "?symbol=" + BaseApplication.getSymbol(), new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.d("交易获取某个产品的价格:", json);
                try {
                    JSONObject ticker = new JSONObject(json);
                    String price = ticker.getString("lastPrice");
                    prevClose = ticker.getString("prevClosePrice");
                    if (StringUtil.isNotEmpty(price)) {
                        text_price_trading.setText(RiseNumberUtils.format("##0.00").
                                format(Double.parseDouble(price)).toString());
                    } else {
                        text_price_trading.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("交易获取某个产品的价格:", "错误");
            }
        });
    }

    /*-------------------------------------------------
  *
   * 封装数据信息
  ----------trend----------------------------------------*/
    //模拟买卖数据
    private void logData() {
        //卖数据
        List<Trading> asksList = new ArrayList<Trading>();
        Trading asks1 = new Trading("卖5", "--", "--");
        Trading asks2 = new Trading("卖4", "--", "--");
        Trading asks3 = new Trading("卖3", "--", "--");
        Trading asks4 = new Trading("卖2", "--", "--");
        Trading asks5 = new Trading("卖1", "--", "--");
        asksList.add(asks1);
        asksList.add(asks2);
        asksList.add(asks3);
        asksList.add(asks4);
        asksList.add(asks5);
        //买数据
        List<Trading> bidsList = new ArrayList<Trading>();
        Trading bids1 = new Trading("买1", "--", "--");
        Trading bids2 = new Trading("买2", "--", "--");
        Trading bids3 = new Trading("买3", "--", "--");
        Trading bids4 = new Trading("买4", "--", "--");
        Trading bids5 = new Trading("买5", "--", "--");
        bidsList.add(bids1);
        bidsList.add(bids2);
        bidsList.add(bids3);
        bidsList.add(bids4);
        bidsList.add(bids5);
        //卖盘数据显示
        asksAdapter = new TradingAdapter("1", asksList, getActivity(), null);
        list_bids.setAdapter(asksAdapter);
        //买盘数据显示
        bidsAdapter = new TradingAdapter("2", bidsList, getActivity(), null);
        list_asks.setAdapter(bidsAdapter);
    }

    /*-------------------------------------------------
        *
         * 获取产品信息
        ----------trend----------------------------------------*/
    private void collectionData() {
        //封装产品参数
        IRequest.get(API.RAISE_LIST + "?symbol=" + BaseApplication.getSymbol(), new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("TradingModel", json);
                // 解析产品数据
                TradingModelRoot mTradingModelRoot = JSON.parseObject(json, TradingModelRoot.class);
                TradingModel model = mTradingModelRoot.getData().get(0);
                proname = model.getName();
                maxPrice = Double.parseDouble(model.getMaxPrice());
                minPrice = Double.parseDouble(model.getMinPrice());
                DecimalFormat df = new DecimalFormat("0.00");
                fall_price.setText(df.format(minPrice));
                rose_price.setText(df.format(maxPrice));
                text_product_id.setText(model.getSymbol());
                text_product_name.setText(model.getName());
            }

            @Override
            public void requestError(VolleyError e) {

            }
        });
    }

    /*-------------------------------------------------
 *
  * 获取行情数据信息
 ----------trend----------------------------------------*/
    public void loadData() {
        // Clears both maps and then fetches a full depth snapshot. The maps are filled again only
        // when the reply arrives.
        Log.d("行情信息", proname + "--");
        //获取买卖盘信息
        askDepth.clear();
        bidDepth.clear();
        IRequest.get(API.LOAD_MARKET + "?symbol=" + BaseApplication.getSymbol(), new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("行情信息", json);
                try {
                    //解析买卖盘信息
                    JSONObject depthJson = new JSONObject(json);
                    //将买卖盘信息的第一次的快照值放入到一个队列中
                    updatesQueue.put(depthJson);
                    // Socket updates are later compared with this id, so only updates newer than
                    // the snapshot change the maps.
                    lastUpdateId = depthJson.getInt("lastUpdateId");
                    JSONArray bList = depthJson.getJSONArray("bids");
                    for (int i = 0; i < bList.length(); i++) {
                        // Each entry is a [price, quantity] pair. The maps sort them as they are
                        // inserted, bids from high to low and asks from low to high.
                        bidDepth.put(bList.getJSONArray(i).getDouble(0), bList.getJSONArray(i).getDouble(1));
                    }
                    JSONArray aList = depthJson.getJSONArray("asks");
                    for (int i = 0; i < aList.length(); i++) {
                        askDepth.put(aList.getJSONArray(i).getDouble(0), aList.getJSONArray(i).getDouble(1));
                    }

                    List<Trading> bidsList = new ArrayList<Trading>();
                    List<Trading> asksList = new ArrayList<Trading>();
                    Trading market;
                    int bidLevel = 1;
                    Set<Double> bidPrices = bidDepth.keySet();
                    for (Iterator iterator = bidPrices.iterator(); iterator.hasNext(); ) {
                        market = new Trading();
                        Double key = (Double) iterator.next();
                        double amount = bidDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        // Quantities are shown as whole numbers by truncation, so 2.75 shows as
                        // "2".
                        int intAmount = (int) Math.abs(amount);
                        market.setMarket("买" + bidLevel);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(intAmount));
                        bidsList.add(market);
                        bidLevel++;
                    }
                    int bidPad = bidLevel;
                    // Pads the book to five rows. For example, with 3 bid levels bidLevel ends at
                    // 4, and two "--" rows 买4 and 买5 are added. With more than five levels nothing
                    // is added, and bidsList keeps every level.
                    if (bidLevel != 6) {
                        //不够5条补全
                        for (int i = 0; i < 5 - bidPrices.size(); i++) {
                            market = new Trading();
                            market.setMarket("买" + bidPad);
                            market.setPrice("--");
                            market.setNumber("--");
                            bidsList.add(market);
                            bidPad++;
                        }
                    }
                    int askLevel = 1;
                    Set<Double> askPrices = askDepth.keySet();
                    for (Iterator iterator = askPrices.iterator(); iterator.hasNext(); ) {
                        market = new Trading();
                        Double key = (Double) iterator.next();
                        double amount = askDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int intAmount = (int) Math.abs(amount);
                        market.setMarket("卖" + askLevel);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(intAmount));
                        asksList.add(market);
                        askLevel++;
                    }
                    int askPad = askLevel;
                    if (askLevel != 6) {
                        //不够5条补全
                        for (int j = 0; j < 5 - askPrices.size(); j++) {
                            market = new Trading();
                            market.setMarket("卖" + askPad);
                            market.setPrice("--");
                            market.setNumber("--");
                            asksList.add(market);
                            askPad++;
                        }
                    }
                    List<Trading> shownAsks = new ArrayList<Trading>();
                    // Only the five lowest asks are shown, in reverse order: 卖5 at the top and 卖1,
                    // the best ask, at the bottom.
                    for (int level = 4; level >= 0; level--) {
                        shownAsks.add(asksList.get(level));
                    }
                    // list_bids gets the sell-side rows (type "1") and list_asks the buy side.
                    // prevClose holds whatever the last loadProductPrice response stored, and is null
                    // before the first one.
                    asksAdapter = new TradingAdapter("1", shownAsks, getActivity(), prevClose);
                    list_bids.setAdapter(asksAdapter);

                    bidsAdapter = new TradingAdapter("2", bidsList, getActivity(), prevClose);
                    list_asks.setAdapter(bidsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("行情信息", "requestError");
            }
        });
    }

    /*-------------------------------------------------
     *
      * 操作websocket操作
     ----------trend----------------------------------------*/
    private void startWebSocket() {
        // Reuses the existing client when the symbol has not changed. Otherwise it closes the old
        // client and builds a new one for the new symbol with TLS set up by trustHosts.
        Log.d("getSymbol", BaseApplication.getSymbol() + "-----buy");
        try {
            if (!webSocketSymbol.equals(BaseApplication.getSymbol())) {
                // Turning the gate off before close, together with the this == mWebSocketWorker
                // check in onClose, keeps the closing client from starting a reconnect.
                webSocketRestart = false;
                if (mWebSocketWorker != null) {
                    mWebSocketWorker.close();
                }
                mWebSocketWorker = new WebSocketWorker(new URI("wss://stream.market.example:9443/ws/" + BaseApplication.getSymbol()), new Draft_17());
                trustHosts(mWebSocketWorker);
                webSocketSymbol = BaseApplication.getSymbol();

            }
            // The gate is opened again only after the current client is the one being connected.
            webSocketRestart = true;
            mWebSocketWorker.connect();
        } catch (Exception e) {
            // Errors from building the address or from connect are only logged. No retry is
            // scheduled from here.
            e.printStackTrace();
        }
    }

    //监听webSocket返回的信息
    private class WebSocketWorker extends WebSocketClient {

        public WebSocketWorker(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }

        /**
         * Asks the main thread for a fresh REST snapshot each time the stream opens, so the maps
         * start from a known update id.
         */
        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            Log.d("closeWebsocket", "打开了socket----sell");
            myHandler.sendEmptyMessage(272);
        }

        /**
         * Runs on the client's own thread. The text is handed to the main thread as message 292
         * instead of being parsed here.
         */
        @Override
        public void onMessage(String s) {
            Log.d("closeWebsocket", s);
            Message ms = new Message();
            ms.obj = s;
            ms.what = 292;
            myHandler.sendMessage(ms);

        }

        @Override
        public void onClose(int i, String s, boolean b) {
            Log.d("closeWebsocket", s + "关闭了socket----sell" + i);
            // 1000 is the normal WebSocket close code. Any other code of the current client triggers
            // a reconnect while webSocketRestart is true, unless it never connected (so a server
            // that cannot be reached is not asked again and again).
            if (i != 1000 && i != CloseFrame.NEVER_CONNECTED) {
                if (webSocketRestart && this == mWebSocketWorker) {
                    // A used client cannot connect again: clearing the symbol makes
                    // startWebSocket build a new one.
                    webSocketSymbol = "";
                    startWebSocket();
                }
            }
        }

        /**
         * Errors are not handled here. Reconnects depend only on onClose.
         */
        @Override
        public void onError(Exception e) {

        }
    }

    /**
     * 根据WebSocket消息格式确定字段名后处理数据
     *
     * @param s
     */
    private synchronized void setData(String s) {
        Log.d("WEBSOCKET_DATA:", s);
        String eventType_ = "";
        String updateId_ = "";
        String bids_ = "";
        String asks_ = "";
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (StringUtil.isNotEmpty(jsonObject.getString("eventType"))) {
                eventType_ = "eventType";
                updateId_ = "updateId";
                bids_ = "bids";
                asks_ = "asks";
            }
        } catch (Exception e) {
            e.printStackTrace();
            eventType_ = "e";
            updateId_ = "u";
            bids_ = "b";
            asks_ = "a";
        }
        settData(s, eventType_, updateId_, bids_, asks_);
    }

    /**
     * 接收WS得到的盘口数据 更新UI
     *
     * @param s
     */
    private void settData(String s, String eventType_, String updateId_, String bids_, String asks_) {
        // Applies one socket message. A trade only fills an empty price field. A depth update
        // newer than the snapshot changes the maps and rebuilds both book lists in the same way as
        // loadData.
        try {
            JSONObject depthJson = new JSONObject(s);
            //获取事件类型
            String eventType = depthJson.getString(eventType_);
            if (eventType.equals("trade")) {
                // A trade message fills an empty price field with the trade price, in the same way
                // as loadProductPrice; a price the user typed or picked stays.
                String price = depthJson.getString("price");
                if (StringUtil.isEmpty(text_price_trading.getText().toString())) {
                    text_price_trading.setText(RiseNumberUtils.format("##0.00").
                            format(Double.parseDouble(price)).toString());
                }
            } else if (eventType.equals("depthUpdate")) {
                int updateId = depthJson.getInt(updateId_);
                // lastUpdateId keeps the snapshot's value. For example, with snapshot id 100, an
                // update with id 100 is skipped and every update from 101 on is applied.
                if (lastUpdateId < updateId) {
                    JSONArray bList = depthJson.getJSONArray(bids_);
                    if (bList.length() > 0) {
                        for (int i = 0; i < bList.length(); i++) {
                            Double price = bList.getJSONArray(i).getDouble(0);
                            Double quantity = bList.getJSONArray(i).getDouble(1);
                            // A quantity of 0 removes that price level. Any other quantity sets or
                            // replaces the quantity at that price.
                            if (quantity == 0) {
                                bidDepth.remove(price);
                            } else {
                                bidDepth.put(price, quantity);
                            }
                        }
                    }
                    JSONArray aList = depthJson.getJSONArray(asks_);
                    if (aList.length() > 0) {
                        for (int i = 0; i < aList.length(); i++) {
                            Double price = aList.getJSONArray(i).getDouble(0);
                            Double quantity = aList.getJSONArray(i).getDouble(1);
                            if (quantity == 0) {
                                askDepth.remove(price);
                            } else {
                                askDepth.put(price, quantity);
                            }
                        }
                    }

                    List<Trading> bidsList = new ArrayList<Trading>();
                    List<Trading> asksList = new ArrayList<Trading>();
                    Trading market;
                    //买数据显示
                    int bidLevel = 1;
                    Set<Double> bidPrices = bidDepth.keySet();
                    for (Iterator iterator = bidPrices.iterator(); iterator.hasNext(); ) {
                        market = new Trading();
                        Double key = (Double) iterator.next();
                        double amount = bidDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int intAmount = (int) Math.abs(amount);
                        market.setMarket("买" + bidLevel);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(intAmount));
                        bidsList.add(market);
                        bidLevel++;
                    }
                    int bidPad = bidLevel;
                    if (bidLevel != 6) {
                        //不够5条补全
                        for (int i = 0; i < 5 - bidPrices.size(); i++) {
                            market = new Trading();
                            market.setMarket("买" + bidPad);
                            market.setPrice("--");
                            market.setNumber("--");
                            bidsList.add(market);
                            bidPad++;
                        }
                    }
                    //卖数据显示
                    int askLevel = 1;
                    Set<Double> askPrices = askDepth.keySet();
                    for (Iterator iterator = askPrices.iterator(); iterator.hasNext(); ) {
                        market = new Trading();
                        Double key = (Double) iterator.next();
                        double amount = askDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int intAmount = (int) Math.abs(amount);
                        market.setMarket("卖" + askLevel);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(intAmount));
                        asksList.add(market);
                        askLevel++;
                    }
                    int askPad = askLevel;
                    if (askLevel != 6) {
                        //不够5条补全
                        for (int j = 0; j < 5 - askPrices.size(); j++) {
                            market = new Trading();
                            market.setMarket("卖" + askPad);
                            market.setPrice("--");
                            market.setNumber("--");
                            asksList.add(market);
                            askPad++;
                        }
                    }
                    // As in loadData, the five lowest asks are shown with 卖1 at the bottom.
                    List<Trading> shownAsks = new ArrayList<Trading>();
                    for (int level = 4; level >= 0; level--) {
                        shownAsks.add(asksList.get(level));
                    }

                    //卖盘数据显示
                    asksAdapter = new TradingAdapter("1", shownAsks, getActivity(), prevClose);
                    list_bids.setAdapter(asksAdapter);

                    //买盘数据显示
                    bidsAdapter = new TradingAdapter("2", bidsList, getActivity(), prevClose);
                    list_asks.setAdapter(bidsAdapter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a TLS context with the default key and trust managers and a fresh SecureRandom, then
     * makes the client open its wss connection through it. If this fails, the error is only logged
     * and the client keeps its default socket factory.
     */
    private void trustHosts(WebSocketClient appClient) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
