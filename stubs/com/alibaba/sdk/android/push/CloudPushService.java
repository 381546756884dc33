package com.alibaba.sdk.android.push;

import android.content.Context;

import com.alibaba.sdk.android.push.notification.CPushMessage;

/** Stand-in for Alibaba Cloud push's service: there is no push channel, so register and (un)bind answer onFailed. */
public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void clickMessage(CPushMessage message);

    void dismissMessage(CPushMessage message);
}
