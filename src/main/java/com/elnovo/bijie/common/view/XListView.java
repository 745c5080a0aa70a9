/*
 * Extends ListView with a text header added in the constructor and an optional text footer.
 * onTouchEvent watches pulls from the top and calls onRefresh, and the footer's click calls
 * onLoadMore. Each stays blocked until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A list with one header row that refreshes the list when it is pulled down at its top, and a
 * footer row that loads more when pull-loading is on and it is tapped.
 */
public class XListView extends android.widget.ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The distance, in raw screen pixels, that the finger must move down from where it pressed.
	 */
	private static final int PULL_DISTANCE = 60;

	private final TextView mHeaderView;
	private final TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mPullLoading;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mRefreshTime = "";
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setText("下拉刷新");
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullLoading && !mLoading && mListener != null) {
					mLoading = true;
					mFooterView.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// mPullLoading records whether the footer is attached, so repeated calls neither add it
		// twice nor remove it when it is absent.
		if (enable && !mPullLoading) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mPullLoading) {
			removeFooterView(mFooterView);
		}
		mPullLoading = enable;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		mHeaderView.setText("下拉刷新 " + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新 " + mRefreshTime);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A press below the top stores -1, which turns off the pull checks for this
				// gesture.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && !mRefreshing && ev.getRawY() - mDownY > PULL_DISTANCE) {
					mHeaderView.setText("松开刷新数据");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Example: pressing at raw y 300 and lifting at 370 moves 70, which is more than
				// 60, so the list refreshes; lifting at 350 moves 50 and does not.
				if (mDownY >= 0 && !mRefreshing && ev.getRawY() - mDownY > PULL_DISTANCE
						&& getFirstVisiblePosition() == 0 && mListener != null) {
					mRefreshing = true;
					mHeaderView.setText("正在刷新...");
					mListener.onRefresh();
				}
				mDownY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
