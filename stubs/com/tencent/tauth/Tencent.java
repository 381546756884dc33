package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the Tencent QQ SDK (QQ sign-in and share): there is no QQ here, so sign-in and
 * share answer through the listener's onError and nothing is sent; the access token set on it is kept.
 */
public class Tencent {

    private final QQToken token = new QQToken();
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    static void noQQ(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not available", "no QQ client on this device"));
        }
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        noQQ(listener);
        return -1;
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        noQQ(listener);
        return -1;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        noQQ(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        noQQ(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        noQQ(listener);
    }

    /** No QQ screen ever returns a result here, so there is nothing to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
