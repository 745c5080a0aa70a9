/*
 * Shows the detail screen for one market symbol passed in the launching Intent. The header fills
 * in price, change and turnover figures, and its colours follow how the close compares with the
 * previous close. Below it are a K-line chart in a WebView and three fragment tabs stacked in one
 * container, of which only one is shown at a time. A refresh button re-fetches the symbol and
 * redraws the header. Search results come back through onActivityResult and reload the whole page.
 * The buy and sell buttons close the screen and hand the symbol to the trading page through
 * broadcasts.
 */
package com.elnovo.bijie.market.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.ObservableScrollView;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarketDetailActivity extends BaseActivity implements ObservableScrollView.Callbacks {

    private TextView pro_close, open, volume, change, change_amount, gradient, prevClose, code, state, name, time;
    private RelativeLayout close, img_pull, mRelaClick, search_but, refresh_but;
    private ImageView arrow_detail, refresh_img, refresh_ioc;
    private LinearLayout buy_button, sell_button, title_status;
    private WebView kchar;
    /**
     * Current symbol model. It is read from the Intent extra "mMarketModel" and replaced by search
     * results or by refresh responses; initDatas and initWebView both read it.
     */
    private MarketModel mMarketModel = null;
    private IndicatorsPopupwindow mIndicatorsPopupwindow;
    /**
     * Full market list from the Intent, passed unchanged to SearchActivity so the search can run
     * over it.
     */
    private ArrayList<MarketModel> mMarketModelArray;
    private MarketRoot marketRoot;
    private TextView zlftv, xqtv, zxtv;

    private RelativeLayout zx, xq, zlf;

    private AnimationDrawable mLoadingAnim;
    /**
     * Two-state toggle for the refresh indicator. A refresh click flips it once and the request
     * callback flips it back, so every request swaps refresh_img and refresh_ioc twice.
     */
    private int refresh = 0;

    /**
     * Reused by hide() and the tab clicks; each of those starts its own transaction instead of
     * using fragmentTransaction, which is committed once in onCreate.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private View stopView;
    private Animation animation;
    private FragmentNews mFragmentNews;
    private MartetData mMartetData;
    private FragmentProductDetails mFragmentProductDetails;
    private ObservableScrollView mObservableScrollView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private TextView jinkai, chengjiao, zs, change_amount_;
    private TextView xw, gg, zlf_txt;
    /**
     * typeFace is used only for the large close price and typeFace_all for the other numeric
     * fields; both must exist before initView applies them.
     */
    private Typeface typeFace;
    private Typeface typeFace_all;
    private ScreenSwitchUtils mScreenSwitchUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_market_detail);
        mMarketModelArray = (ArrayList<MarketModel>) getIntent().getSerializableExtra("MarketModelArray");
        mMarketModel = (MarketModel) getIntent().getSerializableExtra("mMarketModel");

        // Created with the model here; start and stop are paired with onStart and onStop below.
        mScreenSwitchUtils = ScreenSwitchUtils.init(getApplicationContext(), mMarketModel);

        typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451EngNeu.otf");
        typeFace_all = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");

        animation = new AlphaAnimation(1.0f, 0.4f);
        animation.setDuration(3000);

        initView();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        mMartetData = new MartetData();
        mFragmentNews = new FragmentNews();
        mFragmentProductDetails = new FragmentProductDetails();

        // One Bundle holding "proId" is shared as the arguments of all three fragments, so every
        // tab works on the same symbol.
        Bundle bundle = new Bundle();
        bundle.putString("proId", mMarketModel.getSymbol());
        mMartetData.setArguments(bundle);
        mFragmentNews.setArguments(bundle);
        mFragmentProductDetails.setArguments(bundle);
        // All three fragments are added to the same container in a single transaction. Showing one
        // of them depends on hide() followed by a show transaction, and commits run in order, so
        // the final show wins.
        fragmentTransaction.add(R.id.detail_FrameLayout, mMartetData);
        fragmentTransaction.add(R.id.detail_FrameLayout, mFragmentNews);
        fragmentTransaction.add(R.id.detail_FrameLayout, mFragmentProductDetails);
        fragmentTransaction.commitAllowingStateLoss();
        // Clears every tab, then makes the product-details tab the default by showing its
        // fragment, its indicator line and its highlighted label.
        hide();
        fragmentManager.beginTransaction().show(mFragmentProductDetails).commitAllowingStateLoss();
        zlftv.setVisibility(View.VISIBLE);
        zlf_txt.setTextColor(Color.parseColor("#008fdb"));
    }

    /**
     * Resets the tab bar: it hides all three fragments in one commit, hides the three indicator
     * views and greys the three labels. Callers then show and highlight one tab, so the hide must
     * come first.
     */
    public void hide() {
        fragmentManager.beginTransaction().hide(mMartetData).hide(mFragmentNews).hide(mFragmentProductDetails).commitAllowingStateLoss();
        zlftv.setVisibility(View.GONE);
        xqtv.setVisibility(View.GONE);
        zxtv.setVisibility(View.GONE);

        zlf_txt.setTextColor(Color.parseColor("#999999"));
        xw.setTextColor(Color.parseColor("#999999"));
        gg.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScreenSwitchUtils.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScreenSwitchUtils.stop();
    }

    /**
     * Binds views, wires click listeners to this activity's onClick, applies fonts and starts the
     * loading animation. It finishes with initData, so the header values and the chart load on the
     * first creation.
     */
    private void initView() {

        zlftv = (TextView) findViewById(R.id.zlftv);
        xqtv = (TextView) findViewById(R.id.xqtv);
        zxtv = (TextView) findViewById(R.id.zxtv);

        zlf_txt = (TextView) findViewById(R.id.zlf_txt);
        xw = (TextView) findViewById(R.id.xw);
        gg = (TextView) findViewById(R.id.gg);

        stopView = findViewById(R.id.stopView);
        zx = (RelativeLayout) findViewById(R.id.zx);
        xq = (RelativeLayout) findViewById(R.id.xq);
        zlf = (RelativeLayout) findViewById(R.id.zlf);

        zx.setOnClickListener(this);
        xq.setOnClickListener(this);
        zlf.setOnClickListener(this);

        jinkai = (TextView) findViewById(R.id.jinkai);
        chengjiao = (TextView) findViewById(R.id.chengjiao);
        zs = (TextView) findViewById(R.id.zs);
        change_amount_ = (TextView) findViewById(R.id.change_amount_);
        code = (TextView) findViewById(R.id.code);
        mRelaClick = (RelativeLayout) findViewById(R.id.mRelaClick);

        buy_button = (LinearLayout) findViewById(R.id.buy_button);
        sell_button = (LinearLayout) findViewById(R.id.sell_button);
        kchar = (WebView) findViewById(R.id.mWebView);
        refresh_img = (ImageView) findViewById(R.id.refresh_img);
        refresh_ioc = (ImageView) findViewById(R.id.refresh_ioc);
        search_but = (RelativeLayout) findViewById(R.id.search_but);
        refresh_but = (RelativeLayout) findViewById(R.id.refresh_but);
        pro_close = (TextView) findViewById(R.id.pro_close);
        name = (TextView) findViewById(R.id.name);
        state = (TextView) findViewById(R.id.state);
        prevClose = (TextView) findViewById(R.id.prevClose);
        time = (TextView) findViewById(R.id.time);

        open = (TextView) findViewById(R.id.open);
        gradient = (TextView) findViewById(R.id.gradient);
        volume = (TextView) findViewById(R.id.volume);
        change = (TextView) findViewById(R.id.change);
        change_amount = (TextView) findViewById(R.id.change_amount);

        close = (RelativeLayout) findViewById(R.id.close);
        title_status = (LinearLayout) findViewById(R.id.title_status);

        img_pull = (RelativeLayout) findViewById(R.id.img_pull);
        arrow_detail = (ImageView) findViewById(R.id.arrow_detail);

        close.setOnClickListener(this);
        buy_button.setOnClickListener(this);
        sell_button.setOnClickListener(this);
        img_pull.setOnClickListener(this);
        refresh_but.setOnClickListener(this);
        search_but.setOnClickListener(this);
        mRelaClick.setOnClickListener(this);

        pro_close.setTypeface(typeFace);
        open.setTypeface(typeFace_all);
        volume.setTypeface(typeFace_all);
        change.setTypeface(typeFace_all);
        prevClose.setTypeface(typeFace_all);
        change_amount.setTypeface(typeFace_all);
        gradient.setTypeface(typeFace_all);
        code.setTypeface(typeFace_all);

        refresh_img.setBackgroundResource(R.drawable.market_loading);
        mLoadingAnim = (AnimationDrawable) refresh_img.getBackground();
        // Posting defers start() until refresh_img is attached to the window; an AnimationDrawable
        // started earlier may not animate.
        refresh_img.post(new Runnable() {
            @Override
            public void run() {
                mLoadingAnim.start();
            }
        });

        initData(getIntent());
    }

    /**
     * k线图
     */
    private void initWebView() {
        kchar.setWebViewClient(new WebViewClient() {
            // Keeps any link the chart page opens inside this WebView instead of handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //WebView设置
        WebSettings webSettings = kchar.getSettings();

        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView字体大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        // The chart page is fetched from the network on every load and never served from the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置WebView自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // The chart URL ends with the current symbol, so after a search returns, calling this
        // again loads the new symbol's chart.
        kchar.loadUrl("https://trade.example" + API.MOBILECHAER_VERTICAL + mMarketModel.getSymbol());

        mObservableScrollView = (ObservableScrollView) findViewById(R.id.mObservableScrollView);
        mObservableScrollView.setCallbacks(this);

        // Re-applies the sticky offset after every layout pass; the listener is added once, however
        // often the page is set up again.
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onScrollChanged(mObservableScrollView.getScrollY());
                }
            };
            mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        // Resets the scroll position to the top after a load; the listener above then re-applies
        // the sticky offset for scrollY 0.
        mObservableScrollView.scrollTo(0, 0);
        mObservableScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Re-reads the model from the given Intent. onCreate passes the launching Intent and
     * onActivityResult passes the search result. The header is filled before the chart URL is
     * built from the same model.
     */
    private void initData(Intent intent) {
        mMarketModel = (MarketModel) intent.getSerializableExtra("mMarketModel");
        initDatas();
        initWebView();
    }

    /**
     * 对详情内容进行处理
     */
    private void initDatas() {
        // Does nothing when no model is present, which leaves the header as it was. For TRADING
        // with an inactive symbol, no status text is set and the previous text stays.
        if (mMarketModel != null) {
            state.setVisibility(View.VISIBLE);
            name.setText(mMarketModel.getName() + "");
            code.setText("(" + mMarketModel.getSymbol() + ")");
            if ("TRADING".equals(mMarketModel.getStatus())) {
                if (mMarketModel.isActive()) {
                    state.setText("交易中");
                }
            } else if ("END_OF_DAY".equals(mMarketModel.getStatus())) {
                state.setText(mMarketModel.isActive() ? "闭市中" : "停牌中");
            } else if ("BREAK".equals(mMarketModel.getStatus())) {
                state.setText(mMarketModel.isActive() ? "休市中" : "临停中");
            }
            //时间格式
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
            // The time shown is the device clock when the header is drawn, not a time taken from
            // the quote.
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String new_date = sdf.format(curDate);
            time.setText(new_date);

            // The cast drops any fraction of the volume before display, e.g. 1234.9 shows as 1234.
            volume.setText((int) mMarketModel.getVolume() + "");

            DecimalFormat df = new DecimalFormat("0.00");
            prevClose.setText(df.format(mMarketModel.getPrevClose()));

            String color;

            // A live quote needs a non-empty close that differs from the previous close; otherwise
            // the else branch shows prevClose with dashes and a grey header. The close string must
            // parse as a double or parseDouble throws.
            if (!StringUtil.isEmpty(mMarketModel.getClose()) && Double.parseDouble(mMarketModel.getClose()) != mMarketModel.getPrevClose()) {
                pro_close.setText(df.format(Double.parseDouble(mMarketModel.getClose())));
                if (mMarketModel.isActive()) {
                    if (StringUtil.isEmpty(mMarketModel.getOpen())) {
                        open.setText("--");
                    } else {
                        open.setText(df.format(Double.parseDouble(mMarketModel.getOpen())) + "");
                    }
                } else {
                    open.setText(" --");
                }
                //涨跌幅
                double zhangdie_price = (Math.abs(Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) / mMarketModel.getPrevClose()) * 100;
                String fall_price = df.format(zhangdie_price);
                String dex;
                // The sign prefix is "+" for a rise or no change and empty for a fall. The
                // percentage above has no sign of its own, so 9.50 against 10.00 shows "5.00%",
                // while the amount below shows "-0.50" because its own minus sign survives
                // formatting.
                if (((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose())) < 0) {
                    dex = "";
                } else {
                    dex = "+";
                }
                gradient.setText(dex + fall_price + "%");

                //涨跌额
                double change_amount_new = (Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose());
                change_amount.setText(dex + df.format(change_amount_new));

                // Turnover is volume divided by circulation, as a percentage. For example, 5000 /
                // 100000 × 100 shows "5.00%". A zero circulation is shown as "0.00%" instead of
                // dividing.
                if (mMarketModel.getCirculation() != 0) {
                    change.setText(df.format((mMarketModel.getVolume() / mMarketModel.getCirculation()) * 100) + "%");
                } else {
                    change.setText("0.00%");
                }

                // For an active symbol, a fall uses "#1ebf61" for the header and lightens the
                // labels, while a rise uses "#f24957". Inactive symbols get the grey "#9c9ea2"
                // scheme in both this branch and the no-change branch.
                if (mMarketModel.isActive()) {
                    if ((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) < 0) {
                        state.setTextColor(Color.parseColor("#ccedd8"));
                        time.setTextColor(Color.parseColor("#ccedd8"));
                        jinkai.setTextColor(Color.parseColor("#ccedd8"));
                        chengjiao.setTextColor(Color.parseColor("#ccedd8"));
                        zs.setTextColor(Color.parseColor("#ccedd8"));
                        change_amount_.setTextColor(Color.parseColor("#ccedd8"));
                        color = "#1ebf61";
                    } else {
                        color = "#f24957";
                    }
                } else {
                    state.setTextColor(Color.parseColor("#cecece"));
                    time.setTextColor(Color.parseColor("#cecece"));
                    jinkai.setTextColor(Color.parseColor("#cecece"));
                    chengjiao.setTextColor(Color.parseColor("#cecece"));
                    zs.setTextColor(Color.parseColor("#cecece"));
                    change_amount_.setTextColor(Color.parseColor("#cecece"));
                    color = "#9c9ea2";
                }

            } else {
                pro_close.setText(df.format(mMarketModel.getPrevClose()));
                open.setText("--");
                change_amount.setText("--");
                gradient.setText("--");
                change.setText("--");
                state.setTextColor(Color.parseColor("#cecece"));
                time.setTextColor(Color.parseColor("#cecece"));
                jinkai.setTextColor(Color.parseColor("#cecece"));
                chengjiao.setTextColor(Color.parseColor("#cecece"));
                zs.setTextColor(Color.parseColor("#cecece"));
                change_amount_.setTextColor(Color.parseColor("#cecece"));
                color = "#9c9ea2";
            }
            // color is set on every path through the if/else above, so the header background
            // always matches the chosen scheme.
            title_status.setBackgroundColor(Color.parseColor(color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sell_button:
                // The symbol is stored globally before the broadcasts, so the receivers can read
                // it. finish() only schedules the close, so the broadcasts below are still sent.
                BaseApplication.setSymbol(mMarketModel.getSymbol());
                finish();
                sendBroadcast(new Intent("com.sportscard.home.change.page"));
                Intent intent = new Intent("com.market.trading");
                intent.putExtra("buysell", "1");
                sendBroadcast(intent);

                sendBroadcast(new Intent("com.market.trading.data"));

                break;
            case R.id.buy_button:
                BaseApplication.setSymbol(mMarketModel.getSymbol());
                finish();
                sendBroadcast(new Intent("com.sportscard.home.change.page"));
                Intent intentbuy = new Intent("com.market.trading");
                intentbuy.putExtra("buysell", "0");
                sendBroadcast(intentbuy);

                sendBroadcast(new Intent("com.market.trading.data"));
                break;
            case R.id.close:
                finish();
                break;
            case R.id.mRelaClick:
                // The header area and the pull arrow share the same toggle. When status is 0, a
                // new popup is built under title_status and the arrow points up. When status is 1,
                // the open popup is dismissed.
                if (status == 0) {
                    mIndicatorsPopupwindow = new IndicatorsPopupwindow(this, mMarketModel);
                    mIndicatorsPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    mIndicatorsPopupwindow.showAsDropDown(title_status);
                    // Dismissing from outside the popup also resets status, restores full window
                    // opacity and turns the arrow back down, keeping status in step with the
                    // popup.
                    mIndicatorsPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                            status = 0;
                            arrow_detail.setBackgroundResource(R.drawable.white_down);
                        }
                    });
                    arrow_detail.setBackgroundResource(R.drawable.white_up);
                    status = 1;
                } else {
                    mIndicatorsPopupwindow.dismiss();
                    arrow_detail.setBackgroundResource(R.drawable.white_down);
                    status = 0;
                }
                break;
            case R.id.img_pull:
                if (status == 0) {
                    mIndicatorsPopupwindow = new IndicatorsPopupwindow(this, mMarketModel);
                    mIndicatorsPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    mIndicatorsPopupwindow.showAsDropDown(title_status);
                    mIndicatorsPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                            status = 0;
                            arrow_detail.setBackgroundResource(R.drawable.white_down);
                        }
                    });
                    arrow_detail.setBackgroundResource(R.drawable.white_up);
                    status = 1;
                } else {
                    mIndicatorsPopupwindow.dismiss();
                    arrow_detail.setBackgroundResource(R.drawable.white_down);
                    status = 0;
                }
                break;
            case R.id.refresh_but:

                // The status label is hidden while the request runs so the time view can show the
                // refresh time; requestError makes it visible again.
                state.setVisibility(View.GONE);

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String new_date = sdf.format(curDate);
                time.setText("刷新成功 " + new_date);


                // First of the two flips of refresh: with refresh at 0 the click shows the
                // spinning image and sets 1, and the response sets it back to 0 and shows the
                // static icon again.
                if (refresh == 0) {
                    refresh_img.setVisibility(View.VISIBLE);
                    refresh_ioc.setVisibility(View.GONE);
                    refresh = 1;
                } else {
                    refresh_img.setVisibility(View.GONE);
                    refresh_ioc.setVisibility(View.VISIBLE);
                    refresh = 0;
                }

                refresh();
                break;
            case R.id.search_but:
                Intent intentfind = new Intent();
                intentfind.setClass(this, SearchActivity.class);
                intentfind.putExtra("MarketModelArray", mMarketModelArray);
                // Request code 100 is not checked on return; onActivityResult reloads from any
                // non-null result Intent.
                startActivityForResult(intentfind, 100);
                break;
            case R.id.zx:
                // Each tab case follows the same steps: hide() resets everything, then one
                // fragment is shown and its indicator and label are highlighted with "#008fdb".
                hide();
                fragmentManager.beginTransaction().show(mFragmentNews).commitAllowingStateLoss();
                zxtv.setVisibility(View.VISIBLE);
                xw.setTextColor(Color.parseColor("#008fdb"));
                break;
            case R.id.xq:
                hide();
                fragmentManager.beginTransaction().show(mMartetData).commitAllowingStateLoss();
                xqtv.setVisibility(View.VISIBLE);
                gg.setTextColor(Color.parseColor("#008fdb"));
                break;
            case R.id.zlf:
                hide();
                fragmentManager.beginTransaction().show(mFragmentProductDetails).commitAllowingStateLoss();
                zlftv.setVisibility(View.VISIBLE);
                zlf_txt.setTextColor(Color.parseColor("#008fdb"));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current symbol's quote and takes the first entry of the response data as the new
     * model. The response must hold at least one entry. Both callbacks flip refresh back, ending
     * the loading state the click started.
     */
    private void refresh() {
        IRequest.get(API.RAISE_LIST + "?symbol=" + mMarketModel.getSymbol(), new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.d("refresh", response);
                marketRoot = JSON.parseObject(response, MarketRoot.class);
                if (marketRoot != null) {
                    // Replacing mMarketModel means later buy, sell and popup actions use the
                    // refreshed quote.
                    mMarketModel = marketRoot.getData().get(0);
                    initDatas();
                    if (refresh == 0) {
                        refresh_img.setVisibility(View.VISIBLE);
                        refresh_ioc.setVisibility(View.GONE);
                        refresh = 1;
                    } else {
                        refresh_img.setVisibility(View.GONE);
                        refresh_ioc.setVisibility(View.VISIBLE);
                        refresh = 0;
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                state.setVisibility(View.VISIBLE);
                time.setText("刷新失败");
                if (refresh == 0) {
                    refresh_img.setVisibility(View.VISIBLE);
                    refresh_ioc.setVisibility(View.GONE);
                    refresh = 1;
                } else {
                    refresh_img.setVisibility(View.GONE);
                    refresh_ioc.setVisibility(View.VISIBLE);
                    refresh = 0;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent, whatever the request or result code, reloads the header and chart
        // through initData. That reads the "mMarketModel" extra from the result.
        if (data != null) {
            initData(data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int orientation = this.getResources()
                    .getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ToastManager.show(MarketDetailActivity.this, "监测横屏", 200);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Popup state shared by the header and arrow clicks: 0 means closed and 1 means open. The
     * popup's dismiss listener also resets it to 0.
     */
    private int status = 0;

    @Override
    public void onScrollChanged(int scrollY) {
        final LinearLayout stickyView = (LinearLayout) findViewById(R.id.stickyView);
        scrollY = Math.max(stopView.getTop(), scrollY);
        stickyView.setTranslationY(scrollY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    /**
     * Sets the whole window's alpha, from 0.0 (transparent) to 1.0 (opaque). The dismiss listener
     * calls it with 1f to restore full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.getWindow().setAttributes(lp);
    }
}
