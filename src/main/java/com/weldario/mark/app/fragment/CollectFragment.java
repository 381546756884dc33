/*
 * Shows the user's favorite notebooks in a pull-to-refresh grid and handles opening, editing,
 * reordering and deleting them. Loading is asynchronous: initData asks NotebookManager for the
 * "favorite" list, and its callback posts GET_ALL_DATA_INIT to the base class's main handler.
 * processMainHandleMessage then replaces mDataInfoList, hands it to the adapter and runs a bubble
 * check on a worker thread. Deleting takes a confirmation dialog, a fetch of the notebook's
 * contents and a GET_ALL_NOTES message that moves those contents to trash, deletes the notebook
 * and reloads. Item callbacks read mDataInfoList by adapter position.
 */
package com.weldario.mark.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCollectAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class CollectFragment extends BaseFragment{
    /**
     * Message codes handled in processMainHandleMessage; they only need to differ from each other
     * within that switch.
     */
    private final static int PAGE_ON_RESUME = 1104;
    private static final int GET_ALL_NOTES = 10004;
    private static final int REFRESH_OK = 10046;
    private static final int GET_ALL_DATA_INIT = 10112;
    /**
     * Passed to startActivityForResult for the overlay settings screen and matched again in
     * onActivityResult.
     */
    private final static int REQUEST_CODE = 289;
    
    /**
     * Built in initListView with style 4 or 9 to match the column count; onResume changes the
     * style when the layout preference changes.
     */
    public NotebookCollectAdapter mAdapter;
    private RecyclerView rv_container;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set through setFragment; when it is null, NotifyMainChangeUI falls back to the parent
     * fragment.
     */
    private HomeFragment mainFragment = null;
    int mCount = 0;

    //当前操作的收藏本
    private BaseDataInfo mOperateDataInfo;
    private FragmentActivity mActivity;
    /**
     * Replaced in place on each GET_ALL_DATA_INIT, so the adapter keeps the same list object; the
     * item callbacks read it by position.
     */
    private ArrayList<BaseDataInfo> mDataInfoList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    public SwipeRefreshLayout mSwipeRefresh;
    /**
     * Called from the refresh worker thread, after REFRESH_OK has been posted.
     */
    private OnRefreshListener onRefreshListener;

    public void setFragment(HomeFragment fragment){
        mainFragment = fragment;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here and used later for intents, the overlay permission URI, receiver
        // unregistration and broadcasts.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView finds the views that initListView and initListener use, and
        // initData runs last so the adapter exists when the loaded list arrives.
        initView(view);
        initListView();
        initListener();
        initCheckHasFavorite();
        initData();

    }

    /**
     * 请求悬浮窗权限
     */
    private void requestAlertWindowPermission() {
        // Opens the system overlay-permission screen for this package; any exception, such as no
        // activity handling the action, is swallowed.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
           
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Settings.canDrawOverlays only exists from API 23, hence the version check before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(mActivity)) {

                }
            }
        }
    }
    private void getNoteNumCount() {
        
    }

    private void initView(View view) {
        mSwipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        rv_container = view.findViewById(R.id.rv_container);
    }


    private void initListView()  {

        // Returning true while refreshing consumes the touch, so items can't be clicked or dragged
        // until the refresh ends.
        rv_container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 刷新中时拦截列表的触摸事件
                return mSwipeRefresh.isRefreshing();
            }
        });

        // 设置下拉刷新的进度颜色
        mSwipeRefresh.setColorSchemeResources(R.color.deep_grey, R.color.deep_grey, R.color.deep_grey, R.color.deep_grey);

        rv_container.setHasFixedSize(true);
        // The main_style preference defaults to 4; the value 4 gives two columns with adapter
        // style 4, and any other value gives three columns with style 9. onResume repeats this
        // mapping.
        if(CommUtils.getPreferenceInt("main_style", 4) == 4) {
            mLayoutManager = new GridLayoutManager(mActivity, 2);
            rv_container.setLayoutManager(mLayoutManager);

            mAdapter = new NotebookCollectAdapter(mActivity, 4);
        } else {
            mLayoutManager = new GridLayoutManager(mActivity, 3);
            rv_container.setLayoutManager(mLayoutManager);

            mAdapter = new NotebookCollectAdapter(mActivity, 9);
        }
        
        mAdapter.setOnItemListener(new NotebookCollectAdapter.OnItemListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The position comes from the adapter and is used directly as an index into
                // mDataInfoList.
                BaseDataInfo dataInfo = mDataInfoList.get(position);
                Intent mIntent = new Intent();
                // Implicit action, restricted to this app by setPackage, with the chosen notebook
                // passed under "DataInfo".
                mIntent.setAction("com.weldario.app.CollectionList");
                mIntent.setPackage(mActivity.getPackageName());
                mIntent.putExtra("DataInfo", dataInfo);
                mActivity.startActivity(mIntent);
            }

            @Override
            public void NotifyMainChangeUI(boolean isEdit) {
            	// Uses the injected HomeFragment only when it is set and no refresh is running;
            	// otherwise it casts the parent fragment, so that path expects the fragment to be
            	// nested under a HomeFragment.
            	if(mainFragment != null && !mSwipeRefresh.isRefreshing()){
            		mainFragment.setEditingTopUI(isEdit);
            	}else{
            		HomeFragment fm = (HomeFragment) getParentFragment();
            		fm.setEditingTopUI(isEdit);
            	}
            }

            @Override
            public void OnItemDelete(View view, int position) {
                if(mDataInfoList != null && mDataInfoList.size() > 0){
                    // Remembers the notebook for delete() and the later GET_ALL_NOTES step. The
                    // check below casts it to NoteBookInfo and refuses deletion, with a toast,
                    // when isMain is 1 or the id equals the fixed default id.
                    mOperateDataInfo = mDataInfoList.get(position);
                    //先判断收藏本一般不会删除，因为是默认创建noteid都为：1010_1470585600008
                    if(((NoteBookInfo)mOperateDataInfo).isMain == 1 || ((NoteBookInfo)mOperateDataInfo).bookId.equals("1010_1470585600008")){
                    	ToastUtil.makeText(getActivity(),R.string.def_collect_not_allow_del);
                        return;
                    }
                    //执行删除完成默认收藏本的内容到回收站
                    delete();
                }
            }

            @Override
            public void OnItemEdit(View view, BaseDataInfo dataInfo) {
                // Opens NotebookActivity in edit mode (isNew false) with nType "favorite", so the
                // editor treats it as a favorite notebook.
                if(mDataInfoList != null && mDataInfoList.size() > 0) {
                    Intent i = new Intent(getActivity(), NotebookActivity.class);
                    i.putExtra("DataInfo", dataInfo);
                    i.putExtra("isNew", false);
                    i.putExtra("nType", "favorite");
                    getActivity().startActivity(i);
                }
            }

            @Override
            public void UpdateListRank() {
                /*保存排序完成后的列表*/
                CommLog.d("update list rank success");
                // Called after a drag; saves the adapter's current order for the "favorite" list
                // in the background.
                NotebookManager.asyncUpdateNotebookOrder("favorite", mAdapter.getConvertedList());
            }
        });
        rv_container.setAdapter(mAdapter);

        // Drag and swipe gestures are routed to the adapter through SimpleItemTouchHelperCallback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_container);
    }

    private void initListener() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sleeps 1.5 s on a worker thread so the spinner stays visible, then posts
                // REFRESH_OK, which stops the spinner and reloads on the main thread. The listener
                // is notified afterwards, still on the worker thread.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);
                        sendMainHandlerMessage(REFRESH_OK, null);
                        if(onRefreshListener != null){
                            onRefreshListener.onRefreshStart();
                        }
                    }
                });
            }
        });
    }
    /**
     * External refresh trigger; posting PAGE_ON_RESUME makes the reload run through the handler
     * instead of on the caller's thread.
     */
    public void onRefreshCollectListener(){
    	CommLog.e("Collectfragment","Collectfragment接收到刷新了,更新收藏本页面的监听事件-----------------------");
    	sendMainHandlerMessage(PAGE_ON_RESUME, null);
    }
    public void setOnRefreshListener(OnRefreshListener listener){
        onRefreshListener = listener;
    }
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch(msg.what){
            case REFRESH_OK:
                mSwipeRefresh.setRefreshing(false);
                initData();
                break;
            case GET_ALL_NOTES:
                // The cast expects the list sent by the FavoriteManager callback in delete().
                ArrayList<BaseDataInfo> baseDataInfos = (ArrayList<BaseDataInfo>)msg.obj;
                if (baseDataInfos.size() > 0) {
                    //移动收藏本中的内容到回收站
                    TrashManager.asyncMoveToTrashBatchNew(baseDataInfos);
                }

                //删除选择的收藏本内容
                NotebookManager.deleteNotebook(mOperateDataInfo.dataId);

                // Reloads the favorites so the grid reflects the deleted notebook.
                initData();
                break;
            case PAGE_ON_RESUME:
                initData();
                break;
            case GET_ALL_DATA_INIT:
                // Clearing and refilling keeps the same list instance that setAdapterData passes
                // to the adapter.
                mDataInfoList.clear();
                mDataInfoList.addAll((ArrayList<BaseDataInfo>)msg.obj);
                setAdapterData();
                // The worker gets its own copy, so a later clear of mDataInfoList on the main
                // thread can't change the list it is iterating.
                final ArrayList<BaseDataInfo> bubbleList = new ArrayList<>(mDataInfoList);
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from the bubble check is swallowed on the worker
                            // thread.
                            checkBubble(bubbleList);
                        } catch (Exception e) {
                            
                        }

                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        //使切换生效；
        if(CommUtils.getPreferenceBoolean("main_style_changed_coll", false)) {
            if(CommUtils.getPreferenceInt("main_style", 4) == 4) {
                mLayoutManager.setSpanCount(2);
                mAdapter.setStyle(4);
            } else {
                mLayoutManager.setSpanCount(3);
                mAdapter.setStyle(9);
            }
            CommUtils.savePreference("main_style_changed_coll", false);
        }
        
        // Static flag on the application class; it is cleared right after posting, so each time it
        // is set causes exactly one reload.
        if(YinjiApplication.should_load_collect_book_again){
                  sendMainHandlerMessage(PAGE_ON_RESUME, null);
            YinjiApplication.should_load_collect_book_again = false;
        }
    }

    @Override
    public void onDestroy() {
        
        super.onDestroy();

        // Each receiver is unregistered only if its flag says it is registered, and the flag is
        // cleared afterwards. An IllegalArgumentException from the pull receiver returns early,
        // which skips the sync receiver below.
        DoPullDataReceiver.ProgressPullReceiver r = DoPullDataReceiver.receiver;
        if(r != null && r.getRegisteFlag()){
            try {
                mActivity.unregisterReceiver(r);
                r.setRegisteFlag(false);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");

        }
        DoSyncDataReceiver.ProgressSyncReceiver s = DoSyncDataReceiver.receiver;
        if(s != null && s.getRegisteFlag()){
            try {
                mActivity.unregisterReceiver(s);
                s.setRegisteFlag(false);
            } catch (IllegalArgumentException ex) {
                // On failure the sync receiver's flag is still cleared before returning.
                s.setRegisteFlag(false);
                ex.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }
    }

    /**
     * 转到此Fragment时回调
     */
    public void onSelected(){
        // Only logs; nothing is reloaded when the page is selected.
        CommLog.e("收藏显示了");
    }


    private void initCheckHasFavorite(){
    }
    
    public void initData() {
        // A successful result posts objs[0] as GET_ALL_DATA_INIT; a failure does nothing, so the
        // current list stays on screen.
        NotebookManager.asyncGetNotebookListNew("favorite", new ICallBack() {
            @Override
            public void onSuccess(Object... objs) {
                sendMainHandlerMessage(GET_ALL_DATA_INIT, objs[0]);
            }

            @Override
            public void onFailed(Object... objs) {

            }
        });
    }

    private void setAdapterData() {
        // Guards calls made before initListView has created the adapter.
        if(mAdapter != null) {
            mAdapter.setDataInfo(mDataInfoList);
        }
    }


    private void delete() {
        // The positive button fetches the contents of mOperateDataInfo through FavoriteManager,
        // passing 0 and Integer.MAX_VALUE as the last two arguments. The result is handed to the
        // GET_ALL_NOTES branch; cancel only closes the dialog.
        Resources res = getActivity().getResources();

        // 显示删除对话框
        new AlertDialog.Builder(getActivity())
                .setTitle(res.getString(R.string.q_notebook_collect_del))
                .setMessage(res.getString(R.string.notebook_del_collect_notice))
                .setPositiveButton(res.getString(R.string.notebook_collect_del_confirm),
                		new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                        FavoriteManager.asyncGetDataByNoteBook(new ICallBack() {
                                    @Override
                                    public void onSuccess(Object... objs) {
                                    	// If the handler is already gone, the fetched contents are
                                    	// dropped and nothing is trashed or deleted.
                                    	if(mainHandler == null){
                                    		return;
                                    	}
                                        ArrayList<BaseDataInfo> baseDataInfos = (ArrayList<BaseDataInfo>) objs[0];
                                        Message message = mainHandler.obtainMessage();
                                        message.what = GET_ALL_NOTES;
                                        message.obj = baseDataInfos;
                                        mainHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onFailed(Object... objs) {

                                    }
                                                }, mOperateDataInfo.dataId,0,Integer.MAX_VALUE);
                        }
                       })
                .setNegativeButton(res.getString(R.string.notebook_del_cancel),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                })
                .setCancelable(true)
                .show();
    }

    private void checkBubble(ArrayList<BaseDataInfo> baseDataInfos){
    	// Runs on a worker thread. The condition reduces to at least two notebooks and a positive
    	// total from FavoriteManager. For each notebook with the default id, while
    	// collectBubble_v2 is true (its default), it broadcasts SHOW_MIAN_BUBBLE with
    	// collect=true. Example: three notebooks including the default one and a total of 5 send
    	// one broadcast.
    	int count = FavoriteManager.getTotalNum();
    	if(baseDataInfos.size() > 0 && baseDataInfos.size() >= 2 && count > 0){
    		for(BaseDataInfo notebook : baseDataInfos){
    			if(notebook.dataId.equals("1010_1470585600008") && CommUtils.getPreferenceBoolean("collectBubble_v2", true)){
                        	Intent intent = new Intent();
    				intent.setAction("com.weldario.app.SHOW_MIAN_BUBBLE");
                        	intent.putExtra("collect",true);
    				mActivity.sendBroadcast(intent);
    			}
    		}

    	}
    }
    
    /**
     * 刷新己录监听
     */
    public interface OnRefreshListener{
        /**
         * Invoked on the refresh worker thread right after REFRESH_OK is posted.
         */
        void onRefreshStart();
    }
}
