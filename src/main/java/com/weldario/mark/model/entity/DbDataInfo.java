/*
 * Holds one stored record as flat string and number fields and converts it to and from JSON text.
 * Tags, senders and receivers are kept as JSON array text, and extra metadata as JSON object text.
 * buildJsonFile writes that JSON to disk and remembers the path, which getMailInfo then adds as
 * the first attachment, so buildJsonFile must run first for the file to travel with the mail. Work
 * that depends on the kind of record is handed to the worker classes by switching on dataCategory
 * codes such as "1001" or "1006".
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.mark.model.worker.FeedBackWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.weldario.mark.model.worker.PhotoWorker;
import com.weldario.mark.model.worker.ProfileWorker;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：笔记数据
 * 包名：com.weldario.mark.model.entity
 */
public class DbDataInfo implements Serializable {
    public String dataId;

    public String dataTitle;//标题
    public String describe;
    public long createTime;//笔记创建时间
    public long editTime;//笔记编辑时间
    public String mailPath;
    public String shareUrl;//分享地址
    public String dataCategory;//分类
    public long nextTime;
    /**
     * Holds JSON object text; parseExtMetaData, replaceFilePath and FavoriteInfo read and rewrite
     * it, and kind-specific data sits in a subMetaData object inside it.
     */
    public String extMetaData;//其他信息
    public String textContent;
    /**
     * JSON array text of tag strings, written out as dataTags and expanded by getTagList.
     */
    public String tags;
    public String shareType;
    /**
     * dataFrom and dataTo hold JSON array text; null or empty means no list is written.
     */
    public String dataFrom;//发送者
    public String dataTo;//接收者
    public int isDeleted;
    public int isTop;   //是否置顶 1=已置顶 0=未置顶
    public String notebookId;

    /**
     * Absolute path of the last file written by buildJsonFile; getMailInfo attaches it only once
     * it is set.
     */
    private String jsonFileName = "";

    /**
     * Every field starts as an empty string or zero, so tags, extMetaData and dataTo can be tested
     * with isEmpty without a null check.
     */
    public DbDataInfo() {
        dataId = "";
        dataTitle = "";
        describe = "";
        createTime = 0;
        editTime = 0;
        shareUrl = "";
        dataCategory = "";
        nextTime = 0;
        extMetaData = "";
        textContent = "";
        tags = "";
        shareType = "";
        dataFrom = "";
        dataTo = "";
        isDeleted = 0;
        isTop = 0;
        notebookId = "";
        mailPath = "";
    }

    /**
     * 保存为JSON文件到指定目录中
     *
     * @param filepath
     * @return json文件路径
     */
    public String buildJsonFile(String filepath) {
        String filename = "";
        // 创建文件夹
        File folder = new File(filepath, dataId);
        if (!folder.exists()) {
            folder.mkdirs();// 创建目录
        }

        File jsonFile = new File(folder, dataId.concat(".json"));// 新建json文件
        filename = jsonFile.getAbsolutePath();

        String jsonStr = buildJSONString();
        FileUtils.saveContentToFile(jsonStr, jsonFile);

        jsonFileName = filename;
        return filename;
    }

    /**
     * 根据对象转换JSON
     *
     * @return json字符串
     */
    public String buildJSONString() {
        String json = "";
        JSONObject jsonObj = new JSONObject();
        try {

            // textContent and mailPath are not written, so they do not survive a round trip
            // through buildJSONString and parseJSON.
            jsonObj.put("dataId", dataId);
            jsonObj.put("createTime", createTime);
            jsonObj.put("dataTitle", dataTitle);
            jsonObj.put("describe", describe);
            jsonObj.put("editTime", editTime);
            jsonObj.put("shareUrl", shareUrl);
            jsonObj.put("dataCategory", dataCategory);
            jsonObj.put("nextTime", nextTime);
            jsonObj.put("shareType", shareType);
            jsonObj.put("isDeleted", isDeleted);
            jsonObj.put("isTop", isTop);
            jsonObj.put("notebookId", notebookId);

            // The stored strings are parsed back into real arrays and objects so they nest in the
            // output instead of appearing as quoted text. If one fails to parse, the exception is
            // printed, every optional key after it is skipped, and the keys already put remain.
            if (!tags.isEmpty()) {
                jsonObj.put("dataTags", new JSONArray(tags));
            }

            if (!extMetaData.isEmpty()) {
                jsonObj.put("extMetaData", new JSONObject(extMetaData));
            }
            if (dataFrom != null && !dataFrom.isEmpty()) {
                jsonObj.put("dataFrom", new JSONArray(dataFrom));
            }
            if (dataTo != null && !dataTo.isEmpty()) {
                jsonObj.put("dataTo", new JSONArray(dataTo));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = jsonObj.toString();

        return json;
    }

    /**
     * 根据JSON转换对象
     *
     * @param jsonStr
     * @return true 成功
     * false 失败
     */
    public Boolean parseJSON(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Every key is optional: a missing key leaves the field's current value, so a fresh
            // object keeps the constructor defaults.
            if (jsonObject.has("dataId"))
                this.dataId = jsonObject.getString("dataId");
            if (jsonObject.has("dataTitle"))
                this.dataTitle = jsonObject.getString("dataTitle");
            if (jsonObject.has("describe"))
                this.describe = jsonObject.getString("describe");
            if (jsonObject.has("createTime"))
                this.createTime = jsonObject.getLong("createTime");
            if (jsonObject.has("editTime"))
                this.editTime = jsonObject.getLong("editTime");
            if (jsonObject.has("mailPath"))
                this.mailPath = jsonObject.getString("mailPath");
            if (jsonObject.has("shareUrl"))
                this.shareUrl = jsonObject.getString("shareUrl");
            if (jsonObject.has("dataCategory"))
                this.dataCategory = jsonObject.getString("dataCategory");
            if (jsonObject.has("nextTime"))
                this.nextTime = jsonObject.getLong("nextTime");
            if (jsonObject.has("dataTags"))
                this.tags = jsonObject.getJSONArray("dataTags").toString();
            if (jsonObject.has("extMetaData"))
                this.extMetaData = jsonObject.getJSONObject("extMetaData")
                        .toString();
            // Order matters: subMetaData, when present, overwrites what extMetaData set just
            // above, and dataContent likewise overwrites describe.
            if (jsonObject.has("subMetaData"))
                this.extMetaData = jsonObject.getJSONObject("subMetaData").toString();
            if (jsonObject.has("dataContent"))
                this.describe = jsonObject.getString("dataContent");
            if (jsonObject.has("shareType"))
                this.shareType = jsonObject.getString("shareType");
            if (jsonObject.has("isDeleted"))
                this.isDeleted = jsonObject.getInt("isDeleted");
            if (jsonObject.has("isTop"))
                this.isTop = jsonObject.getInt("isTop");
            if (jsonObject.has("notebookId"))
                this.notebookId = jsonObject.getString("notebookId");

            // optJSONArray gives null for a value that is not an array, so such a dataFrom or
            // dataTo is ignored instead of failing the parse.
            if (jsonObject.has("dataFrom") && jsonObject.optJSONArray("dataFrom") != null) {
                this.dataFrom = jsonObject.optJSONArray("dataFrom").toString();
            }
            if (jsonObject.has("dataTo") && jsonObject.optJSONArray("dataTo") != null) {
                this.dataTo = jsonObject.optJSONArray("dataTo").toString();
            }

        } catch (JSONException e) {
            // Parsing stops with false at the first malformed value, but fields assigned before it
            // keep their new values.
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Returns null instead of throwing when extMetaData is not valid JSON object text, so callers
     * must check for null.
     */
    public JSONObject parseExtMetaData() {
        try {
            return new JSONObject(extMetaData);
        } catch (JSONException e) {
            return null;
        }
    }

    public SendMailInfo getMailInfo() {
        SendMailInfo mailinfo = SendMailInfo.init();

        mailinfo.subject = dataId;
        mailinfo.content = textContent;
        mailinfo.deviceId = CommUtils.getDeviceId();
        mailinfo.container = notebookId;

        // dataTo is read with Gson; a parse failure or a null result gives an empty receiver list,
        // and an empty dataTo skips this block.
        if (!dataTo.isEmpty()) {
            Gson gson = new Gson();
            try {
                mailinfo.receivers = gson.fromJson(dataTo, ArrayList.class);
            } catch (Exception ex) {
            }
            if (mailinfo.receivers == null)
                mailinfo.receivers = new ArrayList<>();
        }

        // 分析正文主要类型
        switch (dataCategory) {
            // Category "1006" is always sent as text; every other category lets NoteWorker choose
            // the content type.
            case "1006":// 收藏
                mailinfo.contentType = "text";
                break;
            default:
                mailinfo.contentType = NoteWorker.getContentType(this);
                break;
        }

        // The JSON file comes first, then each attachment from getFileList, skipping those whose
        // isOssFile is true.
        if (!jsonFileName.isEmpty())
            mailinfo.attachFileNames.add(jsonFileName);

        ArrayList<FileInfo> attachFiles = getFileList();
        if (attachFiles != null && !attachFiles.isEmpty()) {
            for (FileInfo fileInfo : attachFiles) {
                // OSS文件不作为附件添加
                if (fileInfo.isOssFile())
                    continue;
                mailinfo.attachFileNames.add(fileInfo.getPathFilename());
            }
        }

        // 替换正文中附件链接路径
        mailinfo.replaceAttachFileLink();

        return mailinfo;
    }

    /**
     * Empty or unparsable tags give an empty list; a parse failure is only printed.
     */
    public ArrayList<String> getTagList() {
        ArrayList<String> taglist = new ArrayList<>();

        if (!tags.isEmpty()) {
            try {
                JSONArray array = new JSONArray(tags);
                for (int i = 0; i < array.length(); i++) {
                    String tag = array.getString(i);
                    try {
                        taglist.add(tag);
                    } catch (Exception ex) {
                        CommLog.e("DbDataInfo::getTagList: extract tags exception");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return taglist;
    }


    /**
     * 修正文件路径
     *
     * @param newLocalPath
     */
    public void replaceFilePath(String newLocalPath) {
        // 分析正文主要类型
        switch (dataCategory) {
            // Each code goes to the worker that knows where that kind of record references its
            // files; unlisted codes change nothing.
            case "1000":// 个人信息
                ProfileWorker.replaceFilePath(newLocalPath, this);
                break;
            case "1001":
                NoteWorker.replaceFilePath(newLocalPath, this);
                break;
            case "1002":
                // Captured before the rewrite; it is null when extMetaData is not valid JSON,
                // which also ends in the catch below.
                JSONObject ext = parseExtMetaData();
                NoteWorker.replaceFilePath(newLocalPath, this);
                // NoteWorker重建subMetaData时不写提醒时间列表，放回原有的列表
                try {
                    // If the old or the rebuilt metadata lacks subMetaData or the list, the
                    // exception is printed and extMetaData keeps the rebuilt text without the
                    // list.
                    JSONObject rebuilt = parseExtMetaData();
                    rebuilt.getJSONObject("subMetaData").put("metaDataRemindInfo",
                            ext.getJSONObject("subMetaData").getJSONArray("metaDataRemindInfo"));
                    extMetaData = rebuilt.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "1004":
                NoteWorker.replaceFilePath(newLocalPath, this);
                break;
            case "1006":// 收藏
                FavoriteWorker.replaceFilePath(newLocalPath, this);
                break;
            case "1009":
                NoteWorker.replaceFilePath(newLocalPath, this);
                break;
            case "1010":// 笔记本
                NotebookWorker.replaceFilePath(newLocalPath, this);
                break;
            default:
                break;
        }
    }

    /**
     * 取出附件列表
     *
     * @return 附件列表
     */
    public ArrayList<FileInfo> getFileList() {
        ArrayList<FileInfo> list;

        // 分析正文主要类型
        switch (dataCategory) {
            // Unlike replaceFilePath, unlisted codes fall through to NoteWorker, so every category
            // gets some list.
            case "1000":// 个人信息
                list = ProfileWorker.GetFileList(this);
                break;
            case "1003":
                list = PhotoWorker.GetFileList(this);
                break;
            case "1004":// 意见反馈
                list = FeedBackWorker.GetFileList(this);
                break;
            case "1006":// 收藏
                list = FavoriteWorker.GetFileList(this);
                break;
            case "1010":// 笔记本
                list = NotebookWorker.GetFileList(this);
                break;
            default:
                list = NoteWorker.GetFileList(this);
                break;
        }

        return list;
    }

    /**
     * 获得需要上传OSS的媒体文件，仅分类1001有效
     *
     * @return 文件列表，其他分类返回null
     */
    public ArrayList<FileInfo> getNeedUploadFiles() {
        // For "1001" this is the same list that getFileList returns.
        ArrayList<FileInfo> list = null;

        // 分析正文主要类型
        switch (dataCategory) {
            case "1001":
                list = NoteWorker.GetFileList(this);
                break;
        }

        return list;
    }

    /**
     * 更新文件信息
     *
     * @param filelist
     */
    public void replaceFileList(ArrayList<FileInfo> filelist) {
        // 分析正文主要类型
        switch (dataCategory) {
            // The record is first loaded into a NoteDataInfo so its other fields are kept. The new
            // file list is then swapped in, and initDbDataInfo writes everything back into this
            // record.
            case "1001":
            case "1004":
                NoteDataInfo noteDataInfo = new NoteDataInfo();
                noteDataInfo.init(this);
                noteDataInfo.filelist = filelist;
                noteDataInfo.initDbDataInfo(this); //替换正文中图片链接
                break;
        }
    }

    /**
     * 更新正文内部图片路径
     *
     * @param ossRootPath
     */
    public void replaceOssImgLink(String ossRootPath) {
        if (!ossRootPath.endsWith("/"))
            ossRootPath += "/";
        textContent = textContent.replace("file://" + ossRootPath, "cid:");

        textContent = textContent.replace(ossRootPath, "cid:");
    }

    /**
     * 旧版：由DataInfo填写
     */
    public void iniFromDataInfo(DataInfo info) {
        // The copy runs the other way: the DataInfo fills this record through its own
        // initDbDataInfo.
        info.initDbDataInfo(this);
    }
}
