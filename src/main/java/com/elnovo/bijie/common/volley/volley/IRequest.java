/*
 * Static front for HTTP calls. init stores a context once, and every get and post overload
 * prefixes the relative path with a fixed base address. Each call then forwards to RequestManager
 * with that stored context. Typed overloads without a progress title pass null and false, those
 * with a title pass true, and the longest ones pass the caller's loadingShow. init must run before
 * any call; after gc the calls forward a null context until init runs again.
 */
package com.elnovo.bijie.common.volley.volley;

import android.content.Context;

public class IRequest {
	/**
	 * Shared by all overloads; written only by init and gc.
	 */
	private static Context mContext;

	public static synchronized void init(Context context) {
		// Only the first context is kept; later init calls do nothing until gc has cleared it.
		if (mContext == null) {
			mContext = context;
		}
	}

	public static void gc() {
		// Clears the stored context so a later init can store a new one.
		mContext = null;
	}
	public static void get(String url, RequestListener l) {
		// 请求地址
		url="https://trade.example"+url;
		RequestManager.get(url, mContext, l);
	
	}
	// 加载的title
	public static void get(String url, String progressTitle, RequestListener l) {
		// 请求地址
		url="https://trade.example"+url;
		RequestManager.get(url, mContext, progressTitle, l);

	}
	
	public static <T> void get(String url, Class<T> classOfT, RequestJsonListener<T> l) {
		// 请求地址
		url="https://trade.example"+url;
		// No progress title and loading flag false, so no loading display is asked for.
		RequestManager.get(url, mContext, classOfT, null, false, l);
	}
	// 是否显示加载的title
	public static <T> void get(String url, Class<T> classOfT, String progressTitle,
			RequestJsonListener<T> l) {
		// 请求地址
		url="https://trade.example"+url;
		// A title is given, so the loading flag is forced to true.
		RequestManager.get(url, mContext, classOfT, progressTitle, true,l);

	}
	
	// 是否显示加载的title  是否显示title
		public static <T> void get(String url, Class<T> classOfT, String progressTitle,
				boolean loadingShow,RequestJsonListener<T> l) {
			// 请求地址
			url="https://trade.example"+url;
			// Same as the overload above, but the caller chooses whether loading is shown.
			RequestManager.get(url, mContext, classOfT, progressTitle, loadingShow, l);

		}
	
		public static void post(String url, RequestParams params, RequestListener l) {
		// 请求地址
		url="https://trade.example"+url;
		RequestManager.post(url, mContext, params, l);
	}
	public static <T> void post(String url,Class<T> classOfT, RequestParams params, RequestJsonListener<T> l) {
		// 请求地址
		url="https://trade.example"+url;
		// Typed post without a title: null title and loading flag false, as with the typed get.
		RequestManager.post(url, mContext, classOfT, params, null, false,l);

	}
	
	// 加载的title
		public static void post(String url, RequestParams params, String progressTitle, RequestListener l) {
			// 请求地址
			url="https://trade.example"+url;
			RequestManager.post(url, mContext, params, progressTitle, l);

		}
	
	// 是否显示加载的title
		public static <T> void post(String url, Class<T> classOfT,RequestParams params,
				String progressTitle, RequestJsonListener<T> l) {
			// 请求地址
			url="https://trade.example"+url;
			// Giving a title forces the loading flag to true here too.
			RequestManager.post(url, mContext, classOfT, params, progressTitle, true,l);

		}
		
		
		// 是否显示加载的title  是否显示title
				public static <T> void post(String url, Class<T> classOfT,RequestParams params,
						String progressTitle,boolean loadingShow, RequestJsonListener<T> l) {
					// 请求地址
					url="https://trade.example"+url;
					RequestManager.post(url, mContext, classOfT, params, progressTitle, loadingShow, l);

				}


}
