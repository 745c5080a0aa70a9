/*
 * Runs a deposit or withdrawal form against the user's bound bank card, chosen by the intent extra
 * "state": "0" gives the deposit layout, any other value the withdrawal one with the withdrawable
 * balance shown. onCreate registers a receiver for APPConfig.MONEY_RESULTS, builds the views from
 * the passed UserInformation and requests the balance. The amount field is held to a money format,
 * and the confirm button enables only for a positive amount. Confirming first asks the sign-in
 * endpoint, and only a "1" reply opens BankKeyPopupwindow with the amount and mode over a dimmed
 * window; a result broadcast closes the screen.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.UserInformation;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FillingMoneyActivity extends BaseActivity implements android.view.View.OnClickListener{

    private TextView bank_name,bank_numer,money,text_register,title;
    private Button back;
    private TextView mTipsTextView;
    private EditText edit_money;
    /**
     * Mode flag from the intent: "0" means deposit, and anything else, including null, means
     * withdrawal; it is also passed on to the popup.
     */
    private String state;
    private RelativeLayout head_left_click,head_right_click;
    private ImageView bank_image;
    /**
     * initView reads the bank name and account number straight from this, so both are expected to
     * be set, and the account to have at least four characters.
     */
    private UserInformation information;
    private MoneyResultsBroadCast mMoneyResultsBroadCast;//入出金结果广播intent-filter
    private BankKeyPopupwindow bankKeyPopupwindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_money);
        //注册广播
        mMoneyResultsBroadCast=new MoneyResultsBroadCast();
        // Registered before any request is sent, so a result broadcast can close the screen at any
        // point while it is open; the matching unregister is in onDestroy.
        registerReceiver(mMoneyResultsBroadCast,new IntentFilter(APPConfig.MONEY_RESULTS));
        initView();
        loadUserMoney();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMoneyResultsBroadCast!=null){
            unregisterReceiver(mMoneyResultsBroadCast);
        }
    }

    private void initView() {
        state=getIntent().getStringExtra("state");
        information=(UserInformation) getIntent().getSerializableExtra("information");
        back=(Button)findViewById(R.id.back);
        title =(TextView)findViewById(R.id.title);
        money=(TextView)findViewById(R.id.money);
        bank_name=(TextView)findViewById(R.id.bank_name);
        bank_numer=(TextView)findViewById(R.id.bank_numer);
        edit_money=(EditText)findViewById(R.id.edit_money);
        bank_image=(ImageView)findViewById(R.id.bank_image);
        mTipsTextView=(TextView)findViewById(R.id.tv_tips);
        text_register=(TextView)findViewById(R.id.text_register);
        head_left_click=(RelativeLayout)findViewById(R.id.head_left_click);
        head_right_click=(RelativeLayout)findViewById(R.id.head_right_click);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        back.setOnClickListener(this);
        // Disabled after setOnClickListener, which makes a view clickable; the amount watcher
        // turns it back on once a positive amount is typed.
        back.setClickable(false);
        if ("0".equals(state)) {
            title.setText("入金");
            text_register.setText("查看限额");
            money.setVisibility(View.INVISIBLE);
            edit_money.setHint("请输入充值金额");
            text_register.setVisibility(View.VISIBLE);
            mTipsTextView.setVisibility(View.VISIBLE);
        } else {
			    title.setText("出金");
				text_register.setText("转出说明");
                money.setVisibility(View.VISIBLE);
                edit_money.setHint("请输入出金金额");
                text_register.setVisibility(View.INVISIBLE);
                mTipsTextView.setVisibility(View.INVISIBLE);
			}
        
        bank_name.setText(information.getBankName());
        String bankAccount=information.getBankAccount();
        // Shows only the last four characters, so an account ending in 6789 is labelled " 尾号
        // 6789".
        bank_numer.setText(" 尾号 "+bankAccount.substring(bankAccount.length()-4,bankAccount.length()));
        // Picks the card icon by the exact bank name; a name not listed leaves the image set in
        // the layout.
        switch (information.getBankName()){
            case"工商银行":
                 bank_image.setImageResource(R.drawable.gs);
                 break;
            case"农业银行":
                bank_image.setImageResource(R.drawable.ny);
                break;
            case"中国银行":
                bank_image.setImageResource(R.drawable.zg);
                break;
            case"建设银行":
                bank_image.setImageResource(R.drawable.js);
                break;
            case"交通银行":
                bank_image.setImageResource(R.drawable.jt);
                break;
            case"兴业银行":
                bank_image.setImageResource(R.drawable.xy);
                break;
            case"光大银行":
                bank_image.setImageResource(R.drawable.gd);
                break;
            case"平安银行":
                bank_image.setImageResource(R.drawable.pa);
                break;
            case"邮政储蓄":
                bank_image.setImageResource(R.drawable.yz);
                break;
            case"浦发银行":
                bank_image.setImageResource(R.drawable.pf);
                break;
            case"中信银行":
                bank_image.setImageResource(R.drawable.zx);
                break;
            case"北京银行":
                bank_image.setImageResource(R.drawable.bj);
                break;
        }
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each rule below rewrites the field with setText, which runs this watcher again
                // on the new text, so the button state is settled by that later pass.
                if (StringUtil.isNotEmpty(s.toString())){
                    if (s.toString().contains(".")) {
                        // Cuts the text to two decimals: for "12.345" the point is at index 2, and
                        // 6-1-2=3 digits follow, so the text becomes subSequence(0,5) = "12.34"
                        // with the cursor at the end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            edit_money.setText(s);
                            edit_money.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the point.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        edit_money.setText(s);
                        edit_money.setSelection(2);
                    }
                    // A leading zero may only be followed by a point: "05" is cut back to "0" and
                    // the method returns, leaving the button update to the pass that setText
                    // starts.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if(!s.toString().substring(1, 2).equals(".")){
                        	edit_money.setText(s.subSequence(0, 1));
                        	edit_money.setSelection(1);
                        	return;
                        }
                    }
                }
                // The button is enabled only for text that parses to more than zero; empty text,
                // "0" and "0.00" all keep it disabled with the first background color.
                if (!StringUtil.isNotEmpty(s.toString()) || Double.parseDouble(s.toString())<=0.00){
                    back.setClickable(false);
                    back.setBackgroundColor(Color.parseColor("#92a0ad"));
                }else{
                    back.setClickable(true);
                    back.setBackgroundColor(Color.parseColor("#c69f63"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the switch, though only the confirm case uses it.
        String money=edit_money.getText().toString().trim();
        switch (v.getId()){
            case R.id.head_left_click://返回
                finish();
                break;
            case R.id.head_right_click://查看限额
                // The right header opens LimitActivity only in deposit mode; in withdrawal mode a
                // tap does nothing.
                if ("0".equals(state)) {
                    startActivity(new Intent(FillingMoneyActivity.this,LimitActivity.class));
                }
                break;
            case R.id.back:
                // Checked again here, independently of the button's clickable state; an empty or
                // non-positive amount stops with a toast before any request.
                if(StringUtil.isEmpty(money)||Double.parseDouble(money) <= 0){
                    new ToastShow(this).toastShow("请输入正确的金额");
                    return;
                }
                // Hides the soft keyboard through the window's decor view, if one exists yet,
                // before the sign-in request can bring up the popup.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
			 getSignInData();
                break;
            default:
                break;
        }
    }

    /**
     * 键盘点击完成背景变暗
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1f restores full opacity and 0.5f half-dims the activity while the popup is up; the
        // attribute takes values from 0.0 to 1.0.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 签到接口
     */
    private void getSignInData() {
        // Without a saved user id nothing is sent and no feedback is shown.
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            IRequest.post(API.SIGN_IN, null,new RequestListener() {
                @Override
                public void requestSuccess(String response) {
                    Log.d("签到",response);
                    final FragmentManager fragmentManager= getSupportFragmentManager();
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        String msg=jsonObject.getString("msg");
                        // Only a "msg" of "1" opens the popup; any other value shows the
                        // transfer-hours toast, and a reply without "msg" or that is not valid
                        // JSON falls into the catch.
                        if ("1".equals(msg)) {
                            // The popup gets the current trimmed amount and the mode; the dismiss
                            // listener restores the window alpha that the backgroundAlpha(0.5f)
                            // call below lowers.
                            bankKeyPopupwindow=new BankKeyPopupwindow(FillingMoneyActivity.this,fragmentManager,edit_money.getText().toString().trim(), state);
                            bankKeyPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            bankKeyPopupwindow.showAtLocation(edit_money, Gravity.BOTTOM,0,0);
                            bankKeyPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    backgroundAlpha(1f);
                                }
                            });
                            backgroundAlpha(0.5f);
                        } else {
                            Toast toast = Toast.makeText(FillingMoneyActivity.this, "出入金时间为工作日9:30~15:00",Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ToastShow(FillingMoneyActivity.this).toastShow("系统繁忙,稍后再试");
                    }
                }

                @Override
                public void requestError(VolleyError error) {
                    new ToastShow(FillingMoneyActivity.this).toastShow("系统繁忙,稍后再试");
                }
            });
        }
    }

    /**
     * Fetches the balance with the saved user id and token and writes "withdrawable" to the money
     * label with two decimals, so "12.5" shows as 12.50. It runs in both modes, though the label
     * is visible only for withdrawal; a JSON error or network failure is only logged and the label
     * keeps its layout text.
     */
    public void loadUserMoney(){
        RequestParams params=new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token",SharedPreferencesManager.getTOKEN());
        IRequest.post(API.USER_MONEY, params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.d("用户资金:",response);
                try {
                    JSONObject object=new JSONObject(response);
                    String withdrawable=object.getString("withdrawable");//可提取余额
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                    String strMoney=df.format(Double.parseDouble(withdrawable));
                    money.setText("可转出余额 "+strMoney);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                Log.d("用户资金:","错误");
            }
        });
    }

    /**
     * 入出金结果广播
     */
    public class MoneyResultsBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching MONEY_RESULTS closes the screen, whatever the intent carries.
            FillingMoneyActivity.this.finish();
        }
    }
}
