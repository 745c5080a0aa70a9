/*
 * Volley request that hands back the raw response bytes. The type of the post object picks the
 * body. A non-empty String is sent as UTF-8. A RequestParams gives an HttpEntity, whose content
 * type and bytes are sent. A Map goes through Volley's own form encoding via getParams. A 401
 * error posts message 0 to the inner handler, which clears the stored token and user id, shows a
 * toast and broadcasts a logout intent.
 */
package com.elnovo.bijie.common.volley.volley;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

class ByteArrayRequest extends Request<byte[]> {
	
	/**
	 * Can hold a String, a Map, a RequestParams or null; getParams, getBodyContentType and getBody
	 * each branch on its runtime type.
	 */
	private Object mPostBody = null;
	/**
	 * Set only in the constructor when the post body is a RequestParams; once non-null it takes
	 * over the content type and body, and getParams returns null.
	 */
	private HttpEntity httpEntity = null;
	private final Response.Listener<byte[]> mListener;
	private Context mContext;
	
	

	/**
	 * @param url
	 * @param postBody
	 *            post内容
	 * @param listener
	 * @param errorListener
	 */
	public ByteArrayRequest(int method, String url, Object postBody,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mPostBody = postBody;
		this.mListener = listener;
		// The application context is used for the toast and broadcast, so a 401 can be handled
		// without the caller's screen.
		mContext = BaseApplication.getInstance();
		if (mPostBody != null && mPostBody instanceof RequestParams) {
			httpEntity = ((RequestParams) mPostBody).getEntity();
		}
		// Timeout 30000 ms, one retry, multiplier 1: the retry's timeout grows by 30000×1, so the
		// two attempts wait 30 s and then 60 s.
		setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// 非multipart/form-data时，可返回
		if (httpEntity == null && mPostBody != null
				&& mPostBody instanceof Map) {
			// Unchecked cast: every key and value must be a String, or Volley's form encoding
			// fails later with ClassCastException.
			return (Map<String, String>) mPostBody;
		}
		return null;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError{
		
		Map<String, String> headers = super.getHeaders();
		
		if (headers == null
	            || headers.equals(Collections.emptyMap())) {
	            // The base Request returns the immutable Collections.emptyMap(), so it is swapped
	            // for a HashMap that can take added headers.
	            headers = new HashMap<String, String>();
	        }
		
		return headers;
		
	}
	

	@Override
	public String getBodyContentType() {
		// Declaring the entity's own Content-Type keeps the header consistent with the bytes
		// written in getBody.
		return httpEntity != null ? httpEntity.getContentType().getValue()
				: super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = null;
		// 对于纯String post内容
		if (mPostBody != null && mPostBody instanceof String) {
			String postString = (String) mPostBody;
			// An empty string sends no body (null) and skips the entity and Volley paths below.
			if (postString.length() == 0) {
				return body;
			}
			try {
				body = postString.getBytes("UTF-8");
				return body;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// 对于有httpEntity的情况
		if (httpEntity != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The whole entity is buffered in memory before sending.
				httpEntity.writeTo(baos);
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure sends a null body rather than partial bytes.
				return body;
			}
			body = baos.toByteArray();
		} else {
			// 使用Volley的普通写法
			body = super.getBody();
		}
		return body;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		Log.d("CHECK_TOKEN", response.statusCode+"token");
		
		// Every status that reaches parsing is returned as success with the untouched bytes; the
		// cache entry comes from the response headers.
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this request.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is sent only by parseNetworkError when the status is 401.
			case 0:
				ToastManager.show(mContext, "您的登录信息已失效，请重新登录");
				SharedPreferencesManager.setTOKEN("");
				SharedPreferencesManager.setUserId("");
				mContext.sendBroadcast(new Intent("com.sportscard.user_logout"));	
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// A logout happens only when an HTTP response exists and its status is exactly 401;
		// timeouts and other statuses pass through untouched.
		if(volleyError!=null&&volleyError.networkResponse!=null&&volleyError.networkResponse.statusCode==401){
			mHandler.sendEmptyMessage(0);
		}
		
		// The error goes on to the error listener unchanged.
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

}
