/*
 * Callback pair for an asynchronous result, each method taking any number of untyped values.
 */
package com.weldario.mark.common.net;

/**
 * 异步操作结果回调
 */
public interface ICallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
