package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

/** Part of the local Aliyun OSS replacement: a request running in the background. */
public class OSSAsyncTask<Result> {

    final Future<Result> future;

    public OSSAsyncTask(Future<Result> future) {
        this.future = future;
    }
}
