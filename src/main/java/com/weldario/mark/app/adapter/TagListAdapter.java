/*
 * Shows tag names one per simple list row and refuses duplicates when they are added through
 * addTagName. A tap on a row sends the handler message 30 with the row's position as its object.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.mark.common.base.BaseMarkAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 已有标签列表；点一行把它的位置(消息30)交给handler
 */
public class TagListAdapter extends BaseMarkAdapter {
    private List<String> tagNames = new ArrayList<String>();

    public TagListAdapter(Context context, Handler handler) {
        super(context, handler);
    }

    public void setTagNames(List<String> tagNames) {
        // The given list is kept, not copied, and later additions write into it.
        this.tagNames = tagNames;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list; changes made through it are not announced to the view.
     */
    public List<String> getTagNames() {
        return tagNames;
    }

    /**
     * 已有同名标签时不加，返回false
     */
    public boolean addTagName(String name) {
        // The check uses equals, so case counts: with "work" present, "work" is refused and "Work"
        // is added.
        if (tagNames.contains(name)) {
            return false;
        }
        tagNames.add(name);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return tagNames.size();
    }

    @Override
    public Object getItem(int position) {
        return tagNames.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(tagNames.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is boxed into the message's obj field, where the receiver reads it.
                handler.sendMessage(handler.obtainMessage(30, position));
            }
        });
        return convertView;
    }
}
