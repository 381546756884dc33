/*
 * Describes one queued sync record. buildJSONString serialises every instance field, including _id
 * and the ids list, through a new Gson instance on each call.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 同步队列记录，SyncNew表
 */
public class SyncInfo {
    public int _id;
    public String dataId = "";
    public String operate = "";
    public String syncFlag = "0";
    public ArrayList<Integer> ids = new ArrayList<Integer>();

    public String buildJSONString() {
        return new Gson().toJson(this);
    }
}
