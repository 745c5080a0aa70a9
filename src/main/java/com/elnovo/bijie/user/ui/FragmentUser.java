/*
 * Shows the signed-in user's account page: balances, position value and profit, the verified name,
 * a bank-card popup, and entry points to the account's other screens. initData() sends two
 * independent posts. The money reply stores a UserMoney in BaseApplication, fills the balance
 * views, and then starts the asset request, whose reply adds the value of held positions to the
 * total. The detail reply stores a UserInformation and, through message 528 on mHandler, builds
 * the popup and reapplies the show or mask state. The fields max, ccprice, sumyk and information
 * are written by these callbacks and read later by clicks, showMoney() and the two receivers,
 * which both listen for the same logout action.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.OnClickUtils;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.fragment.HistoricalCommissionActivity;
import com.elnovo.bijie.trading.model.Position;
import com.elnovo.bijie.user.model.UserInformation;
import com.elnovo.bijie.user.model.UserMoney;
import com.elnovo.bijie.raise.ui.RaiseRecordActivity;
import com.elnovo.bijie.user.view.KeepScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心首页
 */
public class FragmentUser extends Fragment implements View.OnClickListener {
	/** 总额 **/
	private TextView max_money;
	/** 可用余额\冻结金额 **/
	private TextView sum_money, min_money, kequ_money;

	// 充值 提现
	private TextView in_money, sum_yinkui,ccprices;
	private TextView out_money;
	/**
	 * Tapping this row flips isShow between showing the figures and masking them.
	 */
	private RelativeLayout yinchang;
	/** 银行列表 **/
	private LinearLayout show_bank;
	// 用户金额数据监听广播
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	// 登录之后的金额数据刷新广播
	private LoadMoneyReceiveBroadCast mLoadMoneyReceiveBroadCast;
	/** 我参与的抽奖 */
	private RelativeLayout my_raise;
	/** 交易明细 */
	private RelativeLayout trading_detail;
	/** 我的验证码 */
	private RelativeLayout my_verfication;
	/** 历史委托 */
	private RelativeLayout lswt;
	/**
	 * popup_layout is visible only while a token is stored, and the bank popup drops down below
	 * it.
	 */
	private RelativeLayout popup_layout, relative_hongbao;

	/**设置*/
	private RelativeLayout set_but;
	
	/**
	 * The three relative_in rows open the same InAndOutDetailsActivity; ph and zq open the
	 * distribution and lucky-query screens once a token is present.
	 */
	private RelativeLayout relative_in_1, relative_in_2, relative_in_3,ph,zq;

	/**
	 * Arrow beside the bank row: white_up while the popup is open, white_down while it is closed.
	 */
	private ImageView xl;
	
	/**是否显示*/
	private ImageView yinchang_img;
	/**
	 * Shared by every instance and kept across view recreation. 1 shows the figures and 0 masks
	 * them with "****"; showMoney() and the yinchang toggle both read it.
	 */
	private static int isShow = 1;
	
	/**userid*/
	private TextView userid,name;

	/**
	 * Root inflated in onCreateView(); every lookup in initView() goes through it.
	 */
	private View view;
	private LinearLayout position_market_value;
	private View line2;
	private KeepScrollView mScrollView;
	/** 金额弹框 */
	private UserBankDetailPopupwindow mUserBankDetailPopupwindow;
	/**吐司*/
	private ToastShow toastShow;
	
	/**
	 * DIN1451 font read from assets each time the view is created, applied to the numeric views
	 * and the user id.
	 */
	private Typeface typeFace;

	/**
	 * 0 while the bank popup is closed and 1 while it is open. The show_bank tap flips it, and the
	 * popup's dismiss listener resets it to 0, so a dismissal from outside the row keeps the arrow
	 * in step.
	 */
	private int state = 0;

	/**
	 * Null until the detail reply arrives and again after the logout broadcast; deposit and
	 * withdraw taps return early while it is null.
	 */
	private UserInformation information;
	/**
	 * max is the money total from the balance reply, ccprice is the market value of positions, and
	 * sumyk is their profit against cost. The large total shown is max plus ccprice.
	 */
	private double sumyk,ccprice,max;
	/**
	 * Replaced by each asset reply and read only inside that reply's loop.
	 */
	private List<Position> positionList = null;
	/**
	 * Created on the main thread, so message 528 runs setCardPopup() there after the user detail
	 * callback has stored information.
	 */
	Handler mHandler = new Handler() {
		// Only code 528 is handled; any other message is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 528:
				setCardPopup();
				break;
			}
		}
	};

	/**
	 * Inflates the layout, finds the views, starts loading, and registers both receivers. Every
	 * registration here is undone in onDestroyView(), once per view lifetime.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_user, container, false);
		
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/DIN1451.ttf");
		toastShow = new ToastShow(getActivity());
		
		initView();
		initData();
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		mLoadMoneyReceiveBroadCast = new LoadMoneyReceiveBroadCast();
		// Both receivers use the same action, so one broadcast both zeroes the figures and starts
		// a new load.
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.sportscard.user_logout"));

		getActivity().registerReceiver(mLoadMoneyReceiveBroadCast,
				new IntentFilter("com.sportscard.user_logout"));
		return view;
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so these
	 * calls must stay paired with the registrations in onCreateView().
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		getActivity().unregisterReceiver(mLoadMoneyReceiveBroadCast);
	}

	/**
	 * Must run right after inflation, since every lookup reads view and the listeners set here
	 * route all taps to onClick().
	 */
	private void initView() {
		line2 = view.findViewById(R.id.line2);
		in_money = (TextView) view.findViewById(R.id.in_money);
		kequ_money = (TextView) view.findViewById(R.id.kequ_money);
		min_money = (TextView) view.findViewById(R.id.min_money);
		mScrollView = (KeepScrollView) view.findViewById(R.id.mScrollView);
		out_money = (TextView) view.findViewById(R.id.out_money);
		show_bank = (LinearLayout) view.findViewById(R.id.show_bank);
		position_market_value = (LinearLayout) view
				.findViewById(R.id.position_market_value);
		yinchang = (RelativeLayout) view.findViewById(R.id.yinchang);
		xl = (ImageView) view.findViewById(R.id.xl);
		yinchang_img = (ImageView) view.findViewById(R.id.yinchang_img);
		/** 用户userid */
		userid = (TextView) view.findViewById(R.id.userid);
		sum_yinkui = (TextView) view.findViewById(R.id.sum_yinkui);
		/**持仓体现*/
		ccprices=(TextView)view.findViewById(R.id.ccprice);
		max_money = (TextView) view.findViewById(R.id.max_money);
		/** 认证名称 ***/
		name = (TextView) view.findViewById(R.id.name);
		// 设置
		set_but = (RelativeLayout) view.findViewById(R.id.set_but);
		popup_layout = (RelativeLayout) view.findViewById(R.id.popup_layout);
		ph=(RelativeLayout) view.findViewById(R.id.ph);
		zq=(RelativeLayout) view.findViewById(R.id.zq);

		sum_money = (TextView) view.findViewById(R.id.sum_money);

		my_raise = (RelativeLayout) view.findViewById(R.id.my_raise);

		trading_detail = (RelativeLayout) view
				.findViewById(R.id.trading_detail);

		my_verfication = (RelativeLayout) view
				.findViewById(R.id.my_verfication);

		relative_hongbao = (RelativeLayout) view
				.findViewById(R.id.relative_hongbao);
		lswt = (RelativeLayout) view.findViewById(R.id.lswt);

		relative_in_1 = (RelativeLayout) view.findViewById(R.id.relative_in_1);
		relative_in_2 = (RelativeLayout) view.findViewById(R.id.relative_in_2);
		relative_in_3 = (RelativeLayout) view.findViewById(R.id.relative_in_3);

		relative_in_1.setOnClickListener(this);
		relative_in_2.setOnClickListener(this);
		relative_in_3.setOnClickListener(this);

		my_raise.setOnClickListener(this);
		trading_detail.setOnClickListener(this);
		my_verfication.setOnClickListener(this);
		set_but.setOnClickListener(this);
		out_money.setOnClickListener(this);
		in_money.setOnClickListener(this);
		show_bank.setOnClickListener(this);
		lswt.setOnClickListener(this);
		relative_hongbao.setOnClickListener(this);
		yinchang.setOnClickListener(this);
		ph.setOnClickListener(this);
		position_market_value.setOnClickListener(this);
		zq.setOnClickListener(this);
		// Without a stored token the bank row is hidden. onResume() repeats this check so the row
		// follows a login or logout made on another screen.
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			popup_layout.setVisibility(View.GONE);
		} else {
			popup_layout.setVisibility(View.VISIBLE);
		}
		/**设置字体*/
		max_money.setTypeface(typeFace);
		sum_money.setTypeface(typeFace);
		min_money.setTypeface(typeFace);
		kequ_money.setTypeface(typeFace);
		sum_yinkui.setTypeface(typeFace);
		ccprices.setTypeface(typeFace);
		userid.setTypeface(typeFace);
		
	}

	/**
	 * The two requests run independently and their replies may arrive in either order; only the
	 * asset request waits, because it is sent from the money reply.
	 */
	private void initData() {
		// 获取金额数据
		loadUserMoney();
		// 获取银行卡信息
		getAlreadyBinding();
	}

	// 获取账户的冻结和可用余额
	private void loadUserMoney() {
		// With no token nothing is requested, so the balance views keep whatever text they had.
		if (!StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			String id = SharedPreferencesManager.getUserId();
			if (StringUtil.isNotEmpty(id)) {
				userid.setText(id);
			}
			// A temporary name from preferences; setCardPopup() later replaces it, or shows "未认证"
			// when no bank account is known.
			name.setText(SharedPreferencesManager.getNAME());
			RequestParams rp = new RequestParams();
			rp.put("userId", SharedPreferencesManager.getUserId());
			rp.put("token", SharedPreferencesManager.getTOKEN());
			IRequest.post(API.USER_MONEY, rp, new RequestListener() {
				@Override
				public void requestSuccess(String json) {
					Log.d("LOGIN_SUCCESS", json);
					// BaseApplication keeps this UserMoney so the toggle and showMoney() can
					// redraw balances without a new request. Each balance field must be a numeric
					// string for the parseDouble calls below.
					UserMoney mUserMoney = JSON.parseObject(json,
							UserMoney.class);
					BaseApplication.setUserMoney(mUserMoney);
					min_money.setText(RiseNumberUtils
							.format("0.00")
							.format(Double.parseDouble(BaseApplication
									.getUserMoney().getFree())));
					kequ_money
							.setText(RiseNumberUtils.format("0.00").format(
									Double.parseDouble(BaseApplication
											.getUserMoney().getWithdrawable())));
					// The same four-field sum is computed again in the yinchang click and in
					// showMoney(). The three copies must stay in step or the figure changes when it is
					// toggled or resumed.
					Double sum = Double.parseDouble(BaseApplication
							.getUserMoney().getFreeze())
							+ Double.parseDouble(BaseApplication.getUserMoney()
									.getFree())
							+ Double.parseDouble(BaseApplication
									.getUserMoney().getWithdrawing())
							+ Double.parseDouble(BaseApplication
									.getUserMoney().getLocked());
					
					sum_money.setText(RiseNumberUtils.format("0.00").format(
							sum));
					// max adds free, freeze, locked and withdrawFreeze, while sum above uses
					// withdrawing in place of withdrawFreeze. For example, free 100, freeze 20,
					// locked 5 and withdrawFreeze 10 give a max of 135.
					double free = Double.parseDouble(mUserMoney.getFree());
					double freeze = Double.parseDouble(mUserMoney.getFreeze());
					double disableFreeze = Double.parseDouble(mUserMoney.getLocked());
					double withdrawFreeze = Double.parseDouble(mUserMoney
							.getWithdrawFreeze());
					max=0.00;
					max=free+freeze+disableFreeze+withdrawFreeze;
					
					// The asset request is sent only from here, so max is already set when its
					// reply adds ccprice to the total.
					loadUserAsset();
				}
				@Override
				public void requestError(VolleyError e) {

				}
			});
		}
	}// 用户持仓

	/**
	 * Returns 0 at once. The real results arrive later in the callback, which writes ccprice and
	 * sumyk and redraws the three views that depend on them.
	 */
	public double loadUserAsset() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_ASSET, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("用户持仓:", json);
				try {
					// Both totals restart at zero on every reply, so repeated loads do not pile
					// up.
					ccprice = 0.00;
					positionList = JSON.parseArray(json, Position.class);
					sumyk = 0.00;
					if (positionList != null && positionList.size() > 0) {
						for (Position mPosition : positionList) {
							double price = 0.00;
							// A position with no price is valued at 0, so it adds nothing to
							// ccprice and subtracts its full cost from sumyk.
							if(mPosition.getPrice() != null){
								price = Double.parseDouble(mPosition.getPrice());
							}
							double free = Double.parseDouble(mPosition.getFree());
							double locked = Double.parseDouble(mPosition.getLocked());
							double freeze = Double.parseDouble(mPosition.getFreeze());
							double cost = Double.parseDouble(mPosition.getCost());
							Double eod = mPosition.getEodPnl() == null ? null : Double.parseDouble(mPosition.getEodPnl());
							// Held quantity is free plus locked plus freeze. With 2, 1 and 1 at
							// price 10 and cost 30, the position adds 40 to ccprice and 10 to
							// sumyk.
							ccprice += (free + locked + freeze) * price;
							sumyk +=(free + locked + freeze) * price-cost;
						}
					}
					max_money.setText(RiseNumberUtils
							.format("0.00").format(max+ccprice));
					//持仓体现
					ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
					sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("用户持仓:", "错误");

			}
		});
		return 0;
	}
	  /**
	   * Most branches pick an Intent and break to the single startActivity() at the end, choosing
	   * LoginActivity whenever no token is stored. Branches that act in place return before
	   * reaching it.
	   */
	  @Override
	    public void onClick(View v) {
	        Intent intent = null;
	        switch (v.getId()) {
	        case R.id.position_market_value:
	        	if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				}else {
					intent = new Intent(getActivity(),
							UserTradingPositionActivity.class);
				}
	        	break;
	        case R.id.trading_detail:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							TransactionDetailsActivity.class);
				}

				break;
			case R.id.show_bank:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					// The popup is made once the user detail has come.
					if (mUserBankDetailPopupwindow == null) {
						return;
					}
					// Opening the popup sets state to 1 and turns the arrow up. Closing it sets
					// state to 0 first, because dismiss() also runs the listener that resets the
					// arrow.
					if (state == 0) {
						state = 1;
						mUserBankDetailPopupwindow.showAsDropDown(popup_layout);
						xl.setBackgroundResource(R.drawable.white_up);
					} else {
						state = 0;
						xl.setBackgroundResource(R.drawable.white_down);
						mUserBankDetailPopupwindow.dismiss();
					}
					return;
				}
				break;
			case R.id.set_but:
				intent = new Intent(getActivity(),
						SettingActivity.class);
				break;
			case R.id.yinchang:
				// When revealing, the figures are rebuilt from the stored UserMoney and the last
				// max, ccprice and sumyk, not fetched again.
				if (isShow==0) {
				    yinchang_img.setBackgroundResource(R.drawable.open_money);
				    max_money.setText(RiseNumberUtils.format("0.00").format(max+ccprice));
				    Double sum = Double.parseDouble(BaseApplication.getUserMoney().getFreeze())
							+ Double.parseDouble(BaseApplication.getUserMoney().getFree())
							+ Double.parseDouble(BaseApplication.getUserMoney().getWithdrawing())
							+ Double.parseDouble(BaseApplication.getUserMoney().getLocked());
				    sum_money.setText(RiseNumberUtils.format("0.00").format(sum));
				    min_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble
							(BaseApplication.getUserMoney().getFree())));
				    sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));
				    kequ_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble
							(BaseApplication.getUserMoney().getWithdrawable())));
				    ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
					isShow=1;
				}else {
					yinchang_img.setBackgroundResource(R.drawable.coles_money);
					max_money.setText("****");
					sum_money.setText("****");
					min_money.setText("****");
					kequ_money.setText("****");
					ccprices.setText("****");
					sum_yinkui.setText("****");
					isShow=0;
				}
				Log.d("SharedPreferences", isShow+"--");
				return;
			// All three rows open the same detail screen.
			case R.id.relative_in_1:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							InAndOutDetailsActivity.class);
				}
				break;
			case R.id.relative_in_2:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							InAndOutDetailsActivity.class);
				}
				break;
			case R.id.relative_in_3:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							InAndOutDetailsActivity.class);
				}
				break;
			case R.id.out_money:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);

				} else {
					// Nothing is known of the card before the user detail has come.
					if (information == null) {
						return;
					}
					// A client kind of "0" blocks deposit and withdraw with a toast.
					// isFastDoubleClick() stops repeated taps from stacking toasts.
					if (StringUtil
							.isNotEmpty(information.getClientKind())
							&& "0".equals(information
									.getClientKind())) {
						if (!OnClickUtils.isFastDoubleClick()) {
							toastShow.toastShow("暂不支持企业用户出入金，请登录网站操作");
						}
					} else {
						// Checks run in order: no bank name opens the verification dialog (1), no
						// payment password opens the password dialog (0), and only then the
						// trading-hours check runs. The argument is "1" for withdraw and "0" for
						// deposit, as FillingMoneyActivity reads it.
						if (StringUtil.isEmpty(information.getBankName())) {
							showSetupAlert(1);
						} else {
							if (!information.isPayPwd()) {
								showSetupAlert(0);
							} else {
								getSignInData("1");
							}
						}
					}
					return;
				}
				break;
			// Runs the same checks as out_money but ends with "0" instead of "1".
			case R.id.in_money:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);

				} else {
					if (information == null) {
						return;
					}
					if (StringUtil
							.isNotEmpty(information.getClientKind())
							&& "0".equals(information
									.getClientKind())) {
						if (!OnClickUtils.isFastDoubleClick()) {
							toastShow.toastShow("暂不支持企业用户出入金，请登录网站操作");
						}
					} else {
						if (StringUtil.isEmpty(information.getBankName())) {
							showSetupAlert(1);
						} else {
							if (!information.isPayPwd()) {
								showSetupAlert(0);
							} else {
								getSignInData("0");
							}
						}
					}
					return;
				}
				break;
			case R.id.lswt:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							HistoricalCommissionActivity.class);
				}
				break;
			case R.id.my_raise:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							RaiseRecordActivity.class);
				}

				break;
			case R.id.ph:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
					UserDistributionActivity.class);
				}
				break;
			case R.id.zq:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							UserLuckyQueryActivity.class);
				}
				break;
			case R.id.relative_hongbao:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							SendRedEnvelopeActivity.class);
				}
				break;
			case R.id.my_verfication:
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							VerificationCodeActivity.class);
				}
				break;
			default:
				break;

			}
	        startActivity(intent);
	    }
	/**
	 * Shows a one-button dialog whose button only cancels it. The layout is set on the window
	 * after show(), so it replaces the dialog's default content.
	 */
	private void showNoMoneyAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_no_money);
		Button ok = (Button) window
				.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	/**
	 * i selects the prompt. 0 asks for a payment password and opens PaymentPasswordActivity with
	 * type "0"; any other value asks for verification and opens BindingBankHomeActivity. The
	 * dialog closes once the next screen is started.
	 */
	private void showSetupAlert(final int i) {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_in_out_money);
		TextView ok = (TextView) window
				.findViewById(R.id.btn_ok);
		TextView cancel = (TextView) window
				.findViewById(R.id.btn_cancel);
		TextView inout_minxi = (TextView) window
				.findViewById(R.id.inout_minxi);
		ImageView imgae_inout = (ImageView) window
				.findViewById(R.id.imgae_inout);
		if (i == 0) {
			ok.setText("立即设置");
			inout_minxi.setText("您还没设置支付密码");
			imgae_inout
					.setImageResource(R.drawable.s_mine_password);
		} else {
			ok.setText("立即认证");
			inout_minxi.setText("您还没实名认证");
			imgae_inout
					.setImageResource(R.drawable.s_mine_popupunauthorized);
		}
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent;
				if (i == 0) {
					intent = new Intent(
							getActivity(),
							PaymentPasswordActivity.class);
					intent.putExtra("type", "0");
				} else {
					intent = new Intent(
							getActivity(),
							BindingBankHomeActivity.class);
				}
				startActivity(intent);
				dlg.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * 用户签到
	 */
	private void getSignInData(final String states) {
		// Asks the server whether deposit and withdraw are open now. A msg of "1" opens
		// FillingMoneyActivity with states and the current information; any other value shows the
		// hours toast.
		if(StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())){
			// No parameters are sent, and the request is made only when a user id is stored.
			IRequest.post(API.SIGN_IN, null, new RequestListener() {
				@Override
				public void requestSuccess(String json) {
					Log.d("签到", json);
					try {
						JSONObject jo=new JSONObject(json);
						// A reply without msg throws JSONException, which is only logged, so
						// nothing opens.
						String msg=jo.getString("msg");
						if("1".equals(msg)){
							// 出入金
							Intent intent= new Intent(getActivity(),FillingMoneyActivity.class);
							intent.putExtra("state", states);
							intent.putExtra("information",information);
							startActivity(intent);
						}else{
							toastShow.toastShow("出入金时间为工作日9:30~15:00");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void requestError(VolleyError e) {

				}
			});
		}
	}

	// 获取绑定数据
	private void getAlreadyBinding() {
		// Gated on the user id, while loadUserMoney() is gated on the token.
		if(StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())){
			RequestParams rp = new RequestParams();
			rp.put("userId", SharedPreferencesManager.getUserId());
			rp.put("token", SharedPreferencesManager.getTOKEN());
			IRequest.post(API.USER_DETAIL, rp, new RequestListener() {
				@Override
				public void requestSuccess(String json) {
					Log.d("已绑卡信息", "user detail loaded");
					// Each reply replaces information, so the popup and the deposit checks use the
					// latest detail.
					information = JSON.parseObject(json,
							UserInformation.class);
					// The name is saved before message 528 is sent, because setCardPopup() reads it
					// back from preferences.
					SharedPreferencesManager.setNAME(information.getRealName());
					// setCardPopup() then runs from mHandler on the thread that created it.
					mHandler.sendEmptyMessage(528);
				}
				@Override
				public void requestError(VolleyError e) {

				}
			});
		}
	}

	/**
	 * Shows "未认证" when there is no detail or no bank account, and the saved real name otherwise.
	 * Each call builds a new popup from information, replacing the previous one, and its dismiss
	 * listener resets state and the arrow. showMoney() then reapplies the show or mask state.
	 */
	private void setCardPopup() {
		if (information == null || StringUtil.isEmpty(information.getBankAccount())) {
			name.setText("未认证");
		} else {
			name.setText(SharedPreferencesManager.getNAME());
		}
		if (information != null) {
			mUserBankDetailPopupwindow = new UserBankDetailPopupwindow(
					getActivity(), information);
			mUserBankDetailPopupwindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							state = 0;
							xl.setBackgroundResource(R.drawable.white_down);
						}
					});
		}
		showMoney();
	}

	/**
	 * Both loads run again each time the fragment resumes, in addition to the load in
	 * onCreateView(). The token check for the popup row is repeated, and the figures are redrawn
	 * from the values held so far.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			popup_layout.setVisibility(View.GONE);
		} else {
			popup_layout.setVisibility(View.VISIBLE);
		}
		showMoney();

	}
	/**
	 * With isShow at 1, the figures are rebuilt from the stored UserMoney and the last totals, and
	 * if any balance fails to parse, sum stays 0. With isShow at 0, every figure is masked.
	 */
	private void showMoney() {
		if (isShow==1) {
			Log.d("SharedPreferences", "显示"+isShow);
			yinchang_img.setBackgroundResource(R.drawable.open_money);
			max_money.setText(RiseNumberUtils.format("0.00").format(max+ccprice));
			Double sum = 0.00;
			try {
				sum = Double.parseDouble(BaseApplication.getUserMoney().getFreeze())
						+ Double.parseDouble(BaseApplication.getUserMoney().getFree())
						+ Double.parseDouble(BaseApplication.getUserMoney().getWithdrawing())
						+ Double.parseDouble(BaseApplication.getUserMoney().getLocked());
			} catch (Exception e) {
			}
		    sum_money.setText(RiseNumberUtils.format("0.00").format(sum));
		    // Free and withdrawable are redrawn only when non-empty; otherwise they keep their
		    // earlier text.
		    if(StringUtil.isNotEmpty(BaseApplication.getUserMoney().getFree())){
			    min_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble
						(BaseApplication.getUserMoney().getFree())));
		    }
		    sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));
		    if(StringUtil.isNotEmpty(BaseApplication.getUserMoney().getWithdrawable())){
			    kequ_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble
						(BaseApplication.getUserMoney().getWithdrawable())));
		    }
		    ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
			
		}else {
			Log.d("SharedPreferences", "隐藏"+isShow);
			yinchang_img.setBackgroundResource(R.drawable.coles_money);
			max_money.setText("****");
			sum_money.setText("****");
			min_money.setText("****");
			kequ_money.setText("****");
			ccprices.setText("****");
			sum_yinkui.setText("****");
		}
	}

	/**
	 * Starts a fresh initData() when the logout action arrives.
	 */
	public class LoadMoneyReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

	/**
	 * On the logout action, resets every figure to 0.00 and the user id to empty, without checking
	 * isShow.
	 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			min_money.setText("0.00");
			sum_money.setText("0.00");
			max_money.setText("0.00");
			ccprices.setText("0.00");
			kequ_money.setText("0.00");
			sum_yinkui.setText("0.00");
			userid.setText("");
			// Clearing information makes the next detail load repopulate it before setCardPopup()
			// runs.
			information = null;
		}
	}
}
