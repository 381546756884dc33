/*
 * Shows the user's tags as an alphabetic index. onResume calls initData, which fetches tags
 * asynchronously for one category and posts the result to the main handler. There,
 * processMainHandleMessage either shows the error page or runs parseDataTag. parseDataTag turns
 * each DataTagInfo into a TagModel, sorts the models and groups them by first pinyin character
 * into treeMapData. It then splits that map into parallel key and value lists, plus a separate "#"
 * list, for the adapter. The quick index bar and the list scroll are kept in step through those
 * lists, and tapping a tag row starts an intent carrying the tag name.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.adapter.InfoTagAdapter;
import com.weldario.app.note.compoment.InfoTagTextWatcher;
import com.weldario.app.unit.entity.TagModel;
import com.weldario.app.unit.view.QuickIndexBar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TagManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

public class InfoTagController extends BaseController {

    private InfoTagActivity mActivity;
    private InfoTagAdapter mAdapter;
    /**
     * Groups keyed by first character, held in the TreeMap's sorted key order; sortData rebuilds
     * it on every parse and the index bar listener reads its keys.
     */
    private TreeMap<String, ArrayList<TagModel>> treeMapData;
    private ArrayList<DataTagInfo> mDataTagList;
    private ArrayList<TagModel> mTagModels;
    /**
     * treeMapKeyList and treeMapValueList are parallel: index i of one is the key of the group at
     * index i of the other. The "#" group is left out of both and kept in specialTag. The adapter
     * is handed these same list objects, so they are cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<String> treeMapKeyList = new ArrayList<String>();
    private ArrayList<ArrayList<TagModel>> treeMapValueList = new ArrayList<ArrayList<TagModel>>();
    private ArrayList<TagModel> specialTag = new ArrayList<TagModel>();

    /**
     * REF_SUCCESS serves both as a handler message code and as a view state for changeViewByState.
     */
    private static final int REFRESHING = 10000;
    private static final int REF_SUCCESS = 10001;
    private static final int REF_ERROR = -1;
    private static final int TEMP_TEST = 122323;
    /**
     * Uppercase A to Z only; a position in this array is the index given to the quick index bar.
     */
    private static final String[] LETTERS = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};


    /**
     * 构造方法
     */
    public InfoTagController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tags are fetched again every time the screen resumes.
        initData();
    }

    @Override
    protected void initView() {
        mActivity = (InfoTagActivity) currAct;
        mDataTagList = new ArrayList<DataTagInfo>();
        mTagModels = new ArrayList<TagModel>();
        treeMapData = new TreeMap<String, ArrayList<TagModel>>();
    }

    @Override
    protected void initEventListener() {
        mActivity.quick_index_bar.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // Collects the letter keys in map order without "#", so position i in allLetters
                // is the list position of that letter's group. Example: keys A, C, # give [A, C],
                // and touching C selects position 1.
                Set set = treeMapData.keySet();
                ArrayList<String> allLetters = new ArrayList<String>();

                for (Object o : set) {
                    if (o != "#") {
                        allLetters.add((String) o);
                    }
                }

                for (int i = 0; i < allLetters.size(); i++) {
                    String temp = allLetters.get(i);

                    if (TextUtils.equals(letter, temp)) {
                        mActivity.list_view_container.setSelection(i);
                        break;
                    }
                }

                // The "#" group comes after all the letter groups, so its position equals the
                // number of letter groups: 2 in the example above.
                if (letter.equals("#")) {
                    mActivity.list_view_container.setSelection(allLetters.size());
                }
            }

            @Override
            public void onIsShowText(Boolean isShowText) {

            }
        });

        // Returning false leaves every touch to the list's own handling, so scrolling still works.
        mActivity.list_view_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mActivity.list_view_container.setOnScrollListener(new AbsListView.OnScrollListener() {

            // True only while a user drag is in progress; it is set and reset in
            // onScrollStateChanged, so onScroll moves the bar only during a drag.
            private boolean touchScroll = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 滑翔状态
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 闲置状态
                        touchScroll = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 触摸后滚动
                        touchScroll = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Maps the first visible row to its group key and highlights that letter on the
                // bar. A key outside A to Z leaves the bar unchanged.
                if (treeMapKeyList != null && treeMapKeyList.size() > 0 && touchScroll) {
                    String tag = treeMapKeyList.get(firstVisibleItem);

                    for (int ii = 0; ii < LETTERS.length; ii++) {
                        if (LETTERS[ii].equals(tag)) {
                            mActivity.quick_index_bar.setCurrentIndex(ii);
                        }
                    }
                }


            }
        });

        mActivity.btn_add_tag.setOnClickListener(this);
        mActivity.et_add_tag.addTextChangedListener(new InfoTagTextWatcher());
    }

    @Override
    protected void initData() {
        // Requests a single category: the activity's dataCategory, or "1001" when that is null or
        // empty.
        ArrayList<String> category_IDs = new ArrayList<String>();

        if (mActivity.dataCategory != null && !mActivity.dataCategory.equals("")) {
            category_IDs.add(mActivity.dataCategory);
        } else {
            category_IDs.add("1001");
        }

        // The second argument is true when no notebook password is set. Both callbacks post
        // REF_SUCCESS: success with the first result, failure with null, which
        // processMainHandleMessage then shows as the error page.
        TagManager.asyncGetAllSearchGroupTag(category_IDs, !NotebookManager.isPasswordSet(), new ICallBack() {
            @Override
            public void onSuccess(Object... object) {
                sendMainHandlerMessage(REF_SUCCESS, object[0]);
            }

            @Override
            public void onFailed(Object... object) {
                sendMainHandlerMessage(REF_SUCCESS, (Object) null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_tag) {
            // After trimming, a blank entry shows the note_tag_null toast.
            String newTag = mActivity.et_add_tag.getText().toString().trim();

            if (newTag == null || newTag.equals("")) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.note_tag_null));
            }
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case REF_SUCCESS:
                // A null or empty list switches to the error page and leaves the earlier groups
                // and adapter as they were; otherwise the content is shown and the groups are
                // rebuilt.
                mDataTagList = (ArrayList) msg.obj;

                if (mDataTagList == null || mDataTagList.size() < 1) {
                    changeViewByState(REF_ERROR);
                } else {
                    changeViewByState(REF_SUCCESS);
                    parseDataTag(mDataTagList);
                }

                break;
            // Rebuilds the view from the list last stored by REF_SUCCESS.
            case TEMP_TEST:
                parseDataTag(mDataTagList);
                break;
        }
    }

    /**
     * parse dataTag list
     */
    private void parseDataTag(ArrayList<DataTagInfo> dataTagInfos) {
        // The order matters: sortData fills treeMapData, parseTreeMap splits it into the lists,
        // and only then is the adapter handed those lists.
        mTagModels.clear();

        for (DataTagInfo mTag : dataTagInfos) {
            TagModel mTagModel = new TagModel(mTag.tag_count, mTag.tag_name, mTag.data_id);
            mTagModels.add(mTagModel);
        }

        Collections.sort(mTagModels);
        // 排序list
        sortData(mTagModels);
        // 解析map
        parseTreeMap();

        // The adapter is created and attached once; later parses refill the same lists and notify
        // it.
        if (mAdapter == null) {
            mAdapter = new InfoTagAdapter(mActivity, specialTag);
            mAdapter.setData(treeMapData, treeMapKeyList, treeMapValueList);
            mActivity.list_view_container.setAdapter(mAdapter);
        } else {
            mAdapter.setData(treeMapData, treeMapKeyList, treeMapValueList);
            mAdapter.notifyDataSetChanged();
        }

        // The listener is set again after every parse, replacing the previous one; then the bar
        // learns which letters have no group.
        handleAdapterEvent();
        judgeNoContainsLetter(treeMapData);
    }

    private void handleAdapterEvent() {
        mAdapter.setOnOperateInfoTagListener(new InfoTagAdapter.OperateInfoTagListener() {
            @Override
            public void onInfoTagClick(View v, String folderId) {
                // The tag name comes from the row's displayed text, not from folderId.
                TextView textView = (TextView) v.findViewById(R.id.tv_item_tag_name);
                String tagContent = textView.getText().toString();
                // The tag name is the text before the last "(", so "work(3)" gives "work". The
                // text must contain "(", or substring throws.
                String tagName = tagContent.substring(0, tagContent.lastIndexOf("("));
                // Uses the activity's tagClickIntentAction when it is set, otherwise the NOTELIST
                // action; setPackage limits the intent to this app's package.
                Intent intent = new Intent();

                if (mActivity.tagClickIntentAction == null || mActivity.tagClickIntentAction.equals("")) {
                    intent.setAction("com.weldario.app.NOTELIST");
                } else {
                    intent.setAction(mActivity.tagClickIntentAction);
                }

                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("tag", tagName);
                mActivity.startActivity(intent);
            }

            @Override
            public void onInfoTagLongClick(View v, String folderId) {
            }
        });
    }

    private void parseTreeMap() {
        treeMapKeyList.clear();
        treeMapValueList.clear();
        specialTag.clear();

        // Walks the keys in sorted order, so treeMapKeyList follows the same order as allLetters
        // in the bar listener.
        for (String key : treeMapData.keySet()) {
            if (key == "#") {
                specialTag.addAll(treeMapData.get(key));
            } else {
                treeMapKeyList.add(key);
                treeMapValueList.add(treeMapData.get(key));
            }
        }
    }

    /**
     * 判断字母是否都存在, 不存在的字母设为索引条上不可触摸
     */
    private void judgeNoContainsLetter(TreeMap<String, ArrayList<TagModel>> data) {
        // Only A–Z are checked. The bar is told which of these letters have no group. When every
        // letter has a group, the bar is given an empty list.
        ArrayList<String> noContainsIndex = new ArrayList<String>();
        // Copies the map keys so each letter can be checked with contains.
        ArrayList<String> tempList = new ArrayList<String>();

        for (String str : data.keySet()) {
            tempList.add(str);
        }

        for (int i = 0; i < LETTERS.length; i++) {
            if (!tempList.contains(LETTERS[i])) {
                noContainsIndex.add(LETTERS[i]);
            }
        }

        mActivity.quick_index_bar.setUnTouchLetter(noContainsIndex);
    }

    /**
     * 排序数据, put into treeMapData
     */
    private void sortData(ArrayList<TagModel> tagModelArrayList) {
        treeMapData.clear();
        ArrayList<TagModel> modelList = new ArrayList<TagModel>();
        ArrayList<TagModel> noInPinyin = new ArrayList<TagModel>();
        // tElem holds the character of the open group. Its start value "AA" has two characters, so
        // it never equals a first character, and the first letter tag always opens a group. isInit
        // keeps the empty starting list from being stored.
        String tElem = "AA";
        boolean isInit = true;

        // Grouping only merges adjacent tags; when a character comes back later, put replaces its
        // earlier group. Example with pinyin apple, art, book, 123: apple opens "a" and art joins
        // it. book stores a=[apple, art] and opens [book], and 123 goes to noInPinyin. After the
        // loop, b=[book] and #=[123] are stored.
        for (TagModel tagModel : tagModelArrayList) {
            // Tags with null or empty pinyin end up in no group at all.
            if (tagModel.tagPinyin == null || tagModel.tagPinyin.isEmpty()) {
                continue;
            }

            // Keys keep the character's case, so 'a' and 'A' become separate keys, and only
            // uppercase keys match LETTERS on the bar.
            String firstS = tagModel.tagPinyin.substring(0, 1);
            char firstChar = firstS.charAt(0);
            // 字母直接加入分类
            if (this.isLetter(firstChar)) {
                // 如果当前字字符不等于上一个, 找他归属字母
                if (!tElem.equals(String.valueOf(firstChar))) {
                    String oldTElem = tElem;

                    if (isInit) {
                        isInit = false;
                    } else {
                        treeMapData.put(oldTElem, modelList);
                    }

                    modelList = new ArrayList<TagModel>();
                }

                modelList.add(tagModel);
                tElem = String.valueOf(firstChar);
            } else if (isNotLetter(firstChar)) {
                // isNotLetter is the exact complement of isLetter, so every tag that reaches this
                // point is put in "#".
                noInPinyin.add(tagModel);
            }
        }

        // Stores the last open group. When no tag starts with a letter, there is no group to store.
        if (!isInit) {
            treeMapData.put(tElem, modelList);
        }

        // "#" is stored only when it is non-empty; as a String key it sorts before every letter in
        // the TreeMap.
        if (noInPinyin.size() > 0) {
            treeMapData.put("#", noInPinyin);
        }
    }

    /**
     * REFRESHING and REF_SUCCESS show the same layout; only REF_ERROR shows the error page.
     */
    private void changeViewByState(int stateType) {
        switch (stateType) {
            case REFRESHING:
                mActivity.ll_error_page.setVisibility(View.INVISIBLE);
                mActivity.ll_content_container.setVisibility(View.VISIBLE);
                break;
            case REF_SUCCESS:
                mActivity.ll_error_page.setVisibility(View.INVISIBLE);
                mActivity.ll_content_container.setVisibility(View.VISIBLE);
                break;
            case REF_ERROR:
                mActivity.ll_error_page.setVisibility(View.VISIBLE);
                mActivity.ll_content_container.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 判断字符是否为字母
     */
    private boolean isLetter(char ch) {
        // Only ASCII letters count, so digits and Chinese characters are treated as non-letters.
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否不是字母
     */
    private boolean isNotLetter(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return false;
        }

        return true;
    }
}
