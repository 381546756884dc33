/*
 * Runs reminder alerts as an Android service: each start intent is dispatched by its action in
 * doNotification. An alarm action checks the stored reminder against the intent's user, record id
 * and time, then vibrates or plays the reminder's ringtone, saves the raised count, schedules the
 * next wakeup and opens the reminder screen. A stop action silences vibration and the media
 * player, and an update action only refreshes the status-bar notification. The single NoteBinder
 * made in onBind is shared with bound clients; the service calls it to refresh the notification
 * and removes its periodic check on destroy.
 */
package com.weldario.mark.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.service.common.ServiceConst;
import com.weldario.mark.service.manager.RemindManager;

import java.io.File;

/**
 * 提醒服务类
 *
 */
public class RemindService extends Service {

    /**
     * Set per alarm: true when remindSongType is 1, even if the ringtone file is missing and
     * vibration is used instead.
     */
    boolean isMusic = false;
    /**
     * Created with the service. The stop action and onDestroy release and null it, and musicAlarm
     * releases any previous one before making a fresh player, so every path that touches it must
     * check for null.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * 系统是否开启了提醒
     */
    private boolean isAlarmOn = false;

    /**
     * Made lazily by onBind and kept for the service's lifetime. It stays null if the service was
     * only started and never bound, and then notification refreshes are skipped.
     */
    NoteBinder mBinder = null;

    /**
     * Overwritten from the extras of each alarm intent, so these fields describe only the latest
     * alarm.
     */
    String dataId;
    String userid;
    long remindTime;

    String BinderName = null;

    /**
     * Context taken from CommUtils when the instance is built. Activities are started through it
     * with FLAG_ACTIVITY_NEW_TASK because it is not an activity.
     */
    Context mContext =  CommUtils.getContext();;

    @Override
    public IBinder onBind(Intent intent) {
        CommLog.e("RemindService", "onBind");
        if (mBinder == null) {
            mBinder = new NoteBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        CommLog.e("RemindService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mBinder != null && mBinder.mPeriodicEventHandler != null) {
            mBinder.mPeriodicEventHandler.removeCallbacks(mBinder.checkRemind);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        CommLog.e("RemindService", "onDestroy");

        // Asks the system to start this service again right after it is destroyed; the action
        // given here matches no case in doNotification, so that start only logs.
        Intent in = new Intent(mContext, RemindService.class);
        in.setAction("com.weldario.mark.service.REMINDER_SERVICE");
        mContext.startService(in);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommLog.e("RemindService", "onStartCommand");
        // A null intent carries no action to dispatch, so it is only passed to the base class.
        if (intent != null) {
            doNotification(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        CommLog.e("RemindService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        CommLog.e("RemindService", "onRebind");
        super.onRebind(intent);
    }

    /**
     * 设置通知等处理
     *
     * @param intent
     */
    public void doNotification(Intent intent) {
        String strAction = intent.getAction();
        CommLog.e("RemindService", "action:" + strAction);
        // Intents without an action are ignored.
        if (strAction == null)
            return;
        switch (strAction) {
            // 提醒被激活
            case ServiceConst.INTENT_ACTION_REMINDER_ALARM:
                CommLog.e("RemindService", "提醒被激活");

                userid = intent.getStringExtra("username");
                dataId = intent.getStringExtra("dataId");
                // A missing remindTime extra reads as 0, which matches only a stored remind time
                // of 0 in checkRemindIsValid.
                remindTime = intent.getLongExtra("remindTime", 0);

                UserInfo userInfo = new UserInfo();
                userInfo.userid = userid;
                RemindManager remindManager = new RemindManager(mContext, userInfo);
                RemindInfo remindInfo = checkRemindIsValid(userid, dataId, remindTime);// 判断是否有效
                DbDataInfo dbDataInfo = remindManager.findDataById(dataId);
                // The record is looked up before this check, but nothing is played or scheduled
                // unless checkRemindIsValid returned a reminder.
                if (remindInfo == null) {
                    CommLog.e("RemindService", "Remind info is null");
                    return;
                }

                if (remindInfo.isAddSystemAlarm == -1) {
                    CommLog.e("仅三次提醒时，三次发生前点击'我知道了'后，之后的提醒不再响");
                    return;
                }

                // 提醒重复次数+1
                remindInfo.remindNumber++;
                // E.g. a stored count of 2 becomes 3 here and is logged as the third alert; the
                // raised count is what updateRemind receives.
                CommLog.e("RemindService", "开始提醒第" + remindInfo.remindNumber + "次");

                // Song type 0 vibrates. Type 1 plays the ringtone file, falling back to vibration
                // when the file at the stored path is gone. Any other value plays nothing but
                // still updates, reschedules and opens the screen.
                if (remindInfo.remindSongType == 0) {
                    isMusic = false;
                    simpleAlarm(remindInfo, dbDataInfo);
                } else if (remindInfo.remindSongType == 1) {
                    isMusic = true;
                    // The same uri string is checked as a local file path here and parsed as a Uri
                    // in musicAlarm.
                    File ringtoneFile = new File(remindInfo.uri);// 查找本地是否还有该铃声文件
                    if (ringtoneFile.exists()) {
                        musicAlarm(remindInfo, dataId);
                    } else {
                        simpleAlarm(remindInfo, dbDataInfo);
                    }
                }

                //设置定时任务
                RemindInfo updatedRemindInfo = remindManager.updateRemind(remindInfo, dataId);
                // Null from updateRemind means this time has ended; the binder's periodic check then
                // registers the record's next time, if it has one.
                if(null == updatedRemindInfo) {
                    CommLog.e("记录已无效，不注册下次提醒");
                }else {
                    remindManager.registerWakeup(updatedRemindInfo, dataId);
                }

                // The notification is refreshed after the reminder is updated, so it reflects the
                // record's new next time.
                if (mBinder != null) {
                    mBinder.refreshNotification();
                }

                //跳转到提醒界面
                Intent startRemindInfo = new Intent();
                startRemindInfo.setAction(ServiceConst.INTENT_ACTION_REMINDER_INFO);
                // Starting an activity from a service context requires a new task.
                startRemindInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("from", "noteservice");
                bundle.putString("dataId", dataId);
                startRemindInfo.putExtra("bundleData", bundle);
                mContext.startActivity(startRemindInfo);

                break;
            case ServiceConst.INTENT_ACTION_REMINDER_STOP:
                if (mBinder != null) {
                    mBinder.refreshNotification();
                }
                ((Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE)).cancel();
                // If the player was already released by an earlier stop or by onDestroy, the
                // method returns here and the close-dialogs broadcast is not sent.
                if (player == null)
                    return;
                if (player.isPlaying()) {
                    player.stop();
                    CommLog.d(" player.stop()");
                }
                player.release();
                player = null;
                // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs such
                // as the notification shade.
                Intent closeNtifa = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeNtifa);
                break;
            case ServiceConst.INTENT_ACTION_UPDATE_NOTIFICATION:
                if (mBinder != null) {
                    mBinder.refreshNotification();
                }
                CommLog.e("mBinder" + mBinder);
                break;
        }
    }

    /**
     * 验证提醒是否有效
     *
     * @param dataId
     * @return
     */
    private RemindInfo checkRemindIsValid(String userid, String dataId, long remindTime) {
        // Returns null when the user id or record id is missing or empty, when RemindManager finds
        // no record, when the stored time differs from the alarm's, or when isAddSystemAlarm is
        // -1. The time test drops stale alarms: if a reminder set for 8:00 was moved to 9:00, the
        // 8:00 intent still carries the old time and no longer matches.
        if(userid == null || userid.isEmpty()||dataId==null || dataId.isEmpty())
            return null;

        CommLog.e("RemindService", "当前用户：" + userid + ";设备用户:" + CommUtils.getPreference("userid"));
        UserInfo userInfo = new UserInfo();
        userInfo.userid = userid;
        RemindManager remindManager = new RemindManager(mContext, userInfo);
        RemindInfo remindInfo = remindManager.getRemindInfo(dataId);

        if(remindInfo == null || remindInfo.remindTime != remindTime)
            return null;

        if (remindInfo.isAddSystemAlarm == -1) {
            return null;
        }

        return remindInfo;
    }

    /**
     * 设置提醒通知
     *
     * @param remindInfo 提醒信息
     */
    @SuppressWarnings("deprecation")
    private void setNotification(RemindInfo remindInfo, DbDataInfo dbDataInfo) {
        // Builds a notification that reopens the reminder screen for the record. It replaces every
        // notification this app has posted with one under id 2000, the id ReminderUtils and
        // NoteBinder also use, then vibrates.
        Intent in = new Intent();
        in.setAction(ServiceConst.INTENT_ACTION_REMINDER_INFO);
        in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
        		        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("from", "noteservice");
        bundle.putString("dataId", dbDataInfo.dataId);
        in.putExtra("bundleData", bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = (new Notification.Builder(RemindService.this))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(dbDataInfo.describe)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("印记提醒")
                .setContentText(dbDataInfo.describe)
                .setContentIntent(contentIntent).getNotification();

        // Assigned rather than OR-ed, so only auto-cancel remains and a tap removes the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();//先销毁所有的通知
        nm.notify(2000, notification);

        simpleAlarm(remindInfo, dbDataInfo);
    }

    /**
     * 播放系统震动
     *
     * @param remindInfo
     */
    private void simpleAlarm(RemindInfo remindInfo, DbDataInfo dbDataInfo) {
        // Vibrates for 16000 ms, that is 16 seconds. Both arguments are ignored, so musicAlarm can
        // pass a null record.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(16000L);
    }

    /**
     * 播放自定义提醒铃声
     *
     * @param remindInfo
     */
    private void musicAlarm(RemindInfo remindInfo, String dataId) {
        // If anything here throws, the reminder vibrates instead.
        try {
            // Releasing any earlier player first keeps two ringtones from playing together when
            // alarms come close in time.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            if (player == null) {
                player = new MediaPlayer();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(remindInfo.uri));
            // prepare() runs synchronously and throws on a bad source, which sends control to the
            // vibration fallback.
            player.prepare();
            player.setOnPreparedListener(new PreparedListener());
        } catch (Exception e) {
            e.printStackTrace();
            simpleAlarm(remindInfo, null);
        }
        return;
    }

    public RemindService getService() {
        return this;
    }

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            player.start();
        }
    }
}
