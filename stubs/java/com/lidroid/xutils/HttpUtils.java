package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils' HTTP client, which no registry serves: a small working client. send() does
 * the request with the query parameters on a worker thread and calls the callback on the main
 * thread, unless the returned handler was cancelled first.
 */
public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpHandler send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                            final RequestCallBack<String> callBack) {
        final HttpHandler handler = new HttpHandler();
        callBack.onStart();
        // Each request gets a thread of its own, unlike xUtils, which runs its requests on a
        // shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = params == null ? "" : params.getQueryString();
                    String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
                    HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    final String body = out.toString(params == null ? "UTF-8" : params.getCharset());
                    if (code >= 400) {
                        deliverFailure(handler, callBack, new HttpException(code, body), body);
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callBack.onSuccess(new ResponseInfo<String>(body));
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(handler, callBack, new HttpException(0, e.toString()), e.toString());
                }
            }
        }).start();
        return handler;
    }

    private static void deliverFailure(final HttpHandler handler, final RequestCallBack<String> callBack,
                                       final HttpException error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }
}
