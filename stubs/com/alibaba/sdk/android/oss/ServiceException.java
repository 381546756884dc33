package com.alibaba.sdk.android.oss;

/** Part of the local Aliyun OSS replacement: the store's answer that a request failed (e.g. no such key). */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
