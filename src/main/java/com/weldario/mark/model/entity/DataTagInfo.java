/*
 * Record of a tag on one data item, defaulting to empty strings, a count of 1 and a time of 0. It
 * serialises itself with Gson.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DataTagInfo {
	public String data_id;
	public String tag_name;
	public String status;
	public int tag_count;
	public long createTime;
	
	public DataTagInfo(){
		this.data_id="";
		this.tag_name="";
		this.status="";
		this.tag_count=1;
		this.createTime=0;
	}
	
	public String buildJSONString(){
		return new Gson().toJson(this);
	}

	/**
	 * Reads the JSON as a TagInfo, not a DataTagInfo, and returns null on malformed JSON.
	 */
	public static TagInfo getInstanceFromJsonString(String jsonString){
		try{
			return new Gson().fromJson(jsonString,TagInfo.class);
		}catch(JsonSyntaxException jse){
			return null;
		}
	}

}
