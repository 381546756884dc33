/*
 * Memo payload that converts to and from org.json objects. It is a plain Serializable holder, not
 * a BaseDataInfo. Only fileList, templateName, fontName and locationInfo pass through JSON.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.location.LocationInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoInfo implements Serializable {

    private static final long serialVersionUID = 1355303330224573636L;

    public String templateName = "";// 模板
    public String fontName = "";
    public ArrayList<FileInfo> filelist;
    public LocationInfo locationInfo;
    /**
     * collection, setTop, topRank and colorIndex are neither written by buildJSONObject nor read
     * by parseJSONObject.
     */
    public int collection = 1; // 分类
    public boolean setTop = false;// 是否置顶
    public int topRank = 1;// 置顶顺序
    public int colorIndex = 0; // 只保存背景颜色的下标

    public MemoInfo() {
        filelist = new ArrayList<>();
        locationInfo = new LocationInfo();
    }

    /**
     * fileList is always written, as an empty array when there are no files. locationInfo is
     * always written as a nested object.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject jsonObj1 = new JSONObject();

        JSONArray jarray = new JSONArray();
        for (FileInfo info : this.filelist) {
            JSONObject f = info.buildJSONObject();
            jarray.put(f);
        }
        jsonObj1.put("fileList", jarray);
        jsonObj1.put("templateName", this.templateName);
        jsonObj1.put("fontName", this.fontName);
        jsonObj1.put("locationInfo", this.locationInfo.buildJSONObject());

        return jsonObj1;
    }

    /**
     * Each key is parsed in its own try block, so a bad value under one key does not stop the
     * others from being read. A missing key leaves its field unchanged.
     */
    public void parseJSONObject(JSONObject jsonObj) throws JSONException {
        try {

            if (jsonObj.has("fileList")) {
                // Files go into a fresh list that replaces filelist only after every item has
                // parsed, so a failure partway through keeps the old list intact.
                ArrayList<FileInfo> addlist = new ArrayList<>();
                JSONArray fileList = jsonObj.getJSONArray("fileList");
                for (int i = 0; i < fileList.length(); i++) {
                    JSONObject item = fileList.getJSONObject(i);
                    FileInfo file = new FileInfo();
                    file.parseJSONObject(item);
                    addlist.add(file);
                }
                this.filelist = addlist;
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonObj.has("templateName")) {
                this.templateName = jsonObj.getString("templateName");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonObj.has("fontName")) {
                this.fontName = jsonObj.getString("fontName");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        try {
            // Parses into the existing LocationInfo instance rather than creating a new one.
            if (jsonObj.has("locationInfo")) {
                this.locationInfo.parseJSONObject(jsonObj
                        .getJSONObject("locationInfo"));
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }


}
