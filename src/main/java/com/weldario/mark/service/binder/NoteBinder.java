/*
 * Keeps a signed-in user and runs a repeating reminder check on the main thread. setCheckRemind
 * posts checkRemind at once; each run passes plain notes among the user's reminders to
 * updateRemindCategory, updates next times, registers wakeups, refreshes the ongoing notification
 * and reposts itself five minutes later. userLogin must set the user first, since with no user id
 * a run returns without reposting and the loop ends.
 */
package com.weldario.mark.service.binder;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.IRemindBinder;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.manager.RemindManager;

import java.util.ArrayList;

public class NoteBinder extends android.os.Binder implements IRemindBinder {

    /**
     * 5 * 60 * 1000 = 300000 ms between checks.
     */
    private final int PERIODIC_EVENT_TIMEOUT = 5*60*1000;
    private Context mContext;

    public NoteBinder(){
        mContext =  CommUtils.getContext();
    }
    @Override
    public void debug(String info) {
        CommLog.e(info);
    }
    @Override
    public void showNotification(long nowTime, String describe) {
    }
    @Override
    public void userLogin(String userid, String pwd) {
        CommLog.e("RemindService", "userLogin..." + userid);
        // Mutates the shared userInfo, so the next check and refresh use the new user.
        userInfo.userid = userid;
        userInfo.password = pwd;
    }

    public Handler mPeriodicEventHandler;
    public UserInfo userInfo = new UserInfo();

    @Override
    public void setCheckRemind() {
        // Each call makes a new handler bound to the main looper; removePeriodicEventHandler and
        // RemindService.onDestroy reach only the one from the latest call.
        mPeriodicEventHandler = new Handler(mContext.getMainLooper());
        mPeriodicEventHandler.post(checkRemind);
    }

    public Runnable checkRemind = new Runnable() {
        public void run() {
            CommLog.e("RemindService", userInfo.userid + "执行定时任务checkRemind");
            if(userInfo.userid == null)
                return;

            RemindManager manager = new RemindManager(mContext, userInfo);
            ArrayList<DbDataInfo> remindDataInfos = manager.getAllRemind();

            if(null != remindDataInfos && !remindDataInfos.isEmpty()) {
                for(DbDataInfo info : remindDataInfos) {
                    // Category codes are strings, so they are compared with equals.
                    if(info.dataCategory.equals(ServiceConst.MARK_CATEGORY_NOTE)) {//转变为提醒
                        manager.updateRemindCategory(info);
                    }
                    CommLog.e("RemindService", info.dataId + "/" + info.describe + "/" + info.nextTime + "/" + info.parseExtMetaData());
                    manager.updateRemindNexttime(info);
                    // The RemindInfo is reloaded after the next-time update, so the wakeup is
                    // registered with the new time.
                    manager.registerWakeup(manager.getRemindInfo(info.dataId), info.dataId);
                }
            }
            refreshNotification();//每5min更新通知
            //继续周期任务
            mPeriodicEventHandler.postDelayed(checkRemind, PERIODIC_EVENT_TIMEOUT);
        }
    };

    @Override
    public void cleanNotification() {
        NotificationManager nm = (NotificationManager) CommUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(2000);//销毁提醒通知
    }

    public void refreshNotification() {
        RemindManager manager = new RemindManager(mContext, userInfo);
        DbDataInfo info = manager.getNewestRemind();
        // With no reminder left, notification 2000 is cancelled instead of showing stale text.
        if(info != null)//更新通知栏为最新info
            ReminderUtils.showNotification(info.nextTime, info.describe, info.dataId);
        else   //清除通知栏
            cleanNotification();
    }

    @Override
    public void removePeriodicEventHandler() {
        // Requires setCheckRemind to have run, since the handler is only created there.
        mPeriodicEventHandler.removeCallbacks(checkRemind);
    }
}
