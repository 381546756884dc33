/*
 * Audio item record that converts every public field to and from a JSON string through Gson.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Mp3Info {
    public String url;
    public long id;
    public int isMusic;//0,1
    public String title;
    public String artist;
    public long duration;
    public long size;

    public String buildJSONString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns null when Gson rejects the string's syntax.
     */
    public static Mp3Info getInstanceFromJsonString(String jsonStr) {
        Gson gson = new Gson();
        Mp3Info info = null;
        try {
            info = gson.fromJson(jsonStr, Mp3Info.class);
        } catch (JsonSyntaxException e) {
        }
        return info;
    }

}
