/*
 * Every public get and post funnels into send, which may show the shared loading dialog, wraps the
 * call in a ByteArrayRequest and adds it to the queue. On an answer or an error, the dialog is
 * dismissed before the listener runs. The typed overloads first pass through jsonListener, which
 * parses the text into the caller's class with fastjson.
 */
package com.elnovo.bijie.common.volley.volley;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * Sends every request through one Volley queue, made on first use from the application context.
 * Requests are not tagged with the caller's Context: IRequest keeps the first one it saw, and
 * that screen going away must not cancel what later screens ask.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	/**
	 * Synchronized so that two first requests on different threads cannot build two queues.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}

	public static void get(String url, Context context, RequestListener l) {
		send(Request.Method.GET, url, context, null, null, false, l);
	}

	public static void get(String url, Context context, String progressTitle, RequestListener l) {
		// This overload always shows the loading dialog; the plain one never does, and the typed
		// ones let the caller choose.
		send(Request.Method.GET, url, context, null, progressTitle, true, l);
	}

	public static <T> void get(String url, Context context, Class<T> classOfT, String progressTitle,
			boolean loadingShow, RequestJsonListener<T> l) {
		send(Request.Method.GET, url, context, null, progressTitle, loadingShow, jsonListener(classOfT, l));
	}

	public static void post(String url, Context context, RequestParams params, RequestListener l) {
		send(Request.Method.POST, url, context, params, null, false, l);
	}

	public static void post(String url, Context context, RequestParams params, String progressTitle,
			RequestListener l) {
		send(Request.Method.POST, url, context, params, progressTitle, true, l);
	}

	public static <T> void post(String url, Context context, Class<T> classOfT, RequestParams params,
			String progressTitle, boolean loadingShow, RequestJsonListener<T> l) {
		send(Request.Method.POST, url, context, params, progressTitle, loadingShow, jsonListener(classOfT, l));
	}

	public static void cancelAll(Object tag) {
		// Does nothing before the first request has built the queue.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	private static <T> RequestListener jsonListener(final Class<T> classOfT, final RequestJsonListener<T> l) {
		return new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				T data;
				// Only the parse sits in the try, so a RuntimeException from the caller's own
				// success code is not turned into a parse error.
				try {
					data = JSON.parseObject(result, classOfT);
				} catch (RuntimeException e) {
					l.requestError(new VolleyError(e));
					return;
				}
				l.requestSuccess(data);
			}

			@Override
			public void requestError(VolleyError error) {
				l.requestError(error);
			}
		};
	}

	private static void send(int method, String url, Context context, RequestParams params, String progressTitle,
			boolean loadingShow, final RequestListener l) {
		// The dialog is shown only for a FragmentActivity context; any other context sends
		// silently.
		final LoadingFragment loading = loadingShow && context instanceof FragmentActivity
				? LoadingFragment.getInitialize() : null;
		if (loading != null) {
			// A null title keeps whatever message the shared dialog last had, which may come from
			// an earlier request.
			if (progressTitle != null) {
				loading.setMsg(progressTitle);
			}
			loading.show(((FragmentActivity) context).getSupportFragmentManager(), "loading");
		}
		ByteArrayRequest request = new ByteArrayRequest(method, url, params, new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				if (loading != null) {
					loading.dismiss();
				}
				try {
					l.requestSuccess(new String(response, "UTF-8"));
				} catch (JSONException | UnsupportedEncodingException e) {
					Log.e("RequestManager", "unreadable answer", e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (loading != null) {
					loading.dismiss();
				}
				l.requestError(error);
			}
		});
		// Volley's cache is neither read nor written, so each call goes to the network.
		request.setShouldCache(false);
		getQueue(context).add(request);
	}
}
