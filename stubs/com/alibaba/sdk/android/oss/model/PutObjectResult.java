package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: the ETag of the stored object. */
public class PutObjectResult {

    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
