package com.weldario.mark.model.entity;

import com.google.gson.Gson;

/**
 * 服务器变更列表的一项
 */
public class PullInfo {
	public String email;
	public long version;
	public String folder;
	public String operate;
	public String dataId;
	public int error;

	/**
	 * Returns the first four characters of dataId, or "" when dataId has fewer than five.
	 */
	public String getCategoryIdBydataId(){
		if(dataId.length() < 5) return "";
		return dataId.substring(0, 4);
	}

	public String buildJSONString() {
		return new Gson().toJson(this);
	}
}
