/*
 * Handles system push records (data category 1005) for the current user. It loads them through
 * AsyncTaskUtils and hands the list to a callback, deletes one record's mail file and data row,
 * and publishes a share URL for a record. Publishing looks up the sender's publish info, calls the
 * network, and stores the URL only on success; the async variant reports the result through
 * ICallBack.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.PublishInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

public class SystemPushManager {
	
	public interface ICallBackManager {
		public void onSuccess(Object... objects);
	}
	
	/**
	 * onSuccess runs on the thread where AsyncTaskUtils executes the runnable, with the recovered
	 * list as its only argument.
	 */
	public static void asyncGetAllSystemPush(final ICallBackManager backManager) {
		AsyncTaskUtils.execute(new Runnable() {
			public void run() {
				UserManager um = UserManager.getInstance();
				UserInfo ui = um.getUserInfo();
				String catagroy = "" + 1005;
				ArrayList<DataInfo> appuserlist = CacheManager.recoveryDataInfo(DBManager.getDataDAO(CommUtils.getContext(), ui.username).findDataByAll2(catagroy));
				backManager.onSuccess(appuserlist);
			}
		});
	}

	/**
	 * Unlike card deletion, this leaves tag rows untouched and sends no broadcast.
	 */
	public static void deleteSystemPush(DataInfo info) {
		if(info == null){
			CommLog.e("deleteSystemPush datainfo is null");
			return;
		}
		
		UserManager um = UserManager.getInstance();
		UserInfo ui = um.getUserInfo();
		
		DbDataInfo file = new DbDataInfo();
		file.iniFromDataInfo(info);
		file.mailPath = MailManager.getMailPath(ui.username, file);
		boolean ret = MailManager.deleteMailFile(file.mailPath);
		CommLog.d("delete mail " + ret + ",path is " + file.mailPath);
		DBManager.getDataDAO(CommUtils.getContext(), ui.username).deleteData(file.dataId);

	}
	
	public static void getVersion(UserInfo ui){
		DBManager.getUserDAO(CommUtils.getContext(), ui.username).getVersion(ui);
	}
	
	public static PublishInfo getPublishInfo(UserInfo ui, String email) {
		return DBManager.getPublishDAO(CommUtils.getContext(), ui.username).getPublishUserInfo(email);
	}
	
	/**
	 * Returns true at once when a non-empty share URL already exists. Otherwise it uses the first
	 * fromFriendList entry as the sender and saves the URL only if the network call succeeds. An
	 * empty sender list, a failed call or an IOException all give false.
	 */
	public static Boolean shareUrl(UserInfo ui, DataInfo di){
		try{
			if(di.shareUrl == null || di.shareUrl.equals("")){
				if(!di.fromFriendList.isEmpty()){
					PublishInfo pi = getPublishInfo(ui, di.fromFriendList.get(0));
					boolean ret = NetManager.shareUrl(pi, di);
					if(ret){
						DBManager.getDataDAO(CommUtils.getContext(), ui.username).updateShareUrl(di);
						return true;
					}
				}
			}
			else{
				return true;
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void asycShareUrl(final UserInfo ui, final DataInfo di, final ICallBack callBack){
		
		AsyncTaskUtils.execute(new Runnable(){
			@Override
			public void run() {
				if(shareUrl(ui, di)){
					callBack.onSuccess("ok");
				}
				else{
					// On failure the callback receives the user's errorMsg field, which this code
					// never sets.
					callBack.onFailed(ui.errorMsg);
				}
			}
		});

	}
}
