package com.alibaba.sdk.android.oss.model;

import java.util.Date;

/** Part of the local Aliyun OSS replacement: an object's ETag (MD5 hex, upper case), size and time. */
public class ObjectMetadata {

    private final String eTag;
    private final long contentLength;
    private final Date lastModified;

    public ObjectMetadata(String eTag, long contentLength, Date lastModified) {
        this.eTag = eTag;
        this.contentLength = contentLength;
        this.lastModified = lastModified;
    }

    public String getETag() {
        return eTag;
    }

    public long getContentLength() {
        return contentLength;
    }

    public Date getLastModified() {
        return lastModified;
    }
}
