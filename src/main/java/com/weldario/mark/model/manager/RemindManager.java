/*
 * Stores reminders held as DataInfo in the current user's data table and schedules one
 * AlarmManager wakeup per reminder. saveDataInfo fills defaults, writes the row with its mail path
 * and broadcasts a build. The add and update paths first have RemindWorker compute the next remind
 * time, then save, then register the wakeup. An isAddSystemAlarm of -1 marks a finished reminder
 * and 0 a valid one. Lists come from scanning every row of the table. The file also reads the
 * device's audio library for a ring tone choice.
 */
package com.weldario.mark.model.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.Mp3Info;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.worker.RemindWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 旧版提醒(DataInfo，分类1002)：存于当前用户的Data表，到时由闹钟广播REMINDER_ALARM提醒
 */
public class RemindManager {
    /**
     * Action of the alarm intent, which is sent explicitly to the receiver class named in
     * registerWakeup.
     */
    public static final String ACTION_REMINDER_ALARM = "com.weldario.mark.app.REMINDER_ALARM";

    private static String userid() {
        // Looked up on each call, so every write goes to whoever is the current user at that
        // moment.
        return UserManager.getUserInfo().userid;
    }

    private static void saveDataInfo(DataInfo info) {
        long now = System.currentTimeMillis();
        // Defaults fill only empty fields: with now = 5000 an empty category becomes "1002" and an
        // empty id "1002_5000".
        if (info.dataCategory.isEmpty()) {
            info.dataCategory = "1002";
        }
        if (info.createTime == 0) {
            info.createTime = now;
        }
        if (info.dataId.isEmpty()) {
            info.dataId = info.dataCategory + "_" + now;
        }
        info.editTime = now;
        // An existing row is reused so fields not set by initDbDataInfo keep their stored values.
        DbDataInfo db = DataManager.getDbDataInfoById(info.dataId);
        if (db == null) {
            db = new DbDataInfo();
        }
        info.initDbDataInfo(db);
        db.mailPath = MailManager.getMailPath(userid(), db);
        DBManager.getDataDAO(CommUtils.getContext(), userid()).replaceData(db);
        BaseWorker.broadcastBuildData(userid(), db.dataId);
    }

    public static void addRemind(DataInfo info) {
        RemindInfo remind = info.metaDataNewNoteInfo.remindInfo;
        // The next time is computed only when none is set, so a caller-chosen time is kept.
        if (remind.nextRemindTime == 0) {
            RemindWorker.calculateNextRemindTime(remind);
        }
        saveDataInfo(info);
        // Registered after the save, from the next time now stored.
        registerWakeup(userid(), info);
    }

    public static void updateRemind(DataInfo info) {
        // 按RemindWorker的排序取下一个有效的提醒时间
        DbDataInfo db = new DbDataInfo();
        info.initDbDataInfo(db);
        RemindWorker.ProcessRemindInfo(db);
        info.init(db);
        saveDataInfo(info);
        registerWakeup(userid(), info);
    }

    /**
     * 提醒一次后更新：一次性提醒与第3次的复杂提醒结束(isAddSystemAlarm=-1)，其余算出下次时间；
     * 已结束的返回null
     */
    public static DataInfo updateRemind(String username, DataInfo info) {
        RemindInfo remind = info.metaDataNewNoteInfo.remindInfo;
        // An already finished reminder is just saved again, unchanged.
        if (remind.isAddSystemAlarm != -1) {
            if (remind.remindFrequency == 0) {
                remind.isAddSystemAlarm = -1;
            } else if (remind.remindFrequency == 5 && remind.remindNumber == 3) {
                remind.isAddSystemAlarm = -1;
                remind.remindNumber = 1;
            } else {
                RemindWorker.calculateNextRemindTime(remind);
            }
        }
        saveDataInfo(info);
        // null tells the caller the reminder is over; username is not used.
        return remind.isAddSystemAlarm == -1 ? null : info;
    }

    public static void convertValidate(String username, DataInfo info) {
        // username is ignored; the one-argument update also re-registers the alarm.
        updateRemind(info);
    }

    public static void updateRemindNexttime(DataInfo info) {
        RemindInfo remind = info.metaDataNewNoteInfo.remindInfo;
        // Only a valid reminder whose stored next time has passed is moved forward and saved;
        // otherwise nothing is written.
        if (remind.isAddSystemAlarm == 0 && remind.nextRemindTime < System.currentTimeMillis()) {
            RemindWorker.calculateNextRemindTime(remind);
            saveDataInfo(info);
        }
    }

    public static void deleteRemind(DataInfo info) {
        // The row is deleted before the delete broadcast names its id.
        DBManager.getDataDAO(CommUtils.getContext(), userid()).deleteData(info.dataId);
        BaseWorker.broadcastDeleteData(userid(), info.dataId);
    }

    public static void deleteRemindItemTime(String username, DataInfo info, int position) {
        // Removes the time at that index and saves; no wakeup is registered here.
        info.metaDataNewRemindInfo.remove(position);
        saveDataInfo(info);
    }

    public static DataInfo searchRemind(String dataId) {
        // No category check: any row with the id comes back, or null when none has it.
        DbDataInfo db = DataManager.getDbDataInfoById(dataId);
        if (db == null) {
            return null;
        }
        DataInfo info = new DataInfo();
        info.init(db);
        return info;
    }

    public static ArrayList<DataInfo> getAllRemind() {
        ArrayList<DataInfo> list = new ArrayList<DataInfo>();
        for (DbDataInfo db : DBManager.getDataDAO(CommUtils.getContext(), userid()).findDataByAll()) {
            // Keeps rows of category 1002 that are not flagged deleted, in the DAO's order.
            if ("1002".equals(db.dataCategory) && db.isDeleted == 0) {
                DataInfo info = new DataInfo();
                info.init(db);
                list.add(info);
            }
        }
        return list;
    }

    private static ArrayList<DataInfo> getRemind(boolean valid) {
        ArrayList<DataInfo> list = getAllRemind();
        ArrayList<DataInfo> result = new ArrayList<DataInfo>();
        for (DataInfo info : list) {
            // valid = true keeps only isAddSystemAlarm 0; false keeps every other value, -1
            // included.
            if ((info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) == valid) {
                result.add(info);
            }
        }
        return result;
    }

    public static ArrayList<DataInfo> getValidRemind() {
        return getRemind(true);
    }

    public static ArrayList<DataInfo> getInvalidRemind() {
        return getRemind(false);
    }

    public static int getValidateNumber() {
        // Both counts rescan the whole table on each call.
        return getValidRemind().size();
    }

    public static int getInvalidateNumber() {
        return getInvalidRemind().size();
    }

    public static ArrayList<RemindInfo> sortRemindInfoByTime(DataInfo info) {
        // Sorts a copy, ascending by next remind time, leaving info's own list untouched.
        ArrayList<RemindInfo> list = new ArrayList<RemindInfo>(info.metaDataNewRemindInfo);
        Collections.sort(list, new Comparator<RemindInfo>() {
            @Override
            public int compare(RemindInfo a, RemindInfo b) {
                return Long.compare(a.nextRemindTime, b.nextRemindTime);
            }
        });
        return list;
    }

    public static void registerWakeup(String username, DataInfo info) {
        RemindInfo remind = info.metaDataNewNoteInfo.remindInfo;
        // No alarm for a finished reminder or one whose next time has already passed.
        if (remind.isAddSystemAlarm == -1 || remind.nextRemindTime < System.currentTimeMillis()) {
            return;
        }
        Context context = CommUtils.getContext();
        Intent intent = new Intent(ACTION_REMINDER_ALARM);
        intent.setClassName(context, "com.weldario.mark.app.compoment.MarkReceiver");
        intent.putExtra("username", username);
        intent.putExtra("dataId", info.dataId);
        intent.putExtra("remindTime", remind.remindTime);
        // The request code is the id's hash with FLAG_UPDATE_CURRENT, so registering the same
        // reminder again updates its pending intent and the alarm set with it replaces the earlier
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.dataId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remind.nextRemindTime, pendingIntent);
        CommLog.d("registerWakeup " + info.dataId + " at " + remind.nextRemindTime);
    }

    /**
     * 手机里的音乐，可选作铃声
     */
    public static List<Mp3Info> getMp3Infos() {
        List<Mp3Info> list = new ArrayList<Mp3Info>();
        Cursor cursor = CommUtils.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // A null cursor yields an empty list.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            Mp3Info mp3Info = new Mp3Info();
            // Columns are looked up by name for each row.
            mp3Info.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            mp3Info.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            mp3Info.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            mp3Info.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            mp3Info.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            mp3Info.url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            mp3Info.isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            list.add(mp3Info);
        }
        // Closed after the loop, once all rows are read.
        cursor.close();
        return list;
    }
}
