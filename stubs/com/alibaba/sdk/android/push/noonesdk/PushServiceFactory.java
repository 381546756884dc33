/*
 * register, bindAccount and unbindAccount fail at once with code -1 here, unlike the Alibaba Cloud
 * push SDK, which contacts its push servers.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.notification.CPushMessage;

/** Stand-in for Alibaba Cloud push's factory: its service reaches no push server and reports that. */
public class PushServiceFactory {

    static final String NO_CHANNEL = "no push channel on this machine";

    private static final CloudPushService service = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onFailed("-1", NO_CHANNEL);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            callback.onFailed("-1", NO_CHANNEL);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            callback.onFailed("-1", NO_CHANNEL);
        }

        @Override
        public void clickMessage(CPushMessage message) {
        }

        @Override
        public void dismissMessage(CPushMessage message) {
        }
    };

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
