package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' request failure (see com.lidroid.xutils.HttpUtils): the HTTP status, or 0
 * when no answer came.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
