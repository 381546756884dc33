/*
 * Keeps one user's local friend table in step with the server. checkAllFriendList fetches the
 * server list and hands it to refreshFriendList. That method first prunes malformed local rows and
 * then walks the server entries. It deletes entries with status "0", adds unknown names after
 * fetching their details and head image, and updates known ones when their image or data changed.
 * Every added or updated friend then has its tag rows rebuilt by refreshFriendTag, and a progress
 * broadcast goes out per server entry.
 */
package com.weldario.mark.service.manager;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.service.entity.FriendGroupInfo;
import com.weldario.mark.service.entity.FriendInfo;
import com.weldario.mark.service.entity.UserInfo;
import com.weldario.mark.service.entity.UserTagInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendManager {
	private UserInfo userInfo;
	private Context context;
	
	public FriendManager(Context ctx, UserInfo userInfo) {
		context = ctx;
		this.userInfo = userInfo;
	}
	
	public FriendInfo getFriendInfo(DBManager dbManager) {
		// Looks up the friend row whose name equals the user's own uId.
		FriendInfo friendInfo = dbManager.getFriendDAO(userInfo.uId).findDataByName(userInfo.uId);
		return friendInfo;
	}
	
	public ArrayList<FriendInfo> getAllFriends(DBManager dbManager) {
		ArrayList<FriendInfo> list = dbManager.getFriendDAO(userInfo.uId).findDataByAll();
		return list;
	}
	
	public Boolean checkAllFriendList(DBManager dbManager) {
		try {
			FriendGroupInfo friendGroupInfo = NetManager.getAllFriendList(userInfo);
			// A null reply counts as a failed fetch; an empty list returns true without touching
			// local rows, so nothing is pruned or deleted.
			if (friendGroupInfo == null) {
				return false;
			} else if (friendGroupInfo.friendInfoList.isEmpty()) {
				return true;
			} else {
				refreshFriendList(dbManager, friendGroupInfo.friendInfoList);
				return true;
			}
		} catch (IOException e) {
			return false;
		}
	}
	
	public Boolean refreshFriendList(DBManager dbManager, ArrayList<FriendInfo> netFriendInfoList) {
		//清除空的好友
		ArrayList<FriendInfo> friendInfoList = dbManager.getFriendDAO(userInfo.uId).findDataByAll();
		HashMap<String, FriendInfo> localFriendMap = new HashMap<String, FriendInfo>();
		for(FriendInfo friendInfo : friendInfoList) {
			// Rows with an empty userName or email, or whose userName equals the email, are
			// deleted and kept out of the map, so a matching server entry is then treated as new.
			if(friendInfo.userName.isEmpty() || friendInfo.email.isEmpty() || friendInfo.userName.equals(friendInfo.email)) {
				dbManager.getFriendDAO(userInfo.uId).deleteFriendInfo(friendInfo.userName);
			} else {
				localFriendMap.put(friendInfo.userName, friendInfo);
			}
		}
		
		int i = 0;
		ArrayList<FriendInfo> modifyFriendList = new ArrayList<FriendInfo>();
		for(FriendInfo friendInfo : netFriendInfoList) {
			
			// Sent before the status check, so deleted entries are counted too; sync_current_num
			// is zero-based, e.g. three entries send 0, 1, 2 with total 3.
			Intent intentBrod = new Intent();		
			intentBrod.setAction("com.weldario.mark.service.data_friend_sync");
			intentBrod.putExtra("sync_name", friendInfo.nickName);
			intentBrod.putExtra("sync_current_num", i);
			intentBrod.putExtra("sync_total_num", netFriendInfoList.size());
			context.sendBroadcast(intentBrod);
			i++;

			if(friendInfo.status.equals("0")) {
				dbManager.getFriendDAO(userInfo.uId).deleteFriendInfo(friendInfo.userName);
				continue;
			}
			if(!localFriendMap.containsKey(friendInfo.userName)) {
				// Fills friendInfo in place from the server; a failed fetch or image download does
				// not stop the friend from being added with the data it holds.
				getFriendInfoByNet(userInfo, friendInfo);
				refreshFriendHeadImg(userInfo, friendInfo);
				dbManager.getFriendDAO(userInfo.uId).addFriendInfo(friendInfo);
				modifyFriendList.add(friendInfo);
			} else {
				FriendInfo localFInfo = localFriendMap.get(friendInfo.userName);
				getFriendInfoByNet(userInfo, friendInfo);
				// headImgLocalFile is null only when headImgLocal is null, and the condition below
				// tests that first, so exists() is never called on null.
				File headImgLocalFile = localFInfo.headImgLocal == null ? null : new File(localFInfo.headImgLocal);
				if(localFInfo.headImgLocal == null || localFInfo.headImgLocal.isEmpty()
						|| !headImgLocalFile.exists()
						|| !localFInfo.isCheckNetEquals(friendInfo)) {
					refreshFriendHeadImg(userInfo, friendInfo);
					dbManager.getFriendDAO(userInfo.uId).updateFriendInfo(friendInfo);
					modifyFriendList.add(friendInfo);
				}
			}
		}
		if(!modifyFriendList.isEmpty()) {
			refreshFriendTag(dbManager, modifyFriendList);
		}
		return true;
	}
	
	public Boolean getFriendInfoByNet(UserInfo userInfo, FriendInfo friendInfo) {
		try {
			NetManager.getFriendInfo(userInfo, friendInfo);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	public Boolean refreshFriendHeadImg(UserInfo userInfo, FriendInfo friendInfo) {
		// Without an image URL nothing is downloaded and headImgLocal is left as it was.
		if(friendInfo.headImg == null || friendInfo.headImg.isEmpty()) {
			return false;
		}
		String friendPath = getFriendPath();
		// The file name is the first ten characters of CommUtils.md5(userName) plus the file type,
		// e.g. "a1b2c3d4e5f6..." and "png" give "a1b2c3d4e5.png"; the same friend always maps to
		// the same file.
		String md5UserName = CommUtils.md5(friendInfo.userName).substring(0, 10);
		FileInfo fileInfo = new FileInfo(friendInfo.headImg);
		String filename = md5UserName + "." + fileInfo.filetype;
		File file = new File(friendPath, filename);
		try {
			NetworkUtils.getFileFromServerByGet(friendInfo.headImg, file.getAbsolutePath());
			// headImgLocal is set only after the download returns without an IOException.
			friendInfo.headImgLocal = file.getAbsolutePath();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	public String getFriendPath() {
		return FileAccessor.getInstance(userInfo.uId).FriendPath.getAbsolutePath();
	}
	
	public Boolean refreshFriendTag(DBManager dbManager, ArrayList<FriendInfo> friendInfoList) {
		for(FriendInfo friendInfo : friendInfoList) {
			UserTagInfo userTagInfo = new UserTagInfo();
			userTagInfo.user_name = friendInfo.userName;
			userTagInfo.email = friendInfo.email;
			// All tag rows of this friend are removed first, so tags no longer on the friend do
			// not survive the rebuild.
			dbManager.getUserTagDAO(userInfo.uId).deleteUser(userTagInfo.user_name);
			ArrayList<String> taglist = friendInfo.buildTagsArray();
			for(String tag : taglist) {
				// The same UserTagInfo is reused, changing only tag_name for each add; tag_from
				// stays at its default for these rows.
				userTagInfo.tag_name = tag;
				dbManager.getUserTagDAO(userInfo.uId).addUserTag(userTagInfo);
			}
			// One countersign row is added per friend after the list tags, whatever countersign
			// holds.
			userTagInfo.tag_name = friendInfo.countersign;
			userTagInfo.tag_from = friendInfo.countersignfrom;
			dbManager.getUserTagDAO(userInfo.uId).addUserTag(userTagInfo);
		}
		return true;
	}
}
