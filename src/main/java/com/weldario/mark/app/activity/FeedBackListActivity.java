/*
 * Shows the stored feedback entries in a scrolling list. initView wires the back button and the
 * list, then initData reads every entry from FeedbackManager and posts GET_FEED_LIST_OK. On that
 * message the main handler wraps the list in a FeedBackListAdapter and attaches it.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.FeedBackListAdapter;
import com.weldario.mark.app.view.OverScrollListView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.FeedbackManager;

import java.util.List;

public class FeedBackListActivity extends BaseActivity implements View.OnClickListener {

	private OverScrollListView lv_feed_back_list;
	
	private List<DataInfo> mFeedBackList;
	
	/**
	 * Handler message code posted by initData once the list has been read.
	 */
	private static final int GET_FEED_LIST_OK = 88;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feed_back_list);
		initView();
	}

	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_feed_back_list = (OverScrollListView) findViewById(R.id.lv_feed_back_list);
		initData();
	}
	
	private void initData(){
		mFeedBackList = FeedbackManager.getAllFeedback();
		sendMainHandlerMessage(GET_FEED_LIST_OK, null);
	}
	
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_FEED_LIST_OK:
			// A new adapter is built from the list read in initData each time this message
			// arrives.
			FeedBackListAdapter adapter=new FeedBackListAdapter(mFeedBackList, this);
			lv_feed_back_list.setAdapter(adapter);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
