/*
 * Keeps the signed-in user's friend data in step: the local friend table, per-friend tag rows,
 * cached head images, and notes shared with friends. Almost every method first reads the current
 * user from UserManager and uses its userid to pick the per-user DAOs and the FileAccessor folder.
 * Friend sync runs checkFriendList, then NetManager, then refreshFriendList. refreshFriendList
 * compares the server list with the local table, writes new or changed friends, downloads their
 * head images, and hands only those friends to refreshFriendTag. Shared-note methods update mail
 * files and the DB first, then queue a server sync, and finally broadcast the change to the main
 * program.
 */
package com.weldario.mark.model.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.FriendPackageInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.UserTagInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FriendManager {
	
	/**
	 * Created lazily by getInstance; only refreshAllFriendHeadImg, checkAllFriendList and
	 * refreshAllFriendTag need it, since every other method is static.
	 */
	private static FriendManager instance = null;

    private FriendManager() {
        
    }
    
    /**
     * Callers get results through the varargs array: asyncGetAllFriends passes the friend list,
     * and asyncCheckFriendList passes Boolean true.
     */
    public interface ICallBackManager {
        public void onSuccess(Object... result);
    }

	public static FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }
	
	//增加本地分享记录
	public static void addFriendNoteShare(DataInfo datainfo, String ToUserName){
		// The current user is read before the argument check, and its email and userid are used
		// below as the sender and the DB owner.
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		if(datainfo == null || ToUserName == null){
			CommLog.e("addFriendNoteShare datainfo is null");
			return;
		}
		
		// If the serialization copy below throws, the error is only printed and dinfo stays this
		// freshly constructed DataInfo.
		DataInfo dinfo = new DataInfo();
		//深拷贝
		try {  
            // 将对象写到流里  
            ByteArrayOutputStream bo = new ByteArrayOutputStream();  
            // Writing datainfo to bytes and reading it back gives a copy with no shared
            // references, so the edits below never reach the caller's object; this works only if
            // DataInfo and everything it holds are Serializable.
            ObjectOutputStream oo = new ObjectOutputStream(bo);  
            oo.writeObject(datainfo);  
            // 从流里读出来  
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());  
            ObjectInputStream oi = new ObjectInputStream(bi);  
            dinfo = (DataInfo) (oi.readObject());  
            
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
		
		long now = System.currentTimeMillis();
		// The id joins category and creation time, so now = 1500 gives "1001_1500"; two shares
		// within the same millisecond would get the same id.
		dinfo.dataId = "1001"+"_"+ now;
		dinfo.createTime = now;
		dinfo.editTime = now;
		dinfo.dataCategory = "1001";
		// Tags are rebuilt from the caller's original object rather than the copy.
		dinfo.dataTag = datainfo.buildDataTagsJSONArray().toString();
		dinfo.shareType = "1";
		dinfo.fromFriendList = new ArrayList<String>();
		// Both the lists and metaDataMessageInfo record the same sender and recipient, so each
		// copy of the direction stays consistent.
		dinfo.fromFriendList.add(userinfo.email);
		dinfo.metaDataMessageInfo.fromUser = userinfo.email;
		dinfo.toFriendList = new ArrayList<String>();
		dinfo.toFriendList.add(ToUserName);
		dinfo.metaDataMessageInfo.toUser = ToUserName;
		
		DbDataInfo dbdatainfo = new DbDataInfo();
		dbdatainfo.iniFromDataInfo(dinfo);
		// mailPath is filled in before addData so the stored row carries it.
		dbdatainfo.mailPath = MailManager.getMailPath(userinfo.userid, dbdatainfo);
		DBManager.getFriendDataDAO(CommUtils.getContext(), userinfo.userid).addData(dbdatainfo);
		
        //更新nextTime 为提醒时间
        if (dinfo.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
            dbdatainfo.nextTime = dinfo.metaDataNewNoteInfo.remindInfo.nextRemindTime;
        }
		
		//通知主程序建立Note
		BaseWorker.broadcastBuildShareData(userinfo.userid, dinfo.dataId);
	}
	
	//朋友分享 更新note 
    public static void editFriendNoteShare(DataInfo datainfo) {
    	// The flow is: stamp the edit, refresh the cache, rewrite the mail file, update the DB,
    	// queue sync "2001", then broadcast.
    	CommLog.d("editNote.......  ");
        if (datainfo == null) {
            CommLog.e("editNote datainfo is null");
            return;
        }
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        
        // The caller's object is changed in place, so the new editTime and dataTag are visible to
        // it after the call.
        datainfo.editTime = System.currentTimeMillis();
        datainfo.dataTag = datainfo.buildDataTagsJSONArray().toString();
        CacheManager.extractDataInfoToCache(datainfo);
        
        DbDataInfo dbdatainfo = new DbDataInfo();
        dbdatainfo.iniFromDataInfo(datainfo);
        // 改变本地Mail
        MailManager.ReNewMailFile(userinfo.userid, dbdatainfo);
        // 更新DB
        DBManager.getFriendDataDAO(CommUtils.getContext(), userinfo.userid).updateData(dbdatainfo);
        // 更新nextTime 为提醒时间
         if (datainfo.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
             dbdatainfo.nextTime = datainfo.metaDataNewNoteInfo.remindInfo.nextRemindTime;
         }
        
        //向服务器更新Note
        SyncManager.setSyncData("2001", userinfo.userid, dbdatainfo);

        //通知主程序更新Note
        BaseWorker.broadcastBuildData(userinfo.userid, dbdatainfo.dataId);
    }
    
  //朋友分享 删除note 
    public static void deleteFriendNoteShare(DataInfo datainfo) {
        // Deletion runs in order: mail file, friend-data row, remind row, sync "2003", then
        // broadcast, all keyed by the same dataId.
        if (datainfo == null) {
            CommLog.e("deleteNote datainfo is null");
            return;
        }
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        DbDataInfo dbdatainfo = new DbDataInfo();
        dbdatainfo.iniFromDataInfo(datainfo);
        
        // The path is derived again from userid and the row data instead of being taken from
        // datainfo, so it matches the path the add path stored.
        dbdatainfo.mailPath = MailManager.getMailPath(userinfo.userid, dbdatainfo);
        //删除Mail
        boolean res = MailManager.deleteMailFile(dbdatainfo.mailPath);
        // A failed mail delete is only logged; the DB rows are still removed and the sync is still
        // queued.
        CommLog.d("delete mail " + res +",path is "+dbdatainfo.mailPath);
        // 删除DB
        DBManager.getFriendDataDAO(CommUtils.getContext(), userinfo.userid).deleteData(dbdatainfo.dataId);
        //同时删除Remind
        DBManager.getRemindDAO(CommUtils.getContext(), userinfo.userid).deleteData(dbdatainfo.dataId);
        //向服务器删除Note
        SyncManager.setSyncData("2003", userinfo.userid, dbdatainfo);

        //通知主程序删除Note
        BaseWorker.broadcastDeleteData(userinfo.userid, dbdatainfo.dataId);
    }

    //friend
	public static FriendInfo getFriendInfo(String user_name){
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		// Looks up the friend by userName in the current user's friend table.
		FriendInfo frienditem  = DBManager.getFriendDAO(CommUtils.getContext(), userinfo.userid).findDataByName(user_name);
		
		return frienditem;
	}
	
	public static ArrayList<FriendInfo> getAllFriends(){
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		
		ArrayList<FriendInfo> list = DBManager.getFriendDAO(CommUtils.getContext(), userinfo.userid).findDataByAll();
		
		return list;
	}
	
	public static void asyncGetAllFriends(final ICallBackManager backManager){
		
		// Runs the same query as getAllFriends off the calling thread; the callback is invoked
		// from inside the runnable, not posted back to the caller's thread.
		AsyncTaskUtils.execute(new Runnable() {
	        @Override
	        public void run() {
	        	UserInfo userinfo = UserManager.getInstance().getUserInfo();
        		ArrayList<FriendInfo> list = DBManager.getFriendDAO(CommUtils.getContext(), userinfo.userid).findDataByAll();
        		backManager.onSuccess(list);
	        }
	    });
		
	}
	
	public static void addFriendInfo(FriendInfo datainfo){
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		DBManager.getFriendDAO(CommUtils.getContext(),userinfo.userid).addFriendInfo(datainfo);
	}
	
	public static void updateFriendInfo(FriendInfo datainfo){
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		DBManager.getFriendDAO(CommUtils.getContext(),userinfo.userid).updateFriendInfo(datainfo);
	}
	
	public static void deleteFriendInfo(FriendInfo datainfo){
		UserInfo userinfo = UserManager.getInstance().getUserInfo();
		// Deletion is keyed by userName, so only that field of datainfo matters.
		DBManager.getFriendDAO(CommUtils.getContext(),userinfo.userid).deleteFriendInfo(datainfo.userName);
	}
	
	public static String getFriendPath(UserInfo userinfo){
		return FileAccessor.getInstance(userinfo.userid).FriendPath.getAbsolutePath();
	}
	
	
    //从服务器获取FriendList数据并更新到本地DB中
	public static void asyncCheckFriendList(final UserInfo userinfo, final ICallBackManager backManager){
		
		AsyncTaskUtils.execute(new Runnable() {
	        @Override
	        public void run() {
	        	Context mcontext = CommUtils.getContext();
        		// The callback receives true whatever checkFriendList returned, so it signals only
        		// that the attempt finished.
        		checkFriendList(mcontext, userinfo);
        		backManager.onSuccess(true);
	        }
	    });
		
	}
	
	//获取Tag列表
	//从数据库获取所有User分组，各分组的成员、成员的分组
    public static ArrayList<UserTagInfo> getAllFriendTag(){
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        
        // Unlike getAllMyFriendTag, no user object is passed to the tag query.
        ArrayList<UserTagInfo> grouplist = DBManager.getUserTagDAO(CommUtils.getContext(), userinfo.userid).findAllGroupTag();
        
        return grouplist;
    }

	 //获取Tag列表
    //从数据库获取所有User分组，各分组的成员、成员的分组
    public static ArrayList<UserTagInfo> getAllMyFriendTag(){
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        
        ArrayList<UserTagInfo> grouplist = DBManager.getUserTagDAO(CommUtils.getContext(), userinfo.userid).findAllGroupTag(userinfo);
        
        return grouplist;
    }
	
	public static FriendPackageInfo getFriendPackageUrl(UserInfo userinfo, boolean ispath){
		FriendPackageInfo retpackinfo = new FriendPackageInfo();
		
		// An empty FriendPackageInfo is returned, rather than null, for a missing userid or a
		// network error, so callers can read it without a null check.
		if(userinfo == null || userinfo.userid == null || userinfo.userid.isEmpty()){
			return retpackinfo;
		}
		
		try {
			retpackinfo = NetManager.getFriendPackageUrl(userinfo, ispath);
		} catch (IOException e) {
			return retpackinfo;
		}
		
		return retpackinfo;
	}
	
	/**
	 * Returns true only when no IOException was thrown; NetManager's return value is not used, and
	 * friendinfo is not checked for null.
	 */
	public static Boolean getFriendInfoByNet(Context context, UserInfo userinfo, FriendInfo friendinfo){
		if(context == null || userinfo == null){
			return false;
		}
		
		try {
			NetManager.getFriendInfo(userinfo, friendinfo);
		
		} catch (IOException e) {

			return false;
		}
		return true;
	}
	
	
	/**
	 * Always returns true without doing any work.
	 */
	public Boolean refreshAllFriendHeadImg(Context context, UserInfo userinfo){
		
		return true;
	}
	
	public static Boolean refreshFriendHeadImg(UserInfo userinfo, FriendInfo friendinfo){
		
		// Without a remote head image address there is nothing to download, and headImgLocal is
		// left unchanged.
		if( friendinfo.headImg == null ||  friendinfo.headImg.isEmpty()   ){
			return false;
		}
		//通过网络读取头像并存到本地
		//通过Md5获取头像名称
		
		String frdPath = FriendManager.getFriendPath(userinfo);
		// The file name is the first 10 characters of the MD5 of userName plus the file type
		// FileInfo reports for the address; for example, a hash starting "abcdef0123" with type
		// "png" gives "abcdef0123.png". A re-download therefore overwrites the same file.
		String frdfilename = CommUtils.md5(friendinfo.userName).substring(0, 10);
		FileInfo fileinfo = new FileInfo(friendinfo.headImg);
		frdfilename +=  "."+fileinfo.filetype;

		File file = new File(frdPath, frdfilename);
		try {
			NetworkUtils.getFileFromServerByGet(friendinfo.headImg, file.getAbsolutePath());
			// headImgLocal is set only after a successful download, so on failure it keeps its old
			// value.
			friendinfo.headImgLocal = file.getAbsolutePath();
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}
	
	public static Boolean saveFriendHeadImg(Bitmap bitmap,UserInfo userinfo, FriendInfo friendinfo){
		
		// friendinfo is not checked here, but its userName and headImg are read below.
		if( bitmap == null ||   userinfo == null  ){
			return false;
		}
		//将头像Bitmap存到本地
		//通过Md5获取头像名称
		
		String frdPath = FriendManager.getFriendPath(userinfo);
		// Uses the same naming rule as refreshFriendHeadImg, so a saved bitmap and a downloaded
		// image for one friend land in the same file.
		String frdfilename = CommUtils.md5(friendinfo.userName).substring(0, 10);
		FileInfo fileinfo = new FileInfo(friendinfo.headImg);
		frdfilename +=  "."+fileinfo.filetype;

		File file = new File(frdPath, frdfilename);
	
		FileUtils.saveBitmapToFile(bitmap, file.getAbsolutePath());
		// True is returned without checking whether saveBitmapToFile succeeded.
		friendinfo.headImgLocal = file.getAbsolutePath();
		
		return true;
	}
	
	//1.从服务器刷新好友列表到数据库
	//2.同步更新好友的Tag，下载新增或变动好友的头像到本地
	//3.记录刷新时间
	public static Boolean checkFriendList(Context context, UserInfo userinfo){
		if(context == null || userinfo == null){
			return false;
		}
		// Called before the list request; its return value is not used.
		UserManager.getFriendUpdateTime(userinfo);
		// 调用接口
		FriendGroupInfo friendgroup;
		try {
			friendgroup = NetManager.getFriendList(userinfo);
		} catch (IOException e) {
			return false;
		}
		
		if(friendgroup==null)
		{
			return false;
		}
		// An empty server list returns true early, without touching the DB and without recording a
		// new update time.
		if(friendgroup.friendInfoList.isEmpty()){
			//不经过合法性校验
			return true;
		}
		//更新数据库DB 
		refreshFriendList(context, userinfo, friendgroup.friendInfoList);
		
		// Stored in seconds; for example, 12345678 ms becomes 12345.
		userinfo.friendUpdateTime = System.currentTimeMillis()/1000;
		UserManager.setFriendUpdateTime(userinfo);
		
		return true;
	}
	
	//从服务器完全获取朋友列表
	public Boolean checkAllFriendList(Context context, UserInfo userinfo){
		if(context == null || userinfo == null){
			return false;
		}
		
		// 调用接口
		FriendGroupInfo friendgroup;
		try {
			// Same as checkFriendList but uses the full-list request and never reads or writes
			// friendUpdateTime.
			friendgroup = NetManager.getAllFriendList(userinfo);
		} catch (IOException e) {
			return false;
		}
		
		if(friendgroup==null)
		{
			return false;
		}
		if(friendgroup.friendInfoList.isEmpty()){
			//不经过合法性校验
			return true;
		}
		//更新数据库DB 
		refreshFriendList(context, userinfo, friendgroup.friendInfoList);
		return true;
	}
	
	public static Boolean refreshFriendList(Context context, UserInfo userinfo, ArrayList<FriendInfo> FFlist){
		//1、根据从网络获取的FFlist和本地的之间差异，更新DB； 
		ArrayList<FriendInfo> localFriendList = DBManager.getFriendDAO(context, userinfo.userid).findDataByAll();
		//记录本地的Map 
		HashMap<String, FriendInfo> localFriendMap = new HashMap<String, FriendInfo>();
		//删除可能恶意的数据 版本兼容 
		for(FriendInfo finfo : localFriendList){	

			// Rows with an empty userName or email, or a userName equal to the email, are deleted
			// and kept out of the map. A server entry with the same name is then added as a new
			// friend.
			if(finfo.userName.isEmpty() || finfo.email.isEmpty() || finfo.userName.equals(finfo.email)){
				//删除Table中数据
				DBManager.getFriendDAO(context, userinfo.userid).deleteFriendInfo(finfo.userName);
			}else{
				// Keyed by userName, so if two local rows share a name, the later row replaces the
				// earlier one in the map.
				localFriendMap.put(finfo.userName, finfo);
			}
		}
		//记录变动的好友列表
		ArrayList<FriendInfo> modifyFFlist = new ArrayList<FriendInfo>();
		//对比 
		for(FriendInfo netfriendinfo : FFlist){
			//状态为0的好友从本地删除
			if(netfriendinfo.status.equals("0")){
				// Status "0" removes the friend, whether or not it exists locally, and keeps it
				// out of modifyFFlist, so its tag rows are not touched here.
				DBManager.getFriendDAO(context, userinfo.userid).deleteFriendInfo(netfriendinfo.userName);
				continue;
			}
			// New friends are filled in from the network, get their head image, and are inserted.
			// The friend is stored even if either network call fails.
			if( !localFriendMap.containsKey(netfriendinfo.userName) ){
				//如果本地没有，将中网络数据存入本地DB
				getFriendInfoByNet(context, userinfo, netfriendinfo);

				//获取头像文件到本地，并保存头像 
                refreshFriendHeadImg(userinfo, netfriendinfo);
				DBManager.getFriendDAO(context, userinfo.userid).addFriendInfo(netfriendinfo);
				
				//更新tags indexDB
				modifyFFlist.add(netfriendinfo);
			}else{
				//更新本地DB中的Friend
				FriendInfo localFInfo = localFriendMap.get(netfriendinfo.userName);
				
				//更新网络FFlist中的信息为本地信息
				getFriendInfoByNet(context, userinfo, netfriendinfo);
						
				// An existing friend is rewritten only if it has no usable local image file or
				// isCheckNetEquals reports a difference. Unchanged friends are skipped and their
				// tags are left alone.
				if( localFInfo.headImgLocal == null || localFInfo.headImgLocal.isEmpty() || (!new File(localFInfo.headImgLocal).exists()) || !localFInfo.isCheckNetEquals(netfriendinfo) ){
					
					refreshFriendHeadImg(userinfo, netfriendinfo);
					DBManager.getFriendDAO(context, userinfo.userid).updateFriendInfo(netfriendinfo);
					
					//更新tags indexDB
					modifyFFlist.add(netfriendinfo);
				}
				
			}
		}
		
		//2、对比更新的FFlist中的tag，更新tag的DB
		if(!modifyFFlist.isEmpty()){
			// Only friends that were added or rewritten have their tag rows rebuilt.
			refreshFriendTag(context, userinfo, modifyFFlist);
		}
		return true;
	}
    
    //从已有数据中更新friendList的tag  / start 执行从本地建立Tag索引DB表
    public  Boolean refreshAllFriendTag(Context context, UserInfo userinfo){
        // Wipes the whole UserTag table and rebuilds it from every stored friend's tags; unlike
        // refreshFriendTag, it adds no countersign row.
        if(context == null || userinfo == null){
            return false;
        }
        
        //先删除Table UserTag
        DBManager.getUserTagDAO(context, userinfo.userid).deleteAllUserTag();
        
        //更新所有Tag
        HashMap<String,ArrayList<Object>> taglist = new HashMap<String,ArrayList<Object>>();
        // Friends with null or empty tags get no rows, so after the wipe they have no entries at
        // all.
        ArrayList<FriendInfo> list = DBManager.getFriendDAO(context, userinfo.userid).findDataByAll();
        for(FriendInfo friendinfo : list){
            //更新tag
            if(friendinfo.tags != null && !friendinfo.tags.isEmpty()){
                Gson gson = new Gson();
                //将tagjson解析为taglist(ArrayList<String>)
                ArrayList<String> tagList = friendinfo.buildTagsArray();
                
                for (String tagname : tagList){
                    UserTagInfo usertaginfo = new UserTagInfo();
                    usertaginfo.user_name = friendinfo.userName;
                    usertaginfo.email = friendinfo.email;
                    usertaginfo.tag_name = tagname;
                    // Each tag becomes its own row, so a friend with three tags adds three rows.
                    DBManager.getUserTagDAO(context, userinfo.userid).addUserTag(usertaginfo);
                }
            }
        }
        return true;
    } //refreshAllFriendTag end
	
	
	//根据ModifyFFlist进行local Tag DB的更新 / start 执行从local建立 tag 索引DB表
	public static Boolean refreshFriendTag(Context context, UserInfo userinfo, ArrayList<FriendInfo> modifyFFlist){
		// A null modifyFFlist is not checked and would throw in the loop.
		if(context == null || userinfo == null){
			return false;
		}
		
		for(FriendInfo friendinfo : modifyFFlist){
			// One UserTagInfo is reused for the whole friend; each addUserTag call is made with
			// tag_name overwritten for that row.
			UserTagInfo usertaginfo = new UserTagInfo();
			usertaginfo.user_name = friendinfo.userName;
			usertaginfo.email = friendinfo.email;
			
			//先清空表UserTag中该user所有条数
            DBManager.getUserTagDAO(context, userinfo.userid).deleteUser(usertaginfo.user_name);
            
            // The friend's old rows are deleted above, then one row is added per tag; a friend
            // with tags "a" and "b" ends up with rows a, b, and the countersign row.
            ArrayList<String> taglist = friendinfo.buildTagsArray();
            for(String tagname : taglist){
                usertaginfo.tag_name = tagname;
                //再从已有的数据中查询到其tags新增tag
                DBManager.getUserTagDAO(context, userinfo.userid).addUserTag(usertaginfo);
            }
            //加入签名及其来源
            usertaginfo.tag_name = friendinfo.countersign;
            // tag_from is set only here, just before the final add, so the countersign row is the
            // one that records its source.
            usertaginfo.tag_from = friendinfo.countersignfrom;
            //更新数据库
            DBManager.getUserTagDAO(context, userinfo.userid).addUserTag(usertaginfo);
		}
		return true;
	}
	
}
