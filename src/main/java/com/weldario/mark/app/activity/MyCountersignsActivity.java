/*
 * Shows the user's countersigns as a list and lets the user create a new one. On start, a worker
 * thread fetches the countersigns and turns each into a GroupInfo whose size comes from the friend
 * tag with the same name, then posts the list to the UI thread. An empty result shows a guide view
 * instead of a list. The create button opens a dialog that validates the input and sends it on a
 * worker thread. On success, list_groups is cleared and onCreate runs again, so the screen is
 * rebuilt and fetched anew.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.MyCounterSignsAdapter;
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

public class MyCountersignsActivity extends Activity
{

	private ListView lv_my_groups;
	private List<FriendInfo> list_friend_info;
	private LinearLayout size0;
	private ImageView iv_back;
	private ArrayList<UserTagInfo> list_tag;
	private List<Countersign> list_contersign;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * sendCode run on the UI thread, where toasts and the onCreate rebuild can run.
	 */
	private Handler handler=new Handler();
	private LinearLayout create_countersign;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_countersigns);
		initView();
	}

	/**
	 * Binds views and click handlers, then starts the fetch. Each successful creation calls
	 * onCreate again, which re-inflates the layout and binds these handlers to the fresh views.
	 */
	private void initView()
	{
		create_countersign=(LinearLayout)findViewById(R.id.create_code);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		lv_my_groups=(ListView)findViewById(R.id.lv_my_group);
		size0=(LinearLayout)this.findViewById(R.id.size_zero);
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		create_countersign.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0){
			    popupCheckdialog();
			}
		});
		getGroupData();
	}
    /**
     * The empty check trims the input, but the length check and the sent value do not. So "  abc
     * " (7 characters) is accepted and sent with its spaces, while nine characters are rejected.
     * Every branch dismisses the dialog, so a rejected entry has to be typed again.
     */
    private void popupCheckdialog()
    {
       final Dialog myDialog = new Dialog(this, R.style.fullandTransDialog);
       myDialog.setContentView(R.layout.typein_code);
       final EditText et=(EditText)myDialog.findViewById(R.id.code);
       TextView customized_hint=(TextView)myDialog.findViewById(R.id.customized_hint);
       customized_hint.setText(Html.fromHtml("输入您的<B>接头暗号</B>,您的好友在生活印记中可以通过这个暗号找到您"));
       myDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View v)
           {
            if("".equals(et.getText().toString().trim())){
            	Toast.makeText(MyCountersignsActivity.this, "暗号不能为空", Toast.LENGTH_SHORT).show();
            	myDialog.dismiss();
            }
            else if(et.getText().toString().length()>8){
            	Toast.makeText(MyCountersignsActivity.this, "暗号长度超过限制", Toast.LENGTH_SHORT).show();
	        	myDialog.dismiss(); 
            }
            else{
               // The create request blocks, so it runs off the UI thread, and the dialog closes at
               // once without waiting for the result.
               new Thread(new Runnable(){
		            public void run(){
			         sendCode(et);
		           }
                }).start();
                myDialog.dismiss();
            }
            
           }
       });
       myDialog.show();
    }
    /**
     * Runs on the worker thread started from the dialog. It only works out the outcome there and
     * hands the toast and any rebuild to the handler.
     */
    private void sendCode(final EditText et)
    {
        final String code = et.getText().toString();
		boolean ok=false;
		String netError=null;
    	final UserInfo user=UserManager.getInstance().getUserInfo();
    	try
		{
			// On IOException ok stays false, and the failure branch shows a network error.
			ok=NetManager.createCountersign(user,code);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			netError="网络异常，创建失败";
		}
		// Copied into finals because the posted runnable can capture only effectively final
		// locals.
		final boolean result=ok;
		final String errorText=netError;
		handler.post(new Runnable(){
			@Override
			public void run()
			{
				if(result)
				{
					Toast.makeText(MyCountersignsActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
					// Cleared before onCreate runs again because DivideMyFriendsintoDifferentGroup
					// appends to list_groups. Without this, the refetched countersigns would be
					// added after the old ones.
					list_groups=new ArrayList<>();
					MyCountersignsActivity.this.onCreate(null);
				}
				else{
					// A network error message takes priority; otherwise the text comes from the
					// user's errorMsg field.
					Toast.makeText(MyCountersignsActivity.this, errorText!=null?errorText:user.errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
    }
	private void showListView()
	{
		// Builds a new adapter over list_groups each time. It is posted to the UI thread after the
		// worker thread has finished filling that list.
		MyCounterSignsAdapter myGroupAdapter = new MyCounterSignsAdapter(this,list_groups);
		lv_my_groups.setAdapter(myGroupAdapter);

	}
	private List<GroupInfo> list_groups=new ArrayList<>();

	/**
	 * 获取组队数据
	 */
	private void getGroupData()
	{
		// The worker fetches, converts, then posts showListView. An empty item list shows the
		// guide and returns before that post, so no adapter is set. A null response or a
		// JSONException still posts showListView over whatever list_groups holds.
		new Thread(new Runnable()
		{
			public void run()
			{
				UserManager.getInstance();
				UserInfo userInfo = UserManager.getUserInfo();
				try
				{
					MyEverCountersigns myEverCountersigns = NetManager.getMyCountersigns(userInfo);
					if (myEverCountersigns != null)
					{
						list_contersign = myEverCountersigns.data.items;
						//判断是否数据为空
						if(list_contersign.size()==0){
							showGuide(list_contersign);
							return;
						}
						else{
						DivideMyFriendsintoDifferentGroup(list_contersign);}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// After this toast, execution still falls through to the showListView post
					// below.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(MyCountersignsActivity.this, "网络异常，获取暗号失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showListView();
					}
				});
			}
		}).start();
	}
	private void showGuide(final List<Countersign> list_contersign)
	{
		runOnUiThread(new Runnable(){
			public void run(){
			// Only reveals the empty-state view; the list view is left as it is.
			size0.setVisibility(View.VISIBLE);
		}});
	}
	/**
	 * 将我的好友按照接头暗号分到不同的小组中
	 */
	private void DivideMyFriendsintoDifferentGroup(List<Countersign> list_countersigns)
	{
		// The tag list is read once and scanned again for each countersign. Each GroupInfo is
		// added to list_groups first and then filled in, because it is the same object either way.
		List<UserTagInfo> list_uti = FriendManager.getAllMyFriendTag();
		for (int i=0;i<list_countersigns.size();i++)
		{
			String countersign = list_countersigns.get(i).countersign;
			long createtime = list_countersigns.get(i).createtime;
			int status = list_countersigns.get(i).status;
			String expiretime = list_countersigns.get(i).expiretime;
			GroupInfo groupInfo = new GroupInfo();
			list_groups.add(groupInfo);
			groupInfo.countersign = countersign;
			groupInfo.createtime = createtime;
			groupInfo.status = status;
			groupInfo.expiretime = expiretime;
			// Takes the first tag whose name equals the countersign exactly. For example,
			// countersign "abc" with tags ("abc",3) and ("abc",5) gives size 3. With no match,
			// size keeps the value GroupInfo starts with.
			for(int m=0;m<list_uti.size();m++){
				if(list_uti.get(m).tag_name.equals(countersign)){
					groupInfo.size=list_uti.get(m).tag_count;
					break;
				}
			}
		}
	}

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
