package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' request handle (see com.lidroid.xutils.HttpUtils): cancel() drops the
 * callback of a request still under way.
 */
public class HttpHandler {

    private volatile boolean cancelled;

    /**
     * This only sets the flag, so the request keeps running and only its callback is dropped,
     * unlike xUtils, whose cancel aborts the request.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
