/*
 * Holds one contact's profile as strings, converts it to and from JSON with Gson, and compares a
 * local copy with a fetched one. headImgLocal stores a path on the device that headImgUri prefers
 * over the remote image.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendInfo implements Serializable {
    public String userName;
    public String nickName;
    public String intro;
    public String email;
    public String phoneNumber;
    public String gender;
    public String star;
    public String profession;
    public String tags;
    public String headImg;
    public String headImgLocal;
    public String remarkname;
    public String countersign;
    public String status;
    public String countersignfrom;
    public String addstatus;
    public long createtime;
    public String errorMsg;

    public FriendInfo(){
        userName = "";
        nickName = "";
        intro = "";
        email = "";
        phoneNumber = "";
        gender = "";
        star = "";
        profession = "";
        tags = "";
        headImg = "";
        headImgLocal = "";
        remarkname = "";
        countersign = "";
        status = "";
        countersignfrom = "";
        addstatus = "";
        createtime = 0;
        errorMsg = "";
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

    /**
     * 根据JSON转换对象
     *
     * @param jsonStr
     * @return 解析得到的对象，失败返回null
     */
    public static FriendInfo getInstanceFromJsonString(String jsonStr) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsonStr, FriendInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The avatar to load: the local copy once stored, else the remote head image. */
    public String headImgUri() {
        return headImgLocal == null || headImgLocal.isEmpty() ? headImg : "file://" + headImgLocal;
    }

    public ArrayList<String> buildTagsArray(){
        Gson gson = new Gson();
        // tags holds JSON array text; when Gson yields null, as it does for empty input, an empty
        // list is returned instead.
        ArrayList<String> tagList = gson.fromJson(tags, ArrayList.class);
        if (tagList == null)
            tagList = new ArrayList<>();
        return tagList;
    }

    /**
     * Compares the Gson text of both objects with this object's headImgLocal blanked, since only
     * the local copy stores a file path; the value is restored on both branches. The remote
     * object's own headImgLocal is not cleared, so it still takes part. Every other field,
     * errorMsg included, must match exactly.
     */
    public Boolean isCheckNetEquals(FriendInfo remoteInfo){
        String tempStr = headImgLocal;
        headImgLocal = "";
        String tempStr1 = buildJSONString();
        String tempStr2 = remoteInfo.buildJSONString();
        if (tempStr1.equals(tempStr2)){
            headImgLocal = tempStr;
            return true;
        }
        else {
            headImgLocal = tempStr;
            return false;
        }
    }
}
