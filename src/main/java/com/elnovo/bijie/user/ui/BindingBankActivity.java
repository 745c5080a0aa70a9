/*
 * Lists a fixed set of banks and hands the tapped one back to the screen that started this one.
 * initBanks fills mDataArray, and initData binds it through CommonAdapter and adds the click
 * listener. On a tap, that entry's bankCode and name go into an Intent, which is set as the result
 * with code 100 before the activity finishes. The header buttons either close the screen or open
 * LimitActivity.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.user.model.BankModel;

import java.util.ArrayList;
import java.util.List;

public class BindingBankActivity extends BaseActivity {

    private ListView mBankList;
    /**
     * Built once by initBanks; list positions map straight to indexes in this list, which the item
     * click handler relies on.
     */
    private List<BankModel> mDataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);

        // initView must run first, because initData uses mBankList, which is null until initView
        // finds it.
        initView();
        initData();
    }

    private void initView ( ){

        RelativeLayout head_left_click = (RelativeLayout) findViewById( R.id.head_left_click );
        head_left_click.setOnClickListener( this );

        RelativeLayout head_right_click = (RelativeLayout) findViewById( R.id.head_right_click );
        head_right_click.setOnClickListener( this );

        mBankList = (ListView) findViewById( R.id.bank_list );
    }

    private void initData ( ) {

        // Fills mDataArray before the adapter is created, so the adapter and the click listener
        // never see a null list.
        initBanks( );

        mBankList.setAdapter( new CommonAdapter<BankModel>(this, R.layout.bindbank_item_layout, mDataArray) {
            @Override
            public void convert(ViewHolder helper, BankModel item) {

                helper.setImageResource( R.id.ioc, item.getBankIcon() );
                helper.setText( R.id.name, item.getName() );
            }
        });

        mBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.putExtra( "bankCode", mDataArray.get( position ).getBankCode() );
                intent.putExtra("bankName", mDataArray.get( position ).getName() );

                // Result code 100, not RESULT_OK, is what BindingBankHomeActivity checks to tell a
                // bank choice from a branch choice.
                BindingBankActivity.this.setResult( 100, intent );
                finish();
            }
        });
    }

    private void initBanks ( ) {

        mDataArray = new ArrayList<>();

        // Each entry is a display name, an icon drawable and the numeric bank code that is later
        // posted as bankNo; the order here is the on-screen order.
        mDataArray.add( new BankModel( "工商银行", R.drawable.gs, 102 ) );
        mDataArray.add( new BankModel( "农业银行", R.drawable.ny, 103 ) );
        mDataArray.add( new BankModel( "中国银行", R.drawable.zg, 104 ) );
        mDataArray.add( new BankModel( "建设银行", R.drawable.js, 105 ) );

        mDataArray.add( new BankModel( "交通银行", R.drawable.jt, 301 ) );
        mDataArray.add( new BankModel( "兴业银行", R.drawable.xy, 309 ) );
        mDataArray.add( new BankModel( "光大银行", R.drawable.gd, 303 ) );
        mDataArray.add( new BankModel( "平安银行", R.drawable.pa, 307 ) );
        mDataArray.add( new BankModel( "浦发银行", R.drawable.pf, 310 ) );
        mDataArray.add( new BankModel( "中信银行", R.drawable.zx, 302 ) );
        mDataArray.add( new BankModel( "北京银行", R.drawable.bj, 313 ) );
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view fall through with no action.
        switch ( v.getId() ) {

            case R.id.head_left_click:
                finish();
                break;

            case R.id.head_right_click:

                Intent intent = new Intent(this, LimitActivity.class);
                startActivity(intent);
                break;
        }
    }
}
