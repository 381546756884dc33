/*
 * Holds one reminder-market entry and fills it from an org.json object. parseJSONObject overwrites
 * only the keys that are present, and builds remind_info by parsing each array element into a new
 * RemindInfo.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒广场的一项：标题、内容、缩略图、模板(templateid及其地址)与一组提醒时间
 */
public class RemindMarketInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title = "";
    public String content = "";
    public String thumbnail = "";
    public String templateid = "";
    /**
     * templateIndex and templateLink start as null, unlike the other strings, and stay null when
     * their keys are missing, because the current value is the fallback.
     */
    public String templateIndex;
    public String templateLink;
    public ArrayList<RemindInfo> remind_info;

    public void parseJSONObject(JSONObject obj) throws JSONException {
        title = obj.optString("title", title);
        content = obj.optString("content", content);
        thumbnail = obj.optString("thumbnail", thumbnail);
        templateid = obj.optString("templateid", templateid);
        templateIndex = obj.optString("templateIndex", templateIndex);
        templateLink = obj.optString("templateLink", templateLink);
        // When remind_info is absent, the previous list is kept (null on a fresh object). When it
        // is present, the list is replaced wholesale, so parsing twice never appends. An element
        // that is not an object makes getJSONObject throw JSONException.
        JSONArray array = obj.optJSONArray("remind_info");
        if (array != null) {
            remind_info = new ArrayList<RemindInfo>();
            for (int i = 0; i < array.length(); i++) {
                RemindInfo remindInfo = new RemindInfo();
                remindInfo.parseJSONObject(array.getJSONObject(i));
                remind_info.add(remindInfo);
            }
        }
    }
}
