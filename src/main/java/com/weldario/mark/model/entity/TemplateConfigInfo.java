/*
 * Holds a template category's type, name and virtual flag. parseJSONObject keeps the current
 * values for keys the object lacks.
 */
package com.weldario.mark.model.entity;

import org.json.JSONObject;

/**
 * 模板分类配置(服务器"configuer"项)
 */
public class TemplateConfigInfo {
    public String type = "";
    public String name = "";
    public Integer virtual = 0;

    public void parseJSONObject(JSONObject jsonObject) {
        type = jsonObject.optString("type", type);
        name = jsonObject.optString("name", name);
        virtual = jsonObject.optInt("virtual", virtual);
    }
}
