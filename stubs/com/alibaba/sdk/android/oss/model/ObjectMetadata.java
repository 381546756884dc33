package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: an object's ETag (MD5 of its content, hex, upper case). */
public class ObjectMetadata {

    private final String eTag;

    public ObjectMetadata(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
