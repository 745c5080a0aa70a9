/*
 * Shows a list of market quotes that the user can sort by latest price or by change, and filter by
 * product type; a streaming socket keeps the prices live. loadData fetches the quotes over HTTP,
 * sort orders them and setAdapters rebinds the list. The first successful load also requests the
 * product types, which then build the type popup and get per-type counts through myHandler. A
 * WebSocketWorker connects from onCreateView and posts each text frame to myHandler, which writes
 * the trade price into the matching quote's close. onDestroy sets a flag that stops any further
 * sockets and reconnects.
 */
package com.elnovo.bijie.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.home.service.NetStateReceiver;
import com.elnovo.bijie.market.model.KartetWebSocketModel;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;
import com.elnovo.bijie.market.model.ProjectType;
import com.elnovo.bijie.raise.ui.TimePopWindow;

import java.net.URI;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMarket extends Fragment implements XListView.IXListViewListener {
    /**
     * Loading dialog, shown at the start of every loadData and dismissed on both success and
     * failure.
     */
    private LoadingFragment ld;
    private LinearLayout last_price, zhangdie_but, project_orther, headLinear;
    private TextView title_tv;
    private XListView list_market;
    private List<MarketModel> mMarketModelArray;
    private CommonAdapter<MarketModel> comm;
    private ImageView zhangdie_img, all_img, price_img;
    /**
     * zhangdie and price hold the sort direction (0 or 1) of the change and price columns and flip
     * on each tap. all is 1 while the type popup is open.
     */
    private int zhangdie, price, all;

    /**
     * Product types with the "全部" entry at index 0. It is null until the first type request
     * succeeds, which is also how loadData knows to request types only once.
     */
    private List<ProjectType> mProjectTypeArray;
    private HttpUtils mHttpUtils;
    /**
     * Running total of per-type counts, built in countByType and stored into the "全部" entry.
     */
    private int sumType;
    /**
     * The quote request in flight, kept so the next loadData can cancel it before sending a new
     * one.
     */
    private HttpHandler mHttpHandler;
    private WebSocketWorker mWebSocketWorker;
    /**
     * Stays null until the product types arrive. Until then, taps on the type selector do nothing.
     */
    private TimePopWindow mTimePopWindow;
    /**
     * index is the position of the chosen type, passed to the popup each time it is built.
     */
    private int index, lastSortType;// lastSortType: 0最新价 2涨跌幅
    /**
     * Id of the chosen product type. While it is null or empty the request sends an empty
     * productType.
     */
    private String productType;
    /**
     * Replaced by a fresh object on each stream message before it is parsed, so the short-key
     * branch never carries fields over from an earlier trade.
     */
    private KartetWebSocketModel mKartetWebSocketModel;
    private Typeface typeFace;
    /**
     * Set only in onDestroy. startWebSocket and onClose both check it, so nothing reconnects after
     * teardown.
     */
    private boolean destroyWebSocket = false;
    /**
     * Counts reconnects made from onClose since the stream last opened. It lives here, not in the
     * worker, because every reconnect makes a new worker.
     */
    private int reconnectCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toggles reset each time the view is inflated. After a rebuild, the first tap on a
        // column therefore sorts it ascending again.
        zhangdie = 0;
        price = 0;
        all = 0;
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        // The typeface is loaded once per view and applied in convert to the price, change and
        // code columns of every row.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
        TextView title = (TextView) view.findViewById(R.id.title);
        ld = LoadingFragment.getInitialize();
        mHttpUtils = new HttpUtils();
        title.setText("行情");
        RelativeLayout head_left_click = (RelativeLayout) view.findViewById(R.id.head_left_click);
        head_left_click.setVisibility(View.GONE);
        RelativeLayout head_right_click = (RelativeLayout) view.findViewById(R.id.head_right_click);
        head_right_click.setVisibility(View.GONE);

        last_price = (LinearLayout) view.findViewById(R.id.last_price);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        zhangdie_but = (LinearLayout) view.findViewById(R.id.zhangdie_but);
        list_market = (XListView) view.findViewById(R.id.list_market);
        list_market.setXListViewListener(this);
        // Only pull-to-refresh is used, which reaches onRefresh. Load-more stays off, and
        // onLoadMore is empty.
        list_market.setPullLoadEnable(false);
        zhangdie_img = (ImageView) view.findViewById(R.id.zhangdie_img);
        all_img = (ImageView) view.findViewById(R.id.all_img);
        price_img = (ImageView) view.findViewById(R.id.price_img);
        headLinear = (LinearLayout) view.findViewById(R.id.headLinear);
        project_orther = (LinearLayout) view.findViewById(R.id.project_orther);
        last_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction flips before sorting. From 0 the first tap sets price to 1, so
                // sort takes the ascending branch and the icon shows sx. The next tap returns to
                // descending with xs.
                if (price == 0) {
                    price = 1;
                    price_img.setBackgroundResource(R.drawable.sx);
                    sort(0);
                } else {
                    price = 0;
                    price_img.setBackgroundResource(R.drawable.xs);
                    sort(0);
                }

            }
        });
        zhangdie_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip as the price column, but it drives the change sort (type 2). That sort
                // also pushes inactive quotes to the end.
                if (zhangdie == 0) {
                    zhangdie = 1;
                    zhangdie_img.setBackgroundResource(R.drawable.sx);
                    sort(2);
                } else {
                    zhangdie = 0;
                    zhangdie_img.setBackgroundResource(R.drawable.xs);
                    sort(2);
                }
            }
        });
        // Quotes load before the socket opens. Stream frames that arrive while mMarketModelArray
        // is still null are dropped by the handler's null check.
        loadData();
        startWebSocket();
        list_market.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 of the list is not a quote, so the quote at position p is element p -
                // 1 of mMarketModelArray.
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
                    intent.putExtra("mMarketModel", mMarketModelArray.get(position - 1));
                    // The list is copied into a concrete ArrayList because putExtra takes a
                    // Serializable, and the declared List type is not one. The detail screen gets
                    // the whole current order along with the tapped quote.
                    ArrayList<MarketModel> mList = new ArrayList<>();
                    for (int i = 0; i < mMarketModelArray.size(); i++) {
                        mList.add(mMarketModelArray.get(i));
                    }
                    intent.putExtra("MarketModelArray", mList);
                    getActivity().startActivity(intent);
                }
            }
        });
        project_orther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // all records whether the popup is open, so the same control both opens and closes
                // it. The dismiss listener in initPopuwindow resets all when the popup closes some
                // other way.
                if (mTimePopWindow != null) {
                    if (all == 0) {
                        all = 1;
                        mTimePopWindow.showAsDropDown(headLinear);
                        all_img.setBackgroundResource(R.drawable.ups);
                    } else {
                        all = 0;
                        mTimePopWindow.dismiss();
                        all_img.setBackgroundResource(R.drawable.down);
                    }

                }
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        onLoad();

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Refreshing reloads the quotes with the current type filter and stamps the pull header with
     * the time as HH:mm, for example "14:05".
     */
    private void onLoad() {
        loadData();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        list_market.setRefreshTime(sdf.format(new Date(System.currentTimeMillis())));
    }

    private void countByType() {
        sumType = 0;
        // With either list still null, no counts are written and sumType stays 0.
        if (mMarketModelArray != null && mProjectTypeArray != null) {
            for (int j = 0; j < mProjectTypeArray.size(); j++) {
                int sum = 0;
                ProjectType projectType = mProjectTypeArray.get(j);
                for (int i = 0; i < mMarketModelArray.size(); i++) {
                    MarketModel marketModel = mMarketModelArray.get(i);
                    // A quote counts toward a type when its productType equals the type's id.
                    // Example: three quotes with "A" and two with "B" give 3 and 2, and sumType
                    // ends at 5.
                    if (marketModel.getProductType().equals(projectType.getId())) {
                        sum++;
                    }
                }
                sumType += sum;
                projectType.setCum(sum);
                // Removing and re-adding at j puts the entry back at the same position, so the
                // order of the types does not change.
                mProjectTypeArray.remove(j);
                mProjectTypeArray.add(j, projectType);
            }
            // Throws if the type list is empty; loadProjectType always adds the "全部" entry, so
            // that does not happen after a load.
            ProjectType pt = mProjectTypeArray.get(0);
            pt.setCum(sumType);
            mProjectTypeArray.remove(0);
            mProjectTypeArray.add(0, pt);
        }
    }

    private void initPopuwindow() {
        mTimePopWindow = new TimePopWindow(getActivity(), mProjectTypeArray, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is kept, so the next popup built from index marks the same
                // type.
                index = position;
                title_tv.setText(mProjectTypeArray.get(position).getName());
                Intent timeIntent = new Intent("com.ybk.project_type");
                timeIntent.putExtra("index", position);
                // Other screens learn of the chosen position through a broadcast on the
                // "com.ybk.project_type" action. The popup is dismissed before the quotes reload
                // with the new type id.
                getActivity().sendBroadcast(timeIntent);
                mTimePopWindow.dismiss();
                productType = mProjectTypeArray.get(position).getId();
                loadData();
            }
        }, index);
        mTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the toggle and arrow on any dismissal, including item picks and outside
                // taps, so the next tap on the selector opens the popup instead of trying to close
                // it.
                all = 0;
                all_img.setBackgroundResource(R.drawable.down);
            }
        });
    }

    private void loadProjectType() {
        // Sends the stored token and user id with the type request. On error nothing happens: the
        // popup is never built, and the selector stays inert until a later load requests types
        // again.
        RequestParams params = new RequestParams();
        params.put("token",
                SharedPreferencesManager.getTOKEN());
        params.put("userId",
                SharedPreferencesManager.getUserId());
        IRequest.post(API.PROJECT_TYPE_LIST, params,
                new RequestListener() {
                    @Override
                    public void requestError(VolleyError e) {

                    }

                    @Override
                    public void requestSuccess(String result) throws JSONException {
                        mProjectTypeArray = JSON.parseArray(result, ProjectType.class);
                        // sumType is still 0 on this first load, so "全部" goes in at the front, the
                        // entry countByType later fills with the total.
                        mProjectTypeArray.add(sumType, new ProjectType("全部"));
                        // The popup build and the counting go through myHandler, so both run on
                        // the thread that created the handler rather than inside the request
                        // callback.
                        myHandler.sendEmptyMessage(0x1010);
                    }
                });
    }

    private void setAdapters(List<MarketModel> mMarketModelArrays) {
        // A new adapter is built over the given list on every sort, and convert binds one quote to
        // one row.
        comm = new CommonAdapter<MarketModel>(getActivity(), R.layout.market_item_layout, mMarketModelArrays) {
            @Override
            public void convert(ViewHolder helper, MarketModel item) {
                TextView fall_price_tv = helper.getView(R.id.fall_price);
                fall_price_tv.setTypeface(typeFace);
                TextView as_price = helper.getView(R.id.as_price);
                TextView code = helper.getView(R.id.code);
                as_price.setTypeface(typeFace);
                code.setTypeface(typeFace);
                helper.setText(R.id.name, item.getName());
                helper.setText(R.id.code, item.getSymbol());
                DecimalFormat df = new DecimalFormat("0.00");
                double zhangdie_price;
                int bg_color_code;
                String fall_price, color;
                // A quote with no close shows "--" in both columns, with gray text and background.
                if (StringUtil.isEmpty(item.getClose())) {
                    as_price.setText("--");
                    color = "#999999";
                    fall_price_tv.setText("--");
                    bg_color_code = R.drawable.shape_gray;
                } else {
                    as_price.setText(df.format(Double.parseDouble(item.getClose())));//最新价格
                    // The percentage is always positive; the sign comes from status. Example:
                    // close 10.5 on prevClose 10 gives |0.5| / 10 * 100 = 5, formatted "5.00" and
                    // shown as "+5.00%". Close 9.5 gives "-5.00%".
                    zhangdie_price = (Math.abs(Double.parseDouble(item.getClose()) - item.getPrevClose()) / item.getPrevClose()) * 100;//涨跌幅
                    fall_price = df.format(zhangdie_price);//涨跌幅
                    String status;
                    // For active quotes the direction sets the color: a falling price gets green
                    // and "-", anything else gets red and "+".
                    if (item.isActive()) {
                        if (Double.parseDouble(item.getClose()) - item.getPrevClose() < 0) {
                            color = "#1ebf61";
                            status = "-";
                            bg_color_code = R.drawable.shape_green;
                        } else {
                            color = "#f24957";
                            status = "+";
                            bg_color_code = R.drawable.shape_red;
                        }
                        // An unchanged price keeps status "+" but turns gray. Its change formats
                        // as "0.00", so it shows "+0.00%".
                        if (Double.parseDouble(item.getClose()) == item.getPrevClose()) {
                            color = "#9c9ea2";
                            bg_color_code = R.drawable.shape_gray;
                        }
                    } else {
                        // Inactive quotes are always gray. They take the "--" path, where the
                        // market status text replaces the percentage.
                        color = "#9c9ea2";
                        status = "--";
                        bg_color_code = R.drawable.shape_gray;
                    }
                    if (status.equals("--")) {
                        if ("END_OF_DAY".equals(item.getStatus())) {
                            // With status "--", active is always false here, so END_OF_DAY shows
                            // "停牌" and BREAK shows "临停"; any other status shows "--".
                            fall_price_tv.setText(item.isActive() ? "闭市" : "停牌");
                        } else if ("BREAK".equals(item.getStatus())) {
                            fall_price_tv.setText(item.isActive() ? "休市" : "临停");
                        } else {
                            fall_price_tv.setText(status);
                        }
                    } else if (status.equals("-")) {
                        // A fall too small to show two decimals, such as 9.9996 on 10 (0.004%),
                        // formats as "0.00" and is shown as "+0.00%" rather than "-0.00%".
                        fall_price_tv.setText(fall_price.equals("0.00") ? "+0.00%" : "-" + fall_price + "%");
                    } else if (status.equals("+")) {
                        fall_price_tv.setText(fall_price.equals("0.00") ? "+0.00%" : "+" + fall_price + "%");
                    }
                }
                // The color applies only to the price text. The change cell shows its direction
                // through the background drawable.
                as_price.setTextColor(Color.parseColor(color));
                helper.getView(R.id.fall_price).setBackgroundResource(bg_color_code);

            }
        };
        // The scroll position is read before the adapter is replaced and restored after, so a
        // re-sort or reload does not jump the list back to the top.
        int firstVisiblePosition = list_market.getFirstVisiblePosition();
        list_market.setAdapter(comm);
        list_market.setSelection(firstVisiblePosition);
    }

    private void loadData() {
        // The dialog shows on every call, including refreshes. Both callbacks dismiss it, so a
        // failed request does not leave it up.
        ld.show(getFragmentManager(), "加載中。。。");
        Log.d("LoadData", "加载行情数据");
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("UTF-8");
        params.addQueryStringParameter("productType", StringUtil.isEmpty(productType) ? "" : productType);
        // Cancelling the earlier request keeps an older, slower response from overwriting a newer
        // list, for example after a quick change of type filter.
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
        mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, "https://trade.exchange.example" + API.RAISE_LIST,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("行情数据", responseInfo.result);
                        // The whole quote list is replaced by the new data. Any prices the stream
                        // wrote into the old list are discarded.
                        mMarketModelArray = JSON.parseObject(responseInfo.result, MarketRoot.class).getData();
                        // Type 3 keeps the server's order and only resets both sort icons, but it
                        // still rebuilds the adapter, so the first load creates comm here.
                        sort(3);
                        // Project types are requested once, after the first successful quote load,
                        // so countByType has quotes to count.
                        if (mProjectTypeArray == null) {
                            loadProjectType();
                        }
                        list_market.stopRefresh();
                        list_market.stopLoadMore();
                        ld.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the old list and adapter stay as they were; only the refresh
                        // indicators and the dialog are cleared.
                        list_market.stopRefresh();
                        list_market.stopLoadMore();
                        ld.dismiss();
                    }
                });
    }

    /**
     * The handler is created with the fragment, on the thread that builds it. Socket frames sent
     * here from the socket thread are therefore handled on that thread, together with the list and
     * adapter updates.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0124:
                    mKartetWebSocketModel = new KartetWebSocketModel();
                    try {
                        // getString throws JSONException when eventType is missing, and that moves
                        // parsing to the short-key branch in the catch. A present but empty
                        // eventType leaves the list untouched.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String eventType = jsonObject.getString("eventType");
                        if (StringUtil.isNotEmpty(eventType)) {

                            // fastjson maps the whole message onto the model, and only its symbol
                            // and price are used below.
                            mKartetWebSocketModel = JSON.parseObject(msg.obj.toString(), KartetWebSocketModel.class);

                            if (mMarketModelArray != null) {
                                for (int i = 0; i < mMarketModelArray.size(); i++) {
                                    MarketModel marketModel = mMarketModelArray.get(i);
                                    // Only the first quote with the trade's symbol is updated, and
                                    // its close becomes the trade price. The list is not
                                    // re-sorted, so rows keep their order until the next sort or
                                    // load.
                                    if (marketModel.getSymbol().equals(mKartetWebSocketModel.getSymbol())) {
                                        marketModel.setClose(mKartetWebSocketModel.getPrice());
                                        mMarketModelArray.remove(i);
                                        mMarketModelArray.add(i, marketModel);
                                        comm.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        try {
                            //没有eventType字段时按简写字段解析成交数据
                            JSONObject js = new JSONObject(msg.obj.toString());
                            // Every short key (s, t, p, q, b, a, T, m) must be present. If any is
                            // missing, or the text is not JSON at all, a JSONException ends up in
                            // the inner catch and the frame is dropped after a stack trace.
                            mKartetWebSocketModel.setSymbol(js.getString("s"));
                            mKartetWebSocketModel.setTradeId(js.getString("t"));
                            mKartetWebSocketModel.setPrice(js.getString("p"));
                            mKartetWebSocketModel.setQty(js.getString("q"));
                            mKartetWebSocketModel.setBuyerOrderId(js.getString("b"));
                            mKartetWebSocketModel.setSellerOrderId(js.getString("a"));
                            mKartetWebSocketModel.setTime(js.getString("T"));
                            mKartetWebSocketModel.setIsBuyerMaker(js.getBoolean("m"));
                            if (mMarketModelArray != null) {
                                for (int i = 0; i < mMarketModelArray.size(); i++) {
                                    MarketModel marketModel = mMarketModelArray.get(i);
                                    if (marketModel.getSymbol().equals(mKartetWebSocketModel.getSymbol())) {
                                        marketModel.setClose(mKartetWebSocketModel.getPrice());
                                        mMarketModelArray.remove(i);
                                        mMarketModelArray.add(i, marketModel);
                                        comm.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    }
                    break;
                // Popup first, then counts: countByType fills in the entries of the list the
                // popup was built from.
                case 0x1010:
                    // This case is reached once per successful type request, which loadData makes
                    // only while mProjectTypeArray is null.
                    initPopuwindow();
                    countByType();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only one socket at a time: any earlier worker is closed before a new one connects. It is
     * synchronized with onDestroy, so no socket is made once the fragment is destroyed.
     */
    private synchronized void startWebSocket() {
        try {
            if (destroyWebSocket) {
                return;
            }
            // Closing the earlier worker first keeps at most one socket alive. The old worker is
            // the one that called here from onClose during a reconnect.
            if (mWebSocketWorker != null) {
                mWebSocketWorker.close();
            }
            mWebSocketWorker = new WebSocketWorker(new URI("wss://stream.exchange.example:9443/ws//!mktdata"), new Draft_17());
            // The TLS factory is set before connect so the new connection uses it. Any exception,
            // such as a malformed URI, is only printed, and no socket is opened.
            trustHosts(mWebSocketWorker);
            mWebSocketWorker.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts mMarketModelArray and rebuilds the adapter. type 0 sorts by close, 2 by signed change
     * ratio, 1 repeats the column last chosen through lastSortType, 3 only resets the icons.
     */
    private void sort(int type) {
        if (mMarketModelArray != null) {
            if (type == 0) {
                lastSortType = 0;
                // With price 0 the comparator compares rhs to lhs, which sorts descending: closes
                // 12, 9 and 15 become 15, 12, 9. Quotes with an empty close follow them.
                if (price == 0) {
                    Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                        @Override
                        public int compare(MarketModel lhs, MarketModel rhs) {
                            int result = 0;
                            // Quotes with an empty close sort after all others, in every order.
                            if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                result = Double.compare(Double.parseDouble(rhs.getClose()), Double.parseDouble(lhs.getClose()));
                            } else {
                                result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                            }
                            return result;
                        }
                    });
                } else {
                    // With price 1 lhs is compared to rhs, which sorts ascending: 9, 12, 15, then
                    // any quotes with an empty close.
                    Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                        @Override
                        public int compare(MarketModel lhs, MarketModel rhs) {
                            int result = 0;
                            if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                result = Double.compare(Double.parseDouble(lhs.getClose()), Double.parseDouble(rhs.getClose()));
                            } else {
                                result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                            }
                            return result;
                        }
                    });
                }
            } else if (type == 2) {
                lastSortType = 2;
                if (zhangdie == 0) {
                    // Compares the signed change ratio (close - prevClose) / prevClose, highest
                    // first. Example: 11 on 10 gives 0.10 and 9 on 10 gives -0.10, so the rise
                    // comes first. Unlike the displayed percentage, the sign is kept.
                    Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                        @Override
                        public int compare(MarketModel lhs, MarketModel rhs) {
                            int result = 0;
                            if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                result = Double.compare((Double.parseDouble(rhs.getClose()) - rhs.getPrevClose()) / rhs.getPrevClose(), (Double.parseDouble(lhs.getClose()) - lhs.getPrevClose()) / lhs.getPrevClose());
                            } else {
                                result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                            }
                            return result;
                        }
                    });
                } else {
                    // Same signed ratio, lowest first, so the biggest fall leads the list.
                    Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                        @Override
                        public int compare(MarketModel lhs, MarketModel rhs) {
                            int result = 0;
                            if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                result = Double.compare((Double.parseDouble(lhs.getClose()) - lhs.getPrevClose()) / lhs.getPrevClose(), (Double.parseDouble(rhs.getClose()) - rhs.getPrevClose()) / rhs.getPrevClose());
                            } else {
                                result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                            }
                            return result;
                        }
                    });
                }
            } else if (type == 1) {
                // lastSortType remembers the last column tapped, so type 1 re-applies it with the
                // current direction.
                if (lastSortType == 0) {
                    if (price == 0) {
                        Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                int result = 0;
                                if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                    result = Double.compare(Double.parseDouble(rhs.getClose()), Double.parseDouble(lhs.getClose()));
                                } else {
                                    result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                                }
                                return result;
                            }
                        });
                    } else {
                        Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                int result = 0;
                                if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                    result = Double.compare(Double.parseDouble(lhs.getClose()), Double.parseDouble(rhs.getClose()));
                                } else {
                                    result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                                }
                                return result;
                            }
                        });
                    }
                } else if (lastSortType == 2) {
                    if (zhangdie == 0) {
                        Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                int result = 0;
                                if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                    result = Double.compare((Double.parseDouble(rhs.getClose()) - rhs.getPrevClose()) / rhs.getPrevClose(), (Double.parseDouble(lhs.getClose()) - lhs.getPrevClose()) / lhs.getPrevClose());
                                } else {
                                    result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                                }
                                return result;
                            }
                        });
                    } else {
                        Collections.sort(mMarketModelArray, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                int result = 0;
                                if (StringUtil.isNotEmpty(lhs.getClose()) && StringUtil.isNotEmpty(rhs.getClose())) {
                                    result = Double.compare((Double.parseDouble(lhs.getClose()) - lhs.getPrevClose()) / lhs.getPrevClose(), (Double.parseDouble(rhs.getClose()) - rhs.getPrevClose()) / rhs.getPrevClose());
                                } else {
                                    result = Boolean.compare(StringUtil.isEmpty(lhs.getClose()), StringUtil.isEmpty(rhs.getClose()));
                                }
                                return result;
                            }
                        });
                    }
                }
            } else if (type == 3) {
                // Only the icons reset, to the neutral xs_. price and zhangdie keep their values,
                // so the next tap on a column flips from whatever direction it last had.
                price_img.setBackgroundResource(R.drawable.xs_);
                zhangdie_img.setBackgroundResource(R.drawable.xs_);
            }

            // After any change sort, inactive quotes move to the end and keep their relative
            // order. The i-- after each removal re-checks the element that shifted into slot i.
            // Example: [A active, B inactive, C inactive, D active] becomes [A, D, B, C].
            if (type == 2) {
                List<MarketModel> mList = new ArrayList<>();
                for (int i = 0; i < mMarketModelArray.size(); i++) {
                    MarketModel marketModel = mMarketModelArray.get(i);
                    if (!marketModel.isActive()) {
                        mList.add(marketModel);
                        mMarketModelArray.remove(i);
                        i--;
                    }
                }
                if (mList.size() > 0) {
                    for (MarketModel mm : mList) {
                        mMarketModelArray.add(mm);
                    }
                }
            }
            // Every type, including 3, rebuilds the adapter from the reordered list.
            setAdapters(mMarketModelArray);
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // The popup is released even if it is not showing. It exists only once the types have
        // loaded.
        if (mTimePopWindow != null) {
            mTimePopWindow.release();
        }
        if (mWebSocketWorker != null) {
            // The flag is set before close, so the onClose that follows sees it and does not
            // reconnect. Because this method and startWebSocket share the lock, a reconnect cannot
            // slip in between.
            destroyWebSocket = true;
            mWebSocketWorker.close();
            mWebSocketWorker = null;
        }
    }

    private void trustHosts(WebSocketClient appClient) {
        try {
            // init with null key and trust managers and a fresh SecureRandom uses the platform's
            // default managers. The resulting context backs the client's TLS socket factory.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The client's callbacks do not touch views or the quote list directly. They hand everything
     * to myHandler, or to startWebSocket for reconnects.
     */
    private class WebSocketWorker extends WebSocketClient {
        public WebSocketWorker(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            Log.d("closeWebsocket", "打开了socket");
            // A successful open resets the reconnect budget, so each drop after a good connection
            // again gets up to 100 attempts.
            reconnectCount = 0;
            myHandler.sendEmptyMessage(0x0110);
        }

        @Override
        public void onMessage(String s) {
            Log.d("WEBSOCKET_DATA:", s);
            // The raw frame text travels as msg.obj under the code that myHandler parses as stream
            // data.
            Message ms = new Message();
            ms.obj = s;
            ms.what = 0x0124;
            myHandler.sendMessage(ms);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.d("closeWebsocket", reason + "关闭了socket" + code);
            // Reconnects happen only on an abnormal close (code not 1000), while the network is up
            // and the fragment is not destroyed. reconnectCount rises after each attempt; once it
            // reaches 100 without an open in between, the stream stays down.
            if (!destroyWebSocket && NetStateReceiver.getNetworkEnable() && reconnectCount != 100 && code != CloseFrame.NORMAL) {
                startWebSocket();
                reconnectCount++;
            }
        }

        @Override
        public void onError(Exception e) {

        }
    }

}
