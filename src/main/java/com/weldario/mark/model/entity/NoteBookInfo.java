/*
 * Notebook record of data category 1010 stored in a DbDataInfo row. init(DbDataInfo) copies the
 * base fields, mirrors dataId into bookId, then reads subMetaData.metaDataNoteBookInfo from the
 * row's extMetaData through parseJSONObject. initDbDataInfo writes buildJSONObject's output back
 * under that path and sets the row's category and dataId. A separate Gson path turns the whole
 * object, including the nested MetaDataCoverInfo, into a JSON string and back.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签信息
 */
public class NoteBookInfo extends BaseDataInfo {

    private static final long serialVersionUID = 5470249195401135307L;

    public String bookId = "";// 是dataId，冗余以便于好理解
    public String bookname = "";// 名称
    public int isMain = 0;
    /**
     * A boxed Boolean that parseJSONObject only ever sets to true.
     */
    public Boolean isLocked = false;// 是否上锁
    public String seckey = "";
    /**
     * Holds the last status string read by parseJSONObject. buildJSONObject instead derives the
     * status it writes from isLocked.
     */
    private String status = "";
    public String ntype = "";
    public String open = "0";
    public MetaDataCoverInfo coverInfo = new MetaDataCoverInfo();

    public NoteBookInfo() {
        init();
    }

    @Override
    public void init() {
        super.init();
        this.dataCategory = "1010";
    }

    public void init(DbDataInfo dbInfo) {
        super.init(dbInfo);
        // Copied before parsing, so a bookId key in the JSON can still overwrite it.
        this.bookId = this.dataId;

        if (dbInfo.extMetaData != null && !dbInfo.extMetaData.equals("")) {
            try {

                final JSONObject jsonObj = dbInfo.parseExtMetaData();
                if (jsonObj != null && jsonObj.has("subMetaData")) {
                    final JSONObject subMetaDataObj = jsonObj
                            .getJSONObject("subMetaData");
                    if (subMetaDataObj.has("metaDataNoteBookInfo")) {
                        final JSONObject subObj = subMetaDataObj
                                .getJSONObject("metaDataNoteBookInfo");
                        this.parseJSONObject(subObj);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when Gson rejects the syntax. Gson also fills the fields inherited from
     * BaseDataInfo.
     */
    public static NoteBookInfo parseJsonString(String string) {
        Gson gson = new Gson();
        NoteBookInfo noteBookInfo = null;
        try {
            noteBookInfo = gson.fromJson(string, NoteBookInfo.class);
        } catch (JsonSyntaxException e) {
        }
        return noteBookInfo;
    }
    
    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Writes dataId under both the dataId and bookId keys, so the bookId field itself is not what
     * goes out. seckey is written under the key secKey. A JSONException is printed and the object
     * built so far is returned.
     */
    public JSONObject buildJSONObject() throws JSONException {
        final JSONObject jsonObj1 = new JSONObject();
        try {
            jsonObj1.put("dataId", this.dataId);
            jsonObj1.put("bookId", this.dataId);
            jsonObj1.put("bookname", this.bookname);
            jsonObj1.put("ntype", this.ntype);
            jsonObj1.put("isMain", this.isMain);
            // For example, isLocked true gives "lock" and false gives "". Reading "lock" back sets
            // isLocked to true.
            final String status = isLocked ? "lock" : "";
            jsonObj1.put("status", status);

            jsonObj1.put("secKey", this.seckey);
            jsonObj1.put("open", this.open);
            jsonObj1.put("coverInfo", coverInfo.buildJSONObject());
            return jsonObj1;
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return jsonObj1;
    }

    /**
     * A missing key leaves its field unchanged. dataId is not read here.
     */
    public void parseJSONObject(JSONObject jsonObj) throws JSONException {
        try {

            if (jsonObj.has("bookId")) {
                this.bookId = jsonObj.getString("bookId");
            }
            if (jsonObj.has("bookname")) {
                this.bookname = jsonObj.getString("bookname");
            }

            if (jsonObj.has("ntype")) {
                ntype = jsonObj.getString("ntype");
            }
            if (jsonObj.has("isMain")) {
                this.isMain = jsonObj.getInt("isMain");
            }
            if (jsonObj.has("secKey")) {
                this.seckey = jsonObj.getString("secKey");
            }
            if(jsonObj.has("open")){
                this.open = jsonObj.getString("open");
            }
            if (jsonObj.has("status")) {
                status = jsonObj.getString("status");
                // Any status other than "" or "0" locks the notebook. Those two values leave
                // isLocked as it was rather than clearing it.
                if (!status.equals("")
                        && !status.equals("0")) {
                    isLocked = true;
                }

            }
            if (jsonObj.has("coverInfo")) {
                this.coverInfo.parseJSONObject(jsonObj
                        .getJSONObject("coverInfo"));

            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a cover JSON string with Gson and returns null on a syntax error.
     */
    public static MetaDataCoverInfo parseCoverInfoFromString(String string) {
        Gson gson = new Gson();
        MetaDataCoverInfo metaDataCoverInfo = null;
        try {
            metaDataCoverInfo = gson.fromJson(string, MetaDataCoverInfo.class);
        } catch (JsonSyntaxException e) {

        }
        return metaDataCoverInfo;
    }

    @Override
    public void initDbDataInfo(DbDataInfo dbInfo) {
        // The base copy runs first, so the category and dataId assigned next take precedence.
        // dataId is taken from bookId, not from dataId.
        super.initDbDataInfo(dbInfo);
        dbInfo.dataCategory = "1010";
        dbInfo.dataId = this.bookId;

        try {
            JSONObject jsonObj;
            // Other top-level keys of the existing extMetaData are kept, but subMetaData is
            // replaced by an object holding only metaDataNoteBookInfo. A failure leaves
            // extMetaData unchanged.
            if (dbInfo.extMetaData != null && !dbInfo.extMetaData.isEmpty()) {
                jsonObj = new JSONObject(dbInfo.extMetaData);
            } else {
                jsonObj = new JSONObject();
            }
            JSONObject subObj = new JSONObject();
            final JSONObject json_info_obj = this.buildJSONObject();
            subObj.put("metaDataNoteBookInfo", json_info_obj);
            jsonObj.put("subMetaData", subObj);
            dbInfo.extMetaData = jsonObj.toString();

        } catch (final Exception e) {

        }

    }

    /**
     * Cover reference made of a resource id and a FileInfo. The FileInfo is created in the
     * constructor so that parsing can fill it in place.
     */
    public static class MetaDataCoverInfo implements Serializable {
        public String resourceId = "";
        public FileInfo fileInfo;

        public MetaDataCoverInfo() {
            this.fileInfo = new FileInfo();
        }
        
        public String buildJSONString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * A JSONException is printed and the partial object is returned instead of being thrown.
         */
        public JSONObject buildJSONObject() throws JSONException {
            JSONObject jsonObj1 = new JSONObject();
            try {
                jsonObj1.put("resourceId", this.resourceId);
                jsonObj1.put("fileInfo", this.fileInfo.buildJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj1;
        }

        public void parseJSONObject(JSONObject jsonObj) throws JSONException {
            try {

                if (jsonObj.has("resourceId")) {
                    this.resourceId = jsonObj.getString("resourceId");
                }
                if (jsonObj.has("fileInfo")) {
                    this.fileInfo.parseJSONObject(jsonObj
                            .getJSONObject("fileInfo"));
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
