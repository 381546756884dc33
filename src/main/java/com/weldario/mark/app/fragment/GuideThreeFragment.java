/*
 * Final guide page: offers a built-in list of notebooks, creates the selected ones in one batch
 * and then ends the guide. onCreate parses the fixed JSON into mList, and initView binds it to the
 * grid adapter. Tapping an item toggles its isSelect flag in place. The OK button runs doOk, which
 * turns the selected entries into NoteBookInfo objects and adds them through NotebookManager.
 * Success and failure both reach the handler, which saves pageGuided and calls pageSkip.
 */
package com.weldario.mark.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.app.adapter.GuidePageThreeAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页第三个片区
 */
public class GuideThreeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Both codes end the guide the same way; only the success branch assumes the progress dialog
     * exists.
     */
    private final static int BATCH_ADD_SUCCESS = 121;
    private final static int BATCH_NOT_ADD_SUCCESS = 122;
    
    private GridView gv_notebook_container;
    private GuidePageThreeAdapter adapter;
    private TextView guide_btn_ok;

    private GuideActivity activity;
    private ProgressDialog mDialog;

    /**
     * Filled once in onCreate and shared with the adapter, so toggling isSelect here directly
     * changes what doOk sends.
     */
    private ArrayList<DiaryCoverModel> mList = new ArrayList<DiaryCoverModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GuideActivity) getActivity();
        parseDefaultConfig();
    }
    
    @Deprecated
    private void parseDefaultConfig(){
    	try {
			JSONArray ary = new JSONArray("[{'id':'1010_1470585600001', 'name':'未分类', 'cover':'cover_acquiesce' }, {'id':'1010_1470585600002', 'name':'心情', 'cover':'cover_feeling' }, {'id':'1010_1470585600003', 'name':'工作', 'cover':'cover_working' }, {'id':'1010_1470585600004', 'name':'学习', 'cover':'cover_learn' }, {'id':'1010_1470585600005', 'name':'日记', 'cover':'cover_diary' }, {'id':'1010_1470585600006', 'name':'摘要', 'cover':'cover_excerpt' }, {'id':'1010_1470585600007', 'name':'家人', 'cover':'cover_family' } ]");
			// The loop starts at index 1, so the first of the seven JSON entries is skipped; the
			// remaining six are all preselected.
			for(int i = 1;i<ary.length();i++){
				DiaryCoverModel m = new DiaryCoverModel();
				JSONObject obj =  ary.getJSONObject(i);
				m.isSelect =true;
				// A missing key throws JSONException, which is caught below and leaves only the
				// entries parsed before it.
				m.imgUrl = (String) obj.get("cover");
				m.coverName = (String) obj.get("name");
				m.coverId = (String) obj.get("id");
				mList.add(m);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_guide_three, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Deprecated
    private void initView(View view){
        guide_btn_ok = (TextView) view.findViewById(R.id.guide_btn_ok);
        guide_btn_ok.setOnClickListener(this);

        gv_notebook_container = (GridView) view.findViewById(R.id.gv_notebook_container);
        adapter = new GuidePageThreeAdapter(getActivity());
        adapter.setListData(mList);
        gv_notebook_container.setAdapter(adapter);

        initEvent();
    }

    private void initEvent() {
        adapter.setOnItemClickListener(new GuidePageThreeAdapter.ItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                // Flips the flag on the shared model and redraws the whole grid.
                mList.get(pos).isSelect = !mList.get(pos).isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
      
        int vId = v.getId();

        switch(vId) {
            // OK button
            case R.id.guide_btn_ok:
                doOk();
                break;
        }
    }

    public void doOk(){
        ArrayList<NoteBookInfo> lists = new ArrayList<>();

        // resourceId is the 1-based index in mList, with unselected items still counted; if only
        // the third item is selected, its resourceId is "3".
        for(int i = 0; i < mList.size(); i++) {
            NoteBookInfo info = new NoteBookInfo();
            if(mList.get(i).isSelect) {
                info.bookId = mList.get(i).coverId;
                info.bookname = mList.get(i).coverName;
                info.coverInfo.resourceId = (i+1)+"";
                lists.add(info);
            }
        }
        // With nothing selected, it goes straight to the not-added path without showing the dialog
        // or making a request.
        if(lists.size() == 0){
        	sendMainHandlerMessage(BATCH_NOT_ADD_SUCCESS,null);
        }else{
        	// The dialog is created once and reused; it is not cancelable, so it stays up until
        	// the handler dismisses it.
        	if(mDialog == null){
        		mDialog = new ProgressDialog(activity);
        	}
        	mDialog.setCancelable(false);
            mDialog.setMessage(activity.getResources().getString(R.string.progress_loading));
            mDialog.show();
        	NotebookManager.asyncAddNoteBookBatch(lists, new ICallBack() {
                @Override
                public void onSuccess(Object... objs) {
                	// Posting through the handler makes the result run in
                	// processMainHandleMessage, whichever thread the callback runs on.
                	sendMainHandlerMessage(BATCH_ADD_SUCCESS,null);
                }

                @Override
                public void onFailed(Object... objs) {
                	sendMainHandlerMessage(BATCH_NOT_ADD_SUCCESS,null);
                }
            });
        }
    }

    public void pageSkip(){
        // Reads the stored userid preference and passes it to UserManager.isDidUser.
        String userId = CommUtils.getPreference("userid");
        UserManager.isDidUser(userId);
    }
    @Override
    protected void processMainHandleMessage(Message msg) {
        switch(msg.what) {
            case BATCH_ADD_SUCCESS:
                // Records pageGuided as true before calling pageSkip.
                CommUtils.savePreference("pageGuided", true);
                mDialog.dismiss();
                pageSkip();
                break;
            case BATCH_NOT_ADD_SUCCESS:
            	// The dialog can be null here because the empty-selection path never creates it.
            	if(mDialog != null){
            		mDialog.dismiss();
            	}
            	CommUtils.savePreference("pageGuided", true);
            	pageSkip();
            	break;
        }
    }

    @Override
    public void onDestroy() {
        // A showing dialog is dismissed before the fragment goes away, and the field is nulled so
        // the dialog is not kept.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }

    @Override
    public void onSelected() {

    }
}
