/*
 * Shows the user's pictures as a paged list, fetching PAGE_SIZE records at a time with
 * DataManager.asyncGetPicture and adding them to dataInfos, the same list the adapter displays.
 * Each fetch result becomes a message on the base fragment's mainHandler, and
 * processMainHandleMessage applies it to the list, the footer or the empty-content view. The
 * paging state in current_page_number, blankPageNum, isDataRequestable and isLoading is shared by
 * loadData, the scroll listener and refresh. Short or empty pages queue another fetch
 * automatically, until 20 empty pages in a row stop requests.
 */
package com.weldario.mark.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.AlbumListActivity;
import com.weldario.mark.app.activity.PhotoViewActivity;
import com.weldario.mark.app.adapter.DiaryPicListAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.PictureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片列表的fragment
 */
public class DiaryPicListFragment extends BaseFragment{

    //最后一个Item的位置
    private int lastItem;
    /**
     * Built in initDiaryListView over dataInfos itself; each change to dataInfos is followed by
     * setList so the list view shows it.
     */
    DiaryPicListAdapter diaryPicListAdapter;
    private ListView lv_diary_pic_list;


    /**
     * Number of records asked for per request; the query offset is current_page_number *
     * PAGE_SIZE, so page 2 starts at record 10.
     */
    public static final int PAGE_SIZE = 5;

    //显示没有内容的界面
    public static final int SHOW_NO_CONTENT = 0x59;

    //载入下一页数据
    static final int LOAD_NEXT_PAGE = 0x75;

    //已获取到数据
    static final int GET_DATA_OK = 0x76;

    //没有更多数据了
    static final int NO_MORE_DATA = 0x77;

    /**
     * Set by a cast of getActivity in onCreate, so the hosting activity must be an
     * AlbumListActivity or the cast throws ClassCastException.
     */
    private AlbumListActivity activity;


    /**
     * Inflated from a ViewStub on the first showNoContentLayout call and null until then, which
     * showNormal and showNoContentLayout both check.
     */
    private View no_content_layout;

    //尾部
    private View moreView;

    //尾部加载更多
    private TextView tv_load_more;

    //尾部加载进度
    private ProgressBar pb_load_progress;

    private MaterialDialog loadingDialog;

    /**
     * Passed to loadData and carried in msg.arg1; results tagged with this value replace dataInfos
     * instead of being appended.
     */
    private static int INIT_DATA_FROM_RESUME = 0x13e;

    /**
     * Marks a fetch whose results are appended to dataInfos, used for scroll-triggered and
     * automatic next-page loads.
     */
    private static int INIT_DATA_FROM_MORE = 0x13f;

    //当前要请求的页码数
    private int current_page_number = 0;

    //是否允许请求数据
    private boolean isDataRequestable = true;

    //连续多少页是空的
    private int blankPageNum = 0;

    //是否正在请求数据
    private boolean isLoading = false;

    /**
     * Owned by this fragment and handed to the adapter; inserts, removals and clears all act on
     * this one list.
     */
    List<DataInfo> dataInfos = new ArrayList<DataInfo>();

    //记录在相册中的最后一张图片的创建时间
    private long mTimeOfLastPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AlbumListActivity)getActivity();

        mTimeOfLastPicture = DataManager.getTimeOfLastPicture();

        // Starts the first fetch before any view exists; GET_DATA_OK null-checks the adapter, and
        // initDiaryListView later builds the adapter over the already filled list.
        loadData(INIT_DATA_FROM_RESUME);
    }

    @Override
    public void onSelected() {

    }

    /**
     * Resetting the page, the blank counter and isDataRequestable lets paging restart at offset 0
     * even after 20 empty pages had stopped requests; the RESUME tag then makes the first result
     * replace the current list.
     */
    @Override
    public void refresh() {
        //从第一页重新加载

        current_page_number = 0;
        isDataRequestable = true;
        blankPageNum = 0;

        loadData(INIT_DATA_FROM_RESUME);
    }

    /**
     * 当日记删除时，此回调函数将被执行
     */
    public void onItemDelete(DataInfo dataInfo){
        // Removes only the first entry whose dataId equals the given one; entries with a null
        // dataId are skipped, and if nothing matches the list is unchanged.
        for (int i=0; i<dataInfos.size(); i++){
            String tempId = dataInfos.get(i).dataId;
            if (tempId!=null && tempId.equals(dataInfo.dataId)){
                //remove this item...
                dataInfos.remove(i);
                break;
            }
        }
        diaryPicListAdapter.setList(dataInfos);
    }

    public void onItemModify(DataInfo dataInfo){
        //修改操作
        for (int i=0; i<dataInfos.size(); i++){
            String tempId = dataInfos.get(i).dataId;
            if (tempId!=null && tempId.equals(dataInfo.dataId)){
                //remove this item...
                dataInfos.remove(i);
                dataInfos.add(i, dataInfo);
                break;
            }
        }
        diaryPicListAdapter.setList(dataInfos);
    }

    public void onItemAdd(DataInfo dataInfo){
        // New entries go to the top, index 0, ahead of everything already loaded.
        dataInfos.add(0, dataInfo);
        diaryPicListAdapter.setList(dataInfos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_diary_pic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        lv_diary_pic_list = (ListView) view.findViewById(R.id.lv_diary_pic_list);

        initDiaryListView();


    }

    private void initDiaryListView(){
        // The footer shows load progress or the no-more-data text and sits at position
        // dataInfos.size(), after the adapter's rows, which is why the click handlers compare
        // position with dataInfos.size().
        moreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer_list_more, null);

        tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
        pb_load_progress = (ProgressBar) moreView
                .findViewById(R.id.pb_load_progress);

        lv_diary_pic_list.addFooterView(moreView);
        lv_diary_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                    // Positions at or beyond dataInfos.size() belong to the footer and open
                    // nothing.
                    if (dataInfos != null
                            && dataInfos.size() > position) {
                    // show image
                    DataInfo dataInfo = dataInfos.get(position);
                    Intent intent = new Intent(activity,
                            PhotoViewActivity.class);
                    // The whole DataInfo is put into the intent, which compiles only because it is
                    // Serializable or Parcelable.
                    intent.putExtra("mDataInfo", dataInfo);
                    activity.startActivity(intent);
                    }
            }
        });

        lv_diary_pic_list
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        //尾部的加载更多不对应任何数据
                        if (dataInfos != null && dataInfos.size() > position) {
                            longPressDel(dataInfos.get(position));
                        }
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });

        lv_diary_pic_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {


                // lastItem equals getCount() only when the footer is the last visible row, e.g. 5
                // items, first visible 2 and 4 rows visible give 2+4-1 = 5; scrollState 0 is
                // SCROLL_STATE_IDLE, so loading waits until scrolling stops.
                if (lastItem == diaryPicListAdapter.getCount() && scrollState == 0) {
                    // isLoading blocks a second fetch while one, or an automatic next page, is
                    // pending.
                    if (isLoading){
                        return;
                    }
                    if (isDataRequestable){
                        tv_load_more.setText(R.string.loading_data);
                        pb_load_progress.setVisibility(View.VISIBLE);
                        loadData(INIT_DATA_FROM_MORE);
                    }else{
                        // Once 20 empty pages have stopped requests, reaching the footer only
                        // redraws the no-more-data text.
                        sendMainHandlerMessage(NO_MORE_DATA, null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Index of the last visible row, footer included.
                lastItem = firstVisibleItem + visibleItemCount - 1;

            }
        });

        diaryPicListAdapter = new DiaryPicListAdapter(dataInfos, activity, mainHandler);

        lv_diary_pic_list.setAdapter(diaryPicListAdapter);


    }

    /**
     * 长按删除指定的照片
     * @param info
     */
    public void longPressDel(final DataInfo info) {
        Vibrator vibrator =  (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern is off 0 ms then on 150 ms; repeat index -1 plays it once.
        long[] pattern={0,150};
        vibrator.vibrate(pattern,-1);

        new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        //执行删除操作

                        //删除文件
                        PictureManager.deletePicture(info);

                        // Removes by equals, so it relies on info being the entry taken from
                        // dataInfos at the long press.
                        dataInfos.remove(info);

                        diaryPicListAdapter.setList(dataInfos);

                        // Emptying the list by deletion shows the empty-content layout at once.
                        if (dataInfos.size() < 1){
                            sendMainHandlerMessage(SHOW_NO_CONTENT, null);
                        }

                    }
                }).show();

    }

    /**
     * 加载数据
     * @param initDataFrom 从刷新得到的还是从加载更多得到的
     */
    private void loadData(final int initDataFrom){

        if (initDataFrom == INIT_DATA_FROM_RESUME){

        }
        // Set before the async call and cleared in onSuccess; it is set again whenever another
        // page is queued, so the scroll listener stays blocked through a chain of automatic loads.
        isLoading = true;
        //取得最近的图片信息
        //每次查询一页数据
        DataManager.asyncGetPicture(new DataManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... messages) {
                // messages[0] is expected to be an ArrayList of DataInfo; the GET_DATA_OK handler
                // empties this same list object after copying it.
                ArrayList<DataInfo> list = (ArrayList<DataInfo>)messages[0];
                isLoading = false;
                if (list.size() > 0){
                    // The page counter advances on every reply while requests are allowed, so the
                    // next request asks for the following offset, e.g. 5 then 10.
                    current_page_number++;
                    long tempTime = list.get(list.size()-1).createTime;
                    //show all pictures
                    Message msg = mainHandler.obtainMessage();
                    msg.what = GET_DATA_OK;
                    msg.obj = list;
                    // arg1 carries the RESUME or MORE tag so the handler knows whether to clear
                    // dataInfos first.
                    msg.arg1 = initDataFrom;
                    mainHandler.sendMessage(msg);

                    //load the next page of data
                    if (list.size() < PAGE_SIZE-1 && isDataRequestable){
                        //这一页的数据较少，再加载下一页
                        isLoading = true;
                        // With PAGE_SIZE 5, a page of 1 to 3 records (fewer than PAGE_SIZE-1)
                        // queues another page through the handler, which calls loadData with the
                        // MORE tag so its results append; a page of 4 does not.
                        sendMainHandlerMessage(LOAD_NEXT_PAGE, null);
                    }
                    blankPageNum = 0;//清空空白页计数器
                }else{
                    //本页没有数据
                    if (initDataFrom == INIT_DATA_FROM_RESUME){
                        // An empty first page still sends GET_DATA_OK, so a refresh clears the old
                        // list even when nothing comes back.
                        mainHandler.obtainMessage(GET_DATA_OK, initDataFrom, 0, list).sendToTarget();
                    }
                    // If requests are already stopped, an empty page ends the chain with isLoading
                    // left false and nothing sent.
                    if (isDataRequestable){
                        //依然可以请求，继续进行数据的请求
                        current_page_number++;
                        blankPageNum++;
                        // Twenty empty pages in a row, 100 offsets at PAGE_SIZE 5, stop further
                        // requests until refresh resets the counters.
                        if (blankPageNum >= 20){
                            isDataRequestable = false;
                            //已经连续20页空了，停止请求
                            sendMainHandlerMessage(NO_MORE_DATA, null);
                        }else {
                            //载入下一页
                            isLoading = true;
                            sendMainHandlerMessage(LOAD_NEXT_PAGE, null);
                        }
                    }
                }
            }
        }, current_page_number * PAGE_SIZE, PAGE_SIZE);



    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Carries out the actions requested by loadData, the scroll listener and the delete
        // dialog.
        switch (msg.what){
            case SHOW_NO_CONTENT:
                //无图片可显示
                showNoContentLayout();
                break;
            case LOAD_NEXT_PAGE:
                loadData(INIT_DATA_FROM_MORE);
                break;
            case NO_MORE_DATA:
                //没有更多数据了
                tv_load_more.setText(R.string.no_more_data);
                pb_load_progress.setVisibility(View.GONE);
                break;
            case GET_DATA_OK:
                // A RESUME-tagged result replaces the list; a MORE result is appended.
                if (msg.arg1 == INIT_DATA_FROM_RESUME){
                    //刷新状态，需要清空原数据
                    if (dataInfos != null){
                        dataInfos.clear();
                    }
                }
                List<DataInfo> newDataList = (ArrayList<DataInfo>)msg.obj;
                //更新数据
                dataInfos.addAll(newDataList);
                // Empties the callback's list after its items are copied; dataInfos keeps its own
                // references to them.
                newDataList.clear();
                //判断总数据大小
                if (dataInfos.size() < 1){
                    if (diaryPicListAdapter != null) diaryPicListAdapter.setList(dataInfos);
                    // With nothing to show, the empty layout appears only once requests are
                    // stopped; while more pages may still come, the list just stays blank.
                    if (!isDataRequestable) showNoContentLayout();
                    break;
                }

                //隐藏空白界面
                showNormal();
                //更新数据
                if (diaryPicListAdapter != null) {
                    diaryPicListAdapter.setList(dataInfos);
                }

                break;
        }
    }

    //显示正常界面
    private void showNormal(){
        if (no_content_layout != null){
            no_content_layout.setVisibility(View.GONE);
        }
    }

    //显示空白界面
    private void showNoContentLayout(){
        // The first call inflates the stub found in the activity and removes the load-more footer;
        // later calls only make the layout visible again, and showNormal never re-adds the footer.
        if (no_content_layout != null){
            no_content_layout.setVisibility(View.VISIBLE);
        }else{
            //显示空白文字提示布局
            ViewStub stub = (ViewStub) activity.findViewById(R.id.no_content_layout);
            no_content_layout = stub.inflate();
            ((TextView)no_content_layout.findViewById(R.id.tv_no_content_text)).setText(R.string.no_pic_diary_text);
            //清空加载更多,因为没有图片
            lv_diary_pic_list.removeFooterView(moreView);
        }
    }

    /**
     * Builds an indeterminate progress dialog and keeps it in loadingDialog so
     * dismissLoadingDialog can close it.
     */
    private void showLoadingDialog(){
        loadingDialog = new MaterialDialog.Builder(getActivity())
                .title("请稍后")
                .content("正在注册....")
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog(){
        // Nulling the field after dismiss makes a second call do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
