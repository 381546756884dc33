/*
 * Abstract serialisable base for data records that hold the shared descriptive fields, tag and
 * friend lists, share details and timestamps. Subclasses fill a record with init(), which creates
 * empty lists, with init(BaseDataInfo), which copies another record, or with init(DbDataInfo),
 * which loads the flat database form. In that form the lists are Gson JSON strings. initDbDataInfo
 * maps the other way and also stamps device information into the target's extMetaData JSON.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.utils.CommUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 数据基类
 */
public abstract class BaseDataInfo implements Serializable{
	
	private static final long serialVersionUID = 3615704932466675796L;

	public String dataId = "";
	public String dataCategory = "";
	public String dataTitle = "";
	public String dataDescribe = "";
	public String dataContent = "";

	public List<String> dataTags;
	public ArrayList<String> fromFriendList;
	public ArrayList<String> toFriendList;

	public String shareUrl = "";
	public String shareType = "";
	public long createTime = 0;
	public long editTime = 0;

	/**
	 * The list fields stay null until this or another init runs; buildDataTagsJSONArray needs
	 * dataTags to be non-null.
	 */
	protected void init(){
		dataTags = new ArrayList<String>();
		fromFriendList = new ArrayList<String>();
		toFriendList = new ArrayList<String>();
	}

	/**
	 * The lists are assigned by reference, so this record and the source share the same list
	 * objects, and adding a tag to one shows in both.
	 */
	protected void init(BaseDataInfo info){
		dataId = info.dataId;
		dataTitle = info.dataTitle;
		dataDescribe = info.dataDescribe;
		dataContent = info.dataContent;
		dataCategory = info.dataCategory;
		shareType = info.shareType;
		shareUrl = info.shareUrl;
		createTime = info.createTime;
		editTime = info.editTime;

		dataTags = info.dataTags;
		fromFriendList = info.fromFriendList;
		toFriendList = info.toFriendList;
	}
	
	/**
	 * A null or empty source string leaves the matching list as it was, which is null unless
	 * init() ran first. On a JSONSyntaxException the stack trace is printed and the list is left
	 * unchanged.
	 */
	protected void init(DbDataInfo info){
		this.dataId = info.dataId;
		this.dataTitle = info.dataTitle;
		this.dataDescribe = info.describe;
		this.dataContent = info.textContent;
		this.dataCategory = info.dataCategory;
		this.createTime = info.createTime;
		this.editTime = info.editTime;
		this.shareUrl = info.shareUrl;
		this.shareType = info.shareType;
		try{
			if (info.dataFrom!=null && !info.dataFrom.isEmpty()) {
				this.fromFriendList = new Gson().fromJson(info.dataFrom,ArrayList.class);
				if(this.fromFriendList == null) this.fromFriendList = new ArrayList<String>();
			}
		}catch(JsonSyntaxException jse){
			jse.printStackTrace();
		}
		try{
			if (info.dataTo!=null && !info.dataTo.isEmpty()) {
				this.toFriendList = new Gson().fromJson(info.dataTo,ArrayList.class);
				if(this.toFriendList == null) this.toFriendList = new ArrayList<String>();
			}
		}catch(JsonSyntaxException jse){
			jse.printStackTrace();
		}
		
		if(info.tags!=null && !info.tags.isEmpty()){
            this.dataTags = info.getTagList();
		}
	}
	
	protected JSONArray buildDataTagsJSONArray(){
		JSONArray tagsArray = new JSONArray();
		for(int i=0;i<this.dataTags.size();i++){
			// Each tag is wrapped in single quotes, so tags a and b produce the array
			// ["'a'","'b'"].
			tagsArray.put("'" + this.dataTags.get(i) + "'");
		}
		return tagsArray;
	}
	
	protected void initDbDataInfo(DbDataInfo info){
		info.dataId = this.dataId;
		info.createTime = this.createTime;
		info.editTime = this.editTime;
		info.dataCategory = this.dataCategory;
		info.dataTitle = this.dataTitle;
		info.describe = this.dataDescribe;
		info.textContent = this.dataContent;
		info.shareType = this.shareType;
		info.shareUrl = this.shareUrl;
		// Empty or null lists are skipped, so the target's existing dataFrom, dataTo and tags
		// values are kept rather than cleared.
		if(this.fromFriendList!=null && !this.fromFriendList.isEmpty()){
			info.dataFrom = new Gson().toJson(this.fromFriendList,ArrayList.class);
		}
		if(this.toFriendList!=null && !this.toFriendList.isEmpty()){
			info.dataTo = new Gson().toJson(this.toFriendList, ArrayList.class);
		}
		if(this.dataTags!=null && !this.dataTags.isEmpty()){
			info.tags = new Gson().toJson(this.dataTags, ArrayList.class);
		}
		
		// Existing extMetaData keys are kept and only "commonMetaData" is replaced. Any exception,
		// such as malformed existing JSON, is swallowed and leaves extMetaData unchanged.
		try{
			JSONObject extMetaObject = null;
			
			if (info.extMetaData!=null && !info.extMetaData.isEmpty()) {
				extMetaObject = new JSONObject(info.extMetaData);
			}else{
				extMetaObject = new JSONObject();
			}
			JSONObject commonMetaObject = new JSONObject();
			commonMetaObject.put("metaDataDeviceInfo", CommUtils.getDeviceInfo());
			extMetaObject.put("commonMetaData", commonMetaObject);
			
			info.extMetaData = extMetaObject.toString();
		}catch(Exception e){}
	}

}
