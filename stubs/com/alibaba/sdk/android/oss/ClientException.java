package com.alibaba.sdk.android.oss;

/** Part of the local Aliyun OSS replacement: a failure on this side (bad key, file error). */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
