package com.alibaba.sdk.android.oss;

/** Part of the local Aliyun OSS replacement: network settings, which a folder store has no use for. */
public class ClientConfiguration {

    public void setConnectionTimeout(int millis) {
    }

    public void setSocketTimeout(int millis) {
    }

    public void setMaxConcurrentRequest(int count) {
    }

    public void setMaxErrorRetry(int count) {
    }
}
