/*
 * Describes a theme. It can be filled from org.json, serialised by Gson, or derived from a
 * template belonging to the theme so that the theme's package can be downloaded.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 专题信息，字段名即服务器与info.json的键
 */
public class ThemeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String theme_id = "";
    public String theme_name = "";
    public String theme_desc = "";
    public String letter_paper = "";
    public String down_url = "";
    public String down_js = "";
    public String thumbnail_url = "";
    public String update = "";
    public int order = 0;

    public void parseJSONObject(JSONObject jsonObject) {
        theme_id = jsonObject.optString("theme_id", theme_id);
        theme_name = jsonObject.optString("theme_name", theme_name);
        theme_desc = jsonObject.optString("theme_desc", theme_desc);
        letter_paper = jsonObject.optString("letter_paper", letter_paper);
        down_url = jsonObject.optString("down_url", down_url);
        down_js = jsonObject.optString("down_js", down_js);
        thumbnail_url = jsonObject.optString("thumbnail_url", thumbnail_url);
        update = jsonObject.optString("update", update);
        // order is read with optInt, so a numeric string such as "5" still gives 5, while a
        // non-numeric value keeps the current order.
        order = jsonObject.optInt("order", order);
    }

    public String buildJSONString() {
        return new Gson().toJson(this);
    }

    /**
     * 由专题下的信纸模板得到下载所需的专题信息
     */
    public void initFromTemplateInfo(TemplateInfo info) {
        // Copies only the download-related fields; theme_name, theme_desc and order keep their
        // current values. The template's protocol_name becomes the theme's letter_paper.
        theme_id = info.theme_id;
        letter_paper = info.protocol_name;
        down_url = info.down_url;
        down_js = info.down_js;
        thumbnail_url = info.thumbnail_url;
        update = info.update;
    }
}
