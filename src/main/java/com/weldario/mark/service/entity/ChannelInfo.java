/*
 * Carries one channel id and converts it to and from JSON with Gson; text that Gson rejects as
 * malformed yields a new instance with an empty id instead of an exception.
 */
package com.weldario.mark.service.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ChannelInfo {
	public String channel_id = "";

	public ChannelInfo() {
		
	}

	public String buildJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static ChannelInfo getInstanceFromJsonString(String jsonString) {
		Gson gson = new Gson();
		ChannelInfo channelInfo;
		try {
			channelInfo = gson.fromJson(jsonString, ChannelInfo.class);
		}catch(JsonSyntaxException e) {
			channelInfo = new ChannelInfo();
		}
		return channelInfo;
	}
}
