package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' request methods (see com.lidroid.xutils.HttpUtils).
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
