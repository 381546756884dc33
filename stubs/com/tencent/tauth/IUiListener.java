package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK's result listener. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
