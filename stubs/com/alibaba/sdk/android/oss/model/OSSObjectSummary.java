package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: one entry of an object listing. */
public class OSSObjectSummary {

    private final String key;
    private final String eTag;

    public OSSObjectSummary(String key, String eTag) {
        this.key = key;
        this.eTag = eTag;
    }

    public String getKey() {
        return key;
    }

    public String getETag() {
        return eTag;
    }
}
