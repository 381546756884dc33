/*
 * Lists the user's friend tags as groups. onCreate reads the friend list passed under
 * "friendinfolist", binds the back button and sets an adapter over the tags from FriendManager. A
 * separate routine fetches countersigns on a worker thread and fills list_groups with the friend
 * user names that match each countersign. It then drops any group that has no members.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.MyGroupAdapter;
import com.weldario.mark.model.entity.Countersign;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.GroupInfo;
import com.weldario.mark.model.entity.MyEverCountersigns;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.UserTagInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyGroupActivity extends Activity
{

	private ListView lv_my_groups;
	private List<FriendInfo> list_friend_info;
	private RelativeLayout size0;
	private ImageView iv_back;
	private ArrayList<UserTagInfo> list_tag;
	private List<Countersign> list_contersign;
	private LinearLayout create_countersign;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		// Unchecked cast of the list MyFriendListActivity puts under this key. Here it is read
		// only by the countersign grouping, not by the tag list shown.
		list_friend_info=(List<FriendInfo>) getIntent().getSerializableExtra("friendinfolist");
		initView();
		showListView();
	}

	private void initView()
	{
		iv_back=(ImageView)findViewById(R.id.iv_back);
		lv_my_groups=(ListView)findViewById(R.id.lv_my_group);
		size0=(RelativeLayout)this.findViewById(R.id.size_zero);
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	private void showListView()
	{
		// Tags are read synchronously from FriendManager, so what is shown does not depend on the
		// friend-list extra.
		list_tag = FriendManager.getAllMyFriendTag();
		MyGroupAdapter myGroupAdapter = new MyGroupAdapter(this,list_tag);
		lv_my_groups.setAdapter(myGroupAdapter);

	}
	private List<GroupInfo> list_groups=new ArrayList<>();

	/**
	 * 获取组队数据
	 */
	private void getGroupData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				UserManager.getInstance();
				UserInfo userInfo = UserManager.getUserInfo();
				try
				{
					// On a null response or a JSONException, list_groups is left unchanged.
					MyEverCountersigns myEverCountersigns = NetManager.getMyCountersigns(userInfo);
					if (myEverCountersigns != null)
					{
						list_contersign = myEverCountersigns.data.items;
						DivideMyFriendsintoDifferentGroup(list_contersign);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
					}
				});
			}
		}).start();
	}

	/**
	 * 将我的好友按照接头暗号分到不同的小组中
	 */
	private void DivideMyFriendsintoDifferentGroup(List<Countersign> list_countersigns)
	{
		// For each countersign, collects the user names of friends whose countersign equals it
		// exactly. If a countersign appears twice, it yields two groups with the same members.
		for (int i=0;i<list_countersigns.size();i++)
		{
			String countersign = list_countersigns.get(i).countersign;
			long createtime = list_countersigns.get(i).createtime;
			GroupInfo groupInfo = new GroupInfo();
			list_groups.add(groupInfo);
			groupInfo.countersign = countersign;
			groupInfo.createtime = createtime;
			for (int m=0;m<list_friend_info.size();m++)
			{
				if (list_friend_info.get(m).countersign.equals(countersign))
				{
					groupInfo.list.add(list_friend_info.get(m).userName);
				}
			}
		}
		removeNullObject(list_groups);
	}

	/**
	 * Removes the first empty group, then recurses until a pass finds none. For example, member
	 * counts [0,2,0] become [2,0], then [2], and the third pass stops.
	 */
	private void removeNullObject(List<GroupInfo> list_groups)
	{
		boolean flag = true;
		for (int i=0;i<list_groups.size();i++)
		{
			if (list_groups.get(i).list.size() == 0)
			{
				list_groups.remove(i);
				flag = false;
				break;
			}
		}
		if (!flag)
		{
			removeNullObject(list_groups);
		}
	}

	private void processDivision(FriendGroupInfo friendGroupInfo)
	{
		List<FriendInfo> list = friendGroupInfo.friendInfoList;
		for (int i=0;i<list.size();i++)
		{


		}
	}
}
