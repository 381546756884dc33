/*
 * Reads the start-image name from a push's extra JSON, keeping the current value when the key is
 * missing.
 */
package com.weldario.mark.model.entity;

import org.json.JSONObject;

/**
 * 系统推送(1005)的附属信息：启动图的文件名
 */
public class SystemPushInfo {
    public String startImg = "";

    public void parseJSONObject(JSONObject obj) {
        startImg = obj.optString("startImg", startImg);
    }
}
