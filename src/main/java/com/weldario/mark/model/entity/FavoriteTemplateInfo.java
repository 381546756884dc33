/*
 * Holds a template's id, download address and update value as strings and converts them to JSON,
 * either whole through Gson or key by key through buildJSONObject and parseJSONObject.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTemplateInfo implements Serializable {
    public String template_id;
    public String down_url;
    public String update;

    public FavoriteTemplateInfo() {
        template_id = "";
        down_url = "";
        update = "";
    }

    /**
     * 根据对象转换JSON
     *
     * @return json字符串
     */
    public String buildJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public JSONObject buildJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put("template_id",   template_id);
            json.put("down_url",    down_url);
            json.put("update",      update);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keys missing from the input keep their current values, which start as the constructor's
     * empty strings; a read error is printed, not passed to the caller.
     */
    public void parseJSONObject(JSONObject json) throws JSONException{
        try {
            if (json.has("template_id"))
                this.template_id = json.getString("template_id");
            if (json.has("down_url"))
                this.down_url = json.getString("down_url");
            if (json.has("update"))
                this.update = json.getString("update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
