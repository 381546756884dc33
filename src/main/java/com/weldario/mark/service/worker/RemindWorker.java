/*
 * Turns remind records (category "1002") into stored, scheduled reminders. ProcessRemindInfo
 * recomputes each reminder's next fire time, sorts the reminders and writes them back into the
 * record's extMetaData JSON. mapDataToDb then stores the record, registers a wakeup and raises a
 * "NewRemind" hint when the note has a positive remind time. Category "1001" records only go
 * through processDbDataInfo, which updates the remind table. calculateNextRemindTime is the shared
 * scheduler: it writes nextRemindTime from remindTime and remindFrequency relative to the current
 * clock, and registRemind reads that value to decide whether to register.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;
import com.weldario.mark.service.manager.RemindManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindWorker {

    /**
     * Returns false without touching the database for any category other than "1001"; otherwise
     * hands the whole record to the remind DAO's updateData and returns true.
     */
    public static Boolean processDbDataInfo(DBManager dbMgr, UserInfo ui,
            DbDataInfo dbdi) {
        if (!dbdi.dataCategory.equals("1001")) {
            return false;
        }

        // 附加的信息添加到相关的表
        dbMgr.getRemindDAO(ui.userid).updateData(dbdi);
        return true;
    }

    /**
     * Returns false only for non-"1002" records; a "1002" record with no positive remind time is
     * neither stored nor registered, yet still returns true.
     */
    public static Boolean mapDataToDb(DBManager dbMgr, UserInfo ui,
            DbDataInfo dbdi) {
        if (!dbdi.dataCategory.equals("1002")) {
            return false;
        }
        // 整理提醒信息并计算下次提醒时间
        ProcessRemindInfo(dbdi);
        NoteDataInfo ndi = parseToNoteDatainfo(dbdi);
        if (ndi.remindInfo.remindTime > 0) {
            // 存放入提醒表
            dbMgr.getRemindDAO(ui.userid).addData(dbdi);
            // 注册提醒
            registRemind(ui, dbdi.dataId,ndi);
            HintInfo hi = new HintInfo();
            hi.status = "0";
            hi.hintType = "NewRemind";
            HintManager.getInstance().addHint(dbMgr, ui, hi);
        }
        return true;
    }

    /**
     * Walks extMetaData to subMetaData and then metaDataNewNoteInfo. If either key is missing or
     * the JSON does not parse, it returns the freshly constructed NoteDataInfo with its default
     * fields, so the result is never null.
     */
    public static NoteDataInfo parseToNoteDatainfo(DbDataInfo dbdi) {
        NoteDataInfo ndi = new NoteDataInfo();
        try {
            JSONObject jsonObj = new JSONObject(dbdi.extMetaData);
            if (!jsonObj.has("subMetaData"))
                return ndi;

            jsonObj = jsonObj.getJSONObject("subMetaData");
            if (!jsonObj.has("metaDataNewNoteInfo"))
                return ndi;

            jsonObj = jsonObj.getJSONObject("metaDataNewNoteInfo");
            ndi.parseJSONObject(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ndi;
    }

    /**
     * Registers a wakeup only when the recomputed time is non-zero and not earlier than
     * CommUtils.getLongTime(). Otherwise a one-time reminder (frequency 0) is marked
     * isAddSystemAlarm -1, and repeating ones are left unmarked. Returns true in every case.
     */
    public static Boolean registRemind(UserInfo ui, String dataId,NoteDataInfo ndi) {
        calculateNextRemindTime(ndi.remindInfo);
        if (ndi.remindInfo.nextRemindTime != 0 && ndi.remindInfo.nextRemindTime >= CommUtils.getLongTime()){
            RemindManager.registerWakeup(ui, ndi.remindInfo, dataId);
        }else{//不在注册时间
            if(ndi.remindInfo.remindFrequency == 0){
                ndi.remindInfo.isAddSystemAlarm = -1;
            }
        }
            
        return true;
    }
    
    /**
     * Normalizes the reminder list inside extMetaData. Returns false for a wrong category,
     * unparsable metadata or a JSON error, and in those cases dbdi is not modified.
     */
    public static Boolean ProcessRemindInfo(DbDataInfo dbdi){
        if (!dbdi.dataCategory.equals("1002")) {
            return false;
        }
        JSONObject jsonObj = dbdi.parseExtMetaData();
        if(jsonObj==null)
            return false;
        try {
            ArrayList<RemindInfo> rilist = new ArrayList<RemindInfo>();
            JSONArray rilistJson = new JSONArray();
            if (jsonObj.has("subMetaData")
                    && jsonObj.getJSONObject("subMetaData").has(
                            "metaDataRemindInfo")){
                rilistJson = jsonObj.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
                // Each entry gets its nextRemindTime computed before sorting, so the sort orders
                // reminders by their upcoming fire time.
                for(int i=0;i<rilistJson.length();i++){
                    RemindInfo ri = new RemindInfo();
                    ri.parseJSONObject(rilistJson.getJSONObject(i));
                    calculateNextRemindTime(ri);
                    rilist.add(ri);
                }
                RemindManager.sortRemindListByTime(rilist);
                // The sorted list has the same length as the parsed array, so put(i, ...)
                // overwrites every slot in place rather than appending.
                for(int i=0;i<rilist.size();i++)
                    rilistJson.put(i, rilist.get(i).buildJSONObject());
                jsonObj.getJSONObject("subMetaData").put("metaDataRemindInfo", rilistJson);
            }
            
            if (jsonObj.has("subMetaData")
                    && jsonObj.getJSONObject("subMetaData").has(
                            "metaDataNewNoteInfo")){
                JSONObject noteJson = jsonObj.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo");
                NoteDataInfo ndi = new NoteDataInfo();
                ndi.parseJSONObject(noteJson);
                // The first reminder after sorting becomes the note's remindInfo and the record's
                // nextTime, which is how the earliest reminder drives the record.
                if(!rilist.isEmpty()){
                    ndi.remindInfo = rilist.get(0);
                    dbdi.nextTime = ndi.remindInfo.nextRemindTime;
                    jsonObj.getJSONObject("subMetaData").put(
                            "metaDataNewNoteInfo", ndi.buildJSONObject());
                }else{
                    rilistJson.put(ndi.remindInfo.buildJSONObject());
                    jsonObj.getJSONObject("subMetaData").put("metaDataRemindInfo", rilistJson);
                }

            }
            dbdi.extMetaData = jsonObj.toString();
        } catch (JSONException e) {
            return false ;
        }


        return true;
    }
    
/**
 * Same steps as the overload above, but it also processes the note's attached files under basePath
 * before the reminder is chosen.
 */
public static Boolean ProcessRemindInfo(String basePath,DbDataInfo dbdi){
    if (!dbdi.dataCategory.equals("1002")) {
        return false;
    }
    JSONObject jsonObj = dbdi.parseExtMetaData();
    if(jsonObj==null)
        return false;
        try {
            ArrayList<RemindInfo> rilist = new ArrayList<RemindInfo>();
            JSONArray rilistJson = new JSONArray();
            if (jsonObj.has("subMetaData")
                    && jsonObj.getJSONObject("subMetaData").has(
                            "metaDataRemindInfo")){
                rilistJson = jsonObj.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo");
                    for(int i=0;i<rilistJson.length();i++){
                        RemindInfo ri = new RemindInfo();
                        ri.parseJSONObject(rilistJson.getJSONObject(i));
                        calculateNextRemindTime(ri);
                        rilist.add(ri);
                    }
                    RemindManager.sortRemindListByTime(rilist);
                    for(int i=0;i<rilist.size();i++)
                        rilistJson.put(i, rilist.get(i).buildJSONObject());
                    jsonObj.getJSONObject("subMetaData").put("metaDataRemindInfo", rilistJson);
            }

            if (jsonObj.has("subMetaData")
                    && jsonObj.getJSONObject("subMetaData").has(
                            "metaDataNewNoteInfo")){
                JSONObject noteJson = jsonObj.getJSONObject("subMetaData").getJSONObject("metaDataNewNoteInfo");
                NoteDataInfo ndi = new NoteDataInfo();
                ndi.parseJSONObject(noteJson);
                // The same total file count is passed to every ProcessFile call. When ProcessFile
                // returns true, every occurrence of the old path in textContent is replaced with
                // the file's updated path.
                int filecount = ndi.filelist.size();
                for(FileInfo fileInfo:ndi.filelist){
                    String oldfilename = fileInfo.getPathFilename();
                    if(NoteWorker.ProcessFile(basePath, fileInfo, filecount)){
                        dbdi.textContent = dbdi.textContent.replace(oldfilename, fileInfo.getPathFilename());
                    }
                }
                if(!rilist.isEmpty()){
                    ndi.remindInfo = rilist.get(0);
                    dbdi.nextTime = ndi.remindInfo.nextRemindTime;
                    jsonObj.getJSONObject("subMetaData").put(
                            "metaDataNewNoteInfo", ndi.buildJSONObject());
                }else{
                    rilistJson.put(ndi.remindInfo.buildJSONObject());
                    jsonObj.getJSONObject("subMetaData").put("metaDataRemindInfo", rilistJson);
                }
            }
            dbdi.extMetaData = jsonObj.toString();
        } catch (JSONException e) {
            return false;
        }


    return true;
}

    /**
     * Result goes into ri.nextRemindTime; the return value is always 0. Frequencies: 0 and 5 use
     * remindTime as is, 1 daily, 2 weekly, 3 monthly, 4 yearly. Repeating cases take the time of
     * day from remindTime and anchor it to the current date. An unknown frequency leaves tmpCal at
     * the moment it was created, which is not after curTime, so it gets flagged -1.
     */
    public static long calculateNextRemindTime(RemindInfo ri) {
        Calendar tmpCal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ri.remindTime);
        long curTime = System.currentTimeMillis();
        ArrayList<Long> nextDayTimeList = new ArrayList<Long>();
        switch (ri.remindFrequency) {
		case 0:
			tmpCal.setTimeInMillis(ri.remindTime);
			break;
            case 1:
                tmpCal.setTimeInMillis(curTime);
                tmpCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                tmpCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                tmpCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
                tmpCal.set(Calendar.MILLISECOND, 0);
                // Daily example: remindTime at 08:30, now 09:00; today 08:30 is not after now, so
                // the result is tomorrow 08:30. Equality also moves it to the next day.
                if(tmpCal.getTimeInMillis() <= curTime){
                    tmpCal.set(Calendar.DAY_OF_MONTH,
                            tmpCal.get(Calendar.DAY_OF_MONTH)+1);
                }
                break;
            case 2:
                // remindDays hold zero-based weekdays, Sunday = 0, because Calendar.SUNDAY is 1. A
                // Wednesday remindTime has DAY_OF_WEEK 4 and stores 3. This fills ri.remindDays in
                // place when it is empty.
                if(ri.remindDays.isEmpty()){
                    Integer dayIndex = cal.get(Calendar.DAY_OF_WEEK);
                    ri.remindDays.add(dayIndex-1);
                }
                for (Integer day : ri.remindDays) {
                    Calendar tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(curTime);
                    tmp.set(Calendar.DAY_OF_WEEK, day + 1);
                    tmp.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, cal.get(Calendar.SECOND));
                    tmp.set(Calendar.MILLISECOND, 0);
                    // Any candidate already earlier than now in this week moves one week ahead.
                    // The smallest candidate after sorting is chosen.
                    if (curTime > tmp.getTimeInMillis())
                        tmp.add(Calendar.WEEK_OF_YEAR, 1);
                    nextDayTimeList.add(tmp.getTimeInMillis());
                }
                Collections.sort(nextDayTimeList);
                tmpCal.setTimeInMillis(nextDayTimeList.get(0));
                break;
            case 3:
                // remindDays here hold days of the month, defaulting to remindTime's day. This
                // writes into ri.remindDays when the list is empty.
                if(ri.remindDays.isEmpty()){
                    Integer dayIndex = cal.get(Calendar.DAY_OF_MONTH);
                    CommLog.e("remind", "day of month"+dayIndex);
                    ri.remindDays.add(dayIndex);
                }
                for (Integer day : ri.remindDays) {
                    Calendar tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(curTime);
                    tmp.set(Calendar.DAY_OF_MONTH, day);
                    tmp.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, cal.get(Calendar.SECOND));
                    tmp.set(Calendar.MILLISECOND, 0);
                    // Lenient Calendar rolls an impossible day forward. Example: day 31 in April
                    // becomes May 1, and setting 31 again gives May 31.
                    if (tmp.get(Calendar.DAY_OF_MONTH) != day){
                        tmp.set(Calendar.DAY_OF_MONTH, day);
                    }
                    // A passed day is pushed one month later, again relying on lenient rollover
                    // when the new month is shorter.
                    if (curTime > tmp.getTimeInMillis())
                        tmp.set(Calendar.MONTH, tmp.get(Calendar.MONTH) + 1);
                    nextDayTimeList.add(tmp.getTimeInMillis());
                }
                Collections.sort(nextDayTimeList);
                tmpCal.setTimeInMillis(nextDayTimeList.get(0));
                break;
            case 4:
                tmpCal.setTimeInMillis(curTime);
                tmpCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                tmpCal.set(Calendar.DAY_OF_MONTH,
                        cal.get(Calendar.DAY_OF_MONTH));
                tmpCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                tmpCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                tmpCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
                tmpCal.set(Calendar.MILLISECOND, 0);
                // Passed or equal yearly dates move to next year, with month and day re-applied
                // for that year.
                if (tmpCal.getTimeInMillis() <= curTime) {
                    tmpCal.set(Calendar.YEAR, tmpCal.get(Calendar.YEAR) + 1);
                    tmpCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                    tmpCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                }
                // The loop ends once a year accepts the date. A February 29 reminder stops at the
                // next leap year.
                while (tmpCal.get(Calendar.DAY_OF_MONTH) != cal
                        .get(Calendar.DAY_OF_MONTH)) {
                    // 仅在2月29日遇到非闰年时出现
                    tmpCal.set(Calendar.YEAR, tmpCal.get(Calendar.YEAR) + 1);
                    tmpCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                    tmpCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                }
                break;
            case 5:
                tmpCal.setTimeInMillis(ri.remindTime);
                break;

            default:
                break;
        }
        ri.nextRemindTime = tmpCal.getTimeInMillis();
        // Any result not after curTime is marked with isAddSystemAlarm -1. This includes a past
        // one-time remindTime and the default case.
        if (tmpCal.getTimeInMillis() <= curTime){
            ri.isAddSystemAlarm = -1;
        }
        CommLog.d("NoteWorker nextRemindTime "
                + CommUtils.formatDate(ri.nextRemindTime, "yyyy-MM-dd HH:mm:ss"));
        return 0;
    }
}
