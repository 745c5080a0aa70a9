/*
 * Adapts a caller-held list to a ListView. getView fetches or builds a row through ViewHolder.get,
 * hands the row and its item to the subclass's convert, and returns the row's view. Subclasses
 * fill rows only in convert, and the adapter itself never changes the list.
 */
package com.elnovo.bijie.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list (kept by reference, so changes to it show after
 * notifyDataSetChanged); each row is one inflated layout filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	protected final List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId, List<T> datas) {
		this.mContext = context;
		this.mItemLayoutId = itemLayoutId;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
