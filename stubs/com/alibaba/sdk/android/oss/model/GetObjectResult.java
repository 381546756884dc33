package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

/** Part of the local Aliyun OSS replacement: an object's content stream (the caller closes it) and metadata. */
public class GetObjectResult {

    private final InputStream objectContent;
    private final ObjectMetadata metadata;

    public GetObjectResult(InputStream objectContent, ObjectMetadata metadata) {
        this.objectContent = objectContent;
        this.metadata = metadata;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public long getContentLength() {
        return metadata.getContentLength();
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
