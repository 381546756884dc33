/*
 * Supplies one gallery card per theme, choosing between a local preview image and the server
 * thumbnail. The list passed to the constructor is kept by reference and read on every count and
 * bind, so the caller's later changes show after notifyDataSetChanged.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldario.app.note.R;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery cards of the themes: the rendering.png of an installed template, else the theme's
 * thumbnail from the server list.
 */
public class TemplateSelectGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ThemeInfo> themeInfos;

    public TemplateSelectGalleryAdapter(Context context, ArrayList<ThemeInfo> themeInfos) {
        this.mContext = context;
        this.themeInfos = themeInfos;
    }

    @Override
    public int getCount() {
        return themeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return themeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; every card uses the same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_template_gallery, parent, false);
        }
        ThemeInfo info = themeInfos.get(position);
        // The preview lives at THEME_PATH/theme_id/letter_paper/rendering.png, and it only exists
        // once that template is installed.
        File rendering = new File(ResourceManager.THEME_PATH + File.separator + info.theme_id + File.separator + info.letter_paper, "rendering.png");
        ImageView iv_template = (ImageView) convertView.findViewById(R.id.iv_template);
        GlideImageLoader.displayImage(rendering.exists() ? "file://" + rendering.getPath() : info.thumbnail_url, iv_template);
        return convertView;
    }
}
