/*
 * HTTP request contract: two ways to send, both reporting to an IRequestCallBack, plus cancelling
 * and the data as text.
 */
package com.weldario.mark.common.net;

/**
 * HTTP 请求
 */
public interface IRequest {
    void request(MHttpIntent intent, IRequestCallBack callBack);

    void requestByPost(MHttpIntent intent, IRequestCallBack callBack);

    void cancel();

    boolean isCancel();

    String getDataString();
}
