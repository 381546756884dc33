/*
 * Shows the user's friend list with entry points to new-friend requests, countersigns, groups and
 * invitations. Network availability is checked once, in onCreate. When online, a loading dialog
 * covers an asynchronous friend-list sync, and its success callback calls onStart again. onStart
 * rebinds the views, counts pending requests on a worker thread and shows friends from
 * FriendManager. When offline, invitations are dimmed and disabled, cover views are shown and
 * friends are listed without the adapter callback. The static refresh_data flag and update() let
 * other code request a resync or a rebuild.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.FriendListAdapter;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class MyFriendListActivity extends Activity implements FriendListAdapter.UpdateActivityInfterface,View.OnClickListener
{

	private LinearLayout new_friends;
	private LinearLayout create_code;
	/**
	 * Read in onStart: when true, that onStart syncs again and clears the flag. Because it is
	 * static, every instance of this activity shares it.
	 */
	public static boolean refresh_data=false;
	private LinearLayout invite_friend;
	private ListView friend_lv;
	private ImageView back;
	private FriendListAdapter friendListAdapter;
	private LinearLayout my_group;
	private List<FriendInfo> list_friend_info;
	private RelativeLayout size0;
	private RelativeLayout cover_countersign;
	private RelativeLayout cover_friends;
	/**
	 * Set only in onCreate, so a connection change while the activity stays alive does not switch
	 * between the online and offline setups.
	 */
	private boolean is_net_availible=false;
	private AlertDialog processbar;
	private FriendGroupInfo friendGroupInfo;
	private FrameLayout number_visible_contorl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_friend_list);
		is_net_availible=CommUtils.isNetAvailable(MyFriendListActivity.this);
		if(is_net_availible) //有网络连接
		{
			fetchDataFromServer();
			// Cleared here so the onStart that follows onCreate does not start a second sync for
			// the same launch.
			refresh_data = false;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, including starts triggered by the sync callback and by update().
		// Views and listeners are therefore looked up and attached again each time.
		initView();
		initListener();
		if (is_net_availible) //有网络连接
		{
			initNewFriendsNotification();
			initCreateCountersign();
			initMyGroup();
			initFriendList();
			invite_friend.setAlpha(1.0f);
			invite_friend.setClickable(true);
		}
		else
		{
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			invite_friend.setAlpha(0.3f);
			invite_friend.setClickable(false);
			initCover();
			initFriendListWhileOffline();
		}
		// Checked after either setup, so a requested sync also runs when offline, and its success
		// callback calls onStart once more.
		if (refresh_data)
		{
			fetchDataFromServer();
			refresh_data = false;
		}
	}
	private void initListener() {
		invite_friend.setOnClickListener(this);
	}
	private void initCover()
	{
		cover_countersign.setVisibility(View.VISIBLE);
		cover_friends.setVisibility(View.VISIBLE);
	}
	private void initMyGroup()
	{
		my_group.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent it=new Intent(MyFriendListActivity.this,MyGroupActivity.class);
					// Passes the list loaded by initFriendList; MyGroupActivity reads it back
					// under the same key.
					it.putExtra("friendinfolist", (Serializable)list_friend_info);
					startActivity(it);
				}
			
		});
	}
	/**
	 * 从服务器拉取数据, 查看好友列表
	 */
	private void fetchDataFromServer()
	{
		// Covers the screen with a loading view until the sync's success callback dismisses it.
		processbar = new AlertDialog.Builder(MyFriendListActivity.this).create();// 创建对话框
		processbar.show();
		View v= LayoutInflater.from(this).inflate(R.layout.circle_loading,null);
		processbar.getWindow().setContentView(v);
		UserManager.getInstance();
		final UserInfo user=UserManager.getUserInfo();
		FriendManager.asyncCheckFriendList(
				user,
				new FriendManager.ICallBackManager()
				{

					@Override
					public void onSuccess(Object... msg)
					{
						// Dismissing the dialog and rebuilding through onStart are posted to the
						// UI thread because they touch views.
						runOnUiThread(new Runnable(){
							public void run(){
								processbar.dismiss();
								onStart();
							}
						});
					}
				});
	}

	private boolean isFirstTimeRun()
	{
		SharedPreferences setting = getSharedPreferences("check", MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first)
		{
			//第一次
			setting.edit().putBoolean("FIRST", false).commit();
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * 无网络状态下初始化好友列表
	 */
	private void initFriendListWhileOffline()
	{
		// An empty local list shows the empty-state view. Otherwise the adapter is set without
		// setInterface, so in this mode it has no update() callback.
		if(FriendManager.getAllFriends().size()==0){
			friend_lv.setVisibility(View.GONE);
			size0.setVisibility(View.VISIBLE);
		}
		else{
			friend_lv.setVisibility(View.VISIBLE);
			size0.setVisibility(View.GONE);
			friendListAdapter=new FriendListAdapter(MyFriendListActivity.this,FriendManager.getAllFriends());
			friend_lv.setAdapter(friendListAdapter);
		}
	}

	/**
	 * 初始化新朋友的通知
	 * 设置好点击事件
	 */
	private void initNewFriendsNotification()
	{
		UserManager.getInstance();
		final UserInfo user=UserManager.getUserInfo();
		// The waiting list is fetched off the UI thread. On an IOException only the stack trace is
		// printed, and the badge keeps its previous state.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					friendGroupInfo = NetManager.getWaitingFriendList(user);
					caculateNumberOfUndisposedRequest(friendGroupInfo);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		new_friends.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(MyFriendListActivity.this, NewFriendsNotifiedActivity.class);
				startActivity(it);
			}
		});
	}

	/**
	 * 计算未处理的请求的数量
	 */
	private void caculateNumberOfUndisposedRequest(FriendGroupInfo friendGroupInfo)
	{
		// Counted in a local and handed to the UI runnable as a final copy, so concurrent passes
		// do not mix. Only requests with status "1" are counted.
		int count=0;
	        final List<FriendInfo> list=friendGroupInfo.friendInfoList;
        for(int i=0;i<list.size();i++){
           FriendInfo fi=list.get(i);
            if(fi.status.equals("1"))
            {
            	count++;
            }
        }
        final int shown=count;
        runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// For example, statuses "1","0","1" give 2 and show the badge. With no "1", the
				// badge becomes INVISIBLE, which keeps its layout space.
				if(shown>0)
				{
					number_visible_contorl.setVisibility(View.VISIBLE);
				TextView num_tv=(TextView)findViewById(R.id.number);
				num_tv.setText(""+shown);}
				else{
					number_visible_contorl.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 初始化创建暗号
	 * 设置好点击事件
	 */
	private void initCreateCountersign()
	{
		create_code.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent it=new Intent(MyFriendListActivity.this,MyCountersignsActivity.class);
				it.putExtra("friendinfolist", (Serializable)list_friend_info);
				startActivity(it);
			}
		});
	}

	/**
	 * 初始化好友列表, 将好友更新时间置零后读取好友
	 */
	private void initFriendList()
	{
		UserManager.getInstance();
		UserManager.getUserInfo().friendUpdateTime = 0;
		// Stored in a field because the group and countersign click handlers put it into their
		// intents.
		list_friend_info = FriendManager.getAllFriends();
		showData(list_friend_info);
	}

	/**
	 * 显示好友数据
	 */
	private void showData(List<FriendInfo> friendInfoList)
	{
		// 判断集合大小
		if (friendInfoList.size() == 0)
		{
			friend_lv.setVisibility(View.GONE);
			size0.setVisibility(View.VISIBLE);
		}
		else
		{
			friend_lv.setVisibility(View.VISIBLE);
			size0.setVisibility(View.GONE);
			friendListAdapter = new FriendListAdapter(this, friendInfoList);
			// Registers this activity so the adapter can call update() to rebuild the screen.
			friendListAdapter.setInterface(this);
			friend_lv.setAdapter(friendListAdapter);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView()
	{
		number_visible_contorl=(FrameLayout)findViewById(R.id.visible_over_one);
		cover_countersign=(RelativeLayout)findViewById(R.id.new_countersign_cover);
		cover_friends=(RelativeLayout)findViewById(R.id.new_friends_cover);
		size0 = (RelativeLayout) findViewById(R.id.size_zero);
		new_friends = (LinearLayout) findViewById(R.id.new_friends);
		create_code = (LinearLayout) findViewById(R.id.create_code);
		invite_friend = (LinearLayout) findViewById(R.id.invite_friend);
		friend_lv = (ListView) findViewById(R.id.friend_lv);
		my_group = (LinearLayout) findViewById(R.id.my_group);

		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void update()
	{
		// Rebuilds by running onStart again; this resyncs with the server only if refresh_data is
		// set.
		onStart();
	}

	@Override
	public void onClick(View v)
	{
		// Only invite_friend is registered with this listener, and it is clickable only when
		// online.
		switch(v.getId()){
			case R.id.invite_friend:
				startActivity(new Intent(this,InviteFriendActivity.class));
				break;
		}
	}
}
