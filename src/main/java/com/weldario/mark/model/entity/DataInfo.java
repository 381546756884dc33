/*
 * Converts an older-style record to and from a NoteDataInfo and a DbDataInfo row. toNoteDataInfo
 * and init map the shared note fields through NoteDataInfo, which does the row work. The reminder
 * list, picture info and message info are read from and written into the subMetaData object of the
 * row's extMetaData JSON. init and initDbDataInfo each set the note info's reminder back to
 * metaDataRemindInfo, so the two stay one object. ofProfile wraps a ProfileInfo in a record that
 * carries only its id and category.
 */
package com.weldario.mark.model.entity;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.weldario.mark.common.file.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版的数据(笔记1001、提醒1002、图片1003、反馈1004、系统推送1005、资料1000)，
 * 存于Data表：fullContent为正文HTML(textContent)，dataContent为摘要(describe)，
 * 附属信息在extMetaData.subMetaData下(metaDataNewNoteInfo与新版笔记相同)
 */
public class DataInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String dataId = "";
    public String dataCategory = "";
    public String dataContent = "";
    public String fullContent = "";
    public String dataTag = "";
    /**
     * dataTag is the JSON text of this list; init rebuilds it after loading, and changes made
     * directly to dataTags do not update it.
     */
    public List<String> dataTags = new ArrayList<String>();
    public String mailPath = "";
    public String shareUrl = "";
    public String shareType = "";
    public String notebookId = "";
    public long createTime = 0;
    public long editTime = 0;
    public ArrayList<String> fromFriendList = new ArrayList<String>();
    public ArrayList<String> toFriendList = new ArrayList<String>();

    // 与metaDataNewNoteInfo.remindInfo是同一个提醒(读出的和新建的DataInfo都如此)
    public RemindInfo metaDataRemindInfo = new RemindInfo();
    /**
     * Fields initialize in order, so metaDataRemindInfo already exists here; moving its line below
     * this one would pass null.
     */
    public MetaDataNewNoteInfo metaDataNewNoteInfo = new MetaDataNewNoteInfo(metaDataRemindInfo);
    public ArrayList<RemindInfo> metaDataNewRemindInfo = new ArrayList<RemindInfo>();
    public ArrayList<MetaDataNoteInfo> metaDataNoteInfos = new ArrayList<MetaDataNoteInfo>();
    public MetaDataPictureInfo metaDataPictureInfo = new MetaDataPictureInfo();
    public MetaDataMessageInfo metaDataMessageInfo = new MetaDataMessageInfo();
    /**
     * Stays null unless ofProfile sets it.
     */
    public ProfileInfo metaDataProfileInfo;

    public static class MetaDataNewNoteInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String templateName = "";
        public String fontName = "";
        public ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
        public RemindInfo remindInfo;

        /**
         * Package-private, so only code in this package builds it, always with a reminder passed
         * in.
         */
        MetaDataNewNoteInfo(RemindInfo remindInfo) {
            this.remindInfo = remindInfo;
        }
    }

    public static class MetaDataNoteInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type = "";
        public String path = "";
        /**
         * Transient, so the bitmap is not serialized and is null after deserialization.
         */
        public transient Bitmap picBitmap;
    }

    public static class MetaDataPictureInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String oriPicturePath = "";
        public String comPicturePath = "";
        public String albumPath = "";
        public String font = "";
        public String picContent = "";
        public float fontSize = 0;
        public float picFontSize = 0;
        public double posX = 0;
        public double posY = 0;
        /**
         * Gson uses the field names as JSON keys, as at the fromJson and toJson calls below, so
         * renaming any field here changes the stored key.
         */
        public int markLoaction = 0;
        public String gpsLocation = "";
        public String gpsLocationInfo = "";
    }

    public static class MetaDataMessageInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fromUser = "";
        public String toUser = "";
    }

    /**
     * Only the id and category are copied; every other field keeps its default.
     */
    public static DataInfo ofProfile(ProfileInfo profileInfo) {
        DataInfo info = new DataInfo();
        info.dataId = profileInfo.dataId;
        info.dataCategory = profileInfo.dataCategory;
        info.metaDataProfileInfo = profileInfo;
        return info;
    }

    public JSONArray buildDataTagsJSONArray() {
        JSONArray array = new JSONArray();
        for (String tag : dataTags) {
            // Tags "work" and "home" become the array ["work","home"], whose text is stored in
            // dataTag.
            array.put(tag);
        }
        return array;
    }

    public NoteDataInfo toNoteDataInfo() {
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = dataId;
        note.dataCategory = dataCategory;
        // The content names cross over: fullContent goes to the note's dataContent, and
        // dataContent goes to its dataDescribe.
        note.dataContent = fullContent;
        note.dataDescribe = dataContent;
        // Only the tag list is copied. The friend lists, file list and reminder below are the same
        // objects, so changes to the note show up here.
        note.dataTags = new ArrayList<String>(dataTags);
        note.fromFriendList = fromFriendList;
        note.toFriendList = toFriendList;
        note.shareUrl = shareUrl;
        note.shareType = shareType;
        note.createTime = createTime;
        note.editTime = editTime;
        note.notebookId = notebookId;
        note.templateName = metaDataNewNoteInfo.templateName;
        note.fontName = metaDataNewNoteInfo.fontName;
        note.filelist = metaDataNewNoteInfo.filelist;
        note.remindInfo = metaDataNewNoteInfo.remindInfo;
        return note;
    }

    public void init(DbDataInfo db) {
        NoteDataInfo note = new NoteDataInfo();
        // Hands this record's reminder to the note before note.init reads the row.
        note.remindInfo = metaDataRemindInfo;
        note.init(db);
        dataId = note.dataId;
        dataCategory = note.dataCategory;
        // Null contents become "" so this record's text fields are never null.
        fullContent = note.dataContent == null ? "" : note.dataContent;
        dataContent = note.dataDescribe == null ? "" : note.dataDescribe;
        dataTags = note.dataTags;
        dataTag = buildDataTagsJSONArray().toString();
        fromFriendList = note.fromFriendList;
        toFriendList = note.toFriendList;
        shareUrl = note.shareUrl;
        shareType = note.shareType;
        createTime = note.createTime;
        editTime = note.editTime;
        notebookId = note.notebookId;
        // mailPath comes straight from the row rather than through the note.
        mailPath = db.mailPath == null ? "" : db.mailPath;
        metaDataNewNoteInfo.templateName = note.templateName;
        metaDataNewNoteInfo.fontName = note.fontName;
        metaDataNewNoteInfo.filelist = note.filelist;
        // Reassigned after the copy, so the sharing holds even if note.init put a different
        // reminder on the note.
        metaDataNewNoteInfo.remindInfo = metaDataRemindInfo;
        try {
            JSONObject ext = db.parseExtMetaData();
            JSONObject sub = ext == null ? null : ext.optJSONObject("subMetaData");
            // When there is no ext JSON or no subMetaData, the method returns here. The reminder
            // list, picture info and message info then keep their earlier values.
            if (sub == null) {
                return;
            }
            Gson gson = new Gson();
            // Replaced rather than appended, so calling init twice does not duplicate reminders.
            metaDataNewRemindInfo = new ArrayList<RemindInfo>();
            JSONArray reminds = sub.optJSONArray("metaDataRemindInfo");
            for (int i = 0; reminds != null && i < reminds.length(); i++) {
                RemindInfo remind = new RemindInfo();
                remind.parseJSONObject(reminds.getJSONObject(i));
                metaDataNewRemindInfo.add(remind);
            }
            if (sub.has("metaDataPictureInfo")) {
                // Gson keeps field defaults for keys absent from the JSON, so a partial picture
                // object still yields empty strings and zeros.
                metaDataPictureInfo = gson.fromJson(sub.getJSONObject("metaDataPictureInfo").toString(), MetaDataPictureInfo.class);
            }
            if (sub.has("metaDataMessageInfo")) {
                metaDataMessageInfo = gson.fromJson(sub.getJSONObject("metaDataMessageInfo").toString(), MetaDataMessageInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initDbDataInfo(DbDataInfo db) {
        // Goes through toNoteDataInfo, so the row's base fields come from the same mapping that
        // init reverses.
        NoteDataInfo note = toNoteDataInfo();
        note.initDbDataInfo(db);
        db.mailPath = mailPath;
        try {
            JSONObject ext = db.parseExtMetaData();
            // getJSONObject throws when subMetaData is absent. The catch below then leaves
            // db.extMetaData as the note wrote it.
            JSONObject sub = ext.getJSONObject("subMetaData");
            JSONArray reminds = new JSONArray();
            for (RemindInfo remind : metaDataNewRemindInfo) {
                reminds.put(remind.buildJSONObject());
            }
            // Reminders are written when there are any, and always for category 1002; a 1002
            // record with no reminders writes an empty array.
            if (reminds.length() > 0 || "1002".equals(dataCategory)) {
                sub.put("metaDataRemindInfo", reminds);
            }
            // Picture info is stored only for category 1003.
            if ("1003".equals(dataCategory)) {
                sub.put("metaDataPictureInfo", new JSONObject(new Gson().toJson(metaDataPictureInfo)));
            }
            // Message info is stored only when at least one of its two users is non-empty.
            if (!metaDataMessageInfo.fromUser.isEmpty() || !metaDataMessageInfo.toUser.isEmpty()) {
                sub.put("metaDataMessageInfo", new JSONObject(new Gson().toJson(metaDataMessageInfo)));
            }
            // sub lives inside ext, so the puts above appear in this string.
            db.extMetaData = ext.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the JSON step failed, so nextTime always follows the shared reminder.
        db.nextTime = metaDataNewNoteInfo.remindInfo.nextRemindTime;
    }
}
