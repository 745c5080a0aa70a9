package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for xUtils' request parameters (see com.lidroid.xutils.HttpUtils): the query string
 * parameters, encoded in the given charset.
 */
public class RequestParams {

    private final String charset;
    private final StringBuilder query = new StringBuilder();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        try {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(name, charset)).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getQueryString() {
        return query.toString();
    }

    public String getCharset() {
        return charset;
    }
}
