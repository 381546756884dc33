/*
 * Reminder settings for a note. buildJSONObject writes every field under its own name, and
 * parseJSONObject reads the same keys back. Parsing keeps a field's current value when its key is
 * absent, so a fresh instance keeps its zero and empty defaults.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记的提醒信息
 */
public class RemindInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long remindTime = 0;
    public long nextRemindTime = 0;
    public int isAddSystemAlarm = 0;
    public int remindFrequency = 0;
    public int remindNumber = 0;
    public ArrayList<Integer> remindDays = new ArrayList<Integer>();
    public int remindSongType = 0;
    public String songName = "";
    public String uri = "";
    public int requestCode = 0;

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("remindTime", remindTime);
        obj.put("nextRemindTime", nextRemindTime);
        obj.put("isAddSystemAlarm", isAddSystemAlarm);
        obj.put("remindFrequency", remindFrequency);
        obj.put("remindNumber", remindNumber);
        // The days list is written as a JSON array of numbers, such as [1,3,5].
        obj.put("remindDays", new JSONArray(remindDays));
        obj.put("remindSongType", remindSongType);
        obj.put("songName", songName);
        obj.put("uri", uri);
        obj.put("requestCode", requestCode);
        return obj;
    }

    public void parseJSONObject(JSONObject obj) throws JSONException {
        remindTime = obj.optLong("remindTime", remindTime);
        nextRemindTime = obj.optLong("nextRemindTime", nextRemindTime);
        isAddSystemAlarm = obj.optInt("isAddSystemAlarm", isAddSystemAlarm);
        remindFrequency = obj.optInt("remindFrequency", remindFrequency);
        remindNumber = obj.optInt("remindNumber", remindNumber);
        JSONArray days = obj.optJSONArray("remindDays");
        // An absent remindDays keeps the current list object. A present one replaces it, and an
        // empty array clears it.
        if (days != null) {
            remindDays = new ArrayList<Integer>();
            for (int i = 0; i < days.length(); i++) {
                // A non-numeric day makes getInt throw, so the fields after it are left unparsed.
                remindDays.add(days.getInt(i));
            }
        }
        remindSongType = obj.optInt("remindSongType", remindSongType);
        songName = obj.optString("songName", songName);
        uri = obj.optString("uri", uri);
        requestCode = obj.optInt("requestCode", requestCode);
    }
}
