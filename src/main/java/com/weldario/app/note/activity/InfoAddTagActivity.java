package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.TagsEditText;
import com.weldario.app.unit.view.flowlayout.FlowLayout;
import com.weldario.app.unit.view.flowlayout.TagAdapter;
import com.weldario.app.unit.view.flowlayout.TagFlowLayout;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class InfoAddTagActivity extends BaseActivity implements View.OnClickListener, TagsEditText.TagsEditListener {

    public static final int GET_TAGS = 1002;
    public static final int GET_TAG_SUCCESS = 1003;
    private ArrayList<String> mVals = new ArrayList<String>();
    /** 所有的标签集合 */
    private ArrayList<String> mVals2 = new ArrayList<String>();
    private TagFlowLayout flowLayout2;
    private LinearLayout ll_add_tags;

    /** 标签保存确定按键 */
    private TextView tv_tag_save;
    private TextView tv_tag_tip;
    private TagsEditText mTagsEditText;

    private LayoutInflater mInflater;
    /** 所有的标签集合 */
    private ArrayList<DataTagInfo> dataTagInfoList = new ArrayList<DataTagInfo>();

    private boolean isEdit = false;

    private boolean more = false;

    private ArrayList<String> ids = new ArrayList<>();

    private BaseDataInfo mDataInfo;

    /**
     * 判断是否来自收藏
     **/
    private boolean isFromCollect;
    /**判断是否修改和增加了新标签**/
    private ArrayList<String> startList=new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.act_info_add_tag);
        mInflater = LayoutInflater.from(this);
        initData1();
        initView();
        initListener();
        initData();
    }

    private void initData1() {
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        more = getIntent().getBooleanExtra("more", false);

        if("collect".equals(getIntent().getStringExtra("from"))) {
            isFromCollect = true;
        }
        if (more) {
            ids.addAll(getIntent().getStringArrayListExtra("ids"));
        }
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("basedatainfo");
    }

    private void initData() {
        if (isEdit) {
            mVals.addAll((ArrayList<String>) getIntent().getSerializableExtra("tags"));
        } else {
            if (mDataInfo != null) {
                mVals.addAll(mDataInfo.dataTags);
            }
        }
        startList.addAll(mVals);
        final ArrayList<String> dataCategories = new ArrayList<>();
        if (isFromCollect) {
            dataCategories.add("1006");
        } else {
            dataCategories.add("1001");
        }
        TagManager.asyncGetAllSearchGroupTag(dataCategories, !(NotebookManager.isPasswordSet()), new ICallBack() {
            @Override
            public void onSuccess(Object... results) {
                sendMainHandlerMessage(GET_TAG_SUCCESS, results[0]);
            }

            @Override
            public void onFailed(Object... errorInfos) {

            }
        });

    }

    private void initView() {
        tv_tag_save = (TextView) findViewById(R.id.tv_tag_save);
        tv_tag_tip = (TextView) findViewById(R.id.tv_tag_tip);
        flowLayout2 = (TagFlowLayout) findViewById(R.id.flowLayout2);
        mTagsEditText = (TagsEditText) findViewById(R.id.tagsEditText);
        ll_add_tags = (LinearLayout) findViewById(R.id.ll_add_tags);

    }

    private void initListener() {
        tv_tag_save.setOnClickListener(this);
        mTagsEditText.setTagsListener(this);
        mTagsEditText.setTagsWithSpacesEnabled(true);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoAddTagActivity.this.finish();
            }
        });
        flowLayout2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position,
                                      FlowLayout parent) {
                changeTag2(position);
                return true;
            }
        });
    }

    /**
     * 修改标签颜色
     *
     **/
    private void changeTag2(int position) {
        String s = mVals2.get(position);
        if (mVals.contains(s)) {
            mVals.remove(s);
        } else {
            mVals.add(s);
        }
        int length = mVals.size();

        mTagsEditText.setTags(mVals.toArray(new String[length]));
        flowLayout2.setAdapter(adapter2);
    }

    private TagAdapter<String> adapter2 = new TagAdapter<String>(mVals2) {
        @Override
        public View getView(FlowLayout parent, int position, String s) {
            TextView tv = (TextView) mInflater.inflate(R.layout.tag_textview_one, flowLayout2,
                    false);
            tv.setText(s);
            if (mVals.contains(s)) {
                tv.setBackgroundResource(R.drawable.btn_add_tag_bg_two);
                tv.setTextColor(getResources().getColor(R.color.light_cyan));
            }

            return tv;
        }
    };

    /****
     * 添加标签按钮，监听
     *
     **/
    @Override
    public void onTagsChanged(Collection<String> tags) {
        Log.e("tags", Arrays.toString(tags.toArray()));
        mVals.clear();
        mVals.addAll(tags);
        tv_tag_tip.setVisibility(View.GONE);
        flowLayout2.setAdapter(adapter2);
    }

    @Override
    public void onEditingFinished() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tag_save) {
            setTag();
            //判断是否标签改变了，若标签无改变，直接关闭退出
            if(equlsList(startList,mVals)){
                finish();
            }else {
                saveTag();
            }
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_TAG_SUCCESS:
                dataTagInfoList.clear();
                dataTagInfoList.addAll((ArrayList<DataTagInfo>) msg.obj);
                for (DataTagInfo dataTagInfo : dataTagInfoList) {
                    if (!dataTagInfo.tag_name.isEmpty()) {
                        mVals2.add(dataTagInfo.tag_name);
                    }
                }
                if(this.mVals.size()>0) {
                    mTagsEditText.setTags(mVals.toArray(new String[mVals.size()]));
                }
                flowLayout2.setAdapter(adapter2);
                if (mVals.size()==0&& mVals2.size()==0){
                    tv_tag_tip.setVisibility(View.VISIBLE);
                }else{
                    tv_tag_tip.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /** 保存标签
     *
     * 修改标签
     *
     **/
    private void setTag(){
        String content = mTagsEditText.getText().toString();
        if (!content.isEmpty()) {
            String[] contentTag = content.split(" ");
            for (String tag : contentTag) {
                if (!tag.isEmpty() && !mVals.contains(tag)) {
                    mVals.add(tag);
                }
            }
        }
    }

    private void saveTag() {
        if (mDataInfo != null && mVals.size()>=0) {
            save();
        } else if (isEdit && mVals.size()>=0) {
            save();
        } else if (more && mDataInfo == null && mVals.size() >0) {
            save();
        } else {
            finish();
        }
    }

    private void save() {
        if(isEdit){
            Intent intent=new Intent();
            intent.putExtra("tagNames",mVals);
            setResult(GET_TAGS,intent);
        }else {
            if (more) {
                TagManager.asyncAddDataTagBatch(ids, mVals, new ICallBack() {
                    @Override
                    public void onSuccess(Object... results) {

                    }

                    @Override
                    public void onFailed(Object... errorInfos) {

                    }
                });
            } else {
                TagManager.updateDataTag((mDataInfo).dataId, mVals);
            }
            NoteViewFragmentActivity.SHOULD_GET_NOTE_AGIN = true;
        }
        YinjiApplication.should_load_note_again = true;
        YinjiApplication.should_load_collect_again = true;
        CommUtils.showToast(getResources().getString(R.string.tag_set_success));
        finish();
    }

    /**
     * 比较list的值
     * ***/
    private boolean equlsList(ArrayList list1,ArrayList list2 ){
        if(list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        list1.retainAll(list2);
        return !(list1.size() != list2.size());
    }
}
