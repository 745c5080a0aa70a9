/*
 * Lets the user search the branches of one bank and hand the chosen one back to the caller. The
 * bank code arrives in the starting intent, and each change to the search field posts the typed
 * text with that code and the saved user id and token. A reply that still matches the field either
 * fills the list or shows the empty-data view. Tapping a row sets result 101 with the branch name
 * and number and closes the screen.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.user.model.Bank;
import com.elnovo.bijie.user.model.BankRoot;

import org.json.JSONException;

public class BranchActivity extends BaseActivity {
    private ListView list_branch;
    /**
     * Holds the parsed reply and is replaced by every reply that still matches the field text.
     */
    private BankRoot mBankRoot;
    private RelativeLayout head_left_click,head_right_click;
    private EditText bank_name;
    /**
     * Bank code read from the intent extra "bankCode"; it is 0 when the caller sets none, and it
     * is sent unchanged as the "bank" parameter of every search.
     */
    private int bankCode;
    private LinearLayout notData;//数据为空提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch);
        initView();
    }

    private void initView(){
        bankCode=getIntent().getIntExtra("bankCode",0);
        notData=(LinearLayout)findViewById(R.id.notData);
        list_branch=(ListView)findViewById(R.id.list_branch);
        head_left_click=(RelativeLayout)findViewById(R.id.head_left_click);
        head_right_click=(RelativeLayout)findViewById(R.id.head_right_click);
        bank_name=(EditText)findViewById(R.id.bank_name);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        bank_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke sends its own request, including when the field becomes
                    // empty. Only the answer for the text now in the field is shown.
                    loadBankName(bank_name.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's branch comes from the adapter that shows it, whatever answer
                // came since.
                Intent intent=new Intent();
                Bank bank = (Bank) parent.getItemAtPosition(position);
                intent.putExtra("branchName",bank.getBankName());
                intent.putExtra("branchCode",bank.getBankNo());
                // The caller receives result code 101 with the extras branchName and branchCode,
                // and finishing right after hands them back; the header back area instead finishes
                // without a result.
                setResult(101,intent);
                finish();
            }
        });
    }
    /**
     * 支行名称
     */
    private void loadBankName(final String name) {
        // Builds the query from the bank code, the search text (which may be empty) and the saved
        // user id and token, then posts it to API.BANK_NAME; the reply is handled in the listener,
        // not returned.
        RequestParams rp = new RequestParams();
        rp.put("bank", String.valueOf(bankCode));
        rp.put("subbranch", name);
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        Log.d("loadBankName",bankCode+"--"+name);
        IRequest.post(API.BANK_NAME, rp, new RequestListener() {
            @Override
            public void requestSuccess(String response) throws JSONException {
                Log.d("loadBankName",response);
                // An answer for text that has been typed over since is dropped.
                if (!name.equals(bank_name.getText().toString())) {
                    return;
                }
                // Parses the whole reply into BankRoot with fastjson; only the success flag and
                // the result list are used below.
                mBankRoot = JSON.parseObject(response, BankRoot.class);
                if (mBankRoot.isSuccess()) {
                    // A null or empty result list counts as no match, so the list is hidden and
                    // the notData hint shown, and the old rows disappear. Otherwise a new adapter
                    // replaces the previous one and binds each Bank's name into branch_name.
                    if (mBankRoot.getResult() != null && mBankRoot.getResult().size()>0){
                        notData.setVisibility(View.GONE);
                        list_branch.setVisibility(View.VISIBLE);
                        list_branch.setAdapter(new CommonAdapter<Bank>(BranchActivity.this, R.layout.branch_item_layout, mBankRoot.getResult()) {
                            @Override
                            public void convert(ViewHolder helper, Bank item) {
                                helper.setText(R.id.branch_name,item.getBankName());
                            }
                        });
                    }else{
                        notData.setVisibility(View.VISIBLE);
                        list_branch.setVisibility(View.GONE);
                    }
                } else {
                    // A reply whose success flag is false and a network error both show the same
                    // busy message and leave the current list as it is.
                    ToastManager.show(BranchActivity.this, "系统繁忙，请稍候重试");
                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastManager.show(BranchActivity.this, "系统繁忙，请稍候重试");
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left_click:        //返回
                finish();
                break;
        }
    }


}
