/*
 * Fills a gallery with one thumbnail per template. For each position it asks the download manager
 * for that template's info, loads the thumbnail through Glide, and shows the lock mark only for
 * the three locked states. Row views are recycled, so the lock visibility is set on every bind,
 * both visible and gone.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

import java.util.ArrayList;

/**
 * The template previews of TemplateDetailActivity's gallery, with a lock mark on locked ones.
 */
public class TemplateDetailGalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<TemplateInfo> mList;

    public TemplateDetailGalleryAdapter(Context context, ArrayList<TemplateInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, because the list has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_template_gallery, parent, false);
        }
        // The info is built anew on each bind, so the thumbnail and the state are those of the
        // download manager when the row is drawn.
        DownloadInfo info = DownloadManager.getInstance().initInfo(mList.get(position));
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_template);
        String url = info.getThumbnailUrl();
        if (url != null) GlideImageLoader.displayImage(url.startsWith("/") ? "file://" + url : url, pic);
        int state = info.getState();
        convertView.findViewById(R.id.iv_template_lock).setVisibility(state == DownloadManager.STATE_LOCK
                || state == DownloadManager.STATE_LOCK_NEED_REPLY || state == DownloadManager.STATE_LOCK_NEED_TASK ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
