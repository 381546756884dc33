package com.sina.weibo.sdk.api.share;

import android.content.Context;

/** Stand-in for the Weibo SDK's share entry: its API registers nothing, as there is no Weibo app here. */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }
        };
    }
}
