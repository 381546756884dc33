package com.weldario.mark.model.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SystemPushInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemPushWorker {
	/**
	 * Points each attached file at cachpath, rewrites its name in textContent and describe to the
	 * path form, and stores the start image under cachpath. It always returns true. A JSON error
	 * is only printed, so work done before it stays.
	 */
	public static Boolean replaceFilePath(String cachpath, DbDataInfo dbDataInfo) {
		try {
			JSONObject obj = new JSONObject(dbDataInfo.extMetaData);
			if(obj.has("subMetaData")) {
				JSONObject subobj = obj.getJSONObject("subMetaData");
				if(subobj.has("metaDataNewNoteInfo")) {
					NoteDataInfo metaDataNewNoteInfo = new NoteDataInfo();
					metaDataNewNoteInfo.parseJSONObject(subobj.getJSONObject("metaDataNewNoteInfo"));
					for(FileInfo fileInfo: metaDataNewNoteInfo.filelist) {
						// The path is set before getPathFilename is called on the next lines, so
						// the replacement text uses cachpath.
						fileInfo.filepath = cachpath;
						dbDataInfo.textContent = MailParse.filterMailToHtmlFileName(dbDataInfo.textContent, fileInfo.filename, fileInfo.getPathFilename());
						dbDataInfo.describe = MailParse.filterMailToHtmlFileName(dbDataInfo.describe, fileInfo.filename, fileInfo.getPathFilename());
					}
					// Writes the changed file list back into subobj so the extMetaData saved below
					// keeps the new paths.
					subobj.put("metaDataNewNoteInfo", metaDataNewNoteInfo.buildJSONObject());
				}
				// Saved before the push info step, which only reads subobj and changes nothing
				// here.
				dbDataInfo.extMetaData = obj.toString();
				if(subobj.has("metaDataSystemPushInfo")) {
					SystemPushInfo metaDataSystemPushInfo = new SystemPushInfo();
					metaDataSystemPushInfo.parseJSONObject(subobj.getJSONObject("metaDataSystemPushInfo"));
					// The start image is saved only when a name is given.
					if( ! metaDataSystemPushInfo.startImg.isEmpty()) {
						FileInfo fileInfo = new FileInfo(metaDataSystemPushInfo.startImg);
						fileInfo.filepath = cachpath;
						ResourceManager.getInstance().saveStartImg(fileInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Adds an unread hint whose type depends on the tag text. "官方活动" is checked first, so data
	 * carrying both tags becomes NewSystemBusiness.
	 */
	public static Boolean mapDataToDb(UserInfo userInfo, DbDataInfo dbDataInfo) {
		HintInfo hintInfo = new HintInfo();
		hintInfo.status = "0"; //未读
		if(dbDataInfo.tags.indexOf("官方活动") > 0){
			hintInfo.hintType = "NewSystemBusiness"; //活动
		}
		else if(dbDataInfo.tags.indexOf("产品说明") > 0) {
			hintInfo.hintType = "NewSystemInformation"; //说明
		}
		else {
			hintInfo.hintType = "NewSystemFunction"; //功能更新
		}
		HintManager.getInstance().addHint(userInfo,hintInfo);
		return true;
	}
}
