package com.alibaba.sdk.android.oss.model;

import java.util.List;

/** Part of the local Aliyun OSS replacement: one page of a listing; when truncated, the next page starts after nextMarker. */
public class ListObjectsResult {

    private final List<OSSObjectSummary> objectSummaries;
    private final boolean truncated;
    private final String nextMarker;

    public ListObjectsResult(List<OSSObjectSummary> objectSummaries, boolean truncated, String nextMarker) {
        this.objectSummaries = objectSummaries;
        this.truncated = truncated;
        this.nextMarker = nextMarker;
    }

    public List<OSSObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
