/*
 * Creates, edits and deletes card records (data category 1007) for the current user and keeps
 * three stores in step: the data table, the per-tag rows, and mail files and cache folders on
 * disk. Each method reads the user from UserManager, copies the DataInfo into a DbDataInfo, and
 * writes the database. Add and edit then send a build broadcast, and delete sends a delete
 * broadcast, so a listener can refresh or drop the record. getCardByTime queries cards by a
 * creation-time range.
 */
package com.weldario.mark.model.manager;

import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CardManager {
	
	/**
	 * Stamps a new id, timestamps and tags onto the caller's DataInfo, so the passed object is
	 * changed in place and carries the new id afterwards.
	 */
	public static void addCard(DataInfo info) {
		if(info == null){
			CommLog.e("addCard datainfo is null");
			return;
		}
		
		UserManager um = UserManager.getInstance();
		UserInfo ui = um.getUserInfo();
		//create new meta data info
		long cts = System.currentTimeMillis();
		// The id is the category plus the current milliseconds, e.g. 1007_1700000000000, so two
		// adds in the same millisecond would produce the same id.
		info.dataId = 1007 + "_" + cts;
		info.editTime = cts;
		info.dataCategory = "1007";
		info.dataTag = info.buildDataTagsJSONArray().toString();
		info.createTime = cts;
		// When the user has an email, the card is marked as sent from and to that same user.
		if(ui.email != null){
			info.fromFriendList.add(ui.email);
			info.toFriendList.add(ui.email);
			info.metaDataMessageInfo.fromUser = ui.email;
			info.metaDataMessageInfo.toUser = ui.email;
		}
		//create cache folder for attachments
		File cacheDir = FileAccessor.getInstance(ui.username).cacheDir;
		// A folder named after the data id, under the user's cache directory, holds the
		// attachments; it is created only if it is missing.
		File attachFilePath = new File(cacheDir, info.dataId);
		if (!attachFilePath.exists()) {
			attachFilePath.mkdir();
		}
		// store meta data info
		DbDataInfo file = new DbDataInfo();
		file.iniFromDataInfo(info);
		// The mail path is computed before the insert, so the stored row already carries it.
		file.mailPath = MailManager.getMailPath(ui.username, file);
		DBManager.getDataDAO(CommUtils.getContext(), ui.username).addData(file);
		
		// Adds one tag row per tag name, linking the card to each of its tags.
		List<String> taglist = file.getTagList();
		if(taglist != null && taglist.size() != 0){
			for(String name : taglist){
				DataTagInfo dti = new DataTagInfo();
				dti.data_id = file.dataId;
				dti.tag_name = name;
				DBManager.getDataTagDAO(CommUtils.getContext(), ui.username).addDataTag(dti);
			}
		}
		
		//send broadcast.
		broadcastBuildData(ui.username, info.dataId);
	}

	/**
	 * Keeps the existing dataId and createTime; only the edit time, tags and recipients are
	 * refreshed before the mail file and row are rewritten.
	 */
	public static void editCard(DataInfo info) {
		CommLog.d("editCard.......  ");
		if(info == null){
			CommLog.e("editCard datainfo is null");
			return;
		}
		
		UserManager um = UserManager.getInstance();
		UserInfo ui = um.getUserInfo();
		long cts = System.currentTimeMillis();
		// update meta data info
		info.editTime = cts;
		info.dataTag = info.buildDataTagsJSONArray().toString();
		if(ui.email != null){
			// Replaces the recipient list instead of appending to it, leaving only the user's own
			// email.
			info.toFriendList = new ArrayList<String>();
			info.toFriendList.add(ui.email);
		}
		// create cache folder for attachments
		File cacheDir = FileAccessor.getInstance(ui.username).cacheDir;
		File attachFilePath = new File(cacheDir, info.dataId);
		if (!attachFilePath.exists()) {
			attachFilePath.mkdir();
		}
		// store meta data info
		DbDataInfo file = new DbDataInfo();
		file.iniFromDataInfo(info);

		MailManager.ReNewMailFile(ui.username, file);
		DBManager.getDataDAO(CommUtils.getContext(), ui.username).updateData(file);
		
		// Deletes all old tag rows for this id before re-adding the current tags, so tags removed
		// during the edit disappear.
		DBManager.getDataTagDAO(CommUtils.getContext(), ui.username).deleteDataById(file.dataId);
		
		List<String> taglist = file.getTagList();
		if(taglist != null && taglist.size() != 0){
			for(String name : taglist){
				DataTagInfo dti = new DataTagInfo();
				dti.data_id = file.dataId;
				dti.tag_name = name;
				DBManager.getDataTagDAO(CommUtils.getContext(), ui.username).addDataTag(dti);
			}
			
		}
		//send broadcast.
		broadcastBuildData(ui.username, info.dataId);
	}

	/**
	 * Removes the mail file, the data row and the matching tag rows, then broadcasts the deletion.
	 */
	public static void deleteCard(DataInfo info) {
		if(info == null){
			CommLog.e("deleteCard datainfo is null");
			return;
		}
		
		UserManager um = UserManager.getInstance();
		UserInfo ui = um.getUserInfo();
		
		DbDataInfo file = new DbDataInfo();
		file.iniFromDataInfo(info);
		file.mailPath = MailManager.getMailPath(ui.username, file);
		boolean ret = FileUtils.deleteFile(new File(file.mailPath));
		CommLog.d("delete mail " + ret + ",path is " + file.mailPath);
		DBManager.getDataDAO(CommUtils.getContext(), ui.username).deleteData(file.dataId);
		// Deletes tag rows by matching each tag on the passed info, so tags that are missing from
		// it stay in the tag table.
		List<String> taglist = file.getTagList();
		if(taglist != null && taglist.size() != 0){
			for(String name : taglist){
				DataTagInfo dti = new DataTagInfo();
				dti.data_id = file.dataId;
				dti.tag_name = name;
				DBManager.getDataTagDAO(CommUtils.getContext(), ui.username).deleteData(dti);
			}	
		}
		//send broadcast.
		broadcastDeleteData(ui.username, file.dataId);
	}
	
	/**
	 * Both bounds are exclusive: only cards with begintime < create_time < endtime are returned.
	 * The numbers are concatenated into the query condition text.
	 */
	public static ArrayList<DbDataInfo> getCardByTime(long begintime, long endtime){
		UserManager um = UserManager.getInstance();
		UserInfo ui = um.getUserInfo();
		String condition = "data_category = '1007'";
		condition += " and create_time > " + begintime ;
		condition += " and create_time < " + endtime ;
		return DBManager.getDataDAO(CommUtils.getContext(), ui.username).findAllDataByTime2(condition);
	}
	/**
	 * Receivers match on the action string and read the username and dataId extras.
	 */
	public static void broadcastBuildData(String username, String dataId){
		Intent in = new Intent();
		in.setAction("com.weldario.mark.app.service.BUILD_DATA");
		in.putExtra("username", username);
		in.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(in);
	}
	
	public static void broadcastDeleteData(String username, String dataId){
		Intent in = new Intent();
		in.setAction("com.weldario.mark.app.service.DELETE_DATA");
		in.putExtra("username", username);
		in.putExtra("dataId", dataId);
		CommUtils.getContext().sendBroadcast(in);
	}
}
