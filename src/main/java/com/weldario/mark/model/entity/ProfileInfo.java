/*
 * A user profile stored as a data record. BaseDataInfo handles the base row fields, and the
 * profile fields live as JSON under extMetaData.subMetaData.metaDataProfileInfo. init(DbDataInfo)
 * reads them back through parseJSONObject, and initDbDataInfo writes them through buildJSONObject.
 * When parsing, a key absent from the JSON leaves that field at its current value.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料(1000)，存于NewProfile表与Data表
 */
public class ProfileInfo extends BaseDataInfo {
    private static final long serialVersionUID = 1L;
    public String userid = "";
    public String userName = "";
    public String nickName = "";
    public String intro = "";
    public String email = "";
    public String phoneNumber = "";
    public String gender = "";
    public String star = "";
    public String profession = "";
    public String headImg = "";
    public String templateId = "";
    public String extData = "";
    public String notebookKey = "";
    public String waterMarkText = "";
    public ArrayList<String> notebookOrder = new ArrayList<String>();
    public ArrayList<String> favoritebookOrder = new ArrayList<String>();

    /**
     * A profile not yet stored gets its own id, kept when init reads an empty row.
     */
    public ProfileInfo() {
        super();
        // init runs first, so the time, id and category set below are the values that remain.
        init();
        // A createTime of 1700000000000 gives the id "1000_1700000000000".
        createTime = System.currentTimeMillis();
        dataId = "1000_" + createTime;
        dataCategory = "1000";
    }

    @Override
    public void init() {
        super.init();
    }

    public void init(DbDataInfo dbInfo) {
        // An empty or null id skips the whole row, base fields included.
        if (dbInfo.dataId == null || dbInfo.dataId.isEmpty()) {
            return;
        }
        super.init(dbInfo);
        try {
            JSONObject jsonObj = dbInfo.parseExtMetaData();
            // When the ext JSON or either nested key is missing, every field keeps its current
            // value.
            if (jsonObj != null && jsonObj.has("subMetaData")) {
                JSONObject sub = jsonObj.getJSONObject("subMetaData");
                if (sub.has("metaDataProfileInfo")) {
                    parseJSONObject(sub.getJSONObject("metaDataProfileInfo"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userid is not among the keys written, so it does not round-trip through this JSON.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userName", userName);
        obj.put("nickName", nickName);
        obj.put("intro", intro);
        obj.put("email", email);
        obj.put("phoneNumber", phoneNumber);
        obj.put("gender", gender);
        obj.put("star", star);
        obj.put("profession", profession);
        obj.put("headImg", headImg);
        obj.put("templateId", templateId);
        obj.put("extData", extData);
        obj.put("notebookKey", notebookKey);
        obj.put("waterMarkText", waterMarkText);
        obj.put("notebookOrder", new JSONArray(notebookOrder));
        obj.put("favoritebookOrder", new JSONArray(favoritebookOrder));
        return obj;
    }

    public void parseJSONObject(JSONObject obj) throws JSONException {
        userName = obj.optString("userName", userName);
        nickName = obj.optString("nickName", nickName);
        intro = obj.optString("intro", intro);
        email = obj.optString("email", email);
        phoneNumber = obj.optString("phoneNumber", phoneNumber);
        gender = obj.optString("gender", gender);
        star = obj.optString("star", star);
        profession = obj.optString("profession", profession);
        headImg = obj.optString("headImg", headImg);
        templateId = obj.optString("templateId", templateId);
        extData = obj.optString("extData", extData);
        notebookKey = obj.optString("notebookKey", notebookKey);
        waterMarkText = obj.optString("waterMarkText", waterMarkText);
        // toList returns the existing list when the key is absent, and a new list when it is
        // present, even if the array is empty.
        notebookOrder = toList(obj.optJSONArray("notebookOrder"), notebookOrder);
        favoritebookOrder = toList(obj.optJSONArray("favoritebookOrder"), favoritebookOrder);
    }

    private static ArrayList<String> toList(JSONArray array, ArrayList<String> def) throws JSONException {
        if (array == null) return def;
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public void initDbDataInfo(DbDataInfo dbInfo) {
        super.initDbDataInfo(dbInfo);
        try {
            // The existing ext JSON is kept, but subMetaData is replaced by an object holding only
            // the profile. Any error is swallowed, and dbInfo.extMetaData then keeps the value the
            // base class set.
            JSONObject jsonObj = dbInfo.extMetaData != null && !dbInfo.extMetaData.isEmpty()
                    ? new JSONObject(dbInfo.extMetaData) : new JSONObject();
            JSONObject sub = new JSONObject();
            sub.put("metaDataProfileInfo", buildJSONObject());
            jsonObj.put("subMetaData", sub);
            dbInfo.extMetaData = jsonObj.toString();
        } catch (Exception e) {
        }
    }
}
