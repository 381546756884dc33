/*
 * Static helpers that send push-message storage and queries to the push DAO from DBManager. Each
 * call looks up the current user from UserManager again to pick that user's database.
 * asyncGetAllUnreadCount runs the unread-count query in a task given to AsyncTaskUtils and reports
 * the result through the callback.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.PushInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PushManager {

    public static boolean addPushInfo(PushInfo pushInfo){
    	final UserInfo userInfo       = UserManager.getInstance().getUserInfo();
        return DBManager.getPushDao(CommUtils.getContext(),userInfo.userid).addPushInfo(pushInfo);
    }
    
    private static HashMap<String, String> getAllUnreadCount(){
    	final UserInfo userInfo       = UserManager.getInstance().getUserInfo();
        return DBManager.getPushDao(CommUtils.getContext(),userInfo.userid).getAllUnreadCount();
    }
    
    public static ArrayList<PushInfo> getPushInfoList(int startId, int limit){
    	final UserInfo userInfo       = UserManager.getInstance().getUserInfo();
        return DBManager.getPushDao(CommUtils.getContext(),userInfo.userid).getPushInfoList(startId, limit);
    }
    
    public static boolean updatePushInfoReadStatus(String publicOperateId){
    	final UserInfo userInfo       = UserManager.getInstance().getUserInfo();
        return DBManager.getPushDao(CommUtils.getContext(),userInfo.userid).updatePushInfoReadStatus(publicOperateId);
    }
    
    /**
     * With a null callBack the task does nothing. A null map calls neither onSuccess nor onFailed,
     * so a caller waiting for a reply may never get one. Any exception in the task, including a
     * failed user lookup, goes to onFailed.
     */
    public static void asyncGetAllUnreadCount(final ICallBack callBack){
    	AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
               if(callBack != null){
				   try {
					   HashMap<String, String> map = getAllUnreadCount();
					   if(map != null){
						   callBack.onSuccess(map);
					   }
				   } catch (Exception e) {
					   callBack.onFailed();
				   }
			   }
            }
        });
    }
}
