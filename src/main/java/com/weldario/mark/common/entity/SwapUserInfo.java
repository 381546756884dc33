/*
 * Value holding a target user, a source user and a new-registration flag, converted to and from
 * JSON with Gson. getInstanceFromJsonString returns null for malformed JSON, and Gson also yields
 * null for null or empty input.
 */
package com.weldario.mark.common.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class SwapUserInfo implements Serializable {

    public String toUser = "";
    public String fromUser = "";
    public Boolean isToUserNewReg = false;

    public String buildJSONString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    static public SwapUserInfo getInstanceFromJsonString(String jsonString) {
        SwapUserInfo ui = null;
        Gson gson = new Gson();

        try {
            ui = gson.fromJson(jsonString, SwapUserInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        return ui;
    }
}
