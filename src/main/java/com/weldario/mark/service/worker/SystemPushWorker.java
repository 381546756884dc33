/*
 * Rewrites the attachment paths of a pushed record and turns system-push records into hint
 * entries. replaceFilePath parses the record's extMetaData JSON and points each attachment of the
 * embedded note info at the given cache directory. It rewrites the matching file references in
 * textContent and describe, writes the updated JSON back, and passes any start image to
 * ResourceManager. mapDataToDb filters records by category and registers one hint per accepted
 * record through HintManager, with the hint type chosen from the record's tags.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.mail.MailParse;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SystemPushInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.manager.HintManager;
import com.weldario.mark.service.manager.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemPushWorker {
	/**
	 * Returns true even when parsing fails, because a JSONException is only printed. Fields
	 * changed before the failure keep their new values.
	 */
	public static Boolean replaceFilePath(String cachpath, DbDataInfo dbDataInfo) {
		try {
			JSONObject obj = new JSONObject(dbDataInfo.extMetaData);
			if (obj.has("subMetaData")) {
				JSONObject subobj = obj.getJSONObject("subMetaData");
				if (subobj.has("metaDataNewNoteInfo")) {
					NoteDataInfo NoteInfo = new NoteDataInfo();
					NoteInfo.parseJSONObject(subobj.getJSONObject("metaDataNewNoteInfo"));
					for (FileInfo fileInfo : NoteInfo.filelist) {
						// Each attachment is redirected to cachpath before its name is replaced in
						// both textContent and describe.
						fileInfo.filepath = cachpath;
						dbDataInfo.textContent = MailParse.filterMailToHtmlFileName(dbDataInfo.textContent, fileInfo.filename, fileInfo.getPathFilename());
						dbDataInfo.describe = MailParse.filterMailToHtmlFileName(dbDataInfo.describe, fileInfo.filename, fileInfo.getPathFilename());
					}
					subobj.put("metaDataNewNoteInfo", NoteInfo.buildJSONObject());
				}
				// subobj lives inside obj, so replacing the note info above already changed obj.
				// This runs whenever subMetaData exists, even when no note info was present.
				dbDataInfo.extMetaData = obj.toString();
				if (subobj.has("metaDataSystemPushInfo")) {
					SystemPushInfo metaDataSystemPushInfo = new SystemPushInfo();
					metaDataSystemPushInfo.parseJSONObject(subobj.getJSONObject("metaDataSystemPushInfo"));
					// An empty startImg means there is no start image to store.
					if (!metaDataSystemPushInfo.startImg.isEmpty()) {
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

	public static Boolean mapDataToDb(DBManager dbManager, UserInfo userInfo, DbDataInfo dbDataInfo) {
		// Only records whose dataCategory is "1005" and whose parseExtMetaData result is non-null
		// produce a hint. Every other record returns false without touching the database.
		if (!dbDataInfo.dataCategory.equals("1005")) {
			return false;
		}
		JSONObject obj = dbDataInfo.parseExtMetaData();
		if (obj == null) {
			return false;
		}

		HintInfo hintInfo = new HintInfo();
		hintInfo.status = "0";
		// Tags are matched as substrings and the first match wins. A tags string containing both
		// markers becomes NewSystemBusiness, and one containing neither falls back to
		// NewSystemFunction.
		if (dbDataInfo.tags.indexOf("官方活动") >= 0) {
			hintInfo.hintType = "NewSystemBusiness";
		} else if (dbDataInfo.tags.indexOf("产品说明") >= 0) {
			hintInfo.hintType = "NewSystemInformation";
		} else {
			hintInfo.hintType = "NewSystemFunction";
		}
		HintManager.getInstance().addHint(dbManager, userInfo, hintInfo);
		return true;
	}
}
