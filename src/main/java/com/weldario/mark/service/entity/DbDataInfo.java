/*
 * Holds one stored data record as flat fields and moves it between JSON, mail and the per-category
 * workers. parseJSON and buildJSONString translate to and from a JSON object in which tags,
 * dataFrom, dataTo and extMetaData appear as nested arrays or objects, while the fields keep them
 * as JSON text. getMailInfo and replaceFilePath pick a worker by the dataCategory code, so that
 * field must be set before either is called.
 */
package com.weldario.mark.service.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.worker.FavoriteWorker;
import com.weldario.mark.service.worker.NoteWorker;
import com.weldario.mark.service.worker.NotebookWorker;
import com.weldario.mark.service.worker.PhotoWorker;
import com.weldario.mark.service.worker.ProfileWorker;
import com.weldario.mark.service.worker.SystemPushWorker;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbDataInfo implements Serializable{
	public String dataId = ""; // 数据主键id
	public String dataTitle = ""; // 标题
	public String describe = ""; // 描述
	public long createTime = 0; // 创建时间
	public long editTime = 0; // 修改时间
	public String mailPath = ""; // 文件路径
	public String shareUrl = ""; // 跳转链接
	public String dataCategory = ""; // 分类
	public long nextTime = 0; // 提醒时间
	public String extMetaData = ""; // 扩展信息
	public String textContent = ""; //邮件内容
	public String tags = ""; // 标签
	public String shareType = "";
	public String dataFrom = "";
	public String dataTo = "";
	public int isDeleted = 0;
	public String notebookId = "";

	public DbDataInfo() {
	}

	public String jsonFileName = "";
	
	/**
	 * Keys are written in order inside one try, so a JSON failure drops only the later keys. For
	 * example, with tags set to the text a,b the JSONArray constructor throws and the stack trace
	 * is printed. The result then keeps the scalar fields but has no dataTags, extMetaData,
	 * dataFrom or dataTo. mailPath, textContent and jsonFileName are never written.
	 */
	public String buildJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("dataId", dataId);
			obj.put("createTime", createTime);
			obj.put("dataTitle", dataTitle);
			obj.put("describe", describe);
			obj.put("editTime", editTime);
			obj.put("shareUrl", shareUrl);
			obj.put("dataCategory", dataCategory);
			obj.put("nextTime", nextTime);
			obj.put("shareType", shareType);
			obj.put("isDeleted", isDeleted);
			obj.put("notebookId", notebookId);
			// tags holds JSON array text and is emitted under the key dataTags, the same key
			// parseJSON reads.
			if(! tags.isEmpty()) {
				JSONArray tagarray = new JSONArray(tags);
				obj.put("dataTags", tagarray);
			}
			if(! extMetaData.isEmpty()) {
				JSONObject extNode = new JSONObject(extMetaData);
				obj.put("extMetaData", extNode);
			}
			//dataFrom
			if(dataFrom != null && !dataFrom.isEmpty()) {
				JSONArray fromarray = new JSONArray(dataFrom);
				obj.put("dataFrom", fromarray);
			}
			//dataTo
			if(dataTo != null && !dataTo.isEmpty()) {
				JSONArray toarray = new JSONArray(dataTo);
				obj.put("dataTo", toarray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Only keys present in the JSON overwrite fields; absent keys keep their current values.
	 * Returns false on the first JSONException, leaving fields assigned before it in place.
	 */
	public Boolean parseJSON(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			if(obj.has("dataId"))
				this.dataId = obj.getString("dataId");
			if(obj.has("dataTitle")) 
				this.dataTitle = obj.getString("dataTitle");
			if(obj.has("describe")) 
				this.describe = obj.getString("describe");
			if(obj.has("createTime")) 
				this.createTime = obj.getLong("createTime");
			if(obj.has("editTime")) 
				this.editTime = obj.getLong("editTime");
			if(obj.has("mailPath")) 
				this.mailPath = obj.getString("mailPath");
			if(obj.has("shareUrl")) 
				this.shareUrl = obj.getString("shareUrl");
			if(obj.has("dataCategory")) 
				this.dataCategory = obj.getString("dataCategory");
			if(obj.has("nextTime")) 
				this.nextTime = obj.getLong("nextTime");
			if(obj.has("dataTags")) {
				this.tags = obj.getJSONArray("dataTags").toString();
			}
			if(obj.has("extMetaData")) 
				this.extMetaData = obj.getJSONObject("extMetaData").toString();
			// Checked after extMetaData, so when both keys exist subMetaData wins:
			// {"extMetaData":{"a":1},"subMetaData":{"b":2}} leaves extMetaData as {"b":2}.
			if(obj.has("subMetaData")) 
				this.extMetaData = obj.getJSONObject("subMetaData").toString();
			// Likewise dataContent, when present, replaces any describe read above.
			if(obj.has("dataContent"))
				this.describe = obj.getString("dataContent");
			if(obj.has("dataFrom")) {
				this.dataFrom = obj.getJSONArray("dataFrom").toString();
			}
			if(obj.has("dataTo")) {
				this.dataTo = obj.getJSONArray("dataTo").toString();
			}
			if(obj.has("shareType")) 
				this.shareType = obj.getString("shareType");
			if(obj.has("isDeleted")) 
				this.isDeleted = obj.getInt("isDeleted");
			if(obj.has("notebookId")) 
				this.notebookId = obj.getString("notebookId");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null instead of throwing when extMetaData does not parse as a JSON object, so
	 * callers must check the result.
	 */
	public JSONObject parseExtMetaData() {
		JSONObject object = null;
		try {
			object = new JSONObject(this.extMetaData);
		} catch (JSONException e) {
		}
		return object;
	}
	
	/**
	 * Builds a mail whose subject is dataId and whose receivers come from dataTo. Attachments are
	 * the files listed by the category's worker, followed by ProtocolFilePath when that is
	 * non-empty.
	 */
	public SendMailInfo getMailInfo(String ProtocolFilePath) {
		SendMailInfo mailInfo = SendMailInfo.init();
    	mailInfo.subject = dataId;
    	mailInfo.content = textContent;
		mailInfo.contentType = NoteWorker.getContentType(this);
		mailInfo.deviceId = CommUtils.getDeviceId();
		mailInfo.container = notebookId;
		if(! dataTo.isEmpty()) {
			Gson gson = new Gson();
			// Gson reads the JSON array into a raw list; a null result, as for the text null, is
			// replaced by an empty list.
			mailInfo.receivers = gson.fromJson(dataTo, java.util.ArrayList.class);
			if(mailInfo.receivers == null) {
				mailInfo.receivers = new ArrayList<String>();
			}
		}

    	ArrayList<FileInfo> fileList;
    	// The default label placed first still runs only when no case matches, so 1002, 1005 and
    	// any unknown code take the NoteWorker path.
    	switch(dataCategory) {
		default:
			ArrayList<FileInfo> noteFileList = NoteWorker.GetFileList(this);
			for(FileInfo fileInfo: noteFileList) {
				mailInfo.attachFileNames.add(fileInfo.getPathFilename() );
			}
			break;
		case "1003":
			ArrayList<FileInfo> picFileList = PhotoWorker.GetFileList(this);
			for(FileInfo fileInfo: picFileList) {
				mailInfo.attachFileNames.add(fileInfo.getPathFilename() );
			}
			break;
		case "1006":
			fileList = FavoriteWorker.GetFileList(this);
			for(FileInfo fileInfo: fileList) {
				mailInfo.attachFileNames.add(fileInfo.getPathFilename() );
			}
			break;
		case "1000":
			ArrayList<FileInfo> profileFileList = ProfileWorker.GetFileList(this);
			for(FileInfo fileInfo: profileFileList) {
				mailInfo.attachFileNames.add(fileInfo.getPathFilename() );
			}
			break;
		case "1010":
			ArrayList<FileInfo> notebookFileList = NotebookWorker.GetFileList(this);
			for(FileInfo fileInfo: notebookFileList) {
				mailInfo.attachFileNames.add(fileInfo.getPathFilename() );
			}
			break;
    	}
    	
    	if( ! ProtocolFilePath.isEmpty()) mailInfo.attachFileNames.add(ProtocolFilePath);
    	return mailInfo;
	}
	
	/**
	 * Parses tags as a JSON array of strings; unparseable text is logged and gives an empty list,
	 * and an error part way through keeps the tags already added.
	 */
	public ArrayList<String> getTagList() {
		ArrayList<String> taglist = new ArrayList<String>();
		if( ! tags.isEmpty()) {
			try {
				JSONArray tagarray = new JSONArray(tags);
				for (int i = 0; i < tagarray.length(); i++) {
					String tag = tagarray.getString(i);
					try {
						taglist.add(tag);
					}catch(Exception e) {
						CommLog.e("DbDataInfo::getTagList: extract tags exception");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return taglist;
	}
	
	/**
	 * Dispatches to the worker for dataCategory; unlike getMailInfo, 1005 has its own
	 * SystemPushWorker branch, and unknown codes fall to NoteWorker. Always returns true.
	 */
	public Boolean replaceFilePath(String cachpath) {
		switch(dataCategory) {
		case "1002":
			NoteWorker.replaceFilePath(cachpath,this);
			break;
		case "1003":
			PhotoWorker.replaceFilePath(cachpath,this);
			break;
		case "1006":
			FavoriteWorker.replaceFilePath(cachpath,this);
			break;
		case "1000":
			ProfileWorker.replaceFilePath(cachpath,this);
			break;
		case "1010":
			NotebookWorker.replaceFilePath(cachpath,this);
			break;
		case "1005":
			SystemPushWorker.replaceFilePath(cachpath,this);
			break;
		default:
			NoteWorker.replaceFilePath(cachpath,this);
			break;
		}
		return true;
	}
}
