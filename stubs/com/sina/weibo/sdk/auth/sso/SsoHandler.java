package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Weibo SDK's sign-in through the Weibo app: there is none here, so it answers onWeiboException. */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not available on this device"));
    }

    /** No Weibo screen ever returns a result here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
