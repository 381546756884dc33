package com.weldario.mark.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 标签云：每格为标签名与它的笔记数
 */
public class CloudTagAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> tags;
    private final List<Integer> counts;

    public CloudTagAdapter(Context context, List<String> tags, List<Integer> counts) {
        this.context = context;
        this.tags = tags;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(tags.get(position) + " (" + counts.get(position) + ")");
        return convertView;
    }
}
