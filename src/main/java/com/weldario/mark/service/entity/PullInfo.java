/*
 * Holds one pull record; getCategoryIdBydataId returns the first four characters of dataId, or ""
 * when dataId is shorter than five.
 */
package com.weldario.mark.service.entity;

public class PullInfo {
	public String email;
	public long version;
	public String folder;
	public String operate;
	public String dataId;
	public int error;
	
	public String getCategoryIdBydataId(){
		if(dataId.length() < 5) return "";
		return dataId.substring(0, 4);
	}
}
