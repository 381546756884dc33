/*
 * Holds a user's profile as ten string fields, each defaulting to "". It is converted to and from
 * JSON in two ways: the org.json pair handles JSONObject, and the Gson pair handles strings. Both
 * ways use the same key names, because Gson writes the field names and these equal the explicit
 * keys.
 */
package com.weldario.mark.service.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDataInfo {
    public String userName = "";
    public String nickName = "";
    public String intro = "";
    public String email = "";
    public String phoneNumber = "";
    public String gender = "";
    public String star = "";
    public String profession = "";
    public String templateId = "";

    public String headImg = "";

    /**
     * Writes all ten fields under keys named after them.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject retObj = new JSONObject();
        retObj.put("userName",userName);
        retObj.put("nickName",nickName);
        retObj.put("intro",intro);
        retObj.put("email",email);
        retObj.put("phoneNumber",phoneNumber);
        retObj.put("gender",gender);
        retObj.put("star",star);
        retObj.put("profession",profession);
        retObj.put("headImg",headImg);
        retObj.put("templateId",templateId);

        return retObj;

    }

    /**
     * Only keys that are present overwrite fields; absent keys keep their current values. A
     * JSONException is printed and not rethrown, so fields read before the failing key stay
     * updated.
     */
    public void parseJSONObject(JSONObject jsonObject)throws JSONException {

        try {
            if ( jsonObject.has("userName") ){
                userName = jsonObject.getString("userName");
            }
            if ( jsonObject.has("nickName") ){
                nickName = jsonObject.getString("nickName");
            }
            if ( jsonObject.has("intro") ){
                intro = jsonObject.getString("intro");
            }
            if ( jsonObject.has("email") ){
                email = jsonObject.getString("email");
            }
            if ( jsonObject.has("phoneNumber") ){
                phoneNumber = jsonObject.getString("phoneNumber");
            }
            if ( jsonObject.has("gender") ){
                gender = jsonObject.getString("gender");
            }
            if ( jsonObject.has("star") ){
                star = jsonObject.getString("star");
            }
            if ( jsonObject.has("profession") ){
                profession = jsonObject.getString("profession");
            }
            if ( jsonObject.has("headImg") ){
                headImg = jsonObject.getString("headImg");
            }
            if ( jsonObject.has("templateId") ){
                templateId = jsonObject.getString("templateId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 将自己转化为json字符串形式
    public String buildJSONString(){
        // Gson serializes the public fields by name, giving the same keys as buildJSONObject.
        Gson converter = new Gson();
        String jsonString = converter.toJson(this);
        return jsonString;
    }

    // 将json字符串转化为对象，解析失败时返回null
    public static ProfileDataInfo getInstanceFromJsonString(String jsonString){
        // Gson fills fields that are absent in the JSON with their "" defaults, and it returns
        // null for null or empty input as well.
        Gson converter = new Gson();
        ProfileDataInfo profileDataInfo = null;
        try {
            profileDataInfo = converter.fromJson(jsonString,ProfileDataInfo.class);
        }
        catch (JsonSyntaxException e){
            // 无需处理
        }
        return profileDataInfo;
    }
}
