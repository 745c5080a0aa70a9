package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' response (see com.lidroid.xutils.HttpUtils).
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
