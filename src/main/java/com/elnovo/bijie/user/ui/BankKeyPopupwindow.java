/*
 * Shows a popup where the user types a payment password on an in-app keyboard and then submits
 * either a deposit or a withdrawal of a fixed amount. The constructor wires the layout, the
 * password field and the KeyboardUtil. A tap on the payment button picks inMoney or outMoney from
 * the state string, and both post the MD5 of the trimmed password with the stored user id and
 * token. Both request callbacks share the popup, the LoadingFragment and the host activity. Each
 * success or refusal closes the loader and the popup and shows the server's message, and a success
 * also opens InOutMoneyResultsActivity.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.KeyboardUtil;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the amount and the mode for one payment attempt; both are fixed in the constructor, so a
 * different amount or mode needs a new instance.
 */
public class BankKeyPopupwindow extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private Activity buy_context;

    private Button payment;
    private LinearLayout close;
    /**
     * money is sent unchanged as transferAmount and also passed to the result screen; state "0"
     * selects a deposit and any other value selects a withdrawal.
     */
    private String money, state;
    private EditText password;

    /**
     * Loader shown through fragmentManager while a request runs; it is fetched once with
     * getInitialize in the constructor and reused by both requests.
     */
    private LoadingFragment ld;
    private FragmentManager fragmentManager;

    private TextView back_password;

    /**
     * Drives the in-app keyboard for the password field; it is created near the end of the
     * constructor, after the touch listener that uses it, which works because a touch can only
     * arrive once construction is done.
     */
    private KeyboardUtil mKeyboardUtils;
    private KeyboardView mKeyboardView;

    private HttpUtils mHttpUtils;
    private HttpHandler mHttpHandler;

    public BankKeyPopupwindow(final Activity context, FragmentManager fragmentManager, String money, String state) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_bank_key, null);
        buy_context = context;
        this.fragmentManager = fragmentManager;
        this.money = money;
        this.state = state;

        ld = LoadingFragment.getInitialize();

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focusable plus outside-touchable, together with the background drawable set below, lets
        // a tap outside the popup close it.
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        // This later call replaces the Animation_Dialog style set just above, so mDetail_style is
        // the animation actually used.
        this.setAnimationStyle(R.style.mDetail_style);

        payment = (Button) contentView.findViewById(R.id.payment);
        close = (LinearLayout) contentView.findViewById(R.id.close);
        back_password = (TextView) contentView.findViewById(R.id.back_password);
        payment.setOnClickListener(this);
        close.setOnClickListener(this);
        back_password.setOnClickListener(this);
        password = (EditText) contentView.findViewById(R.id.password);
        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the EditText still handle the touch itself (focus and
                // cursor) after the custom keyboard is shown.
                mKeyboardUtils.showKeyboard();
                return false;
            }
        });

        // With TYPE_NULL the system keyboard stays closed, so KeyboardUtil is the only input path
        // for the password.
        password.setInputType(InputType.TYPE_NULL); // 关闭IMS系统键盘
        password.setTransformationMethod(PasswordTransformationMethod
                .getInstance());// 设置为密码输入

        mKeyboardView = (KeyboardView) contentView
                .findViewById(R.id.keyboardView);
        mKeyboardUtils = new KeyboardUtil(mKeyboardView, buy_context, password);

        Log.d("state", state);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close:
            dismiss();
            break;
        case R.id.payment:
            // Only the exact string "0" sends a deposit; every other state value sends a
            // withdrawal.
            if ("0".equals(state)) {
                inMoney();
            } else {
                outMoney();
            }
            break;
        case R.id.back_password:
            // The popup is closed before the reset-password screen opens, and that screen receives
            // state "1".
            dismiss();

            Intent intent = new Intent(buy_context,
                    BackPayPasswordOneActivity.class);
            intent.putExtra("state", "1");
            buy_context.startActivity(intent);
            break;
        default:
            break;
        }

    }

    /**
     * 入金请求
     */
    public void inMoney() {

        ld.show(fragmentManager, "加载中..");
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        rp.put("transferAmount", money);
        rp.put("transferType", "5");
        // Only the MD5 of the trimmed text leaves the device, so leading or trailing spaces never
        // count toward the password.
        rp.put("payPassword", MD5Util.md5(password.getText().toString().trim()));
        IRequest.post(API.IN_MONEY, rp, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.d("入金信息", json);

                try {
                    JSONObject data = new JSONObject(json);
                    // Both branches close the popup and the loader; only success opens the result
                    // screen, with type "0" for a deposit.
                    if (data.getBoolean("success")) {

                        dismiss();
                        ld.dismiss();

                        Intent in = new Intent(buy_context,
                                InOutMoneyResultsActivity.class);
                        in.putExtra("money", money);
                        in.putExtra("type", "0");
                        buy_context.startActivity(in);

                    } else {

                        dismiss();
                        ld.dismiss();

                    }

                    // Shown after either branch, so on a refused deposit the server's msg is the
                    // only feedback the user gets.
                    Toast toast = Toast.makeText(buy_context,
                            data.getString("msg"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A network or HTTP failure closes only the loader and keeps the popup open, so
                // the password can be entered again.
                ld.dismiss();
                Toast toast = Toast.makeText(buy_context, "入金失败",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * 出金请求
     */
    public void outMoney() {

        ld.show(fragmentManager, "加载中..");

        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        rp.put("transferAmount", money);
        rp.put("bankOption", "O");
        rp.put("payPassword", MD5Util.md5(password.getText().toString().trim()));
        IRequest.post(API.OUT_MONEY, rp, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.d("出金信息", json);

                try {
                    JSONObject data = new JSONObject(json);
                    // Same flow as the deposit, but the result screen gets type "1" and the loader
                    // is closed after that screen is started.
                    if (data.getBoolean("success")) {

                        dismiss();

                        Intent in = new Intent(buy_context,
                                InOutMoneyResultsActivity.class);
                        in.putExtra("money", money);
                        in.putExtra("type", "1");
                        buy_context.startActivity(in);

                        ld.dismiss();

                    } else {

                        dismiss();
                        ld.dismiss();

                    }

                    Toast toast = Toast.makeText(buy_context,
                            data.getString("msg"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed still clears the loader here, though the popup
                    // stays open.
                    ld.dismiss();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // As with deposits, a transport failure leaves the popup open for another try.
                ld.dismiss();
                Toast toast = Toast.makeText(buy_context, "出金失败",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }
}
