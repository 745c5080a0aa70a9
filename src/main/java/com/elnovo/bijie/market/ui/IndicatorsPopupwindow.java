/*
 * Builds a full-screen, focusable popup that shows one MarketModel's trading figures. The
 * constructor inflates the layout, finds twelve text views and gives them the DIN1451 font from
 * assets. It then sets the window size, focus, outside touch and a transparent background, and
 * fills the views once through initData. Prices are formatted to two decimals, counts are
 * truncated to whole numbers, and money amounts over 10000 are divided by 10000 and shown with a 万
 * suffix. The model is set only in the constructor, so showing a different model needs a new
 * popup.
 */
package com.elnovo.bijie.market.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.market.model.MarketModel;

import java.text.DecimalFormat;

public class IndicatorsPopupwindow extends PopupWindow {
    private TextView current_market;

    private TextView turnover;
    private TextView outside;
    private TextView inside;
    private TextView drop_stop;
    private TextView harden;

    private TextView lowest;
    private TextView highest;
    private TextView market_value;
    private TextView circulation;
    private TextView zsz;
    private TextView zl;

    private TextView total;

    private Activity mContext;
    private MarketModel mMarketModel = null;
    private View contentView;
    private Typeface typeFace;

    public IndicatorsPopupwindow(Activity context, MarketModel marketModel) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mMarketModel=marketModel;
        contentView = inflater.inflate(R.layout.time_popup_dialog, null);
        // The font is loaded from assets on every construction; if the file is missing,
        // createFromAsset throws.
        typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/DIN1451.ttf");
        highest = (TextView) contentView.findViewById(R.id.highest);
        lowest = (TextView) contentView.findViewById(R.id.lowest);
        harden = (TextView) contentView.findViewById(R.id.harden);
        drop_stop = (TextView) contentView.findViewById(R.id.drop_stop);
        inside = (TextView) contentView.findViewById(R.id.inside);
        outside = (TextView) contentView.findViewById(R.id.outside);
        turnover = (TextView) contentView.findViewById(R.id.turnover);
        current_market = (TextView) contentView.findViewById(R.id.current_market);
        circulation = (TextView) contentView.findViewById(R.id.circulation);
        market_value = (TextView) contentView.findViewById(R.id.market_value);
        zsz = (TextView) contentView.findViewById(R.id.zsz);
        zl = (TextView) contentView.findViewById(R.id.zl);

        highest.setTypeface(typeFace);
        lowest.setTypeface(typeFace);
        harden.setTypeface(typeFace);
        drop_stop.setTypeface(typeFace);
        inside.setTypeface(typeFace);
        outside.setTypeface(typeFace);
        turnover.setTypeface(typeFace);
        current_market.setTypeface(typeFace);
        circulation.setTypeface(typeFace);
        market_value.setTypeface(typeFace);
        zsz.setTypeface(typeFace);
        zl.setTypeface(typeFace);
        setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Runs last because it writes into the views looked up above.
        initData();

    }

    private void initData() {
        // A null model leaves every view with its layout text.
        if (mMarketModel != null) {

                DecimalFormat df = new DecimalFormat("0.00");
                // An empty open value makes high and low show "--". Otherwise both are parsed, and
                // a non-numeric high or low throws out of the constructor.
                if (StringUtil.isEmpty(mMarketModel.getOpen())) {

                    highest.setText("--");
                    lowest.setText("--");
                } else {
                    highest.setText(df.format(Double.parseDouble(mMarketModel
                            .getHigh())));
                    lowest.setText(df.format(Double.parseDouble(mMarketModel
                            .getLow())));
                    // Each bound is colored against the previous close: above it red (#f14958),
                    // below it green (#1ebf61), and equal keeps the layout color. With a previous
                    // close of 10, a high of 10.5 turns red and a low of 9.8 turns green.
                    if (mMarketModel.getPrevClose() > Double
                            .parseDouble(mMarketModel.getHigh())) {
                        highest.setTextColor(Color.parseColor("#1ebf61"));
                    }

                    if (mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel
                            .getHigh())) {
                        highest.setTextColor(Color.parseColor("#f14958"));
                    }

                    if (mMarketModel.getPrevClose() > Double.parseDouble(mMarketModel
                            .getLow())) {
                        lowest.setTextColor(Color.parseColor("#1ebf61"));
                    }

                    if (mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel
                            .getLow())) {
                        lowest.setTextColor(Color.parseColor("#f14958"));
                    }
                }
                // 涨停价
                harden.setText(df.format(mMarketModel.getMaxPrice()));
                // 跌停价
                drop_stop.setText(df.format(mMarketModel.getMinPrice()));
                // 卖盘
                inside.setText((int) mMarketModel.getActiveSell() + "");
                // 买盘
                outside.setText((int) mMarketModel.getActiveBuy() + "");
                // 流通数量
                circulation.setText((int) mMarketModel.getCirculation() + "");
                // 成交额
                if (mMarketModel.getTradedMoney() > 10000.0) {
                    // Above 10000 the amount is shown in units of 10000: 123456 becomes 12.3456,
                    // shown as "12.35万", while exactly 10000 stays "10000.00".
                    turnover.setText(df.format(mMarketModel.getTradedMoney() / 10000.0)+ "万");
                } else {
                    turnover.setText(df.format(mMarketModel.getTradedMoney() ));
                }

                // 总量
                zl.setText((int) mMarketModel.getTotal() + "");

                // 当日
                if (StringUtil.isNotEmpty(mMarketModel.getClose())) {
                    // The latest close is used when present, otherwise the previous close; the
                    // else branch repeats the same math.
                    double close =Double.parseDouble(mMarketModel.getClose());

                    // Circulating value is close times circulation, and total value is close times
                    // total, both under the same 万 rule. A close of 2.5 with 50000 in circulation
                    // gives 125000, shown as "12.50万".
                    if((close * mMarketModel.getCirculation()) > 10000.0){
                        current_market.setText(df.format((close * mMarketModel.getCirculation())/10000.0)+ "万");
                    }else{
                        current_market.setText(df.format((close * mMarketModel.getCirculation())));
                    }

                    if((close * mMarketModel.getTotal()) > 10000.0){
                        zsz.setText(df.format((close * mMarketModel.getTotal())/10000.0)+ "万");
                    }else{
                        zsz.setText(df.format((close * mMarketModel.getTotal())));
                    }

                } else {
                    // getPrevClose already returns a number, so this branch has no string to
                    // parse.
                    double close =mMarketModel.getPrevClose();

                    if((close * mMarketModel.getCirculation()) > 10000.0){
                        current_market.setText(df.format((close * mMarketModel.getCirculation())/10000.0)+ "万");
                    }else{
                        current_market.setText(df.format((close * mMarketModel.getCirculation())));
                    }

                    if((close * mMarketModel.getTotal()) > 10000.0){
                        zsz.setText(df.format((close * mMarketModel.getTotal())/10000.0)+ "万");
                    }else{
                        zsz.setText(df.format((close * mMarketModel.getTotal())));
                    }
                }
            }
        }
}
