/*
 * Shows one crowdfunding project's details, fetched with the projectId passed in the starting
 * Intent, and lets a logged-in user buy it or, once it is listed, jump to trading. onCreate
 * attaches an investor-list fragment, binds views in initView, then loadData posts the id. Its
 * success callback fills mRaiseModel and lays out the page by project status; for status "60" it
 * also calls loadProductPrice to show the price change. The buy footer reads mRaiseModel and hands
 * off to mHandler, which opens a BuyPopupwindow and pushes it onto mPopupWindowArray so the back
 * button can dismiss the popups before finishing.
 */
package com.elnovo.bijie.raise.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.raise.fragment.FragmentDynamic;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class RaiseDetailsActivity extends BaseActivity {

	/**
	 * Read once from the Intent extra of the same name; it is sent with the details request, given
	 * to the fragment and passed to each BuyPopupwindow.
	 */
	private String projectId;
	private TextView projectName;//产品名称
	private TextView projectDesc;//产品描述
	private TextView ftDistributePrice;//认购价格
	private TextView scRevenueDistributeCycle;//分红期数
	private TextView scRevenueSharingRatio;//分成比例
	private TextView earnings_time;
	private TextView projectCode;
	private ImageView picPath;
	private TextView distributeNum;//售卖的数量
	private TextView text_price;
	private TextView text_prevClose;
	private ImageView diezhang;
	private ImageView image_state;
	private LinearLayout linear_raise_gains;
	private LinearLayout linear_raise_time;
	private LinearLayout linear_xiangqin;
	private LinearLayout process;

	private  TextView remain_day;
	private  TextView remain_text;
	private  TextView percent;


	private ProgressBar progress;
	/**
	 * Null until the details request succeeds; the footer ignores taps by a logged-in user while
	 * it is null, so the handler and loadProductPrice only read it after it is set.
	 */
	private RaiseModel mRaiseModel;

	/**
	 * Set in initView; requestError sets it back to null after dismissing it.
	 */
	private LoadingFragment lf;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout head_left_click;
	private WebView mWebView;

	private Stack<BuyPopupwindow> mPopupWindowArray;// 已弹出的购买弹窗，返回时统一关闭

	private RelativeLayout foot;//立即购买的按钮

	private TextView buy_button;//购买按钮的字体

	private Typeface typeFace; // 数字的UI字体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_raise_details);
		// Must be loaded before initView, which applies it to the numeric views.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");
		fragmentManager = getSupportFragmentManager();
		// The transaction begun here is committed once, below, to add the investor fragment.
		fragmentTransaction = fragmentManager.beginTransaction();
		projectId = getIntent().getStringExtra("projectId");
		// The project's investors, under the details.
		FragmentDynamic dynamic = new FragmentDynamic();
		Bundle arguments = new Bundle();
		arguments.putString("projectId", projectId);
		dynamic.setArguments(arguments);
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		fragmentTransaction.add(R.id.dynamic_fragment, dynamic).commitAllowingStateLoss();
		mPopupWindowArray = new Stack<>();
		// initView must run first: loadData shows lf and its callback writes into the views
		// initView looks up.
		initView();
		loadData();
	}

	private void initView() {
		lf = LoadingFragment.getInitialize();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("详细介绍");
		RelativeLayout right = (RelativeLayout) findViewById(R.id.head_right_click);
		right.setVisibility(View.GONE);
		mWebView = (WebView)findViewById(R.id.mWebView);
		projectName = (TextView) findViewById(R.id.projectName);
		projectDesc = (TextView) findViewById(R.id.projectDesc);
		ftDistributePrice = (TextView) findViewById(R.id.ftDistributePrice);
		remain_day = (TextView) findViewById(R.id.remain_day);//剩余天数，或者上线之日的天数
		remain_text = (TextView) findViewById(R.id.remain_text);
		progress = (ProgressBar) findViewById(R.id.progress);
		scRevenueDistributeCycle = (TextView) findViewById(R.id.scRevenueDistributeCycle);
		scRevenueSharingRatio = (TextView)findViewById(R.id.scRevenueSharingRatio);
		earnings_time = (TextView) findViewById(R.id.earnings_time);
		projectCode = (TextView) findViewById(R.id.projectCode);
		picPath = (ImageView) findViewById(R.id.picPath);
		distributeNum = (TextView) findViewById(R.id.distributeNum);
		percent = (TextView) findViewById(R.id.percent);
		text_price = (TextView) findViewById(R.id.price);
		text_prevClose = (TextView) findViewById(R.id.prevClose);
		diezhang = (ImageView) findViewById(R.id.diezhang);
		buy_button = (TextView) findViewById(R.id.buy_button);
		image_state = (ImageView) findViewById(R.id.image_state);
		linear_raise_gains = (LinearLayout) findViewById(R.id.linear_raise_gains);
		linear_raise_time = (LinearLayout) findViewById(R.id.linear_raise_time);
		process = (LinearLayout) findViewById(R.id.process);
		linear_xiangqin = (LinearLayout) findViewById(R.id.linear_xiangqin);

		ftDistributePrice.setTypeface(typeFace);
		text_price.setTypeface(typeFace);
		text_prevClose.setTypeface(typeFace);
		projectCode.setTypeface(typeFace);
		scRevenueSharingRatio.setTypeface(typeFace);
		scRevenueDistributeCycle.setTypeface(typeFace);
		earnings_time.setTypeface(typeFace);
		percent.setTypeface(typeFace);
		distributeNum.setTypeface(typeFace);
		remain_day.setTypeface(typeFace);
		earnings_time.setTypeface(typeFace);


		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		// Back button: closes the purchase popups before leaving, so none is left showing over a
		// finished activity.
		head_left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses every popup pushed by the handler, oldest first, then empties the
				// stack so it is not reused.
				if(mPopupWindowArray != null){
					for (int i = 0; i < mPopupWindowArray.size(); i++) {
						BuyPopupwindow  buyPopupwindow =  mPopupWindowArray.get(i);
						buyPopupwindow.dismiss();
					}
					mPopupWindowArray.clear();
				}

				// Also dismisses the popup reachable through BuyPopupwindow's static accessor,
				// which the stack may not hold.
				if(BuyPopupwindow.getBuyPopupwindow()!=null) {
					BuyPopupwindow.getBuyPopupwindow().dismiss();
				}

				finish();
			}
		});
		foot = (RelativeLayout) findViewById(R.id.foot);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No stored user id means not logged in, so the tap opens the login screen instead
				// of buying.
				if(StringUtil.isEmpty(SharedPreferencesManager.getUserId())){
					
					Intent intent = new Intent(RaiseDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
					
				}else if (mRaiseModel != null) {
					
					// A listed project: its product code becomes the app-wide symbol, this screen
					// closes, and broadcasts switch the home page (RaiseRecordActivity also
					// finishes on that action) and open trading with buysell "0".
					if("60".equals(mRaiseModel.getProjectStatus())){
						BaseApplication.setSymbol(mRaiseModel.getProductCode());
						finish();
						//马上交易，处理代码（另外一种产品的条件）
						sendBroadcast(new Intent("com.sportscard.home.change.page"));
       					Intent tradingIntent = new Intent("com.market.trading");
       					tradingIntent.putExtra("buysell", "0");
       					sendBroadcast(tradingIntent); 
       					sendBroadcast(new Intent("com.market.trading.data"));
					}else{
						// Otherwise the window is dimmed to half alpha and the handler opens the
						// popup; the popup's dismiss listener restores full alpha.
						mHandler.sendEmptyMessage(272);
						backgroundAlpha(0.5f);
					}
				}
			}
		});
	}
	
	/**
	 * Holds only the most recently opened popup; earlier ones remain on mPopupWindowArray.
	 */
	private BuyPopupwindow buyPopupwindow; 
	
    /**
     * Created on the main thread, so its messages run there and may touch views.
     */
    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 272: // 显示购买弹窗
    			// Builds a new popup on each message, using the project id and the price from
    			// mRaiseModel, which the footer has already checked is non-null.
    			buyPopupwindow = new BuyPopupwindow().getInstantiation(RaiseDetailsActivity.this,projectId ,mRaiseModel.getFtDistributePrice());
				buyPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				buyPopupwindow.showAtLocation(foot,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				buyPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
				// Recorded so the back button can dismiss it.
				mPopupWindowArray.add(buyPopupwindow);
    			break;
    		}
    		
    	}
    };
	
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha applies to the whole activity window, so 0.5 dims the page behind the
		// popup.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void loadData() {
		// The loading dialog stays up until either callback dismisses it.
		lf.show(getSupportFragmentManager(), "加载数据...");
		RequestParams params = new RequestParams();
		params.put("projectId", projectId);
		IRequest.post(API.RAISE_DETAILS, params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("众筹详情：", json);
				// Every later step reads this model; the footer and price request depend on it
				// being set here.
				mRaiseModel = JSON.parseObject(json,RaiseModel.class);

				/**
				 * 对展示的文字格式化处理
				 */
				SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
				DecimalFormat df =new DecimalFormat("0.00");

				String ftCrowndfundNum = mRaiseModel.getFtCrowndfundNum();
				String purchaseNum = mRaiseModel.getPurchaseNum();
				// Each case picks the state icon and hides the sections that status does not use;
				// a status not listed leaves the layout as inflated.
				switch (mRaiseModel.getProjectStatus()) {
					case "20": // 准备上线
						foot.setVisibility(View.GONE);
						linear_raise_gains.setVisibility(View.GONE);
						process.setVisibility(View.GONE);
						image_state.setImageResource(R.drawable.labelo);
						remain_text.setText("距上线");
						//距离上线的天数
						try {
							// Formatting the millisecond timestamp to yyyy-MM-dd and parsing it
							// back drops the time of day, giving local midnight.
							Date launchDate = ft.parse(ft.format(Long.valueOf(mRaiseModel.getFtStartDate().trim())));//产品上线时间
							Date preheatDate = ft.parse(ft.format(Long.valueOf(mRaiseModel.getPreheatTime().trim())));//预热时间

							long preheatDays = (launchDate.getTime() - preheatDate.getTime()) / (1000 * 60 * 60 * 24);

							Date launchDay = ft.parse(ft.format(Long.valueOf(mRaiseModel.getFtStartDate().trim())));
							Date today = ft.parse(ft.format(Long.valueOf(System.currentTimeMillis())));

							// Both dates are midnights, so the difference divides into whole days:
							// launch two days after today gives 172800000 / 86400000 = 2, shown as
							// "2天".
							long days = (launchDay.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);

							remain_day.setText(days +"天");
							
						} catch (ParseException e) {
						}

						break;
					case "40": //进行中

						linear_raise_gains.setVisibility(View.GONE);
						image_state.setImageResource(R.drawable.labelb);
						
						// Skips the bar and percentage when either count is missing, avoiding a
						// parse of an empty string.
						if (StringUtil.isNotEmpty(ftCrowndfundNum) && StringUtil.isNotEmpty(purchaseNum)) {
							progress.setMax(Integer.parseInt(ftCrowndfundNum));
							progress.setProgress(Integer.parseInt(purchaseNum));
							// The ratio is truncated, not rounded: 37 bought of 150 gives 24.67,
							// shown as "24%".
							String num = String.valueOf((int)(Double.parseDouble(purchaseNum) / Double.parseDouble(ftCrowndfundNum) * 100));
							percent.setText(num + "%");
						}

						remain_text.setText("剩余天数");

						try {
							Date endDate = ft.parse(ft.format(Long.valueOf(mRaiseModel.getFtEndDate().trim())));//产品结束时间
							Date today = ft.parse(ft.format(Long.valueOf(System.currentTimeMillis())));//当前时间

							// Same midnight-to-midnight count, to the end date; an end date
							// already passed gives a negative number.
							long days = (endDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);


							remain_day.setText(days+"天");

						} catch (ParseException e) {
						}
						break;

					// Statuses "50" and "45" share the in-progress layout but show the success
					// icon and hide the buy footer.
					case "50": // 上线成功了
					case "45":
						image_state.setImageResource(R.drawable.successful);
						linear_raise_gains.setVisibility(View.GONE);
						foot.setVisibility(View.GONE);

						if (StringUtil.isNotEmpty(ftCrowndfundNum) && StringUtil.isNotEmpty(purchaseNum)) {
							progress.setMax(Integer.parseInt(ftCrowndfundNum));
							progress.setProgress(Integer.parseInt(purchaseNum));
							String num = String.valueOf((int)(Double.parseDouble(purchaseNum) / Double.parseDouble(ftCrowndfundNum) * 100));
							percent.setText(num + "%");
						}

						remain_text.setText("剩余天数");

						try {
							Date endDate = ft.parse(ft.format(Long.valueOf(mRaiseModel.getFtEndDate().trim())));//产品结束时间
							Date today = ft.parse(ft.format(Long.valueOf(System.currentTimeMillis())));//当前时间

							long days = (endDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);

							remain_day.setText(days+"天");
							
						} catch (ParseException e) {
						}
						break;

					case "60": // 上架成功
						// A listed project shows market data instead of crowdfunding progress, and
						// the footer becomes the enter-trading button handled in the footer
						// listener.
						progress.setVisibility(View.GONE);
						linear_raise_time.setVisibility(View.GONE);
						linear_xiangqin.setVisibility(View.GONE);
						buy_button.setText("进入交易");
						image_state.setImageResource(R.drawable.labelr);
						// Runs only here, after mRaiseModel is set, since the request uses its
						// product code.
						loadProductPrice();

						break;
					case "70": // 众筹失败
					case "71": //流标
						image_state.setImageResource(R.drawable.failure);
						linear_raise_gains.setVisibility(View.GONE);
						foot.setVisibility(View.GONE);
						if (StringUtil.isNotEmpty(ftCrowndfundNum) && StringUtil.isNotEmpty(purchaseNum)) {
							progress.setMax(Integer.parseInt(ftCrowndfundNum));
							progress.setProgress(Integer.parseInt(purchaseNum));
							// Same progress display as the other statuses, with the failure
							// drawable.
							progress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_failure));
							String num = String.valueOf((int)(Double.parseDouble(purchaseNum) / Double.parseDouble(ftCrowndfundNum) * 100));
							percent.setText(num + "%");
						}
						remain_text.setText("剩余天数");

						try {
							Date endDate = ft.parse(ft.format(Long.valueOf(mRaiseModel.getFtEndDate().trim())));//产品结束时间
							Date today = ft.parse(ft.format(Long.valueOf(System.currentTimeMillis())));//当前时间

							long days = (endDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);



							remain_day.setText(days + "天");

						} catch (ParseException e) {
						}
						break;

				}

				// The ratio arrives as a fraction: 0.125 is shown as "12.50%".
				double sharingRatio = Double.parseDouble(mRaiseModel.getScRevenueSharingRatio());


				distributeNum.setText(mRaiseModel.getDistributeNum());
				projectCode.setText(mRaiseModel.getProductCode());
				projectName.setText(mRaiseModel.getProjectName());
				projectDesc.setText(mRaiseModel.getProjectDesc());
				ftDistributePrice.setText(df.format(Double.parseDouble(mRaiseModel.getFtDistributePrice())));
				// The cycle count is truncated to an integer: "12.0" is shown as "12期".
				scRevenueDistributeCycle.setText((int)Double.parseDouble(mRaiseModel.getScRevenueDistributeCycle()) + "期");
				scRevenueSharingRatio.setText(df.format(sharingRatio * 100) + "%");


				ImageLoaderUtils.loadingImage(RaiseDetailsActivity.this,picPath,mRaiseModel.getPicPath());

				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
				// Renewal start and end arrive as millisecond timestamps and are shown as
				// yyyy/MM/dd.
				Date renewStart = new Date(Long.parseLong(mRaiseModel.getScRenewStartDate()));

				String scRenewStartDate = formatter.format(renewStart);
				Date renewEnd = new Date(Long.parseLong(mRaiseModel.getScRenewEndDate()));
				String scRenewEndDate = formatter.format(renewEnd);
				earnings_time.setText(scRenewStartDate + "起始日"+" - "+scRenewEndDate+"截止日");
				
				mWebView.setWebViewClient(new WebViewClient(){  
		              // Returning true after loading the URL keeps followed links inside this
		              // WebView.
		              public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		                  view.loadUrl(url);  
		                  return true;  
		              }  
				}); 
				
				mWebView.setScrollBarStyle(0);// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
				mWebView.getSettings().setSupportZoom(true);
		        mWebView.getSettings().setBuiltInZoomControls(true);
		        mWebView.getSettings().setUseWideViewPort(true); 
				
				WebSettings webSettings = mWebView.getSettings();  
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
				webSettings.setDisplayZoomControls(false);  
				webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本     
				webSettings.setLoadWithOverviewMode(true);
				
				webSettings.setDefaultFontSize(36);  
				int density = getResources().getDisplayMetrics().densityDpi; 
				WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

		        // Low density maps to CLOSE, medium to MEDIUM, and high and every other density to
		        // FAR.
		        switch (density) {              
		            case DisplayMetrics.DENSITY_LOW:                    
		                zoomDensity = WebSettings.ZoomDensity.CLOSE;                    
		                break;              
		            case DisplayMetrics.DENSITY_MEDIUM:                   
		                zoomDensity = WebSettings.ZoomDensity.MEDIUM;                    
		                break;              
		            case DisplayMetrics.DENSITY_HIGH:                   
		                zoomDensity = WebSettings.ZoomDensity.FAR;                    
		                break;              
		            default:                    
		                zoomDensity = WebSettings.ZoomDensity.FAR;                    
		                break;          
		        } 
		        webSettings.setDefaultZoom(zoomDensity); 
		        
		        // The description page is addressed by the project id from the response, not the
		        // one from the Intent.
		        mWebView.loadUrl("https://trade.example" + API.PROJECT_DESC + "?projectId=" + mRaiseModel.getProjectId());
				// Dismissed last, after the page layout and WebView are set up.
				lf.dismiss();
			}

			@Override
			public void requestError(VolleyError e) {
				// Null check because this callback clears lf, so it is dismissed only once.
				if (lf != null) {
					lf.dismiss();
					lf = null;
				}
				ToastManager.show(RaiseDetailsActivity.this, "系统繁忙，稍后再试");
			}
		});
	}

	public void loadProductPrice() {

		// The symbol query uses the project's product code from mRaiseModel.
		IRequest.get(API.PRODUCT_PRICE + "?symbol=" + mRaiseModel.getProductCode(), new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("获取某个产品的价格:",json);
				try {
					JSONObject answer = new JSONObject(json);
					double price  = Double.parseDouble(answer.getString("price"));
					double prevClose = Double.parseDouble(answer.getString("prevClose"));
					DecimalFormat df = new DecimalFormat("0.00");
					// Shows the change, not the price itself: price 10.50 and prevClose 10.00 give
					// "0.50" and "5.00%".
					String change = df.format(price - prevClose);
					String changePercent = df.format((price - prevClose) / prevClose * 100);

					text_price.setText(change);
					text_prevClose.setText(changePercent+"%");

					/**
					 * 根据涨跌设置图标和颜色
					 */
					if (price >= prevClose) {
						// Reached when price is at or above prevClose, so an unchanged price is
						// shown as rising; the change, percentage and issue price all take the
						// same colour.
						diezhang.setImageResource(R.drawable.up);
						text_price.setTextColor(Color.parseColor("#ff5252"));
						text_prevClose.setTextColor(Color.parseColor("#ff5252"));
						ftDistributePrice.setTextColor(Color.parseColor("#ff5252"));
					} else {
						// Strictly below prevClose: the falling icon and colour.
						diezhang.setImageResource(R.drawable.drop);
						text_price.setTextColor(Color.parseColor("#4ba755"));
						text_prevClose.setTextColor(Color.parseColor("#4ba755"));
						ftDistributePrice.setTextColor(Color.parseColor("#4ba755"));
					}
				} catch (JSONException e) {
					// A missing key or malformed body leaves the price views unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// A failed price request is only logged; the rest of the page stays as loaded.
				Log.d("获取某个产品的价格:","错误");
			}
		});
	}


	
	/**
	 * Views here use their own listeners, so this handler does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
