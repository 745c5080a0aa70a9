/*
 * Shows the user's already bound bank card: bank name, branch, a logo picked from the bank name,
 * the reserved mobile number and the card number, with the last two partly masked. The data
 * arrives as a serialized UserInformation in the launching intent, and the only interaction is the
 * back button, which closes the screen.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.user.model.UserInformation;

public class AlreadyBindingActivity extends BaseActivity {
    private RelativeLayout head_left_click;//返回按钮

    private UserInformation information;
    private ImageView bankIamger;
    private TextView bankName, bankAccount, branchBankName;
    private TextView mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_binding);
        initView();
        // The launcher must put this extra under the key "information"; every line below reads
        // from it.
        information = (UserInformation) getIntent().getSerializableExtra("information");
        bankName.setText(information.getBankName());
        branchBankName.setText(information.getBranchBankName());
        // Exact match on the Chinese bank name; a bank not listed keeps whatever image the layout
        // gives the view.
        switch (information.getBankName()) {
            case "工商银行":
                bankIamger.setImageResource(R.drawable.gs);
                break;
            case "建设银行":
                bankIamger.setImageResource(R.drawable.js);
                break;
            case "中国银行":
                bankIamger.setImageResource(R.drawable.zg);
                break;
            case "中信银行":
                bankIamger.setImageResource(R.drawable.zx);
                break;
            case "光大银行":
                bankIamger.setImageResource(R.drawable.gd);
                break;
            case "平安银行":
                bankIamger.setImageResource(R.drawable.pa);
                break;
            case "兴业银行":
                bankIamger.setImageResource(R.drawable.xy);
                break;
            case "民生银行":
                bankIamger.setImageResource(R.drawable.ms);
                break;
            case "招商银行":
                bankIamger.setImageResource(R.drawable.zs);
                break;
            case "广发银行":
                bankIamger.setImageResource(R.drawable.gf);
                break;
        }
        Log.d("已绑卡信息", information.getResevedMobile());
        String mobileNumber = information.getResevedMobile();
        // Keeps the first 3 and chars 7–10, so the number must have at least 11 characters:
        // "13812345678" becomes "138****5678".
        mobileNumber = mobileNumber.substring(0, 3) + "****" + mobileNumber.substring(7, 11);
        mobile.setText(mobileNumber);

        String bankNo = information.getBankAccount();
        // Keeps the first and last 4 digits around a fixed mask whatever the length, e.g.
        // "6222020200112233445" becomes "6222 **** **** **** 3445".
        bankNo = bankNo.substring(0, 4) + " **** **** **** " + bankNo.substring(bankNo.length() - 4, bankNo.length());
        bankAccount.setText(bankNo);
    }

    private void initView() {
        bankIamger = (ImageView) findViewById(R.id.bankIamger);
        bankName = (TextView) findViewById(R.id.bankName);
        bankAccount = (TextView) findViewById(R.id.bankAccount);
        branchBankName = (TextView) findViewById(R.id.branchBankName);
        mobile = (TextView) findViewById(R.id.mobile);

        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        // Clicks go to onClick below, so BaseActivity must implement View.OnClickListener.
        head_left_click.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回上一个页面
            case R.id.head_left_click:
                finish();
                break;
        }
    }
}
