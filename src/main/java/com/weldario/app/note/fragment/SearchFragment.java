/*
 * Shows search results either in a ListView (notes or collections) or in a RecyclerView (marks),
 * chosen by the contentKey string handed to newInstance together with the result list. newInstance
 * writes both values straight into fields, and onSaveInstanceState and onCreate carry them through
 * a Bundle when the fragment is recreated. onViewCreated binds the views, builds the mark adapter,
 * then fills and shows the view that matches the key. Tapping a row opens NoteViewFragmentActivity
 * with that one note id, and tapping a mark opens MarkViewActivity with the clicked item.
 */
package com.weldario.app.note.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.adapter.CollectMarkListAdapter;
import com.weldario.app.note.adapter.MainListViewAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {

    /**
     * Bundle keys under which contentKey and dataInfos are saved and later restored.
     */
    private static final String KEY_CONTENT_KEY = "key";
    private static final String KEY_CONTENT_LIST = "list";
    private ListView lv_search_listview;
    private View mFragmentView;
    /**
     * Mode selector: only "notes", "collections" and "marks" load data in onViewCreated; any other
     * value leaves both views with no data and with their layout-defined visibility.
     */
    private String contentKey = "";
    public ArrayList<BaseDataInfo> dataInfos;
    private RecyclerView recycle_mark;
    private CollectMarkListAdapter collectMarkListAdapter;
    /**
     * Position indexes dataInfos, the same list given to the mark adapter in initDataMarks, so the
     * clicked mark is sent whole under the "markinfo" extra.
     */
    private CollectMarkListAdapter.OnItemClickListener mOnItemClickListener = new CollectMarkListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent i = new Intent(mActivity, MarkViewActivity.class);
            i.putExtra("markinfo", dataInfos.get(position));
            startActivity(i);
        }
    };

    public SearchFragment() {
    }

    /**
     * Values are assigned directly instead of through fragment arguments, so after recreation only
     * what onSaveInstanceState wrote survives; a null text keeps the empty default key.
     */
    public static SearchFragment newInstance(String text, ArrayList<BaseDataInfo> dataInfos) {
        SearchFragment fragment = new SearchFragment();
        if (text != null)
            fragment.contentKey = text;
        fragment.dataInfos = dataInfos;
        return fragment;
    }

    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Restored values replace the defaults left by the no-argument constructor, an empty key
        // and a null list.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_KEY)) {
            contentKey = savedInstanceState.getString(KEY_CONTENT_KEY);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_LIST)) {
            dataInfos = (ArrayList<BaseDataInfo>) savedInstanceState.getSerializable(KEY_CONTENT_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_KEY, contentKey);
        // putSerializable needs the list and every element in it to be serializable when the state
        // is written.
        outState.putSerializable(KEY_CONTENT_LIST, dataInfos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_search_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Must run before the mode branch, because initDataMarks uses the collectMarkListAdapter
        // created here.
        initRecyclerView();
        if ("notes".equals(contentKey)) {
            initData();
            lv_search_listview.setVisibility(View.VISIBLE);
            recycle_mark.setVisibility(View.GONE);
        } else if ("collections".equals(contentKey)) {
            initData2();
            lv_search_listview.setVisibility(View.VISIBLE);
            recycle_mark.setVisibility(View.GONE);
        } else if ("marks".equals(contentKey)) {
            initDataMarks();
            lv_search_listview.setVisibility(View.GONE);
            recycle_mark.setVisibility(View.VISIBLE);
        }
    }


    /**
     * With a null list the mark adapter is left as created, and the RecyclerView is still made
     * visible.
     */
    private void initDataMarks() {
        if (dataInfos == null) {
            return;
        }
        collectMarkListAdapter.setData(dataInfos);
    }

    private void initData2() {
        // The adapter is attached before the null check, so the list view holds an empty adapter
        // even when there are no results.
        CollectListViewAdapter collectListViewAdapter = new CollectListViewAdapter(getActivity());
        lv_search_listview.setAdapter(collectListViewAdapter);
        if (dataInfos == null) {
            return;
        }
        collectListViewAdapter.setDataInfoFromSearch(dataInfos);
    }

    @Override
    public void onSelected() {

    }

    private void initView(View view) {

        lv_search_listview = (ListView) view.findViewById(R.id.lv_search_listview);
        recycle_mark = (RecyclerView) view.findViewById(R.id.recycle_mark);
        lv_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked row's id is sent, so the viewer receives a one-element list
                // plus the same id as "dataId".
                ArrayList<String> dataIds = new ArrayList<String>();
                // 添加一个不为空的dataId
                if (dataInfos != null && dataInfos.size() > 0) {
                    dataIds.add(dataInfos.get(position).dataId);
                }

                Intent toNoteViewAct = new Intent(mActivity, NoteViewFragmentActivity.class);
                CommLog.e("adapter", "点击了位置：" + position + "");
                toNoteViewAct.putExtra("dataId", dataIds.get(0));
                toNoteViewAct.putStringArrayListExtra("dataIds", dataIds);
                mActivity.startActivity(toNoteViewAct);

            }
        });

    }

    private void initRecyclerView() {
        recycle_mark.setHasFixedSize(true);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recycle_mark.setLayoutManager(layoutManager);
        recycle_mark.setItemAnimator(new DefaultItemAnimator());
        collectMarkListAdapter = new CollectMarkListAdapter(mActivity);
        recycle_mark.setAdapter(collectMarkListAdapter);
        collectMarkListAdapter.setOnItemClickListener(mOnItemClickListener);
    }


    /**
     * Maps each result to its dataId, keeping the list order.
     */
    private ArrayList<String> getSearchIds(ArrayList<BaseDataInfo> dataInfos) {
        ArrayList<String> searchIds = new ArrayList<String>();
        for (BaseDataInfo dataInfo : dataInfos) {
            searchIds.add(dataInfo.dataId);
        }
        return searchIds;
    }

    private void initData() {
        MainListViewAdapter mainListViewAdapter = new MainListViewAdapter(getActivity());
        lv_search_listview.setAdapter(mainListViewAdapter);
        // Unlike the collections and marks modes, the list is passed on here even when it is null.
        mainListViewAdapter.setDataInfoFromSearch(dataInfos);
    }

}
