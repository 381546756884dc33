/*
 * Shows one ImageView per DataInfo, loading each from the local file path in its picture metadata.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldario.mark.model.entity.DataInfo;

import java.util.List;

/**
 * 图片足迹列表：每行一张图片(metaDataPictureInfo.comPicturePath)
 */
public class TrackListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<DataInfo> list;

    public TrackListAdapter(Activity activity, List<DataInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to ImageView, which holds because this adapter creates
        // no other row type.
        ImageView imageView = convertView == null ? new ImageView(activity) : (ImageView) convertView;
        imageView.setImageURI(android.net.Uri.parse("file://" + list.get(position).metaDataPictureInfo.comPicturePath));
        return imageView;
    }
}
