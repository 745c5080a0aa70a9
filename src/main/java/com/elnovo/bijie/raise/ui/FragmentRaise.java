/*
 * Shows a list of crowdfunding projects with two network requests. One fetches every product's
 * latest and previous-close price into priceList. The other fetches the project rows into
 * mRaiseRoot and then builds the adapter. setAdapter drops rows with some status codes and binds
 * each remaining row by its status: price change, countdown to launch, subscription progress, or
 * days left. The loading dialog opens before the price request and closes only when the list
 * request returns. Prices may arrive after the rows are bound, so that callback redraws the rows.
 * Pull-to-refresh and handler message 272 both rerun the list request.
 */
package com.elnovo.bijie.raise.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.raise.model.PriceModel;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.raise.model.RaiseRoot;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FragmentRaise extends Fragment implements XListView.IXListViewListener {


    private View view;
    private XListView raise_list_view;
    private LoadingFragment ld;
    
    //产品价格
    private List<PriceModel> priceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_raise, container, false);
        // The font is created before any request starts, because every row binding in setAdapter
        // applies it to six text views.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
        initView();
        // ld must exist before loadProductPrice runs, since that method shows the dialog right
        // away.
        ld = LoadingFragment.getInitialize();
        loadProductPrice();
        loadData();
        return view;
    }

    private void initView() {
        raise_list_view = (XListView) view.findViewById(R.id.raise_list_view);
        raise_list_view.setXListViewListener(this);
        // Pull-up loading is turned off, which is why onLoadMore can stay empty.
        raise_list_view.setPullLoadEnable(false);
        raise_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the list header
                Intent intent = new Intent(getActivity(), RaiseDetailsActivity.class);
                // mRaiseRoot's rows are the same list the adapter holds after setAdapter filters
                // it in place, so position - 1 indexes the filtered rows the user sees.
                intent.putExtra("projectId", mRaiseRoot.getRows().get(position - 1).getProjectId());
                startActivity(intent);
            }
        });
    }

    /**
	 * 获取所有产品的价格
	 */

	public void loadProductPrice() {
		// The dialog is not dismissed in either callback below; the list request in loadData
		// closes it, whichever request finishes last.
		ld.show(getFragmentManager(), "加载中..");
		IRequest.get(API.ALL_PRODUCT_PRICE, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("获取所有产品的价格", result);
				// Each success replaces the whole price list. On error the previous list, or null
				// at first, is kept, and status "60" rows then skip the price lookup.
				priceList = JSON.parseArray(result, PriceModel.class);
				// The rows may be bound already: they are drawn again with the prices.
				if (comm != null) {
					comm.notifyDataSetChanged();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Log.d("获取所有产品的价格", "获取所有产品的价格错误");
			}
		});
	}
    //==============================列表查询部分开始=============================//
    private RaiseRoot mRaiseRoot;
	/**
	 * These view fields are reassigned at the start of every convert call, so they are only valid
	 * for the row being bound at that moment.
	 */
	LinearLayout bar_time, linear_raise_gains, linear_saise_completed;
	ImageView image_state, image_price;
	ProgressBar progress;
	RelativeLayout relative_raise_content;
    /**
     * Stays null until the first successful list response, which is why the price callback checks
     * it before notifying.
     */
    private CommonAdapter<RaiseModel> comm;
	private Typeface typeFace;
	TextView price, code, remain_day, percent, remain_txt;
	TextView new_price, new_prevClose;


    public void loadData() {
        // No body parameters are sent. The response is parsed into RaiseRoot, and its rows drive
        // both the adapter and the click handler.
        IRequest.post(API.MARKET_LIST, null, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.d("众筹查询列表",result);
                mRaiseRoot = JSON.parseObject(result, RaiseRoot.class);
                setAdapter();
                // Dismissed after the adapter is set, so the dialog covers the first binding of
                // the rows.
                ld.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                ld.dismiss();
                Log.d("众筹查询列表", "错误");
            }
        });

    }

    public void setAdapter() {
    	// Removal goes through the iterator on the list object itself, so the adapter and the item
    	// click handler see the filtered rows. Statuses are trimmed first, so " 30" is also
    	// dropped. Null or empty statuses are kept.
    	for( Iterator<RaiseModel> it = mRaiseRoot.getRows().iterator(); it.hasNext();) {  
    		RaiseModel raise = it.next();              
    		//移去状态为10、30、31、42、41的项目
    		if (StringUtil.isNotEmpty(raise.getProjectStatus())
					&& (raise.getProjectStatus().trim().equals("10")||raise.getProjectStatus().trim().equals("30")||raise.getProjectStatus().trim().equals("31")||raise.getProjectStatus().trim().equals("42")||raise.getProjectStatus().trim().equals("41"))) {
				it.remove(); 
			}
		}
    	// Two fixed decimals, e.g. 1.5 becomes "1.50" and 0.333 becomes "0.33".
    	final DecimalFormat df = new DecimalFormat("0.00");
		final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        comm = new CommonAdapter<RaiseModel>(getActivity(), R.layout.item_list_raise, mRaiseRoot.getRows()) {
			@Override
			public void convert(ViewHolder helper, RaiseModel item) {
				
					linear_raise_gains = helper.getView(R.id.linear_raise_gains);
					relative_raise_content = helper
							.getView(R.id.relative_raise_content);
					linear_saise_completed = helper
							.getView(R.id.linear_saise_completed);
					// 加载进度条的time
					bar_time = helper.getView(R.id.bar_time);
					// 进度条
					progress = helper.getView(R.id.progress);
					// 状态图标
					image_state = helper.getView(R.id.image_state);
					// 价钱趋势图
					image_price = helper.getView(R.id.image_price);
					// 天数或者定金支付中
					remain_txt = helper.getView(R.id.remain_txt);

					new_price = helper.getView(R.id.new_price);
					new_prevClose = helper.getView(R.id.new_prevClose);

					price = helper.getView(R.id.price);
					code = helper.getView(R.id.code);
					remain_day = helper.getView(R.id.remain_day);
					percent = helper.getView(R.id.percent);

					price.setTypeface(typeFace);
					new_price.setTypeface(typeFace);
					new_prevClose.setTypeface(typeFace);
					code.setTypeface(typeFace);
					remain_day.setTypeface(typeFace);
					percent.setTypeface(typeFace);

					if (mRaiseRoot != null
							|| mRaiseRoot.getRows().size() > 0) {
						// 首发产品数量 ftCrowndfundNum分母
						String ftCrowndfundNum = item.getFtCrowndfundNum();
						// 已认购数量purchaseNum分子
						String purchaseNum = item.getPurchaseNum();
						// String.valueOf turns a null status into "null", which lands in default
						// instead of throwing.
						switch (String.valueOf(item.getProjectStatus())) {
						
						// 显示最新价格与涨跌幅
						case "60":
							relative_raise_content.setVisibility(View.VISIBLE);
							linear_raise_gains.setVisibility(View.VISIBLE);
							bar_time.setVisibility(View.GONE);
							image_state.setImageResource(R.drawable.labelr);
							TextView new_price = helper.getView(R.id.new_price);
							TextView new_prevClose = helper.getView(R.id.new_prevClose);
							if (priceList != null && priceList.size() > 0) {
								for (int i = 0; i < priceList.size(); i++) {
									// Every price entry whose symbol equals the product code is
									// applied. If several match, the last one's values remain.
									if (item.getProductCode().equals(priceList.get(i).getSymbol())) {
										try {
											double price = Double.parseDouble(priceList.get(i).getPrice());
											double prevClose = Double.parseDouble(priceList.get(i).getPrevClose());
											// Example: price 12.30 and prevClose 12.00 give change
											// "0.30" and percent 0.30 / 12.00 * 100 = "2.50".
											String change = df.format((price) - (prevClose));
											String percent = df.format(((price)-(prevClose))/(prevClose) * 100);
											new_price.setText(change);
											new_prevClose.setText(percent+"%");
											// An unchanged price counts as a rise and is shown
											// with the up icon in red.
											if ((price) >= (prevClose)) {
												image_price.setImageResource(R.drawable.up);
												new_price.setTextColor(Color.parseColor("#ff5252"));
												new_prevClose.setTextColor(Color.parseColor("#ff5252"));
											} else {
												image_price.setImageResource(R.drawable.drop);
												new_price.setTextColor(Color
														.parseColor("#4ba755"));
												new_prevClose.setTextColor(Color
														.parseColor("#4ba755"));
											}
										} catch (Exception e) {
											// Reached when a price string is null or not a number.
											// The row then shows a zero change in the rising
											// style.
											new_price.setText("0.00");
											new_prevClose.setText("0.00%");
											image_price.setImageResource(R.drawable.up);
											new_price.setTextColor(Color.parseColor("#ff5252"));
											new_prevClose.setTextColor(Color.parseColor("#ff5252"));
										}
										
									}
								}
		                	}
							break;
							
						case "20":
							bar_time.setVisibility(View.VISIBLE);

							linear_raise_gains.setVisibility(View.GONE);
							relative_raise_content.setVisibility(View.GONE);
							linear_saise_completed.setVisibility(View.GONE);
							
							// 新标签
							image_state.setImageResource(R.drawable.labelo);
							remain_txt.setText("距上线：");
							try {
								// Formatting to yyyy-MM-dd and parsing back drops the time of day.
								// Both dates sit at local midnight, so the difference divides into
								// whole days. If a timestamp is missing or not numeric, the catch
								// below leaves the day text unchanged.
								Date launchDate = ft
									    .parse(ft.format(Long.valueOf(item.getFtStartDate().trim())));
								Date preheatDate = ft
									    .parse(ft.format(Long.valueOf(item.getPreheatTime().trim())));
								
									long days = (launchDate.getTime() - preheatDate.getTime()) / (1000 * 60 * 60 * 24);
									
									Date launchDay = ft
											.parse(ft.format(Long.valueOf(item.getFtStartDate().trim())));
									Date today = ft
											.parse(ft.format(Long.valueOf(System.currentTimeMillis())));
									
									// Example: launch at any hour three calendar days after today
									// gives 3 and shows "3天". A launch date already past gives a
									// negative count.
									long remaindays = (launchDay.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
									
									
									helper.setText(R.id.remain_day, String.valueOf(remaindays)+"天");
									// A project that has not launched always shows an empty bar
									// out of 100.
									progress.setMax(100);
									progress.setProgress(0);
								
							} catch (ParseException | RuntimeException e) {
							}
							

							break;
						case "40":
							bar_time.setVisibility(View.VISIBLE);

							relative_raise_content.setVisibility(View.GONE);
							linear_raise_gains.setVisibility(View.GONE);

							// 新标签
							image_state.setImageResource(R.drawable.labelb);

							linear_saise_completed.setVisibility(View.VISIBLE);

							// The bar and the percentage are set from both counts when present, else
							// emptied, so a reused row shows nothing of another project.
							if (StringUtil.isNotEmpty(ftCrowndfundNum)
									&& StringUtil.isNotEmpty(purchaseNum)) {
								// The first-issue count is the bar's maximum and the subscribed
								// count its progress. With 200 and 50 the bar is a quarter full,
								// and (int)(50 / 200 * 100) shows "25%". The cast truncates, so 1
								// of 3 shows "33%".
								progress.setMax(Integer
										.parseInt(ftCrowndfundNum));
								progress.setProgress(Integer
										.parseInt(purchaseNum));
								progress.setProgressDrawable(view.getResources().getDrawable(
										R.drawable.progressbar_color));
								String num = String
										.valueOf((int) ((Double.parseDouble(purchaseNum) / Double
												.parseDouble(ftCrowndfundNum)) * 100));
								helper.setText(R.id.percent, num + "%");
							} else {
								progress.setProgress(0);
								helper.setText(R.id.percent, "--");
							}
							
							remain_txt.setText("剩余天数：");
							
							break;
						case "45":
						case "50":
							bar_time.setVisibility(View.VISIBLE);

							relative_raise_content.setVisibility(View.GONE);
							linear_raise_gains.setVisibility(View.GONE);

							// 新标签
							image_state.setImageResource(R.drawable.successful);
							linear_saise_completed.setVisibility(View.VISIBLE);

							// Statuses "45" and "50" share this branch. The bar is set only when
							// both counts are present.
							if (StringUtil.isNotEmpty(ftCrowndfundNum)&& StringUtil.isNotEmpty(purchaseNum)) {
								progress.setMax(Integer.parseInt(ftCrowndfundNum));
								progress.setProgress(Integer.parseInt(purchaseNum));
								progress.setProgressDrawable(view.getResources().getDrawable(
										R.drawable.progressbar_color));
								String num = String
										.valueOf((int) ((Double.parseDouble(purchaseNum) / Double
												.parseDouble(ftCrowndfundNum)) * 100));
								helper.setText(R.id.percent, num + "%");

							}
							
	
							break;
						case "70":
						case "71":
							bar_time.setVisibility(View.VISIBLE);
							relative_raise_content.setVisibility(View.GONE);
							linear_raise_gains.setVisibility(View.GONE);

							image_state.setImageResource(R.drawable.failure);
							
							if (StringUtil.isNotEmpty(ftCrowndfundNum)&& StringUtil.isNotEmpty(purchaseNum)) {
								progress.setMax(Integer.parseInt(ftCrowndfundNum));
								progress.setProgress(Integer.parseInt(purchaseNum));
								// Failed projects use the same count arithmetic but a different
								// bar drawable.
								progress.setProgressDrawable(view.getResources().getDrawable(
										R.drawable.progressbar_color_failure));
								String num = String
										.valueOf((int) ((Double.parseDouble(purchaseNum)/ Double
												.parseDouble(ftCrowndfundNum)) * 100));
								helper.setText(R.id.percent, num + "%");
							} else {
								progress.setProgress(0);
								helper.setText(R.id.percent, "--");
							}
							remain_txt.setText("剩余天数：");
							try {
								Date endDate = ft
									    .parse(ft.format(Long.valueOf(item.getFtEndDate().trim())));
								Date today = ft
									    .parse(ft.format(Long.valueOf(System.currentTimeMillis())));
								
								// Same midnight-to-midnight day count as the launch countdown,
								// measured from today to the end date.
								long remainDays = (endDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
								
								helper.setText(R.id.remain_day, remainDays+"天");
								
							} catch (ParseException | RuntimeException e) {
							}
							
							break;
						default:
							break;
						}
						// 加载图片
						ImageView image_star_photo = helper.getView(R.id.image_star_photo);
						// The photo is loaded for every row whatever its status.
						ImageLoaderUtils.loadingImage(getActivity(), image_star_photo, item.getPicPath());

						// 名字
						helper.setText(R.id.name, item.getProjectName());
						// 编号
						helper.setText(R.id.code, item.getProductCode());
						//处理价格
						helper.setText(R.id.price, df.format(Double.parseDouble(item.getFtDistributePrice())));
						
						//公司简介
						helper.setText(R.id.text_content, item.getProjectDesc());
					}
			}
		};
        raise_list_view.setAdapter(comm);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // loadData is asynchronous, so the refresh header is stopped right away rather than when
        // new rows arrive. The response then rebuilds the adapter.
        loadData();
        raise_list_view.stopRefresh();
        raise_list_view.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The header shows the hour and minute of this refresh, e.g. "14:05".
        raise_list_view.setRefreshTime(sdf.format(new Date(System.currentTimeMillis())));

    }

    @Override
    public void onLoadMore() {

    }
    
    /**
     * Created with no looper argument, so messages run on the looper of the thread that constructs
     * the fragment. Only what == 272 is handled, and it reruns the list request.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 272:
                    loadData();
                    break;

            }
        }

    };

}
