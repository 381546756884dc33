/*
 * A service that acts on reminder intents by their action. onStartCommand passes each non-null
 * intent to doNotification. An alarm action is checked against the stored reminder, rings by sound
 * or vibration, updates the reminder and registers its next wakeup, then opens the reminder
 * screen. A stop action silences vibration and the player, and an update action refreshes the
 * binder's notification. One MediaPlayer field is shared by ringing and stopping, and the binder
 * exists only after the first bind.
 */
package com.weldario.mark.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.RemindManager;

import java.io.File;

public class NoteService extends Service {

    /**
     * Set by the alarm case: true for song type 1, false for type 0.
     */
    boolean isMusic = false;
    /**
     * The single player shared by musicAlarm, the stop action and onDestroy. It may be null after
     * a stop, and musicAlarm always replaces it with a new instance.
     */
    MediaPlayer player = new MediaPlayer();

    private boolean isAlarmOn = false;

	/**
	 * Created on the first onBind and reused afterwards; while null, every refresh call below is
	 * skipped.
	 */
	NoteBinder mBinder = null;
	String BinderName = null;
    /**
     * Taken from CommUtils when the instance is constructed; used for system services,
     * startActivity and startService.
     */
    Context mContext = CommUtils.getContext();

	public IBinder onBind(Intent intent) {
        CommLog.e("NoteService", "onBind");
		if (mBinder == null) {
			mBinder = new NoteBinder();
		}
		return mBinder;
	}

    @Override
    public void onCreate() {
        CommLog.e("NoteService", "onCreate");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Removes the binder's pending periodic remind check so its handler stops posting once the
        // service is gone.
        if (mBinder != null) {
            mBinder.mPeriodicEventHandler.removeCallbacks(mBinder.checkRemind);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        CommLog.e("NoteService", "onDestroy");
        // Starts this service again with the REMINDER_SERVICE action; doNotification has no case
        // for that action, so the new start only creates the service.
        Intent broadCastIntent = new Intent(mContext,NoteService.class);
        broadCastIntent.setAction("com.weldario.mark.service.REMINDER_SERVICE");
        mContext.startService(broadCastIntent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommLog.e("NoteService", "onStartCommand");
        // The system may redeliver a start with a null intent, which is ignored here.
        if (intent != null) {
            doNotification(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
		CommLog.e("NoteService", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		CommLog.e("NoteService", "onRebind");
		super.onRebind(intent);
	}

    /**
     * Dispatches on the intent action; an unknown or null action does nothing.
     */
    public void doNotification(Intent intent) {

        String action = intent.getAction();
        CommLog.e("NoteService", "action:" + action);
        if (action != null) {
            switch (action){
                case "com.weldario.mark.app.REMINDER_ALARM":
                    CommLog.e("NoteService", "提醒被激活");
                    // Alarm extras are copied into the fields; a missing remindTime becomes 0 and
                    // then matches only a stored time of 0.
                    username = intent.getStringExtra("username");
                    dataId = intent.getStringExtra("dataId");
                    remindTime = intent.getLongExtra("remindTime", 0);

                    UserInfo userInfo = new UserInfo();
                    userInfo.userid = username;
                    RemindManager remindManager = new RemindManager(mContext, userInfo);
                    // Null here means a stale or cancelled alarm. For example, an intent carrying
                    // time 1000 against a stored time of 2000 only logs and stops.
                    RemindInfo remindInfo = checkRemindIsValid(username,dataId,remindTime);
                    // Fetched before the null check; only simpleAlarm reads it, for its dataId.
                    DbDataInfo dbDataInfo = remindManager.findDataById(dataId);
                    if (remindInfo == null) {
                        CommLog.e("NoteService", "Remind info is null");
                    }
                    else {
                        if (remindInfo.isAddSystemAlarm == -1) {
                            CommLog.e("仅三次提醒时，三次发生前点击'我知道了'后，之后的提醒不再响");
                            break;
                        }
                        // Counted before ringing, so the first alarm logs 1; the new count reaches
                        // updateRemind below.
                        remindInfo.remindNumber++;
                        CommLog.e("NoteService", "开始提醒第" + remindInfo.remindNumber + "次");
                        // Type 0 plays the bundled sound and vibrates. Type 1 plays the file at
                        // uri, or falls back to type 0 when the file is gone. Any other type rings
                        // nothing but is still updated and rescheduled.
                        if (remindInfo.remindSongType == 0) {
                            isMusic = false;
                            simpleAlarm(remindInfo, dbDataInfo);

                        }
                        else if (remindInfo.remindSongType == 1) {
                            isMusic = true;
                            File musicFile = new File(remindInfo.uri);
                            if (musicFile.exists()) {
                                musicAlarm(remindInfo, dataId);
                            } else {
                                simpleAlarm(remindInfo,dbDataInfo);
                            }

                        }
                        // A null result from updateRemind means the record is no longer valid, so
                        // no further wakeup is registered.
                        remindInfo = remindManager.updateRemind(remindInfo,dataId);
                        if (remindInfo == null){
                            CommLog.e("记录已无效，不注册下次提醒");
                        }
                        else {
                            remindManager.registerWakeup(remindInfo,dataId);
                        }

                        if (mBinder != null) {
                            mBinder.refreshNotification();
                        }
                        Intent notificationIntent = new Intent();
                        notificationIntent.setAction("com.weldario.mark.app.REMINDER_INFO");
                        // NEW_TASK is required because the activity is started from a service
                        // context, not from an activity.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "noteservice");
                        bundle.putString("dataId", dataId);
                        notificationIntent.putExtra("bundleData", bundle);
                        mContext.startActivity(notificationIntent);
                    }
                    break;
                case "com.weldario.mark.app.REMINDER_STOP":
                    if (mBinder != null) {
                        mBinder.refreshNotification();
                    }
                    // Vibration is cancelled on every stop, while the player is released, and
                    // system dialogs closed, only when a player exists; a repeated stop leaves the
                    // player untouched.
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
                    vibrator.cancel();
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                            CommLog.d(" player.stop()");
                        }
                        player.release();
                        player = null;
                        Intent closeSystemDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(closeSystemDialogsIntent);
                    }
                    break;

                case "com.weldario.mark.app.UPDATE_NOTIFICATION":
                    if (mBinder != null) {
                        mBinder.refreshNotification();
                    }
                    CommLog.e("mBinder" + mBinder);
                    break;
            }
        }
    }

    String username;
    String dataId;
    long remindTime;

    /**
     * Returns the stored reminder only when the user and dataId are non-empty, the stored time
     * equals the intent's time and isAddSystemAlarm is not -1; otherwise returns null.
     */
    private RemindInfo checkRemindIsValid(String user,String dataId,long remindTime){

        RemindInfo remindInfo = null;
        if (user == null || user.isEmpty() ) {
            return null;
        }
        else {

            if (dataId != null && !dataId.isEmpty()){
                // The device's stored user name is only logged, not compared.
                String prefUserName = CommUtils.getPreference("username");
                CommLog.e("NoteService", "当前用户：" + user + ";设备用户:"+ prefUserName);
                UserInfo userInfo = new UserInfo();
                userInfo.userid = user;
                RemindManager remindManager = new RemindManager(mContext, userInfo);
                remindInfo = remindManager.getRemindInfo(dataId);
                // 记录已经消失或提醒时间不一致
                if (remindInfo == null || remindInfo.remindTime != remindTime) {
                    remindInfo = null;
                }
                else {
                    if (remindInfo.isAddSystemAlarm == -1){
                        remindInfo = null;
                    }
                }
            }
        }

        return remindInfo;
    }

	/**
	 * Replaces all of this app's notifications with one tappable notification (id 2000) that opens
	 * the reminder screen for the data, then rings through simpleAlarm.
	 */
	private void setNotification(RemindInfo remindInfo,DbDataInfo dbDataInfo) {
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.weldario.mark.app.REMINDER_INFO");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("from", "noteservice");
		bundle.putString("dataId", dbDataInfo.dataId);
		notificationIntent.putExtra("bundleData", bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each call
		// overwrites its extras and the latest dataId wins.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(dbDataInfo.describe)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("印记提醒")
				.setContentText(dbDataInfo.describe)
				.setContentIntent(contentIntent).getNotification();
		// Assigning, not OR-ing, leaves auto-cancel as the only flag, so a tap dismisses the
		// notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
		mNotificationManager.notify(2000, notification);
		simpleAlarm(remindInfo,dbDataInfo);
	}

	private void simpleAlarm(RemindInfo remindInfo,DbDataInfo dbDataInfo) {
		// Overwrites the caller's uri with the bundled raw sound; the alarm case passes this same
		// object on to updateRemind.
		remindInfo.uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ "com.weldario.mark.app" + "/" + R.raw.reminder_music;
        musicAlarm(remindInfo,dbDataInfo.dataId);
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
		// Vibrates for a fixed 16000 ms (16 s), unless the stop action cancels it.
		vibrator.vibrate(16000);
	}

    private void musicAlarm(RemindInfo remindInfo,String remindId) {

        // Any exception from a bad uri or an unreadable source is printed and swallowed, which can
        // leave a new but unprepared player in the field.
        try {
            // Any existing player is stopped if playing, then released and replaced.
            if (player != null) {
                if (player.isPlaying())
                    player.stop();
                player.release();
                player = null;
            }
            if (player == null)
                player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(remindInfo.uri));
            // prepare() is synchronous and blocks the calling thread until the source is loaded.
            player.prepare();
            player.setOnPreparedListener(new PreparedListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Starts the shared player field rather than its mp argument.
	 */
	private final class PreparedListener implements OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			player.start();
		}
	}

	public NoteService getService() {
		return NoteService.this;
	}
}
