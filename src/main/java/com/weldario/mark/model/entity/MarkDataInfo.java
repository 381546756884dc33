/*
 * Holds a mark record of data category 1007 that moves between a DbDataInfo row and JSON. Reading
 * goes through init(DbDataInfo), which takes subMetaData.metaMarkDataInfo out of the row's
 * extMetaData and passes it to parseJSONObject. Writing goes through initDbDataInfo, which puts
 * buildJSONObject's output back under the same path. getExtMetaData and setExtMetaData keep a
 * second, flatter JSON string with only ntype, templateName and fileList. parseJSONObject forwards
 * an embedded extMetaData value to setExtMetaData.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkDataInfo extends BaseDataInfo {
    public String originalId = "";// 原始id
    public String contentId = "";// 目标id

    public String templateName = "";// 模板
    /**
     * Every parse path appends to this list rather than replacing it.
     */
    private ArrayList<FileInfo> filelist;
    public String ntype = "";// 笔记类型

    /**
     * Holds the last string built by getExtMetaData or passed to setExtMetaData.
     */
    private String extMetaData = "";

    public MarkDataInfo() {
        init();
    }

    @Override
    public void init() {
        super.init();
        this.dataCategory = "1007";
        // The constructor calls init(), so the list exists before any parse or build loop uses it.
        this.filelist = new ArrayList<>();
    }

    public void init(DbDataInfo dbInfo) {
        super.init(dbInfo);

        // Assigned after super.init, so whatever the base step left in dataCategory ends up as
        // 1007.
        this.dataCategory = "1007";
        // An empty or null extMetaData leaves the fields as they are. A parse failure is printed
        // and keeps whatever was read before it.
        if (dbInfo.extMetaData != null && !dbInfo.extMetaData.equals("")) {
            try {

                JSONObject jsonObj = dbInfo.parseExtMetaData();
                if (jsonObj != null && jsonObj.has("subMetaData")) {
                    JSONObject subMetaDataObj = jsonObj
                            .getJSONObject("subMetaData");
                    if (subMetaDataObj.has("metaMarkDataInfo")) {
                        JSONObject subObj = subMetaDataObj
                                .getJSONObject("metaMarkDataInfo");
                        this.parseJSONObject(subObj);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initDbDataInfo(DbDataInfo dbInfo) {
        this.dataCategory = "1007";
        super.initDbDataInfo(dbInfo);

        try {
            JSONObject jsonObj;
            // Other top-level keys of the existing extMetaData are kept. subMetaData, however, is
            // replaced by a new object holding only metaMarkDataInfo, so any sibling entries under
            // it are dropped. A failure leaves dbInfo.extMetaData unchanged.
            if (dbInfo.extMetaData != null && !dbInfo.extMetaData.isEmpty()) {
                jsonObj = new JSONObject(dbInfo.extMetaData);
            } else {
                jsonObj = new JSONObject();
            }
            JSONObject subObj = new JSONObject();
            subObj.put("metaMarkDataInfo", this.buildJSONObject());
            jsonObj.put("subMetaData", subObj);
            dbInfo.extMetaData = jsonObj.toString();

        } catch (Exception e) {

        }

    }

    /**
     * fileList and templateName are left out when empty, while ntype, contentId and originalId are
     * always written. For example, no files, templateName "" and ntype "a" give
     * {"ntype":"a","contentId":"","originalId":""}.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        JSONArray jarray = new JSONArray();
        for (FileInfo info : this.filelist) {
            JSONObject f = info.buildJSONObject();
            jarray.put(f);
        }
        if (jarray.length() > 0) {
            jsonObj.put("fileList", jarray);
        }

        if (!templateName.isEmpty()) {
            jsonObj.put("templateName", templateName);
        }
        jsonObj.put("ntype", this.ntype);
        jsonObj.put("contentId", contentId);
        jsonObj.put("originalId", originalId);
        return jsonObj;
    }

    /**
     * A missing key leaves its field unchanged. Files are appended to filelist. An extMetaData key
     * is parsed again by setExtMetaData, which appends its own fileList as well, so files listed
     * in both places end up in the list twice.
     */
    public void parseJSONObject(JSONObject jsonObj) throws JSONException {
        try {

            if (jsonObj.has("fileList")) {
                JSONArray fileList = jsonObj.getJSONArray("fileList");
                for (int i = 0; i < fileList.length(); i++) {
                    JSONObject item = fileList.getJSONObject(i);
                    FileInfo file = new FileInfo();
                    file.parseJSONObject(item);
                    this.filelist.add(file);
                }
            }
            if (jsonObj.has("templateName")) {
                this.templateName = jsonObj.getString("templateName");
            }

            if (jsonObj.has("ntype")) {
                ntype = jsonObj.getString("ntype");
            }
            if (jsonObj.has("contentId")) {
                contentId = jsonObj.getString("contentId");
            }
            if (jsonObj.has("originalId")) {
                originalId = jsonObj.getString("originalId");
            }
            if (jsonObj.has("extMetaData")) {
                setExtMetaData(jsonObj.getString("extMetaData"));
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the flat string on every call and stores it in extMetaData; fileList is written
     * even when empty. If building fails, the string stored earlier is returned.
     */
    public String getExtMetaData() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("ntype", ntype);
            jsonObj.put("templateName", templateName);
            JSONArray jarray = new JSONArray();
            for (FileInfo info : filelist) {
                jarray.put(info.buildJSONObject());
            }
            jsonObj.put("fileList", jarray);
            extMetaData = jsonObj.toString();
        } catch (final Exception e) {

        }
        return extMetaData;
    }

    /**
     * The raw string is stored first, so it is kept even when it is not valid JSON. ntype and
     * templateName are then overwritten when present, and files are appended to filelist.
     */
    public void setExtMetaData(String extMetaData) {
        try {
            this.extMetaData = extMetaData;
            JSONObject jsonObj = new JSONObject(this.extMetaData);

            if (jsonObj.has("ntype")) {
                ntype = jsonObj.getString("ntype");
            }
            if (jsonObj.has("templateName")) {
                templateName = jsonObj.getString("templateName");
            }
            if (jsonObj.has("fileList")) {
                JSONArray fileList = jsonObj.getJSONArray("fileList");
                for (int i = 0; i < fileList.length(); i++) {
                    JSONObject item = fileList.getJSONObject(i);
                    FileInfo file = new FileInfo();
                    file.parseJSONObject(item);
                    filelist.add(file);
                }
            }

        } catch (final Exception e) {

        }
    }

}
