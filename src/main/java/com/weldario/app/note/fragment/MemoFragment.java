/*
 * Shows the user's notebooks in a swipe-to-refresh grid and handles opening, editing, reordering
 * and deleting them. Loading is message-driven: lifecycle callbacks, the refresh gesture and
 * outside callers post codes to the base fragment's main handler, and processMainHandleMessage
 * turns them into an async notebook query, an adapter update and a note-count lookup. The item
 * listener and the delete dialog share mOperateDataInfo, the notebook picked last, which the later
 * delete steps read. A broadcast receiver registered in onCreate and removed in onDestroy lets
 * another screen start the delete for that notebook.
 */
package com.weldario.app.note.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MemoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only acts on this
     * code.
     */
    private static final int REQUEST_PERMISSION = 10119;

    /**
     * Backing list for the adapter; item positions from the adapter index into it,
     * GET_ALL_DATA_INIT replaces its contents and onResume appends any preloaded Storage.list to
     * it.
     */
    private ArrayList<BaseDataInfo> mDataInfoList = new ArrayList<BaseDataInfo>();
    /**
     * Message codes below are posted to the main handler and dispatched in
     * processMainHandleMessage.
     */
    private static final int GET_ALL_NOTES = 10003;
    private static final int GET_ALL_DATA_INIT = 10111;

    static final int PAGE_ON_RESUME = 10115;
    private static final int REFRESH_OK = 10116;
    private GridLayoutManager mLayoutManager;
    private FragmentActivity mainAct;

    static final int PAGE_ON_RESUME_FROM_SPLASH = 10118;

    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView rv_container;
    public SwipeRefreshLayout swipeRefreshLayout;

    private OnRefreshListener onRefreshListener;

    private static final int REQ_CODE_NEW_REEDIT = 10117;//新建，编辑
    private static final int REQ_CODE_REEDIT = 10114;//编辑

    public NotebookAdapter mAdapter;
    /**
     * Notebook chosen by the last click, delete or edit action; delete() and the GET_ALL_NOTES
     * step both read it, so it must still point at the same notebook when they run.
     */
    private BaseDataInfo mOperateDataInfo;
    private MyItemListener mMyItemListener;
    private NotebookDeleteReceiver mDeleteReceiver;
    /**
     * Set from outside through setFragment and may stay null; NotifyMainChangeUI then falls back
     * to the parent fragment.
     */
    private MainFragment mainFragment;

    public void setFragment(MainFragment fragment) {
        this.mainFragment = fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used later for dialogs, broadcasts and starting activities.
        mainAct = getActivity();

        // Without storage access the user is asked right away, before the view is built.
        if (!CommUtils.isHasSDPermission()) {
            showDialogTipUserRequestPermission();
        }
        mDeleteReceiver = new NotebookDeleteReceiver();
        // Paired with the unregister in onDestroy; the action string must match the sender of the
        // delete broadcast.
        mainAct.registerReceiver(mDeleteReceiver, new IntentFilter("com.weldario.app.MEMO_NOTEBOOK_DELETE"));
        mMyItemListener = new MyItemListener();
    }

    /**
     * Non-cancelable dialog, so the user must either grant the prompt or leave: the positive
     * button asks for read access and the negative one finishes the host activity.
     */
    private void showDialogTipUserRequestPermission() {


        // 准备请求权限
        new AlertDialog.Builder(mainAct).setTitle(mainAct.getResources().getString(R.string.permission_sd_title))
                .setMessage(mainAct.getResources().getString(R.string.permission_sd_content))
                .setPositiveButton(
                        mainAct.getResources().getString(
                                R.string.permission_sd_open),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Requested through the fragment so the result comes back to this
                                // fragment's onRequestPermissionsResult rather than only the
                                // activity's.
                                MemoFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSION);
                            }
                        }
                )
                .setNegativeButton(
                        mainAct.getResources().getString(
                                R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mainAct.finish();
                            }
                        }
                )
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Guards against a null result array and, below, an empty one (a cancelled request), so
        // index 0 is read only when it exists.
        if (null == grantResults) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length >= 1) {
                    boolean hasSDPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!hasSDPermission) {
                        // A denial only shows a toast; the screen stays open and no new request is
                        // made.
                        showDialogTipUserGoToAppSetting();
                    }
                }
                break;
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        CommUtils.showToast(mainAct.getResources().getString(R.string.permission_sd_fail));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        initListener();

        // Makes the first onResume after the view is built load notebooks, unless preloaded data
        // from Storage is waiting.
        YinjiApplication.should_load_note_book_again = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        //换显示
        if (CommUtils.getPreferenceBoolean("main_style_changed", false)) {
            int style = CommUtils.getPreferenceInt("main_style", 4);
            if (style == 4) {
                mLayoutManager.setSpanCount(2);
                mAdapter.setStyle(4);
            }
            else {
                mLayoutManager.setSpanCount(3);
                mAdapter.setStyle(9);
            }

            CommUtils.savePreference("main_style_changed", false);
        }

        // Preloaded list is appended without clearing and then nulled so it is used only once; it
        // also clears the reload flag so no second query follows.
        if (Storage.list != null) {
            mDataInfoList.addAll(Storage.list);
            Storage.list = null;
            YinjiApplication.should_load_note_book_again = false;
            sendMainHandlerMessage(PAGE_ON_RESUME_FROM_SPLASH, null);
        } else {
            if (YinjiApplication.should_load_note_book_again) {
                sendMainHandlerMessage(PAGE_ON_RESUME, null);
                YinjiApplication.should_load_note_book_again = false;
            }
        }

        // A note change also forces a reload; if the notebook flag was set too, PAGE_ON_RESUME is
        // posted twice and initData runs twice.
        if (YinjiApplication.should_load_note_again) {
            sendMainHandlerMessage(PAGE_ON_RESUME, null);
            YinjiApplication.should_load_note_again = false;
        }

        // The flag is cleared before the call, so it is acted on once even when mainFragment is
        // null.
        if (YinjiApplication.should_change_ui_if_notebook_pwd_error) {
            YinjiApplication.should_change_ui_if_notebook_pwd_error = false;
            if (mainFragment != null) {
                mainFragment.setMoveDone();
            }

        }

    }

    private void initView(View view) {
        rv_container = (RecyclerView) view.findViewById(R.id.rv_container);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        rv_container.setHasFixedSize(true);
        // 去掉刷新动画
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rv_container.getItemAnimator();
        // Turning off change animations stops items flashing when the adapter rebinds them after a
        // data reload.
        itemAnimator.setSupportsChangeAnimations(false);

        // Same mapping as in onResume: style 4 gives two columns, anything else three columns with
        // adapter style 9; the default 4 applies when nothing is saved.
        int style = CommUtils.getPreferenceInt("main_style", 4);
        if (style == 4) {
            mLayoutManager = new GridLayoutManager(mainAct, 2);
            rv_container.setLayoutManager(mLayoutManager);
            mAdapter = new NotebookAdapter(mainAct, 4);
        }
        else {
            mLayoutManager = new GridLayoutManager(mainAct, 3);
            rv_container.setLayoutManager(mLayoutManager);
            mAdapter = new NotebookAdapter(mainAct, 9);
        }

        mAdapter.setOnItemListener(mMyItemListener);
        rv_container.setAdapter(mAdapter);
        // 添加itemtouch
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_container);


    }

    private void initListener() {
        // Returning true while a refresh runs consumes touches, so the grid cannot be scrolled or
        // dragged until the refresh ends.
        rv_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }//swipeRefreshLayout里包含着recyclerview
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.main_top_color, R.color.main_top_color, R.color.main_top_color,
                R.color.main_top_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs off the main thread: waits 1500 ms, then posts REFRESH_OK, which stops the
                // spinner and reloads; the outer listener is called on this background thread.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1500);
                        sendMainHandlerMessage(REFRESH_OK, null);//发送刷新消息
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefreshStart();
                        }
                    }
                });
            }
        });

    }
    /**
     * Entry point for other screens to force a reload; it goes through the handler like onResume.
     */
    public void onRefreshMemoListener(){
        CommLog.e("Memofragment", "Memofragment接收到刷新了,更新笔记本页面的监听事件-----------------------");
        sendMainHandlerMessage(PAGE_ON_RESUME, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Queries all notebooks asynchronously and posts the list as GET_ALL_DATA_INIT; on failure
     * nothing is posted and the grid keeps its current data.
     */
    public void initData() {
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                sendMainHandlerMessage(GET_ALL_DATA_INIT, params[0]);
            }

            @Override
            public void onFailed(Object... params) {
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        ArrayList<BaseDataInfo> list;
        switch (msg.what) {
            // Replaces the list, then counts notes for a fixed notebook id on a worker thread; the
            // adapter gets the count and the new list together on the UI thread, and an exception
            // skips both.
            case GET_ALL_DATA_INIT://笔记本
                mDataInfoList.clear();
                mDataInfoList.addAll((ArrayList<BaseDataInfo>) msg.obj);
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCount = DataManager.getDataCountByNotebookId("1010_1470585600000");
                            mainAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.setDataCount(mCount);
                                    setAdapterData();
                                    checkIsShowMainBubble();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            case PAGE_ON_RESUME:
                initData();
                break;
            // Data was already added in onResume, so the list is only pushed to the adapter; the
            // note count is read here on the main thread.
            case PAGE_ON_RESUME_FROM_SPLASH:
                setAdapterData();
                getNoteNumCount();
                break;
            // Stops the spinner first so the touch-blocking listener releases the grid, then
            // reloads.
            case REFRESH_OK:
                swipeRefreshLayout.setRefreshing(false);
                initData();
                break;
            // Final delete step: any notes in the notebook go to the trash, then the notebook in
            // mOperateDataInfo is removed and the list reloaded.
            case GET_ALL_NOTES:
                list = (ArrayList<BaseDataInfo>) msg.obj;
                if (list.size() > 0) {
                    TrashManager.asyncMoveToTrashBatchNew(list);
                }
                NotebookManager.deleteNotebook(mOperateDataInfo.dataId);
                initData();

                break;
        }
    }

    /**
     * Note count for the fixed notebook id; written by the worker in GET_ALL_DATA_INIT and by
     * getNoteNumCount.
     */
    int mCount = 0;

    private void getNoteNumCount() {
        mCount = DataManager.getDataCountByNotebookId("1010_1470585600000");
        mAdapter.setDataCount(mCount);
    }

    /**
     * Broadcasts up to two hint requests: the notebook hint only with more than two notebooks and
     * its preference unset or true, the theme hint whenever its preference is unset or true. With
     * 3 notebooks and default preferences both are sent; with 2, only the theme one.
     */
    private void checkIsShowMainBubble() {
        if (mDataInfoList.size() > 2) {
            if (CommUtils.getPreferenceBoolean("notebookBubble_v2", true)) {
                Intent intent = new Intent();
                intent.setAction("com.weldario.app.SHOW_MIAN_BUBBLE");
                intent.putExtra("notebook", true);
                mainAct.sendBroadcast(intent, null);
            }
        }

        if (CommUtils.getPreferenceBoolean("themeBubble_v1", true)) {
            Intent intent = new Intent();
            intent.setAction("com.weldario.app.SHOW_MIAN_BUBBLE");
            intent.putExtra("theme", true);
            mainAct.sendBroadcast(intent, null);
        }
    }

    /**
     * Exceptions from the adapter are swallowed, so a failed update leaves the grid as it was.
     */
    private void setAdapterData() {
        try {
            mAdapter.setDataInfo(mDataInfoList);
        } catch (Exception e) {
        }
    }


    /**
     * Adapter callbacks; each action records the target in mOperateDataInfo, then routes through
     * the password screen when a password exists and the notebook is locked.
     */
    public class MyItemListener implements NotebookAdapter.OnItemListener {

        @Override
        public void OnItemClick(View v, int position) {
            // Assumes the adapter's positions match mDataInfoList's order.
            mOperateDataInfo = mDataInfoList.get(position);
            // Locked notebooks open the password screen with type 3 and the notebook; all other
            // cases open the note list directly.
            if (NotebookManager.isPasswordSet()) {
                if (((NoteBookInfo) mOperateDataInfo).isLocked) {
                    Intent intent = new Intent(mainAct, SetNotebookPasswordActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("channel", "fromMain");
                    intent.putExtra("dataInfo", mOperateDataInfo);
                    mainAct.startActivity(intent);
                } else {
                    Intent intent = new Intent(mainAct, NoteListActivity.class);
                    intent.putExtra("DataInfo", mOperateDataInfo);
                    mainAct.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mainAct, NoteListActivity.class);
                intent.putExtra("DataInfo", mOperateDataInfo);
                mainAct.startActivity(intent);
            }
        }

        @Override
        public void NotifyMainChangeUI(boolean isShow) {
            // Uses the set MainFragment unless a refresh is running; then it casts the parent
            // fragment, so this fragment must be nested in a MainFragment.
            if (mainFragment != null &&
                    !swipeRefreshLayout.isRefreshing()) {
                mainFragment.setEditingTopUI(isShow);
            } else {
                MainFragment fragment_parent = (MainFragment) getParentFragment();
                fragment_parent.setEditingTopUI(isShow);
            }
        }

        @Override
        public void OnItemDelete(View v, int position) {
            // An empty list means there is nothing at the position, so nothing happens.
            if (mDataInfoList == null || mDataInfoList.size() <= 0) {
                return;
            }
            mOperateDataInfo = mDataInfoList.get(position);

            // A notebook with isMain equal to 1 is the default one and cannot be deleted; a toast
            // explains this.
            if (((NoteBookInfo) mOperateDataInfo).isMain == 1) {
                ToastUtil.makeText(getActivity(), R.string.def_notebook_not_allow_del);
                return;
            }

            if (NotebookManager.isPasswordSet()) {
                if (((NoteBookInfo) mOperateDataInfo).isLocked) {
                    Intent intent = new Intent(mainAct, SetNotebookPasswordActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("channel", "fromMain");
                    // Locked delete goes through the password screen with type 4; delete() can
                    // later run from NotebookDeleteReceiver, which uses the mOperateDataInfo set
                    // above.
                    getActivity().startActivityForResult(intent, SetNotebookPasswordActivity.REQUEST_CODE);
                } else {
                    delete();
                }
            } else {
                delete();
            }
        }

        @Override
        public void UpdateListRank() {
            CommLog.d("update list rank success");
            // Saves the order the adapter now holds after a drag.
            NotebookManager.asyncUpdateNotebookOrder("note", mAdapter.getConvertedList());
        }

        @Override
        public void OnItemEdit(View v, BaseDataInfo dataInfo) {
            if (mDataInfoList == null || mDataInfoList.size() <= 0) {
                return;
            }
            mOperateDataInfo = dataInfo;
            if (NotebookManager.isPasswordSet()) {
                if (((NoteBookInfo) mOperateDataInfo).isLocked) {
                    Intent intent = new Intent(mainAct, SetNotebookPasswordActivity.class);
                    // Type 5 marks an edit request for the password screen; unlocked notebooks
                    // open the editor through the top fragment with request code 1011.
                    intent.putExtra("type", 5);
                    intent.putExtra("channel", "fromMain");
                    intent.putExtra("dataInfo", mOperateDataInfo);
                    mainAct.startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NotebookActivity.class);
                    intent.putExtra("DataInfo", mOperateDataInfo);
                    intent.putExtra("isNew", false);
                    getRootFragment().startActivityForResult(intent, 1011);
                }

            } else {
                Intent intent = new Intent(getActivity(), NotebookActivity.class);
                intent.putExtra("DataInfo", mOperateDataInfo);
                intent.putExtra("isNew", false);
                getRootFragment().startActivityForResult(intent, 1011);
            }
        }


    }

    /**
     * Asks for confirmation, then loads every note of the chosen notebook (offset 0, up to
     * Integer.MAX_VALUE, by creation time) and posts them as GET_ALL_NOTES, which trashes them and
     * deletes the notebook.
     */
    private void delete() {
        if (mOperateDataInfo == null) {
            return;
        }
        final Resources res = getActivity().getResources();
        new AlertDialog.Builder(getActivity())
                .setTitle(res.getString(R.string.q_notebook_del))
                .setMessage(res.getString(R.string.notebook_del_notice))
                .setPositiveButton(
                        res.getString(R.string.notebook_del_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NoteManager.asyncGetDataByNoteBook(new ICallBackManager() {

                                    @Override
                                    public void onSuccess(Object... params) {
                                        // The callback can arrive after the handler is gone; it is
                                        // then dropped and nothing is deleted.
                                        if (mainHandler == null) return;
                                        ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) params[0];
                                        Message message =
                                                mainHandler.obtainMessage();
                                        message.what = GET_ALL_NOTES;
                                        message.obj = list;
                                        mainHandler.sendMessage(message);
                                    }
                                }, mOperateDataInfo.dataId, 0, Integer.MAX_VALUE, "createtime");
                            }
                        })
                .setNegativeButton(res.getString(R.string.notebook_del_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }


    @Override
    public void onSelected() {
    }


    /**
     * Shows or hides the soft keyboard for the view after 300 ms, giving the view time to attach
     * and take focus; any status other than "open" hides it.
     */
    public void KeyBoard(final View txtSearchKey, final String status) {
        txtSearchKey.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) txtSearchKey.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (status.equals("open")) {
                    inputManager.showSoftInput(txtSearchKey, 2);
                } else {
                    inputManager.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                }
            }
        }, 300);
    }

    public class NotebookDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deletes whatever notebook mOperateDataInfo holds when the broadcast arrives;
            // delete() returns at once if none was chosen.
            delete();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate; an exception, such as one from a receiver that
        // is no longer registered, is caught and only clears the field.
        if (mDeleteReceiver != null) {
            try {
                mainAct.unregisterReceiver(mDeleteReceiver);
            } catch (Exception e) {
                mDeleteReceiver = null;
            }
        }

        super.onDestroy();
    }

    public interface OnRefreshListener {
        void onRefreshStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommLog.d("memo frag", "test fragment activity result");
        // Code 1011 is the editor request started in OnItemEdit; on result 1001 each entry with
        // the same dataId is swapped in place for the returned notebook.
        if (requestCode == 1011 && resultCode == 1001) {
            NoteBookInfo param = (NoteBookInfo) data.getSerializableExtra("notebookInfo");
            if (param != null && mDataInfoList != null && mDataInfoList.size() > 0) {
                for (int i = 0; i < mDataInfoList.size(); i++) {
                    if (mDataInfoList.get(i).dataId.equals(param.dataId)) {
                        mDataInfoList.set(i, param);
                    }
                }
            }

        }

    }

    /**
     * Walks up parents to the topmost fragment so the editor result goes to it; this fragment must
     * have a parent fragment, since the loop reads the first parent without a null check.
     */
    private Fragment getRootFragment() {
        Fragment fragment = this.getParentFragment();
        while (fragment.getParentFragment() != null)
            fragment = fragment.getParentFragment();
        return fragment;
    }

}
