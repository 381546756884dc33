/*
 * Shows the recycle bin as an expandable list of trashed entries and lets the user select,
 * recover, permanently delete or clear them. Loading is asynchronous: initData asks TrashManager
 * for all trash, its callback posts GET_TRASH_DATA_INFO to the main handler,
 * processMainHandleMessage copies the result, parseDataInfo sorts it into parallel group and child
 * lists, and a PARSE_DATA_INFO_SUCCESS message hands them to the adapter. Selection is kept twice,
 * as the isSelected flag on each TrashModel and as the tempOperateDataInfo list, and both are
 * changed together. Button clicks set mDialogMode before showing the confirmation dialog whose
 * positive button acts on it.
 */
package com.weldario.app.unit.controller;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.RecycleBinActivity;
import com.weldario.app.unit.adapter.RecycleBinAdapter;
import com.weldario.app.unit.entity.TrashModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;

public class RecycleBinController extends BaseController {
    private RecycleBinActivity mActivity;
    private int mCurPageNum = 0;
    /**
     * Holds its own list of the entries from the latest fetch; processMainHandleMessage clears it
     * and adds the received list's elements instead of keeping the received list object.
     */
    private ArrayList<BaseDataInfo> mList = new ArrayList<>();
    private ArrayList<BaseDataInfo> mListTemp = new ArrayList<>();
    private final static int PAGE_SIZE = 5;
    private RecycleBinAdapter mAdapter;
    private static final int PARSE_DATA_INFO_SUCCESS = 999;
    /**
     * Group labels and child lists are parallel: group.get(i) names the section whose rows are
     * child.get(i), and the child click listener indexes child by the expandable list's group and
     * child positions.
     */
    private ArrayList<String> group = new ArrayList<>();
    private ArrayList<ArrayList<TrashModel>> child = new ArrayList<>();
    /**
     * True while every row has been selected by the select-all button; onClick uses it to decide
     * whether that button selects or clears, then flips it.
     */
    private boolean selectAll = false;
    /**
     * Kept in selection order; recover and delete send the dataId of each element here, so it has
     * to match the isSelected flags held in child.
     */
    private ArrayList<BaseDataInfo> tempOperateDataInfo = new ArrayList<>();//存储选中的数据
    private MaterialDialog dialog;
    public static boolean should_load_data_again = false;
    private View no_content_layout;
    private static final int REF_ERROR = -1;                // 刷新失败
    private static final int REF_SUCCESS = 1;               // 刷新成功
    private static final int REFRESHING = 0;
    private static final int GET_TRASH_DATA_INFO = 3320;
    private static final String CLEARALL = "clearAll";//清空回收站
    private static final String DELETE = "delete";//删除选中数据
    private static final String RECOVER = "recover";//恢复选中数据
    /**
     * Set by onClick just before the matching dialog is shown and read only when that dialog's
     * positive button is pressed.
     */
    private String mDialogMode = RECOVER;

    public RecycleBinController(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        // The cast requires the controller to be built for a RecycleBinActivity; any other
        // activity fails here with a ClassCastException.
        mActivity = (RecycleBinActivity) currAct;
        mAdapter = new RecycleBinAdapter(mActivity);
        mActivity.mLvContainer.setAdapter(mAdapter);
        // Starts the first load right after the adapter is attached, so the
        // PARSE_DATA_INFO_SUCCESS branch normally finds mAdapter already set.
        initData();
    }

    @Override
    protected void initData() {
        // Results reach the views through the main handler rather than in this callback; object[0]
        // is expected to be an ArrayList of BaseDataInfo, which processMainHandleMessage casts.
        TrashManager.asyncGetAllTrashDataNew(new ICallBackManager() {
            @Override
            public void onSuccess(Object... object) {
                // Without a main handler nothing is posted and the list stays as it was.
                if (mainHandler == null) {
                    return;
                }
                sendMainHandlerMessage(GET_TRASH_DATA_INFO, object[0]);
            }
        });
    }


    @Override
    protected void initEventListener() {
        // Recover and delete start disabled because nothing is selected yet; changeBottomUI
        // enables them once the selection is non-empty.
        mActivity.tv_data_recover.setClickable(false);
        mActivity.tv_data_goodbye.setClickable(false);
        mActivity.mLvContainer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // A tap flips the row's flag and keeps tempOperateDataInfo in step: the entry is
                // added when it becomes selected and its first equal element removed when
                // deselected.
                TrashModel model = child.get(groupPosition).get(childPosition);
                BaseDataInfo dataInfo = model.dataInfo;
                model.isSelected = !model.isSelected;
                if (model.isSelected) {
                    tempOperateDataInfo.add(dataInfo);
                } else {
                    tempOperateDataInfo.remove(dataInfo);
                }
                // Example: selecting one row makes the size 1 and enables both bottom buttons;
                // deselecting it brings the size back to 0 and disables them again.
                if (tempOperateDataInfo.size() > 0) {
                    changeBottomUI(false);
                } else {
                    changeBottomUI(true);
                }
                mAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        mActivity.tv_select_all.setOnClickListener(this);
        mActivity.tv_data_recover.setOnClickListener(this);
        mActivity.tv_data_goodbye.setOnClickListener(this);
        mActivity.tv_recycle_bin_clear.setOnClickListener(this);
    }

    private void showMaterialDialog(int title, int content, int positiveText,int negativeText) {
        new MaterialDialog.Builder(mActivity)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Recover reloads from its own callback once the manager answers, while
                        // delete and clear call initData right after their manager call.
                        switch (mDialogMode) {
                            case RECOVER:dataRecover();//恢复选中数据
                                break;
                            case DELETE:dataDelete();//彻底删除选中数据
                                initData();
                                break;
                            case CLEARALL:TrashManager.clearTrashData();//清空回收站
                                initData();
                                break;
                        }
                        // Whatever the mode, the selection is dropped and the select-all button is
                        // set back to its select-all text, since the list is rebuilt by the
                        // reload.
                        tempOperateDataInfo.clear();
                        selectAll = false;
                        changeIsSelectAll(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Collects the ids of the selected entries in selection order and passes them to the manager
     * in one call, then greys out the bottom buttons to match the empty selection the dialog
     * callback leaves behind.
     */
    private void dataDelete() {
        ArrayList<String> stringList = new ArrayList<>();
        for (BaseDataInfo baseDataInfo : tempOperateDataInfo) {
            stringList.add(baseDataInfo.dataId);
        }
        TrashManager.deleteTrashData(stringList);
        // 改变低栏选中数据
        changeBottomUI(true);
    }

    /**
     * Same id collection as dataDelete, but the manager call takes a callback, and both its
     * success and failure branches reload the list, so the view is refreshed either way.
     */
    private void dataRecover() {
        ArrayList<String> stringList = new ArrayList<>();
        for (BaseDataInfo baseDataInfo : tempOperateDataInfo) {
            stringList.add(baseDataInfo.dataId);
        }
        TrashManager.asyncRecoverTrashData(stringList, new ICallBack() {
            @Override
            public void onSuccess(Object... object) {
                initData();
            }

            @Override
            public void onFailed(Object... object) {
                initData();
            }
        });

        // 改变低栏选中数据
        changeBottomUI(true);
    }

    @Override
    public void onClick(View v) {
        // The select-all branch stops with a toast on an empty list, so selectAll does not flip
        // when there is nothing to select.
        if (v.getId() == R.id.tv_select_all) {
            if (child == null || child.size() == 0) {
                ToastUtil.makeText(mActivity, R.string.recycle_bin_no_data);
                return;
            }
            // The selection list is rebuilt from scratch: emptied, then refilled with every row
            // when selecting, or left empty when clearing.
            tempOperateDataInfo.clear();
            for (ArrayList<TrashModel> childList : child) {
                for (TrashModel model : childList) {
                    if (selectAll) {
                        model.isSelected = false;
                    } else {
                        model.isSelected = true;
                        tempOperateDataInfo.add(model.dataInfo);
                    }
                }
            }
            // Both calls use selectAll before it flips. Example: with selectAll false every row is
            // selected, the button shows the unselect text, changeBottomUI(false) enables recover
            // and delete, and selectAll becomes true; the next tap reverses all of it.
            changeIsSelectAll(selectAll);
            // 改变低栏选中数据
            changeBottomUI(selectAll);
            selectAll = !selectAll;
            mAdapter.notifyDataSetChanged();
        }

        // Each action button only records its mode and opens the dialog; nothing changes until the
        // positive button is pressed.
        if (v.getId() == R.id.tv_data_recover) {
            mDialogMode = RECOVER;
            showMaterialDialog(R.string.recycle_bin_recover_title, R.string.recycle_bin_recover_content,R.string.recycle_bin_recover_confirm,R.string.cancel);
        }
        if (v.getId() == R.id.tv_data_goodbye) {
            mDialogMode = DELETE;
            showMaterialDialog(R.string.recycle_bin_del_title,  R.string.recycle_bin_del_content,R.string.ok,R.string.cancel);
        }
        if (v.getId() == R.id.tv_recycle_bin_clear) {
            mDialogMode = CLEARALL;
            showMaterialDialog(R.string.recycle_bin_clear_title,  R.string.recycle_bin_clear_content,R.string.ok,R.string.cancel);
        }
    }

    /**
     * description:改变全选按钮UI
     */
    private void changeIsSelectAll(boolean isSelect) {
        // True shows the select-all label and false the unselect label; the dialog callback passes
        // true, and the select-all button passes the selectAll value it had before flipping.
        if (isSelect) {
            mActivity.tv_select_all.setText(R.string.select_all);
        } else {
            mActivity.tv_select_all.setText(R.string.recycle_bin_unselect);
        }
    }

    /**
     * The flag works opposite to its name: true greys out and disables recover and delete, false
     * colours and enables them.
     */
    private void changeBottomUI(boolean isClick) {
        if (isClick) {
            mActivity.tv_data_recover.setTextColor(mActivity.getResources().getColor(R.color.light_grey_white));
            mActivity.tv_data_goodbye.setTextColor(mActivity.getResources().getColor(R.color.light_grey_white));
            mActivity.tv_data_recover.setClickable(false);
            mActivity.tv_data_goodbye.setClickable(false);
        } else {
            mActivity.tv_data_recover.setTextColor(mActivity.getResources().getColor(R.color.sky_blue));
            mActivity.tv_data_goodbye.setTextColor(mActivity.getResources().getColor(R.color.sky_blue));
            mActivity.tv_data_recover.setClickable(true);
            mActivity.tv_data_goodbye.setClickable(true);
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case PARSE_DATA_INFO_SUCCESS:// 数据解析完成，刷新列表
                // Recreates and attaches the adapter if it is missing, then hands it the group and
                // child list objects themselves.
                if (mAdapter == null) {
                    mAdapter = new RecycleBinAdapter(mActivity);
                    mActivity.mLvContainer.setAdapter(mAdapter);
                }
                mAdapter.setAdapterData(group, child);
                // Expands each group so every row is visible without a tap.
                for (int num = 0; num < mAdapter.getGroupCount(); num++) {
                    mActivity.mLvContainer.expandGroup(num);
                }
                break;
            case GET_TRASH_DATA_INFO:// 获取所有回收站数据
                // The previous list object is cleared before the field is pointed at the newly
                // received one, and mList is then refilled from it.
                mListTemp.clear();
                mListTemp = (ArrayList<BaseDataInfo>) msg.obj;
                mList.clear();
                mList.addAll(mListTemp);
                // One or more entries shows the list container and groups them; zero entries
                // empties both lists, passes them to the adapter so old rows disappear, and shows
                // the no-content page.
                if (mList != null && mList.size() >= 1) {
                    changeViewByState(1);
                    parseDataInfo(mList);
                } else {
                    group.clear();
                    child.clear();
                    mAdapter.setAdapterData(group, child);
                    changeViewByState(-1);
                }
                break;
        }

    }


    /**
     * 按数据分类分组：memo、note、remind
     * @param baseDataInfoList
     */
    private  void parseDataInfo(ArrayList<BaseDataInfo> baseDataInfoList){
        // Rebuilds group and child on each load; category codes are compared as strings, and an
        // entry whose category is null or none of the five listed codes is skipped.
        group.clear();
        child.clear();
        ArrayList<TrashModel> memoList=new ArrayList<>();
        ArrayList<TrashModel> noteList=new ArrayList<>();
        ArrayList<TrashModel> remindList=new ArrayList<>();
        for (BaseDataInfo baseDataInfo : baseDataInfoList) {
            String dataCategory= baseDataInfo.dataCategory;
            TrashModel trashModel=new TrashModel(baseDataInfo);
            if ("1008".equals(dataCategory)) {
                memoList.add(trashModel);
            } else if ("1001".equals(dataCategory)) {
                noteList.add(trashModel);
            } else if ("1002".equals(dataCategory)) {
                remindList.add(trashModel);
            } else if ("1009".equals(dataCategory)) {//也加到“笔记”
                noteList.add(trashModel);
            }else if ("1006".equals(dataCategory)) {//也加到“笔记”
                noteList.add(trashModel);
            }
        }
        // Only non-empty groups are added, in the fixed order memo, note, remind. Example: two
        // entries with 1001, one with 1006 and one with 1002 give group [note, remind] with child
        // sizes [3, 1].
        if(memoList.size()>0){
            group.add("memo");
            child.add(memoList);
        }
        if(noteList.size()>0){
            group.add("note");
            child.add(noteList);
        }
        if(remindList.size()>0){
            group.add("remind");
            child.add(remindList);
        }
        if (mainHandler == null) {
            return;
        }
        // The adapter update is posted as a separate message rather than done here, so it runs on
        // the main handler after the current message has been handled.
        Message message = mainHandler.obtainMessage();
        message.what = PARSE_DATA_INFO_SUCCESS;
        mainHandler.sendMessage(message);
    }


    /**
     * Takes the REF_* codes; the REFRESHING case only shows the no-content page and leaves the
     * container's visibility as it is.
     */
    private void changeViewByState(int state) {
        switch (state) {
            case REFRESHING:
                mActivity.rl_no_content_page.setVisibility(View.VISIBLE);
                break;
            case REF_SUCCESS:
                mActivity.ll_container.setVisibility(View.VISIBLE);
                mActivity.rl_no_content_page.setVisibility(View.INVISIBLE);
                break;
            case REF_ERROR:
                mActivity.ll_container.setVisibility(View.INVISIBLE);
                mActivity.rl_no_content_page.setVisibility(View.VISIBLE);
                break;
        }
    }


}
