/*
 * Builds the template grid's item and header views from a list of templates and the download
 * manager's per-template state. Each row looks up its download info on every bind, so lock,
 * download and selection marks always follow the current state. The selected template name is
 * shared with TemplateSelectActivity's static templateName and redraws the grid when changed. The
 * adapter registers itself as a download observer on construction and redraws the whole grid on
 * any state change.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.TemplateDetailActivity;
import com.weldario.app.unit.activity.TemplateSelectActivity;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.webeditor.downloadmanager.DownloadInfo;
import com.weldario.webeditor.downloadmanager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The template store grid, grouped under headers by type_name. An installed template is chosen
 * with a tap; any other opens TemplateDetailActivity, where it is downloaded or unlocked. Download
 * state changes redraw the grid.
 */
public class StickyGridHeadersSimpleArrayAdapter<T extends TemplateInfo> extends BaseAdapter implements DownloadManager.DownloadObserver {
    private final TemplateSelectActivity mActivity;
    private final LayoutInflater mInflater;
    private final int mHeaderResId;
    private final int mItemResId;
    /**
     * Replaced by reference in setTemplateList; positions index whatever list the caller last
     * passed in.
     */
    private List<T> mItems = new ArrayList<T>();
    private String mSelectName;

    public StickyGridHeadersSimpleArrayAdapter(TemplateSelectActivity activity, int headerResId, int itemResId) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        // Registering here makes every later state change in the download manager redraw this
        // adapter's grid.
        DownloadManager.getInstance().registerDownloadObserver(this);
    }

    public void setSelectPosition(String templateName) {
        mSelectName = templateName;
        notifyDataSetChanged();
    }

    public void setTemplateList(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows with the same type_name get the same id and so share one header; a null type_name gives
     * id 0.
     */
    public long getHeaderId(int position) {
        String type = getItem(position).type_name;
        return type == null ? 0 : type.hashCode();
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled header view when one is passed in, inflating only the first time.
        if (convertView == null) convertView = mInflater.inflate(mHeaderResId, parent, false);
        ((TextView) convertView.findViewById(R.id.tv_header)).setText(getItem(position).type_name);
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = mInflater.inflate(mItemResId, parent, false);
        final T info = getItem(position);
        // Fetches the template's download info afresh on each bind so the marks below reflect the
        // latest state.
        final DownloadInfo downloadInfo = DownloadManager.getInstance().initInfo(info);
        int state = downloadInfo.getState();
        ((TextView) convertView.findViewById(R.id.tv_template_name)).setText(info.template_name);
        ImageView pic = (ImageView) convertView.findViewById(R.id.iv_template_pic);
        if (downloadInfo.getThumbnailUrl() != null && !downloadInfo.getThumbnailUrl().equals(pic.getTag())) {
            pic.setTag(downloadInfo.getThumbnailUrl());
            String url = downloadInfo.getThumbnailUrl();
            GlideImageLoader.displayImage(url.startsWith("/") ? "file://" + url : url, pic);
        }
        // Three lock states all show the lock icon.
        boolean locked = state == DownloadManager.STATE_LOCK || state == DownloadManager.STATE_LOCK_NEED_REPLY
                || state == DownloadManager.STATE_LOCK_NEED_TASK;
        convertView.findViewById(R.id.iv_template_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
        // The download icon shows only for templates that are neither locked nor finished, so at
        // most one of lock and download is visible.
        convertView.findViewById(R.id.iv_template_down).setVisibility(!locked && state != DownloadManager.STATE_FINISH ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_template_select).setVisibility(
                state == DownloadManager.STATE_FINISH && info.protocol_name.equals(mSelectName) ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state at tap time, not the value captured at bind time, so a download
                // that finished since the last redraw selects immediately.
                if (downloadInfo.getState() == DownloadManager.STATE_FINISH) {
                    // Stores the choice in the activity's static field as well as in this adapter,
                    // then redraws to move the check mark.
                    TemplateSelectActivity.templateName = info.protocol_name;
                    setSelectPosition(info.protocol_name);
                    return;
                }
                Intent intent = new Intent(mActivity, TemplateDetailActivity.class);
                // Passes a copy of the whole list plus the tapped index, so the detail screen
                // receives every template and knows which one was tapped.
                intent.putExtra("list", new ArrayList<T>(mItems));
                intent.putExtra("index", position);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void onDownloadStateChange(DownloadInfo downloadInfo) {
        // Redraws on the UI thread, since download callbacks may arrive from another thread and
        // adapter changes must be made on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Progress changes are ignored; the grid shows no progress, only state.
     */
    @Override
    public void onDownloadProgressChange(DownloadInfo downloadInfo) {
    }
}
