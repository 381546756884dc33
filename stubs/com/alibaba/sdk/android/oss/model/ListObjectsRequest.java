package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: list a bucket's objects by key prefix after a marker, a page at a time. */
public class ListObjectsRequest {

    private final String bucketName;
    private String prefix;
    private String marker;

    public ListObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }
}
