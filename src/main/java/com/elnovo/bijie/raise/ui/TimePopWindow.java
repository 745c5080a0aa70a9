/*
 * Shows a full-screen, focusable popup listing project types from the supplied list, each row
 * labelled with its name and count, with an image marking the row at mIndex. Row clicks go to the
 * caller's listener, while the highlighted row can also be changed from outside by a broadcast
 * that resets mIndex and rebuilds the adapter. The receiver is registered on the activity in the
 * constructor, so release must be called to unregister it.
 */
package com.elnovo.bijie.raise.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.market.model.ProjectType;

import java.util.List;

public class TimePopWindow extends PopupWindow {

    private View contentView;
    private ListView type_list;

    private Activity mActivity;
    private Context mContext;
    private List<ProjectType> mProjectTypeArray;
    /**
     * Compared with each row's position in convert, so a value outside 0 to size-1 highlights no
     * row.
     */
    private int mIndex;
    private CommonAdapter mCommonAdapter;

    private TypeReceiveBroadCast mTypeReceiveBroadCast;

    public TimePopWindow(Activity context, List<ProjectType> projectTypeArray, AdapterView.OnItemClickListener onItemClickListener, int index) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = context;
        mIndex = index;
        // The adapter gets the application context, while the receiver is registered and
        // unregistered on the activity itself.
        mContext = context.getApplicationContext();
        mProjectTypeArray = projectTypeArray;

        mTypeReceiveBroadCast = new TypeReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ybk.project_type");
        // Registered on the Activity, so any "com.ybk.project_type" broadcast changes the selected
        // row until release is called.
        mActivity.registerReceiver(mTypeReceiveBroadCast, filter);

        contentView = inflater.inflate(R.layout.popupwindow_project_type, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        type_list = (ListView) contentView.findViewById(R.id.type_list);
        type_list.setOnItemClickListener(onItemClickListener);

        setAdapter();
    }

    private void setAdapter() {
        mCommonAdapter = new CommonAdapter<ProjectType>(mContext, R.layout.item_poject_list_layout, mProjectTypeArray) {
            @Override
            public void convert(ViewHolder helper, ProjectType item) {
                // Row 0 gets a fixed "all" label plus its count instead of the item's name, so the
                // list's first element acts as the aggregate entry.
                if (helper.getPosition() == 0) {
                    helper.setText(R.id.type_name, "全部(" + item.getCum() + ")");
                } else {
                    helper.setText(R.id.type_name, item.getName() + "(" + item.getCum() + ")");
                }
                // With mIndex 2, only row 2's image is visible and every other row's is GONE.
                helper.getView(R.id.type_img).setVisibility(helper.getPosition() != mIndex ? View.GONE : View.VISIBLE);
            }
        };
        // Replaces any previous adapter; this runs once from the constructor and again on each
        // broadcast.
        type_list.setAdapter(mCommonAdapter);
    }


    /** Unregisters the type receiver; the window is not shown again after this. */
    public void release() {
        // A second call makes unregisterReceiver throw IllegalArgumentException, because the
        // receiver is no longer registered.
        mActivity.unregisterReceiver(mTypeReceiveBroadCast);
    }

    // Updates the selected index and rebuilds the list when a type change is broadcast
    public class TypeReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "index" extra selects row 0, the aggregate entry.
            mIndex = intent.getIntExtra("index", 0);
            setAdapter();
        }
    }

}
