/*
 * Drives the screen for choosing friends to remind. initView stores the activity, then loads the
 * previously checked friends from the launching intent and all friends from FriendManager. It then
 * shows either an empty-state guide or a RecyclerView of the friends whose addstatus is "1". The
 * save button writes the adapter's checked list back into the same intent and finishes with it as
 * the result; the back button finishes without setting a result.
 */
package com.weldario.mark.app.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindFriendsActivity;
import com.weldario.mark.app.adapter.ChooseRemindFriendsAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.manager.FriendManager;

import java.util.ArrayList;

/**
 * 选择提醒好友页面controller
 */
public class RemindFriendsController extends BaseController {

    /*好友列表*/
    private RecyclerView mFriendRecyclerView;
    /**
     * Stays null when there are no friends, because initView then skips creating it;
     * saveFriendList checks for that.
     */
    private ChooseRemindFriendsAdapter mAdapter;
    private RemindFriendsActivity mActivity;
    /*好友列表*/
    private ArrayList<FriendInfo> mFriendList;
    /**
     * Friends already checked by the caller, or null when the intent carries no bundle.
     */
    public  ArrayList<FriendInfo> mCheckFriendList;
    private DataInfo mDataInfo;

    public RemindFriendsController(BaseActivity act) {
        super(act);
    }

    @Override
    protected void initData() {
        // Reads mActivity, so it must run after initView casts currAct; initView calls it right
        // after that assignment.
        Bundle bundle = mActivity.getIntent().getBundleExtra(RemindFriendsActivity.CHOOSE_REMIND_FRIENDS_DATA);
        if (bundle != null) {
            mCheckFriendList = (ArrayList<FriendInfo>) bundle.getSerializable("CheckedListHas");
        }
        mFriendList = FriendManager.getAllFriends();
    }

    @Override
    protected void initView() {
        mActivity = (RemindFriendsActivity) currAct;
        initData();
        mFriendRecyclerView = (RecyclerView) mActivity.findViewById(R.id.choose_remind_friend_list);
        // The empty test uses the unfiltered list. If friends exist but none has addstatus "1",
        // the list is shown with no rows instead of the guide.
        if (mFriendList.size() == 0) {
            //没有好友时
            mActivity.findViewById(R.id.choose_remind_friend_guide).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.choose_remind_friend_guide_text).setVisibility(View.VISIBLE);
            mFriendRecyclerView.setVisibility(View.GONE);
        } else {
            mFriendList = filtFriends(mFriendList);
            mFriendRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            if (mCheckFriendList != null) {
                mAdapter = new ChooseRemindFriendsAdapter(mActivity, mFriendList, mCheckFriendList);
            } else {
                mAdapter = new ChooseRemindFriendsAdapter(mActivity, mFriendList);
            }
            mFriendRecyclerView.setAdapter(mAdapter);
        }
    }

    /* 只保留addstatus为"1"的好友 */
    private ArrayList<FriendInfo> filtFriends(ArrayList<FriendInfo> list) {
        ArrayList<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
        for (int i = 0; i < list.size(); i++) {
            if ("1".equals(list.get(i).addstatus)) {
                friendInfos.add(list.get(i));
            }
        }
        return friendInfos;
    }

    @Override
    protected void initEventListener() {
        mActivity.findViewById(R.id.iv_back).setOnClickListener(this);
        mActivity.findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                //右上角确定按钮
                saveFriendList();
                break;
            case R.id.iv_back:
                mActivity.finish();
                break;
        }
    }

    //保存操作
    private void saveFriendList() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = new Bundle();
        // Without an adapter (no friends), an empty list is stored so the caller still finds the
        // "CheckedFriendList" key.
        if (mAdapter != null) {
            bundle.putSerializable("CheckedFriendList", mAdapter.mCheckedFriendInfoList);
        } else {
            bundle.putSerializable("CheckedFriendList", new ArrayList<FriendInfo>());
        }
        // The result reuses the launching intent, so its original extras travel back alongside the
        // "FriendList" bundle.
        intent.putExtra("FriendList", bundle);
        // The caller must accept result code 0 to read the selection.
        mActivity.setResult(0, intent);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
