/*
 * Shows the news list for one product, whose code comes from the "proId" argument, inside a
 * fragment. Creating the view does three things: it finds the list, registers a broadcast receiver
 * and posts a request for news of node type "xwzx". The same request runs again whenever the
 * receiver's action arrives. A successful answer replaces mNewsRoot, and the item click listener
 * indexes it by row position to open NewsDetailsActivity with that item's id, node type, title and
 * publish time. The list height is set by hand from measured rows, and a second adapter with a
 * date format then replaces the first when there are items.
 */
package com.elnovo.bijie.market.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestListener;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.trading.model.NewsModel;
import com.elnovo.bijie.trading.model.NewsRoot;
import com.elnovo.bijie.trading.ui.NewsDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 资讯
 */
public class FragmentNews extends Fragment  {
    private ListView list_news;
    private CommonAdapter<NewsModel> comm;
    private String proId;
    /**
     * Holds the latest answer. Only a successful answer with a non-null message list replaces it,
     * and the click listener reads it so that row positions match the shown adapter's list.
     */
    private NewsRoot mNewsRoot;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    /**
     * Sent as nodeType with every news request; nothing in this class changes it.
     */
    private String type="xwzx";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // The arguments must carry a "proId" entry set by whoever creates the fragment; with no
        // arguments bundle this throws a NullPointerException.
        proId=getArguments().getString("proId");
        initView(view);
        loadNewsList();
        return view;
    }

      /**
        * 这个方法是关键，动态的设置ListView的高度
        *
        * @param listView
        */

        public static void setListViewHeightBasedOnChildren(ListView listView) {

          ListAdapter listAdapter = listView.getAdapter();

          if(listAdapter==null){
            return;
          }

          int totalHeight=0;

          // Each row is built fresh, with no recycled view, and measured with unspecified size
          // specs, so its natural height counts even though the list may not be laid out yet.
          for(int i=0;i<listAdapter.getCount();i++){
            View listItem=listAdapter.getView(i,null,listView);
            //测量一下，它是否有内容
            listItem.measure(0, 0);
            //得到它的高度
            totalHeight+=listItem.getMeasuredHeight();
          }

          // The list was inflated with its container, so it has layout params; a list without
          // params would throw a NullPointerException on the next line.
          ViewGroup.LayoutParams params=listView.getLayoutParams();
          // Adds one divider between each pair of rows: three rows of 60 px with a 2 px divider
          // give 180 + 2 × 2 = 184 px. An empty adapter gives 0, and Math.max keeps the divider
          // count from going to -1.
          params.height=totalHeight+(listView.getDividerHeight()*Math.max(listAdapter.getCount()-1, 0));
          listView.setLayoutParams(params);
        }

    private void initView(View view) {
        list_news = (ListView) view.findViewById(R.id.list_news);
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        // Reloads the news whenever this action is broadcast; onDestroyView unregisters it, so
        // each view registers one receiver.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter("com.sportscard.trading.buy"));

        list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), NewsDetailsActivity.class);
                // Position indexes the same message list that both adapters were built from, so it
                // matches the clicked row.
                intent.putExtra("id", mNewsRoot.getMsg().get(position).getId());
                intent.putExtra("nodeType", mNewsRoot.getMsg().get(position).getNodeType());
                intent.putExtra("title",mNewsRoot.getMsg().get(position).getTitle());
                intent.putExtra("publishTime", mNewsRoot.getMsg().get(position).getPublishTime());
                startActivity(intent);
            }
        });
    }
    
    @Override
   	public void onDestroyView() {
   		if (mLoadDataReceiveBroadCast != null) {
   			getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
   		}

   		super.onDestroyView();
   	}
    
public class LoadDataReceiveBroadCast extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// 更新数据
    		loadNewsList();
    	}
    }
    public void loadNewsList() {
        RequestParams params = new RequestParams();
        params.put("productCode",proId);
        params.put("nodeType", type);
        IRequest.post(API.PRODUCT_NEWS_LIST, params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.d("新闻", result);
                // A detached fragment has no rows to fill.
                if (getActivity() == null) {
                    return;
                }
                NewsRoot root = JSON.parseObject(result, NewsRoot.class);
                // An answer without a message list keeps the rows shown and the list they index.
                if (root == null || root.getMsg() == null) {
                    return;
                }
                mNewsRoot = root;
                // The height is measured from rows of this first adapter, which shows HH:mm times.
                // When the list has items, setAdapter then swaps in rows with yyyy-MM-dd dates
                // while the height stays as measured. An empty list keeps this adapter with a
                // height of 0.
                setAdapterWithHeight();
                if(mNewsRoot!=null&&mNewsRoot.getMsg().size()>0){
                    setAdapter();
                }

            }

            @Override
            public void requestError(VolleyError error) {
                // Failures are only logged; the rows and mNewsRoot from any earlier answer stay as
                // they were.
                Log.d("交易获取某个产品的价格:", "错误");

            }
        });
    }
    private void setAdapterWithHeight() {
        list_news.setAdapter(new CommonAdapter<NewsModel>(getActivity(), R.layout.item_list_news,mNewsRoot.getMsg()) {
            @Override
            public void convert(ViewHolder viewHolder, NewsModel item) {
                // publishTime must be a decimal string of milliseconds since the epoch, or
                // NumberFormatException is thrown while the row is drawn; the time is formatted in
                // the device's default time zone.
                Date date = new Date(Long.parseLong(item.getPublishTime()));
                SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
                String dateString = formatter.format(date);
                viewHolder.setText(R.id.content, item.getTitle());
                viewHolder.setText(R.id.time, dateString);
            }
        });
        setListViewHeightBasedOnChildren(list_news); //手动计算ListView高度
    }
    public void setAdapter(){
        // Kept in comm as the adapter the list finally shows; its rows are not measured again, so
        // the height from setAdapterWithHeight stays in force.
        comm=new CommonAdapter<NewsModel>(getActivity(),R.layout.item_list_news,mNewsRoot.getMsg()) {
            @Override
            public void convert(ViewHolder helper, NewsModel item) {
                Date time_new = new Date(Long.valueOf(item.getPublishTime()));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String new_time = format.format(time_new);
                helper.setText(R.id.time, new_time);
                helper.setText(R.id.content, item.getTitle());
            }
        };
        list_news.setAdapter(comm);

    }
}
