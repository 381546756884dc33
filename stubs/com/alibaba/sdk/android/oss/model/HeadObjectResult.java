package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: an object's metadata. */
public class HeadObjectResult {

    private final ObjectMetadata metadata;

    public HeadObjectResult(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
