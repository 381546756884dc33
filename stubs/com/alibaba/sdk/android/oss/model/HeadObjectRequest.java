package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: a request for an object's metadata. */
public class HeadObjectRequest {

    private final String bucketName;
    private final String objectKey;

    public HeadObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
