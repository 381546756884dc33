/*
 * Represents a notebook on top of the BaseDataInfo fields and stores its own settings inside a
 * DbDataInfo's extMetaData, under subMetaData.metaDataNoteBookInfo. init(DbDataInfo) reads that
 * nested object through parseJSONObject. initDbDataInfo writes it back with buildJSONObject and
 * marks the record with category 1010. The nested cover, a resource id plus a FileInfo, follows
 * the same build and parse pair.
 */
package com.weldario.mark.service.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookInfo extends BaseDataInfo{
	private static final long serialVersionUID = 5470249195401135307L;
	public String bookId = "";
	public String bookname = "";
	public int isMain = 0;
	/**
	 * isLocked is derived from status when parsing and is turned back into a status of "lock" or
	 * an empty string when building.
	 */
	public Boolean isLocked = false;
	public String seckey = "";
	private String status = "";
	public String ntype = "";
	public MetaDataCoverInfo coverInfo = new MetaDataCoverInfo();
	
	
	public NoteBookInfo() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void init(DbDataInfo dbDataInfo) {
		super.init(dbDataInfo);
		// bookId starts as the inherited dataId and is replaced only if the nested notebook JSON
		// carries its own bookId.
		bookId = dataId;
		if(dbDataInfo.extMetaData != null && ! dbDataInfo.extMetaData.equals("")) {
			try {
				// A null result from parseExtMetaData, or any parse error inside, leaves the
				// notebook fields unchanged, with the stack trace printed.
				JSONObject extMetaData = dbDataInfo.parseExtMetaData();
				if(extMetaData != null && extMetaData.has("subMetaData")) {
					JSONObject subMetaData = extMetaData.getJSONObject("subMetaData");
					if(subMetaData.has("metaDataNoteBookInfo")) {
						parseJSONObject(subMetaData.getJSONObject("metaDataNoteBookInfo"));
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when Gson rejects the JSON.
	 */
	public static NoteBookInfo parseJsonString(String jsonString){
		Gson gson = new Gson();
		NoteBookInfo u = null;
		try {
			u = gson.fromJson(jsonString, NoteBookInfo.class);
		} catch (JsonSyntaxException e) {
		}
		return u;
    }
	
	public String buildJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public JSONObject buildJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("dataId", dataId);
			// bookId is written from dataId, not from the bookId field, so the two keys always
			// match on output.
			obj.put("bookId", dataId);
			obj.put("bookname", bookname);
			obj.put("ntype", ntype);
			obj.put("isMain", isMain);
			obj.put("status", isLocked ? "lock" : "");
			// The key is secKey with a capital K, the spelling parseJSONObject reads.
			obj.put("secKey", seckey);
			obj.put("coverInfo", coverInfo.buildJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		try {
			if(dataJSON.has("dataId")) dataId = dataJSON.getString("dataId");
			if(dataJSON.has("bookId")) bookId = dataJSON.getString("bookId");
			if(dataJSON.has("bookname")) bookname = dataJSON.getString("bookname");
			if(dataJSON.has("ntype")) ntype = dataJSON.getString("ntype");
			if(dataJSON.has("isMain")) isMain = dataJSON.getInt("isMain");
			if(dataJSON.has("secKey")) seckey = dataJSON.getString("secKey");
			// Any status other than empty or 0 locks the notebook. Those two values leave isLocked
			// as it was instead of clearing it, so a locked notebook round-trips as lock and back
			// to true.
			if(dataJSON.has("status")) {
				status = dataJSON.getString("status");
				if(! status.equals("") && ! status.equals("0")) {
					isLocked = true;
				}
			}
			if(dataJSON.has("coverInfo")) {
				coverInfo.parseJSONObject(dataJSON.getJSONObject("coverInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static MetaDataCoverInfo parseCoverInfoFromString(String jsonString){
		Gson gson = new Gson();
		MetaDataCoverInfo u = null;
		try {
			u = gson.fromJson(jsonString, MetaDataCoverInfo.class);
		} catch (JsonSyntaxException e) {
		}
		return u;
    }
	
	/**
	 * Merges into any existing extMetaData so its other top-level keys survive, but subMetaData is
	 * replaced whole by a fresh object that holds only metaDataNoteBookInfo. If the existing text
	 * does not parse, the exception is swallowed and extMetaData stays unchanged.
	 */
	@Override
	public void initDbDataInfo(DbDataInfo dbDataInfo) {
		super.initDbDataInfo(dbDataInfo);
		dbDataInfo.dataCategory = "1010";
		dbDataInfo.dataId = bookId;
        try {
            JSONObject obj;
            if(dbDataInfo.extMetaData == null || dbDataInfo.extMetaData.isEmpty()) {
            	obj = new JSONObject();
            } 
            else {
            	obj = new JSONObject(dbDataInfo.extMetaData);
            }
            JSONObject subobj = new JSONObject();
            subobj.put("metaDataNoteBookInfo", buildJSONObject());
            obj.put("subMetaData", subobj);
            dbDataInfo.extMetaData = obj.toString();
        } catch (Exception e) {         
        }	
	}
	
	static public  class MetaDataCoverInfo implements Serializable {
		public String resourceId = "";
		public FileInfo fileInfo = new FileInfo();
		
		public String buildJSONString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
		
		public JSONObject buildJSONObject() throws JSONException {
			JSONObject obj = new JSONObject();
			try {
				obj.put("resourceId", resourceId);
				obj.put("fileInfo",fileInfo.buildJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
		
		public void parseJSONObject(JSONObject dataJSON) throws JSONException {
			try {
				if(dataJSON.has("resourceId")) resourceId = dataJSON.getString("resourceId");
				if(dataJSON.has("fileInfo")) fileInfo.parseJSONObject(dataJSON.getJSONObject("fileInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
