package com.alibaba.sdk.android.oss;

/** Part of the local Aliyun OSS replacement: an answer of the store that the request failed (e.g. 404 NoSuchKey). */
public class ServiceException extends Exception {

    private final int statusCode;
    private final String errorCode;

    public ServiceException(int statusCode, String message, String errorCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRawMessage() {
        return getMessage();
    }
}
