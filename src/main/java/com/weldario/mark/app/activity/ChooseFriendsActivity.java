/*
 * Lists the user's friends whose addstatus is "1" so that one can be chosen for the shared
 * DataInfo. onCreate takes the item left in Storage.sharedinfo and clears that slot, so the
 * handoff happens only once. With a network, it shows a loading dialog, asks FriendManager to
 * refresh the friend list, and builds the view when the callback arrives. Without a network, it
 * builds the view at once from FriendManager.getAllFriends().
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.ChooseFriendsAdapter;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友
 */
public class ChooseFriendsActivity extends BaseActivity {
	private AlertDialog processBar; 
	private ImageView back;
	private List<FriendInfo> list_friend_info;
	private DataInfo info;
	private ListView lv;
	private ChooseFriendsAdapter chooseFriendsAdapter;
	private UserInfo userInfo;
	private TextView guide_text;
    private RelativeLayout guide;
    private boolean isNetAvailable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_friends);
		userInfo =UserManager.getInstance().getUserInfo();
		info = Storage.sharedinfo;
		Storage.sharedinfo = null;
		
		isNetAvailable = CommUtils.isNetAvailable(ChooseFriendsActivity.this);
		
		if (isNetAvailable) {
			fetchDataFromServer();
		} else {
			initView();
		}
		
	}
	/**
	 * 拉取好友列表
	 */
	private void fetchDataFromServer() {
		processBar = new AlertDialog.Builder(ChooseFriendsActivity.this).create();
    	processBar.show();
    	View progressView = LayoutInflater.from(ChooseFriendsActivity.this).inflate(R.layout.circle_loading, null);
    	// The loading layout replaces the content only after show(), because AlertDialog installs
    	// its own layout when it is first shown.
    	processBar.getWindow().setContentView(progressView);
    	
    	FriendManager.asyncCheckFriendList(userInfo, new FriendManager.ICallBackManager() {
			
			@Override
			public void onSuccess(Object... obj) {
				// The callback is not assumed to arrive on the main thread, so dismissing the
				// dialog and building the views are posted to it.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						processBar.dismiss();
						initView();
					}
				});
			}
			
		});
	}
	private void initView() {
		guide_text = (TextView) findViewById(R.id.guide_text);
		guide = (RelativeLayout) findViewById(R.id.guide);
		lv = (ListView) findViewById(R.id.friend_list);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clears friendUpdateTime on the shared UserInfo each time the list is built, on both the
		// network and offline paths.
		userInfo.friendUpdateTime = 0;
		list_friend_info = filtFriends(FriendManager.getAllFriends());
		// The empty check runs after filtering. A list with no addstatus "1" entries therefore
		// shows the guide rather than an empty list.
		if (list_friend_info.size() == 0) {
			guide.setVisibility(View.VISIBLE);
			guide_text.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}else {
			// Filtering again returns the same entries, because every item already has addstatus
			// "1".
			list_friend_info =filtFriends(list_friend_info);
			showData(list_friend_info);
		}
		
		
	}
	
	/**
	 * 只保留 addstatus 为 "1" 的好友
	 */
	private List<FriendInfo> filtFriends(List<FriendInfo> friendInfos) {
		List<FriendInfo> filted = new ArrayList<FriendInfo>();
		for (int i = 0; i < friendInfos.size(); i++) {
			// Comparing from the literal side keeps a null addstatus from throwing; such friends
			// are simply left out.
			if("1".equals(friendInfos.get(i).addstatus)){
				filted.add(friendInfos.get(i));
			}
		}
		return filted;
	}
	
	private void showData(List<FriendInfo> list_friend_info) {
		// info may be null if nothing was left in Storage.sharedinfo before this activity started.
		chooseFriendsAdapter = new ChooseFriendsAdapter(ChooseFriendsActivity.this, info, list_friend_info);
		lv.setAdapter(chooseFriendsAdapter);
	}
}
