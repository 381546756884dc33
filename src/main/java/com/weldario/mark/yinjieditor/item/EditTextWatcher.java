/*
 * Keeps the editor's character counter in step with typing. After each edit it re-reads the whole
 * list content from the adapter's manager and shows its trimmed length in the adapter's count
 * view. It then hides the adapter's placeholder picture and raises a flag that text has changed.
 */
package com.weldario.mark.yinjieditor.item;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.weldario.mark.yinjieditor.content.EditTextContent;
import com.weldario.mark.yinjieditor.listview.ListViewAdapter;

/**
 * 监听文字变化，更新字数统计
 *
 */
public class EditTextWatcher implements TextWatcher {
    /**
     * Set to true on every text change and never cleared here, so it only tells whether any edit
     * happened since it was last reset elsewhere.
     */
    public Boolean changeflag = false;
    /**
     * Room Content Manager
     */
    private EditTextContent content;

    /**
     * Adapter
     */
    private ListViewAdapter listViewAdapter;

    /**
     * ItemEditText原型
     */
    private ItemEditText itemEditText;

    /**
     * 构造函数，需要将EditTextContent 和 ListViewAdapter注入，以便调用相关函数
     *
     * @param content EditTextContent
     * @param listViewAdapter ListViewAdapter
     */
    public EditTextWatcher(EditTextContent content, ListViewAdapter listViewAdapter) {
        this.content = content;
        this.listViewAdapter = listViewAdapter;
    }

    /**
     * 设置相关EditText
     */
    public Boolean setEditText(ItemEditText editText) {
        itemEditText = editText;
        return true;
    }

    /**
     * 删除与EditText的关联
     */
    public Boolean unsetEditText() {
        itemEditText = null;
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = s.toString();
        String start_input = input.toString();
        int point = start_input.indexOf("\n");

        changeflag = true;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts all list content, not just the attached EditText; trim drops leading and trailing
        // whitespace, so "  ab " shows 字:2.
        String strcontent = listViewAdapter.getListViewManager().getStringContent().toString();
        listViewAdapter.count.setText("字:"+strcontent.trim().length());
        //隐藏默认背景
        if(listViewAdapter.iv_pic_bg!=null)listViewAdapter.iv_pic_bg.setVisibility(View.GONE);
    }
}
