/*
 * Lists the user's stored feedback entries and opens the screen for writing a new one. Each resume
 * asks FeedbackManager for all entries asynchronously. The callback forwards the list as
 * GET_FEED_LIST_OK to the main-thread handler, which shows an empty-state label and binds a fresh
 * FeedBackListAdapter.
 */
package com.weldario.app.unit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.adapter.FeedBackListAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.FeedbackManager;

import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener{

    private Activity activity;

    private TextView tv_feedback_null;
    private ImageView iv_back;
    private TextView feedback_add;
    private ListView lv_feed_back_list;
    /**
     * Replaced by the list from each load.
     */
    private List<NoteDataInfo> mFeedBackList;

    private static final int GET_FEED_LIST_OK = 88;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_feed_back_list = (ListView) view.findViewById(R.id.lv_feed_back_list);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        feedback_add = (TextView) view.findViewById(R.id.feedback_add);
        tv_feedback_null= (TextView) view.findViewById(R.id.tv_feedback_null);

        iv_back.setOnClickListener(this);
        feedback_add.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume makes an entry added in FeedBackAddActivity appear when the
        // user comes back to this screen.
        initData();
    }

    private void initData() {
        FeedbackManager.asyncGetAllFeedbackNew(new ICallBackManager() {
            @Override
            public void onSuccess(Object... objects) {
                // Only the first callback argument is passed on. Sending it through the main
                // handler keeps all view updates in processMainHandleMessage.
                sendMainHandlerMessage(GET_FEED_LIST_OK, objects[0]);
            }
        });
    }


    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        if (msg.what == GET_FEED_LIST_OK) {
            // The cast expects objects[0] to be an ArrayList of NoteDataInfo. A null list leaves
            // the label and the current adapter untouched, while an empty list shows
            // tv_feedback_null and binds an empty adapter.
            mFeedBackList = (ArrayList<NoteDataInfo>) msg.obj;
            if (mFeedBackList!=null){
                tv_feedback_null.setVisibility(mFeedBackList.size()==0?View.VISIBLE:View.GONE);
                FeedBackListAdapter mFeedBackAdapter = new FeedBackListAdapter(mFeedBackList,activity);
                lv_feed_back_list.setAdapter(mFeedBackAdapter);
            }

        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            activity.onBackPressed();
        } else if (id == R.id.feedback_add) {
            // Starts the write screen on top of this one; the new entry appears through onResume
            // on return.
            Intent feedBackIntent = new Intent(activity, FeedBackAddActivity.class);
            activity.startActivity(feedBackIntent);
        }
    }

    @Override
    public void refresh() {

    }
}
