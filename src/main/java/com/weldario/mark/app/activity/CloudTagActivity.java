/*
 * Shows every tag group as a grid of names with counts and opens DiaryListActivity for the tag
 * tapped. initData shows a loading dialog, asks TagManager for all tags, and the callback posts
 * the list as REF_SUCCESS. processMainHandleMessage then fills two parallel lists, names and
 * counts, and builds the adapter. If the list is null or empty, it shows the error page instead.
 * Grid taps map the position back through mTagsList and post TAG_CLICK, so the launch also happens
 * on the main thread.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.CloudTagAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.TagManager;

import java.util.ArrayList;

/**
 * 云标签页面
 */
public class CloudTagActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * REF_SUCCESS works both as a message code and as a view state. REF_ERROR and REFRESHING are
	 * used only as states for changeViewByState.
	 */
	private final static int TAG_CLICK = 1099;
	private final static int REF_SUCCESS = 10001;
	private final static int REF_ERROR =  -1;
	private final static int REFRESHING =  10000;
	
	private Context  mContext;
	private ArrayList<DataTagInfo> mDataTagList;
	/**
	 * Kept index-aligned with mTagsCountList: entry i of each comes from the same DataTagInfo, and
	 * i is also the grid position.
	 */
	private ArrayList<String> mTagsList;
	private ArrayList<Integer> mTagsCountList;
	
	private GridView mContainer;
	private CloudTagAdapter mAdapter;
	private RelativeLayout  rl_error_page;
	
	private AlertDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_cloud_tag);
		initView();
		initData();
	}

	private void initView() {
		mContainer = (GridView) findViewById(R.id.gv_cloud_tag_container);
		rl_error_page = (RelativeLayout) findViewById(R.id.rl_error_page);
		findViewById(R.id.iv_back).setOnClickListener(CloudTagActivity.this);
	}

	private void initData() {
		mTagsList = new ArrayList<String>();
		mDataTagList = new ArrayList<DataTagInfo>();
		mTagsCountList = new ArrayList<Integer>();
		
		changeViewByState(REFRESHING);
		showLoadingDialog();
		TagManager.asyncgetAllSearchGroupTag(new TagManager.ICallBackManager() {

			@Override
			public void onSuccess(Object... obj) {
				sendMainHandlerMessage(REF_SUCCESS, obj[0]);
			}
		});
		
		mContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tempTag = mTagsList.get(position);
				sendMainHandlerMessage(TAG_CLICK, tempTag);
			}
		});
	}
	
	/*根据状态来改变页面外貌*/
	private void changeViewByState(int state){
		switch (state) {
		case REF_ERROR:
			mContainer.setVisibility(View.INVISIBLE);
			rl_error_page.setVisibility(View.VISIBLE);
			break;
		// Only hides the error page; the grid keeps whatever visibility it had.
		case REFRESHING:
			rl_error_page.setVisibility(View.INVISIBLE);
			break;
		case REF_SUCCESS:
			mContainer.setVisibility(View.VISIBLE);
			rl_error_page.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void showLoadingDialog(){
		loadingDialog = new AlertDialog.Builder(mContext).create();
		loadingDialog.show();
		View loadProgressLayout = LayoutInflater.from(mContext).inflate(R.layout.circle_loading, null);
		loadingDialog.getWindow().setContentView(loadProgressLayout);
	}
	
	private void dismissLoadingDialog(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			loadingDialog = null;
		}
		
	}
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case REF_SUCCESS:
			dismissLoadingDialog();
			// The lists are null after preparedFinish, so a tag result that arrives after leaving
			// the page is dropped here.
			if (mTagsList == null || mTagsCountList == null) {
				break;
			}
			// Unchecked cast: the callback's obj[0] is assumed to be an ArrayList of DataTagInfo.
			mDataTagList = (ArrayList<DataTagInfo>) msg.obj;
			if (mDataTagList!=null&&mDataTagList.size()>=1) {
				changeViewByState(REF_SUCCESS);
				for (DataTagInfo dti : mDataTagList) {
					mTagsList.add(dti.tag_name);
					// Names and counts are appended in the same pass, so both lists grow together
					// and stay aligned by index.
					mTagsCountList.add(Integer.valueOf(dti.tag_count));
				}
				
				mAdapter = new CloudTagAdapter(mContext,mTagsList,mTagsCountList);
				mContainer.setAdapter(mAdapter);
			}else{
				changeViewByState(REF_ERROR);
			}
			break;
		case TAG_CLICK:
			 String tag = (String) msg.obj;
			 Intent intent = new Intent(this,DiaryListActivity.class); 
			 // The tapped tag name is passed to DiaryListActivity under the "tag" extra.
			 intent.putExtra("tag", tag);
			 startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			preparedFinish();
			finish();
			break;

		default:
			break;
		}
	}
	
	private void preparedFinish(){
		// Dropping these references makes a late REF_SUCCESS take the early break in
		// processMainHandleMessage.
		if (mDataTagList!=null) {mDataTagList=null;}
		if (mTagsList!=null) {mTagsList=null;}
		if (mTagsCountList!=null) {mTagsCountList=null;}
		if (mAdapter!=null) {mAdapter=null;}
	}
	

}
