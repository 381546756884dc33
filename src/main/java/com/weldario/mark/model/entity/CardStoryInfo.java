/*
 * Models a story card: a cover file, a template name and an ordered list of sections, each holding
 * text and a FileInfo. buildJSONString serialises the whole object by Gson reflection.
 * buildJSONObject and parseJSONObject build and read org.json objects by hand and hand file parts
 * to FileInfo's own JSON methods.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStoryInfo implements Serializable{

	public FileInfo coverInfo;
	public String templateName;
	public ArrayList<SectionInfo> sections;
	
	public static class SectionInfo implements Serializable{

		public String content;
		public FileInfo fileInfo;
		
		public SectionInfo(){
			content = "";
			fileInfo = new FileInfo();
		}
		
		public JSONObject buildJSONObject() throws JSONException{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("content",this.content);
			jsonObject.put("fileInfo",this.fileInfo.buildJSONObject());
			return jsonObject;
		}
		
		/**
		 * Unlike the outer parse, the keys are not checked with has(), so a missing "content" or
		 * "fileInfo" key throws JSONException to the caller.
		 */
		public void parseJSONObject(JSONObject jsonObject) throws JSONException{
			this.content = jsonObject.getString("content");
			this.fileInfo = new FileInfo();
			this.fileInfo.parseJSONObject(jsonObject.getJSONObject("fileInfo"));
		}
	}
	
	public CardStoryInfo(){
		this.coverInfo = new FileInfo();
		this.templateName = "";
		this.sections = new ArrayList<SectionInfo>();
	}


	public String buildJSONString(){
		return new Gson().toJson(this);
	}
	

	/**
	 * A JSONException is printed, and the partly built object is returned. If a section fails, for
	 * example, the "sections" key is absent from the result.
	 */
	public JSONObject buildJSONObject() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("templateName",this.templateName);
			jsonObject.put("coverInfo",this.coverInfo.buildJSONObject());
			
			JSONArray sectionArray = new JSONArray();
			for(SectionInfo sectionInfo:this.sections){
				sectionArray.put(sectionInfo.buildJSONObject());
			}
			jsonObject.put("sections", sectionArray);
		}catch(JSONException jse){
			jse.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Missing keys keep the constructor defaults. An error part way through keeps everything
	 * parsed before it.
	 */
	public void parseJSONObject(JSONObject jsonObject) throws JSONException{
		try{
			if(jsonObject.has("templateName")) this.templateName = jsonObject.getString("templateName");
			if(jsonObject.has("coverInfo")) this.coverInfo.parseJSONObject(jsonObject.getJSONObject("coverInfo"));
			if(jsonObject.has("sections")) this.parseJSONArrayFromSections(jsonObject.getJSONArray("sections"));
		}catch(JSONException jse){
			jse.printStackTrace();
		}
	}
	
	/**
	 * Parsed sections are appended to the existing list, so parsing twice into the same object
	 * duplicates them.
	 */
	private void parseJSONArrayFromSections(JSONArray sectionArray) throws JSONException{
		for(int i=0;i<sectionArray.length();i++){
			SectionInfo sectionInfo = new SectionInfo();
			sectionInfo.parseJSONObject(sectionArray.getJSONObject(i));
			this.sections.add(sectionInfo);
		}
	}
}
