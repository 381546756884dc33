/*
 * Success-only callback taking any number of untyped result values.
 */
package com.weldario.mark.common.net;

/**
 * 数据管理类的异步结果回调
 */
public interface ICallBackManager {
    void onSuccess(Object... objects);
}
