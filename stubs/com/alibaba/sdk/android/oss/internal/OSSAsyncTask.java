package com.alibaba.sdk.android.oss.internal;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Part of the local Aliyun OSS replacement: a request running in the background. */
public class OSSAsyncTask<Result> {

    private final Future<Result> future;

    public OSSAsyncTask(Future<Result> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(true);
    }

    public boolean isCompleted() {
        return future.isDone();
    }

    public void waitUntilFinished() {
        try {
            future.get();
        } catch (Exception ignored) {
        }
    }

    public Result getResult() throws ClientException, ServiceException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ServiceException) {
                throw (ServiceException) e.getCause();
            }
            throw e.getCause() instanceof ClientException ? (ClientException) e.getCause() : new ClientException(e.toString(), e);
        } catch (InterruptedException e) {
            throw new ClientException("interrupted", e);
        }
    }
}
