/*
 * Carries a saved web favorite, with its link, snapshot, source and attached files, and moves it
 * in and out of a DbDataInfo through the extMetaData JSON text. init(DbDataInfo) reads the
 * favorite from subMetaData.metaDataFavorite, and initDbDataInfo writes it back to the same place.
 * Both run after the base class has handled the shared fields. parseJSONObject and buildJSONObject
 * do the per-field work for these two paths.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteInfo extends BaseDataInfo {
    private static final long serialVersionUID = -5896698838498318674L;

    public ArrayList<FileInfo> filelist;
    // 收藏网页链接
    public String url = "";
    // 保存的收藏快照。
    public String cached = "";
    // 快照来源
    public String from = "";
    // 快照来源名称
    public String fromname = "";
    // 关联的notebookId
    public String notebookId = "";

    public FavoriteInfo() {
        init();
    }

    public void init() {
        super.init();
        filelist = new ArrayList<>();
    }

    public void init(DbDataInfo dbinfo) {
        super.init(dbinfo);
        notebookId = dbinfo.notebookId;

        // Missing metadata, or a missing subMetaData or metaDataFavorite key, leaves the defaults
        // from init; any error is printed, not thrown.
        if (dbinfo.extMetaData != null && !dbinfo.extMetaData.equals("")) {
            try {
                JSONObject jsonObject = dbinfo.parseExtMetaData();
                if (jsonObject != null) {
                    if (jsonObject.has("subMetaData")) {
                        JSONObject subObject = jsonObject
                                .getJSONObject("subMetaData");
                        if (subObject.has("metaDataFavorite")) {
                            JSONObject favoriteObject = subObject.getJSONObject("metaDataFavorite");
                            parseJSONObject(favoriteObject);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据对象转换JSON
     *
     * @return json字符串
     */
    public String buildJSONString() {
        // Gson serializes every field by reflection, inherited ones and filelist included, so this
        // text has a different shape from buildJSONObject's.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("cached", cached);
            json.put("from", from);
            json.put("fromname", fromname);

            JSONArray jsonFileList = new JSONArray();
            for (FileInfo fileinfo : filelist) {
                JSONObject fileJson = fileinfo.buildJSONObject();
                jsonFileList.put(fileJson);
            }
            json.put("fileList", jsonFileList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A missing key keeps the current value. The file list is built separately and assigned only
     * after every item has parsed, so a bad item leaves the previous filelist in place.
     */
    public void parseJSONObject(JSONObject json) throws JSONException {
        try {
            if (json.has("url"))
                this.url = json.getString("url");
            if (json.has("cached"))
                this.cached = json.getString("cached");
            if (json.has("from"))
                this.from = json.getString("from");
            if (json.has("fromname"))
                this.fromname = json.getString("fromname");
            if (json.has("fileList")) {
                ArrayList<FileInfo> fileList = new ArrayList<>();
                JSONArray repeatArray = json.getJSONArray("fileList");
                for (int i = 0; i < repeatArray.length(); i++) {
                    JSONObject repeatItem = repeatArray.getJSONObject(i);
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.parseJSONObject(repeatItem);
                    fileList.add(fileInfo);
                }
                filelist = fileList;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将自身数据结构映射到dbinfo中
     *
     * @param dbinfo
     */
    public void initDbDataInfo(DbDataInfo dbinfo) {
        super.initDbDataInfo(dbinfo);
        dbinfo.notebookId = notebookId;

        JSONObject jsonObject;
        try {
            // metaDataFavorite 快照信息，extMetaData 其他元信息
            if (dbinfo.extMetaData != null && !dbinfo.extMetaData.isEmpty())
                jsonObject = new JSONObject(dbinfo.extMetaData);
            else
                jsonObject = new JSONObject();

            JSONObject subjsonObject = new JSONObject();
            subjsonObject.put("metaDataFavorite", buildJSONObject());

            jsonObject.put("subMetaData", subjsonObject);
            dbinfo.extMetaData = jsonObject.toString();
        } catch (Exception ex) {
        }
    }

}
