/*
 * Note record kept in a DbDataInfo row. notebookId, isDeleted and isTop live in the row's own
 * fields. Template, font, files, reminder, location, metaInfo, style and watermark values travel
 * as JSON under subMetaData.metaDataNewNoteInfo inside extMetaData. init(DbDataInfo) reads both
 * parts and initDbDataInfo writes both back, with buildJSONObject and parseJSONObject handling the
 * JSON side.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记实体类(NewNoteInfo)
 *
 */
public class NoteDataInfo extends BaseDataInfo {
    private static final long serialVersionUID = 9011754883310637710L;
    public String templateName = "";// 模板
    public String fontName = "";// 字体
    public ArrayList<FileInfo> filelist; // 文件路径列表
    /**
     * Initialized at declaration rather than in init(), so init() leaves an existing reminder in
     * place.
     */
    public RemindInfo remindInfo = new RemindInfo(); // 提醒
    public LocationInfo locationInfo;
    public String ntype = "";// 笔记类型
    public String notebookId = ""; // 笔记本id
    public int isDeleted = 0;
    public int isTop = 0; // 是否置顶
    /**
     * Kept as a raw JSON string; buildJSONObject writes it as a nested object through
     * buildNoteDataMetaInfo.
     */
    public String metaInfo = ""; // 临时存储
    public String contentStyle = ""; // 文字样式
    public String waterMarkText = "";// 水印文字
    public String waterMarkStyle = "";// 水印样式

    public NoteDataInfo() {
        super();
        init();
    }

    @Override
    public void init() {
        super.init();
        // Each call sets a fresh list and location, replacing any shared ones assigned by
        // init(NoteDataInfo).
        this.filelist = new ArrayList<>();
        this.locationInfo = new LocationInfo();
    }

    /**
     * Copies from another note. filelist and locationInfo are shared references, not copies, so
     * changes through either note show in both. remindInfo is shared the same way.
     */
    public void init(NoteDataInfo add) {
        super.init(add);
        this.templateName = add.templateName;
        this.fontName = add.fontName;
        this.ntype = add.ntype;
        this.notebookId = add.notebookId;
        this.isDeleted = add.isDeleted;
        this.isTop = add.isTop;
        this.metaInfo = add.metaInfo;
        this.filelist = add.filelist;
        this.locationInfo = add.locationInfo;
        this.remindInfo = add.remindInfo;
        this.contentStyle = add.contentStyle;
        this.waterMarkText = add.waterMarkText;
        this.waterMarkStyle = add.waterMarkStyle;

    }

    public void init(DbDataInfo dbInfo) {
        super.init(dbInfo);
        // These three come from the row's fields, not from the JSON, which matches what
        // initDbDataInfo writes back.
        this.notebookId = dbInfo.notebookId;
        this.isDeleted = dbInfo.isDeleted;
        this.isTop = dbInfo.isTop;

        // An empty or null extMetaData leaves the JSON-backed fields as they are. A parse failure
        // is printed and keeps whatever was read before it.
        if (dbInfo.extMetaData != null && !dbInfo.extMetaData.equals("")) {
            try {

                final JSONObject jsonObj = dbInfo.parseExtMetaData();
                if (jsonObj != null && jsonObj.has("subMetaData")) {
                    final JSONObject subMetaDataObj = jsonObj
                            .getJSONObject("subMetaData");
                    if (subMetaDataObj.has("metaDataNewNoteInfo")) {
                        final JSONObject subObj = subMetaDataObj
                                .getJSONObject("metaDataNewNoteInfo");
                        this.parseJSONObject(subObj);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fileList, templateName and fontName are left out when empty, and remindInfo is written only
     * when remindTime is nonzero. When buildNoteDataMetaInfo returns null, org.json's put with a
     * null value removes the key, so an empty metaInfo produces no metaInfo entry.
     */
    public JSONObject buildJSONObject() throws JSONException {
        final JSONObject jsonObj1 = new JSONObject();
        final JSONArray jarray = new JSONArray();
        for (final FileInfo info : this.filelist) {
            final JSONObject f = info.buildJSONObject();
            jarray.put(f);
        }
        if (jarray.length() > 0) {
            jsonObj1.put("fileList", jarray);
        }

        if (!templateName.isEmpty()) {
            jsonObj1.put("templateName", templateName);
        }
        if (!fontName.equals("")) {
            jsonObj1.put("fontName", fontName);
        }

        if (this.remindInfo.remindTime != 0) {
            jsonObj1.put("remindInfo", this.remindInfo.buildJSONObject());
        }
        jsonObj1.put("ntype", this.ntype);
        jsonObj1.put("locationInfo", this.locationInfo.buildJSONObject());
        jsonObj1.put("metaInfo", buildNoteDataMetaInfo());
        jsonObj1.put("contentStyle", this.contentStyle);
        jsonObj1.put("waterMarkText", this.waterMarkText);
        jsonObj1.put("waterMarkStyle", this.waterMarkStyle);
        return jsonObj1;
    }

    /**
     * A missing key leaves its field unchanged. Files are appended to the current filelist, so
     * parsing into a note that already holds files adds to them. If the list is shared through
     * init(NoteDataInfo), the other note sees the additions too.
     */
    public void parseJSONObject(JSONObject jsonObj) throws JSONException {

        try {

            if (jsonObj.has("fileList")) {
                final JSONArray fileList = jsonObj.getJSONArray("fileList");
                for (int i = 0; i < fileList.length(); i++) {
                    final JSONObject item = fileList.getJSONObject(i);
                    final FileInfo file = new FileInfo();
                    file.parseJSONObject(item);
                    this.filelist.add(file);
                }
            }
            if (jsonObj.has("templateName")) {
                this.templateName = jsonObj.getString("templateName");
            }
            if (jsonObj.has("fontName")) {
                this.fontName = jsonObj.getString("fontName");
            }
            // 提醒信息为空字符串时不解析
            if (jsonObj.has("remindInfo")) {
                if (!jsonObj.get("remindInfo").toString().equals("")) {
                    this.remindInfo.parseJSONObject(jsonObj
                            .getJSONObject("remindInfo"));
                }
            }
            if (jsonObj.has("locationInfo")) {
                // Parsed into the existing LocationInfo rather than a new instance.
                this.locationInfo.parseJSONObject(jsonObj
                        .getJSONObject("locationInfo"));
            }
            if (jsonObj.has("ntype")) {
                ntype = jsonObj.getString("ntype");
            }
            if (jsonObj.has("metaInfo")) {
                this.metaInfo = jsonObj.getString("metaInfo");
            }
            if (jsonObj.has("contentStyle")) {
                this.contentStyle = jsonObj.getString("contentStyle");
            }
            if (jsonObj.has("waterMarkText")) {
                this.waterMarkText = jsonObj.getString("waterMarkText");
            }
            if (jsonObj.has("waterMarkStyle")) {
                this.waterMarkStyle = jsonObj.getString("waterMarkStyle");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取笔记附属信息MetaInfo
     *
     * @return metaInfo解析出的JSONObject，为空或解析失败时返回null
     */
    protected JSONObject buildNoteDataMetaInfo() {
        try {
            if (!metaInfo.equals("")) {
                return new JSONObject(metaInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void initDbDataInfo(DbDataInfo dbInfo) {

        // The base copy runs first, so the three values assigned next override anything it set for
        // them.
        super.initDbDataInfo(dbInfo);
        dbInfo.isDeleted = this.isDeleted;
        dbInfo.isTop = this.isTop;
        dbInfo.notebookId = this.notebookId;
        try {
            JSONObject jsonObj;
            // Other top-level keys of the existing extMetaData are kept, but subMetaData is
            // rebuilt with only metaDataNewNoteInfo. A failure leaves extMetaData unchanged.
            if (dbInfo.extMetaData != null && !dbInfo.extMetaData.isEmpty()) {
                jsonObj = new JSONObject(dbInfo.extMetaData);
            } else {
                jsonObj = new JSONObject();
            }
            JSONObject subObj = new JSONObject();
            final JSONObject buildNoteDataInfo = this.buildJSONObject();
            subObj.put("metaDataNewNoteInfo", buildNoteDataInfo);
            jsonObj.put("subMetaData", subObj);

            dbInfo.extMetaData = jsonObj.toString();
        } catch (final Exception e) {

        }
    }

}
