package com.alibaba.sdk.android.oss.model;

import java.util.Date;

/** Part of the local Aliyun OSS replacement: one entry of an object listing. */
public class OSSObjectSummary {

    private final String bucketName;
    private final String key;
    private final ObjectMetadata metadata;

    public OSSObjectSummary(String bucketName, String key, ObjectMetadata metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.metadata = metadata;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public String getETag() {
        return metadata.getETag();
    }

    public long getSize() {
        return metadata.getContentLength();
    }

    public Date getLastModified() {
        return metadata.getLastModified();
    }
}
