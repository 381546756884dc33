/*
 * Describes one letter-paper template using string fields only. It can be filled from org.json by
 * parseJSONObject, filled by Gson in NetManager, and written back out by buildJSONString. Both
 * directions use the same key names, so feeding buildJSONString output to parseJSONObject restores
 * every non-null field.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 信纸模板信息，字段名即服务器与info.json的键
 */
public class TemplateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String protocol_name = "";
    public String template_id = "";
    public String template_name = "";
    public String templateName = "";
    public String theme_id = "";
    public String thumbnail_url = "";
    public String down_url = "";
    public String down_js = "";
    public String update = "";
    public String lock = "";
    public String size = "";
    public String templateSize = "";
    public String templateUrl = "";
    public String font = "";
    /**
     * order is a string here, while ThemeInfo keeps order as an int; optString turns a numeric
     * JSON value into its text, so 3 becomes "3".
     */
    public String order = "";
    public String type = "";
    public String type_name = "";

    /**
     * Keys missing from jsonObject keep the current values.
     */
    public void parseJSONObject(JSONObject jsonObject) {
        // template_name and templateName are read separately, as are size and templateSize; a JSON
        // object holding only one key of a pair leaves the other field unchanged.
        protocol_name = jsonObject.optString("protocol_name", protocol_name);
        template_id = jsonObject.optString("template_id", template_id);
        template_name = jsonObject.optString("template_name", template_name);
        templateName = jsonObject.optString("templateName", templateName);
        theme_id = jsonObject.optString("theme_id", theme_id);
        thumbnail_url = jsonObject.optString("thumbnail_url", thumbnail_url);
        down_url = jsonObject.optString("down_url", down_url);
        down_js = jsonObject.optString("down_js", down_js);
        update = jsonObject.optString("update", update);
        lock = jsonObject.optString("lock", lock);
        size = jsonObject.optString("size", size);
        templateSize = jsonObject.optString("templateSize", templateSize);
        templateUrl = jsonObject.optString("templateUrl", templateUrl);
        font = jsonObject.optString("font", font);
        order = jsonObject.optString("order", order);
        type = jsonObject.optString("type", type);
        type_name = jsonObject.optString("type_name", type_name);
    }

    /**
     * Serialises every instance field under its own name. serialVersionUID is static and therefore
     * left out, and Gson omits null fields by default.
     */
    public String buildJSONString() {
        return new Gson().toJson(this);
    }
}
