package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * Serialized by Gson, so field names are the JSON keys.
 */
public class FriendGroupInfo {
	public int count;
	public int effective;
	public int over;
	public String errorMsg;
	public ArrayList<FriendInfo> friendInfoList;
	public ArrayList<FriendInfo> listFriendsSearchResults;
	public FriendGroupInfo() {
		count = 0;
		effective = 0;
		over = 0;
		errorMsg = "";
		friendInfoList = new ArrayList<FriendInfo>();
		listFriendsSearchResults = new ArrayList<FriendInfo>();
	}

	/**
	 * Malformed JSON returns null, not an empty instance. Keys missing from the JSON keep the
	 * constructor defaults.
	 */
	public static FriendGroupInfo getInstanceFromJsonString(String jsonString){
		Gson gson = new Gson();
		FriendGroupInfo u = null;
		try {
			u = gson.fromJson(jsonString, FriendGroupInfo.class);
		} catch (JsonSyntaxException e) {
		}
		return u;
    }
	
	public String buildJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
