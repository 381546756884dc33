/*
 * Shows the marks saved under one content item and lets the user open any of them. The content id
 * comes from the "dataId" extra and is passed to MarkDataManager, whose callback forwards the
 * fetched list to the main handler. processMainHandleMessage then replaces the shown entries,
 * shows or hides the empty-state image, refreshes the adapter and writes the count into the title.
 * Tapping a row opens MarkViewActivity with that entry. A static flag set from outside makes
 * onResume fetch the list again.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.adapter.CollectMarkListAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectMarkListActivity extends BaseActivity{

	 private TextView tv_title;
	 
	 private CollectMarkListAdapter collectMarkListAdapter;
	 
	 /**
	  * Backing list handed to the adapter through setData; item clicks index straight into it, so
	  * its order must match the rows the adapter shows.
	  */
	 private ArrayList<BaseDataInfo> markDataInfos = new ArrayList<BaseDataInfo>();
	 
	 private String dataId;
	 
     private RecyclerView recycle_mark;
     
     private ImageView iv_bg_tip;
     
     private static final int GET_MARK_LIST_SUCCESS = 1201;
     
     /**
      * Static flag other screens can set; the next onResume refetches the list once and then
      * clears it.
      */
     public static boolean shoud_load_agin_mark_list;
     
     @Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setTheme(NightModeToggle.getCurrentSystemTheme());
 		setContentView(R.layout.act_collect_mark_list);
 		dataId = this.getIntent().getStringExtra("dataId");
 		// initView must run first because initRecyclerView uses recycle_mark, and the adapter must
 		// exist before a fetched list reaches processMainHandleMessage.
 		initView();
 		initRecyclerView();
 		initData(dataId);
 	}
     
	    private void initView() {
	    	findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    	tv_title = (TextView) findViewById(R.id.tv_title);
	    	recycle_mark = (RecyclerView) findViewById(R.id.recycle_mark);
	    	iv_bg_tip = (ImageView) findViewById(R.id.iv_bg_tip);
	    }
	    
	    private void initRecyclerView() {
	    	recycle_mark.setHasFixedSize(true);
	    	
			LinearLayoutManager manager = new LinearLayoutManager(this);
			recycle_mark.setLayoutManager(manager);
			recycle_mark.setItemAnimator(new DefaultItemAnimator());
			collectMarkListAdapter = new CollectMarkListAdapter(this);
			recycle_mark.setAdapter(collectMarkListAdapter);
			collectMarkListAdapter.setOnItemClickListener(mOnItemClickListener);
	    }
	    
	    private CollectMarkListAdapter.OnItemClickListener mOnItemClickListener = new CollectMarkListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(CollectMarkListActivity.this,MarkViewActivity.class);
				// position comes from the adapter and is applied to markDataInfos, and the chosen
				// entry travels as a Serializable extra under "markinfo".
				intent.putExtra("markinfo", (Serializable) markDataInfos.get(position));
				startActivity(intent);
			}
		};
	    
	    private void initData(String contentId) {
	        MarkDataManager.asyncGetMarkDataListByContentId(new ICallBackManager() {
				
				@Override
				public void onSuccess(Object... args) {
					// The list in args[0] goes through the main handler so the views are changed
					// in processMainHandleMessage; it must be an ArrayList of BaseDataInfo for the
					// cast there.
					sendMainHandlerMessage(GET_MARK_LIST_SUCCESS, args[0]);
				}
			}, contentId);
	    }

	@Override
	protected void onResume() {
		super.onResume();
		if(shoud_load_agin_mark_list){
			initData(dataId);
			shoud_load_agin_mark_list = false;
		}
	}
	
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		if(msg.what == GET_MARK_LIST_SUCCESS){
			if(markDataInfos!=null&&markDataInfos.size()>0){
				// Entries are replaced rather than appended, so a refetch from onResume does not
				// duplicate rows.
				markDataInfos.clear();
			}
			markDataInfos.addAll((ArrayList<BaseDataInfo>)msg.obj);
			if(markDataInfos.size() == 0){
				iv_bg_tip.setVisibility(View.VISIBLE);
			}else{
				iv_bg_tip.setVisibility(View.GONE);
			}
			collectMarkListAdapter.setData(markDataInfos);
			// The title is formatted with the entry count; for example, 3 marks fill the
			// favorite_mark_list_number string with 3.
			tv_title.setText(getString(R.string.favorite_mark_list_number,markDataInfos.size()));
		}
	}
	
}
