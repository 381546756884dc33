/*
 * Carries a data record's fields for mail exchange and converts them to and from JSON with Gson.
 * getMailInfo builds an outgoing mail: the subject is the data id, the body is the text content,
 * and the attachments are the media files' paths.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

public class MailDataInfo implements Serializable{
	public String dataId = "";
	public String dataTitle = "";
	public String describe = "";
	public long createTime = 0;
	public long editTime = 0;
	public String mailPath = "";
	public String shareUrl = "";
	public String dataCategory = "";
	public String deviceId = "";
	public String textContent = "";
	public ArrayList<FileInfo> mediaFileList = new ArrayList<FileInfo>();
	public ArrayList<String> tagList = new ArrayList<String>();
	
	public SendMailInfo getMailInfo(){
		SendMailInfo mailInfo = SendMailInfo.init();
		mailInfo.subject = this.dataId;
		mailInfo.content = textContent;
		
		for(FileInfo fi : mediaFileList){
			mailInfo.attachFileNames.add(fi.getPathFilename());
		}
		
		return mailInfo;
	}
	
	public String buildJSONString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	/**
	 * Returns null when the string is not valid JSON, because the syntax error is caught and
	 * ignored, so callers must check for null.
	 */
	public static MailDataInfo getInstanceFromJsonString(String str){
		Gson gson = new Gson();
		MailDataInfo di = null;
		try{
			di = gson.fromJson(str, MailDataInfo.class);
		}
		catch(JsonSyntaxException e){
		}
		return di;
	}
}
