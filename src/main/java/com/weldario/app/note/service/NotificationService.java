/*
 * Started service that handles the push-notification click and delete actions. Each action reports
 * the CPushMessage from the intent back to the cloud push service as clicked or dismissed. A click
 * whose message title is non-empty also opens WebViewActivity with that title as the URL. Every
 * path returns START_STICKY.
 */
package com.weldario.app.note.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.utils.CommLog;

public class NotificationService extends Service {

    public static final String TAG = "NotificationService";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system can restart the service with a null intent; in that case
        // there is no action to handle.
        if (intent == null) {
            return START_STICKY;
        }
        String action = intent.getAction();

        if (action.equals("com.coocoo.action.push_click")) {
            // 处理点击通知
            CPushMessage message = intent.getParcelableExtra("message");
            PushServiceFactory.getCloudPushService().clickMessage(message);
            CommLog.e("通知点击了");

            // The message title, not its body, is taken as the page URL; an empty or null title
            // opens nothing.
            String dataUrl = message.getTitle();
            if(!TextUtils.isEmpty(dataUrl)){
                startCommentDetailActivity(dataUrl);
            }

        } else if (action.equals("com.coocoo.action.push_delete")) {
            // 处理删除通知
            CommLog.e("通知删除了");
            CPushMessage message = intent.getParcelableExtra("message");
            PushServiceFactory.getCloudPushService().dismissMessage(message);
        }
        return START_STICKY;
    }

    private void startCommentDetailActivity(String dataUrl){
        Intent intent = new Intent(this, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context,
        // which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dataUrl", dataUrl);
        intent.putExtra("dataTitle", "收到消息");
        startActivity(intent);
    }

}
