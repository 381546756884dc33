package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

/** Part of the local Aliyun OSS replacement: an object's content stream. */
public class GetObjectResult {

    private final InputStream objectContent;

    public GetObjectResult(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
