/*
 * Converts a note's extra fields between this object, a JSON object and the extMetaData string of
 * a DbDataInfo. init(DbDataInfo) reads the JSON nested under subMetaData.metaDataNewNoteInfo and
 * hands it to parseJSONObject. initDbDataInfo does the reverse: it writes buildJSONObject's output
 * back under the same two keys. notebookId and isDeleted travel as plain DbDataInfo fields, not
 * inside the JSON. metaInfo is kept as a raw JSON string and nested as an object on output.
 */
package com.weldario.mark.service.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDataInfo extends BaseDataInfo {
	private static final long serialVersionUID = 9011754883310637710L;
	
	public ArrayList<FileInfo> filelist;
	public LocationInfo locationInfo;
	/**
	 * Initialised at declaration rather than in init(), so a later call to init() resets filelist
	 * and locationInfo but leaves remindInfo and the string fields as they were.
	 */
	public RemindInfo remindInfo = new RemindInfo();
	public String templateName = "";
	public String fontName = "";
	public String ntype = "";
	public String notebookId = "";
	public int isDeleted = 0;
	public String metaInfo = "";
	
	public NoteDataInfo() {
		init();
	}

	public void init() {
		super.init();
		filelist = new ArrayList<FileInfo>();
		locationInfo = new LocationInfo();
	}
	
	public void init(NoteDataInfo dataInfo) {
		super.init(dataInfo);
		templateName = dataInfo.templateName;
		fontName = dataInfo.fontName;
		ntype = dataInfo.ntype;
		notebookId = dataInfo.notebookId;
		isDeleted = dataInfo.isDeleted;
		metaInfo = dataInfo.metaInfo;
		// filelist, locationInfo and remindInfo are assigned by reference, so both objects then
		// share the same list and info objects.
		filelist = dataInfo.filelist;
		locationInfo = dataInfo.locationInfo;
		remindInfo = dataInfo.remindInfo;
	}

	public void init(DbDataInfo dbDataInfo) {
		super.init(dbDataInfo);
		this.notebookId = dbDataInfo.notebookId; 
		this.isDeleted = dbDataInfo.isDeleted;
		// A null or empty extMetaData leaves every note-specific field at its current value.
		if(dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.equals("")) { 
			try {
				//must be json with metaDataNewNoteInfo
				JSONObject OExtMetaDataJson = dbDataInfo.parseExtMetaData();
				if(OExtMetaDataJson != null && OExtMetaDataJson.has("subMetaData")) {
					JSONObject OSubMetaDateJson = OExtMetaDataJson.getJSONObject("subMetaData");
					if(OSubMetaDateJson.has("metaDataNewNoteInfo")) {
						JSONObject metaDataJson = OSubMetaDateJson.getJSONObject("metaDataNewNoteInfo");
						// parseJSONObject appends to filelist, so file entries from the JSON are
						// added after whatever the list already holds.
						this.parseJSONObject(metaDataJson);
					}
				}
			} catch (Exception e) {
				// A parse failure is printed and swallowed; notebookId and isDeleted have already
				// been copied by then.
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject buildJSONObject() throws JSONException{
		JSONObject obj = new JSONObject();

		JSONArray jarray = new JSONArray();
		for (FileInfo finfo : filelist) {
			jarray.put(finfo.buildJSONObject());
		}
		// fileList, templateName, fontName and remindInfo are left out when empty or zero, while
		// ntype, locationInfo and metaInfo are always put.
		if(jarray.length() > 0)
		obj.put("fileList", jarray);
		if (!templateName.isEmpty()) {
			obj.put("templateName", templateName);
		}
		if(!fontName.equals("")) {
			obj.put("fontName", fontName);
		}
		if(remindInfo.remindTime != 0)
			obj.put("remindInfo", remindInfo.buildJSONObject());
		obj.put("ntype", ntype);
		obj.put("locationInfo", locationInfo.buildJSONObject());
		// buildNoteDataMetaInfo yields null for an empty or unparsable metaInfo, and org.json's
		// put with a null value removes the key, so metaInfo is then absent.
		obj.put("metaInfo", buildNoteDataMetaInfo());

		return obj;
	}
	
	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		try{
			if(dataJSON.has("fileList")) {
				JSONArray jarray = dataJSON.getJSONArray("fileList");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jsonObject = jarray.getJSONObject(i);
					FileInfo finfo = new FileInfo();
					finfo.parseJSONObject(jsonObject);
					filelist.add(finfo);
				}
			}
			if(dataJSON.has("templateName")) {
				templateName = dataJSON.getString("templateName");
			}
			if(dataJSON.has("fontName")) {
				fontName = dataJSON.getString("fontName");
			}
			// A remindInfo value whose string form is empty is skipped rather than parsed.
			if(dataJSON.has("remindInfo") && !dataJSON.get("remindInfo").toString().equals("")) {
				remindInfo.parseJSONObject(dataJSON.getJSONObject("remindInfo"));
			}
			if(dataJSON.has("locationInfo")) {
				locationInfo.parseJSONObject(dataJSON.getJSONObject("locationInfo"));
			}
			if(dataJSON.has("ntype")) {
				ntype = dataJSON.getString("ntype");
			}
			if(dataJSON.has("metaInfo")) {
				metaInfo = dataJSON.getString("metaInfo");
			}
		} catch(JSONException e) {
			// Because the JSONException is caught here, fields read before the failing key keep
			// their new values and later ones keep their old values.
			e.printStackTrace();
		}
	}
	
	protected JSONObject buildNoteDataMetaInfo() {
		JSONObject OMetaDataJSON = null;
		try{
			if(!metaInfo.equals("")) {
				OMetaDataJSON = new JSONObject(metaInfo);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return OMetaDataJSON;
	}

	public void initDbDataInfo(DbDataInfo dbDataInfo) {
		super.initDbDataInfo(dbDataInfo);
		dbDataInfo.isDeleted = this.isDeleted;
		dbDataInfo.notebookId = this.notebookId;
		try {
			JSONObject OExtMeatDataJson = null;
			// Parsing the existing extMetaData keeps its other top-level keys, but subMetaData is
			// replaced whole, so any other keys inside it are dropped.
			if(dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty()) {
				OExtMeatDataJson = new JSONObject(dbDataInfo.extMetaData);
			} else {
				OExtMeatDataJson = new JSONObject();
			}
			JSONObject metaDataJson = new JSONObject();
			metaDataJson.put("metaDataNewNoteInfo", this.buildJSONObject());
			OExtMeatDataJson.put("subMetaData", metaDataJson);
			// If anything above throws, extMetaData stays unchanged while isDeleted and notebookId
			// have already been written.
			dbDataInfo.extMetaData = OExtMeatDataJson.toString();
		} catch (Exception e) {
		}
	}
}
