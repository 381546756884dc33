/*
 * Handles reminder broadcasts. An alarm action looks up the current user's reminder and alerts by
 * notification or by a looping sound file. It then counts the firing and re-registers the next
 * wakeup through RemindManager. A stop action halts and frees the shared player. setPlayer falls
 * back to setNotification when preparing the sound throws, and in either case opens the reminder
 * list activity afterwards.
 */
package com.weldario.mark.app.compoment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindListActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.RemindManager;

import java.io.File;

public class MarkReceiver extends BroadcastReceiver {
	DataInfo info;
	/**
	 * Static so that a stop broadcast, handled by a fresh receiver instance, reaches the player
	 * started by an earlier alarm. It is null after a stop, and setPlayer then creates a new one.
	 */
	static MediaPlayer player = new MediaPlayer();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		CommLog.d("MarkReceiver,action:" + action);
		String username = intent.getStringExtra("username");
		String dataid = intent.getStringExtra("dataId");
		long remindTime = intent.getLongExtra("remindTime", 0L);
		if ("com.weldario.mark.app.REMINDER_ALARM".equals(action)) {
			CommLog.d("提醒被激活");
			info = searchRemind(username, dataid, remindTime);
			if (info != null) {
				// Type 0 shows a notification with the system sound. Type 1 plays the file at the
				// stored uri and falls back to the notification when that file does not exist. Any
				// other value gives no alert, but the reminder is still counted and re-registered
				// below.
				if (info.metaDataRemindInfo.remindSongType == 0) {
					setNotification(context, info);
				} else if (info.metaDataRemindInfo.remindSongType == 1) {
					File file = new File(info.metaDataRemindInfo.uri);
					if (file.exists()) {
						setPlayer(context, info);
					} else {
						setNotification(context, info);
					}
				}
				// This runs whichever alert path was taken. A null result from updateRemind ends
				// the chain, because registerWakeup is only called with a live record.
				info.metaDataRemindInfo.remindNumber++;
				info = RemindManager.updateRemind(username, info);// 更新一次
				if (info == null) {
					CommLog.d("RemindManager updateRemind info is null 若记录已无效，则不注册下次提醒");
				} else {
					RemindManager.registerWakeup(username, info);
				}
			} else {
				CommLog.d("RemindManager info null");
			}
		} else if ("com.weldario.mark.app.REMINDER_STOP".equals(action)) {
			CommLog.d("关闭提醒");
			// player is null after an earlier stop, so a repeated stop does nothing.
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
					CommLog.d(" player.stop()");
				}
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Returns null when the alarm's user differs from the stored "userid" preference, when no
	 * record matches dataid, or when isAddSystemAlarm is -1. remindTime is not consulted here.
	 */
	DataInfo searchRemind(String user, String dataid, long remindTime) {
		DataInfo info = null;
		if (!user.equals(CommUtils.getPreference("userid"))) {
			info = null;// 非当前用户提醒，作废
		} else {// 当前用户提醒，且提醒设置有效
			info = RemindManager.searchRemind(dataid);
			if (info == null || info.metaDataRemindInfo.isAddSystemAlarm == -1) {
				info = null;// 作废
			}
		}
		return info;
	}

	void setNotification(Context ctx, DataInfo info) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(ctx, RemindListActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 设置flag，该flag是栈中如果已然含有该Activity，则把该Activity之上的所有activity移除，show改Activiy
		notificationIntent.putExtra("dataInfo", info);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so tapping opens the list with the latest reminder's data.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notify = new Notification();
		notify.icon = R.mipmap.ic_launcher;
		notify.tickerText = info.dataContent;
		notify.when = System.currentTimeMillis();
		notify.setLatestEventInfo(ctx, "印记提醒", info.dataContent, pendingIntent);
		notify.number = 1;

		notify.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动消除
		notify.defaults |= Notification.DEFAULT_SOUND; // 设置系统默认铃声
		// The fixed id 1 makes a later reminder replace the shown notification rather than add a
		// second one.
		notificationManager.notify(1, notify);

	}

	void setPlayer(Context ctx, DataInfo info) {
		try {
			// Only a player that is currently playing is stopped, released and replaced. A stopped
			// or idle one is reused as is.
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}

			if (player == null)
				player = new MediaPlayer();

			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.setDataSource(ctx, Uri.parse(info.metaDataRemindInfo.uri));
			player.setLooping(true);
			player.prepare();
			player.setOnPreparedListener(new PreparedListener());
		} catch (Exception e) {
			e.printStackTrace();
			setNotification(ctx, info);
		}
		// This is reached after both success and the catch fallback, so the list activity opens
		// even when only the notification was shown.
		Intent notificationIntent = new Intent(ctx, RemindListActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 关键的一步，设置启动模式,必须为Intent.FLAG_ACTIVITY_NEW_TASK模式
		notificationIntent.putExtra("dataInfo", info);
		CommUtils.getContext().startActivity(notificationIntent);
	}

	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			player.start(); // 开始播放
		}
	}

}
