/*
 * Result callbacks for an MHttpRequest: a setter for the request, success, local load, and failure
 * with a reason text.
 */
package com.weldario.mark.common.net;

/**
 * MHttpRequest 的结果回调
 */
public interface IRequestCallBack {
    void setHttpMHttpRequest(MHttpRequest request);

    void onSuccess(MHttpRequest request);

    void onLocalLoad(MHttpRequest request);

    void onFailed(String failReason);
}
