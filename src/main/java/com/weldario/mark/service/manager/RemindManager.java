/*
 * Reads, updates and schedules reminders for one user. Reminder records are rows whose extMetaData
 * JSON holds a reminder under subMetaData.metaDataNewNoteInfo.remindInfo and a list of reminders
 * under subMetaData.metaDataRemindInfo. updateRemind works out a reminder's next state, writes it
 * back into both JSON places and saves the record to the data and remind tables; when it returns a
 * non-null reminder, registerWakeup can set a system alarm that broadcasts REMINDER_ALARM at
 * nextRemindTime. Each database method opens its own DBManager from the stored context and user.
 */
package com.weldario.mark.service.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.worker.RemindWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒的统一管理类
 *
 */
public class RemindManager {
    private Context mContext;
    private UserInfo userInfo;
    private static RemindManager _p = null;

    public RemindManager(Context context, UserInfo userInfo) {
        this.mContext = context;
        this.userInfo = userInfo;
    }


    public ArrayList<DbDataInfo> getAllRemind() {
        DBManager dbManager = new DBManager(mContext, userInfo);
        return dbManager.getRemindDAO(userInfo.userid).findDataByAll();
    }


    public ArrayList<DbDataInfo> getValidRemind() {
        ArrayList<DbDataInfo> validRmind = new ArrayList<DbDataInfo>();
        ArrayList<DbDataInfo> remindList = getAllRemind();
        try {
            for (DbDataInfo dbDataInfo : remindList) {
                if(dbDataInfo.isDeleted == 1){
                    continue;
                }
                // A record qualifies only if it is not deleted, holds both subMetaData keys and
                // has a non-empty remindInfo whose isAddSystemAlarm is 0. A JSONException ends the
                // scan, and the reminders collected before it are returned.
                JSONObject extMetaData = dbDataInfo.parseExtMetaData();
                // Presence is checked on subMetaData.metaDataRemindInfo and metaDataNewNoteInfo;
                // the remind is read from subMetaData.metaDataNewNoteInfo.remindInfo.
                if(!extMetaData.has("subMetaData")
                       ||!extMetaData.getJSONObject("subMetaData").has("metaDataRemindInfo")
                       ||!extMetaData.getJSONObject("subMetaData").has("metaDataNewNoteInfo")){
                    continue;
                }

                JSONObject remindInfoJsonObject = extMetaData.getJSONObject("subMetaData")
                        .getJSONObject("metaDataNewNoteInfo").getJSONObject("remindInfo");
                if(remindInfoJsonObject == null|| remindInfoJsonObject.length() == 0){
                    continue;
                }
                RemindInfo remind = new RemindInfo();
                remind.parseJSONObject(remindInfoJsonObject);
                if (remind.isAddSystemAlarm == 0) {
                    validRmind.add(dbDataInfo);
                }
            }
        } catch (JSONException e) {
        }
        return validRmind;
    }


    public DbDataInfo getNewestRemind() {
        DBManager dbManager = new DBManager(mContext, userInfo);
        return dbManager.getRemindDAO(userInfo.userid).findRemindByNextTime();
    }

    /**
     * 根据dataId获取提醒
     *
     * @param dataId
     * @return
     */
    public RemindInfo getRemindInfo(String dataId) {
        DBManager dbManager = new DBManager(mContext, userInfo);
        DbDataInfo data = dbManager.getRemindDAO(userInfo.userid).findDataById(dataId);
        if (data == null) {
            return null;
        }
        NoteDataInfo noteDataInfo = RemindWorker.parseToNoteDatainfo(data);
        return noteDataInfo.remindInfo;
    }

    /**
     * 更新提醒
     */
    public RemindInfo updateRemind(RemindInfo remind, String dataId) {
        DBManager dbManager = new DBManager(mContext, userInfo);
        if (remind == null) {
            return null;
        }
        // Frequency 0 ends at once. Frequency 5 ends when remindNumber has reached 3 and resets
        // that count to 1. Every other case stays active with a freshly calculated next time.
        if (remind.remindFrequency == 0) {//一次性提醒
            remind.isAddSystemAlarm = -1;
        } else if (remind.remindFrequency == 5 && remind.remindNumber == 3) {//复杂提醒第3次提醒后结束
            remind.isAddSystemAlarm = -1;
            remind.remindNumber = 1;
        } else {
            remind.isAddSystemAlarm = 0;
            RemindWorker.calculateNextRemindTime(remind);
        }
        DbDataInfo find = findDataById(dataId);
        find.editTime = System.currentTimeMillis();
        // For an ended reminder nextRemindTime is not recalculated, so the stored next time keeps
        // its previous value.
        find.nextTime = remind.nextRemindTime;
        try {
            JSONObject extMetaData = find.parseExtMetaData();
            if(extMetaData.has("subMetaData")
                    &&extMetaData.getJSONObject("subMetaData").has("metaDataNewNoteInfo")){
                NoteDataInfo noteDataInfo = new NoteDataInfo();
                noteDataInfo.parseJSONObject(extMetaData.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo"));
                noteDataInfo.remindInfo = remind;
                extMetaData.getJSONObject("subMetaData").put("metaDataNewNoteInfo", noteDataInfo.buildJSONObject());

            }
            //修改提醒的extMetaData中的RemindInfo
            if (extMetaData.has("subMetaData") && extMetaData.getJSONObject("subMetaData").has("metaDataRemindInfo")) {
                JSONArray jsonArray = extMetaData.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    RemindInfo remindInfo = new RemindInfo();
                    remindInfo.parseJSONObject(json);
                    // Only the first array entry with the same requestCode is replaced; when no
                    // entry matches, the array is written back unchanged.
                    if (remindInfo.requestCode == remind.requestCode) {
                        jsonArray.put(i, remind.buildJSONObject());
                        break;
                    }
                }
                extMetaData.getJSONObject("subMetaData").put("metaDataRemindInfo", jsonArray);
            }
            find.extMetaData = extMetaData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the data table and the remind table receive the same updated record so they stay in
        // step.
        dbManager.getDataDAO(userInfo.userid).updateData(find);
        dbManager.getRemindDAO(userInfo.userid).updateData(find);
        if (remind.isAddSystemAlarm == -1) {
            return null;
        } else {
            return remind;
        }

    }

    public void updateRemindNexttime(DbDataInfo remind) {
        if (remind == null)
            return;
        // The record is handed to RemindWorker.ProcessRemindInfo and then written to both the data
        // table and the remind table.
        RemindWorker.ProcessRemindInfo(remind);
        DBManager dbManager = new DBManager(mContext, userInfo);
        dbManager.getDataDAO(userInfo.userid).updateData(remind);
        dbManager.getRemindDAO(userInfo.userid).updateData(remind);
    }

    public void updateRemindCategory(DbDataInfo remind) {
        if (remind == null)
            return;
        remind.dataCategory = "1002";
        DBManager dbManager = new DBManager(mContext, userInfo);
        dbManager.getDataDAO(userInfo.userid).updateData(remind);
        dbManager.getRemindDAO(userInfo.userid).updateData(remind);
    }


    /**
     * Times already in the past are skipped. The alarm's request code is the reminder's
     * requestCode, and FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new extras, so
     * setting it again replaces the earlier alarm for that reminder instead of adding one.
     */
    public void registerWakeup(RemindInfo remindInfo, String dataId) {
        if (remindInfo.nextRemindTime < CommUtils.getLongTime()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) CommUtils.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.REMINDER_ALARM");
        intent.putExtra("username", userInfo.userid);
        intent.putExtra("dataId", dataId);
        intent.putExtra("remindTime", remindInfo.remindTime);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CommUtils.getContext(), remindInfo.requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remindInfo.nextRemindTime, pendingIntent);

    }

    /**
     * Same scheduling as the instance registerWakeup, for callers that have a UserInfo but no
     * RemindManager.
     */
    public static void registerWakeup(UserInfo userInfo, RemindInfo remindInfo, String dataId) {
        if (remindInfo.nextRemindTime < CommUtils.getLongTime()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) CommUtils.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.REMINDER_ALARM");
        intent.putExtra("username", userInfo.userid);
        intent.putExtra("dataId", dataId);
        intent.putExtra("remindTime", remindInfo.remindTime);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CommUtils.getContext(), remindInfo.requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remindInfo.nextRemindTime, pendingIntent);
    }

    /**
     * 根据dataId查找对应的数据
     *
     * @param dataId
     * @return
     */
    public DbDataInfo findDataById(String dataId) {
        DBManager dbManager = new DBManager(mContext, userInfo);
        return dbManager.getDataDAO(userInfo.userid).findDataById(dataId);
    }


    /**
     * 对传入的ArrayList<RemindInfo> 按照提醒时间排序，已经提醒的排在后面
     *
     * @param remindList
     * @return
     */
    public static ArrayList<RemindInfo> sortRemindListByTime(ArrayList<RemindInfo> remindList) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(remindList, new Comparator<RemindInfo>() {
            @Override
            public int compare(RemindInfo obj1, RemindInfo obj2) {
                // An active (0) reminder sorts before an ended (-1) one. Two ended
                // reminders sort by nextRemindTime descending, other equal-status pairs ascending,
                // and mixed pairs not matched above compare equal.
                if (obj2.isAddSystemAlarm == -1 && obj1.isAddSystemAlarm == 0) { //obj1的提醒状态
                    return -1;
                }
                if (obj1.isAddSystemAlarm == -1 && obj2.isAddSystemAlarm == 0) {
                    return 1;
                }
                if (obj2.isAddSystemAlarm == -1 && obj1.isAddSystemAlarm == -1) {
                    // For two ended reminders with next times 100 and 200, the one at 200 comes
                    // first; two active ones with the same times give 100 first.
                    return obj2.nextRemindTime == obj1.nextRemindTime ? 0 : (obj2.nextRemindTime > obj1.nextRemindTime ? 1 : -1);
                } else if (obj2.isAddSystemAlarm == obj1.isAddSystemAlarm) {
                    return obj2.nextRemindTime == obj1.nextRemindTime ? 0 : (obj2.nextRemindTime < obj1.nextRemindTime ? 1 : -1);
                }
                return 0;
            }
        });
        return remindList;
    }

}
