/*
 * Adapter that shows templates with a thumbnail read from disk and a display name. For themes the
 * folder is the theme path plus the item's theme_id; otherwise it is the template path. The
 * protocol name is added to that folder, and a thumbnail.jpg there is decoded on each getView
 * call. setSelectPosition takes a protocol name, treats null as empty, and gives the matching item
 * the selected state.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Installed templates (or a theme's templates) with their local thumbnails; the template named
 * by setSelectPosition is marked.
 */
public class TemplateGridViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<TemplateInfo> list;
    private final boolean isTheme;
    private String selected = "";

    public TemplateGridViewAdapter(Activity activity, ArrayList<TemplateInfo> list, boolean isTheme) {
        this.activity = activity;
        this.list = list;
        this.isTheme = isTheme;
    }

    public void setSelectPosition(String protocolName) {
        selected = protocolName == null ? "" : protocolName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_template_grid, parent, false);
        TemplateInfo info = list.get(position);
        // For example, a theme item with theme_id 7 and protocol_name p reads
        // THEME_PATH/7/p/thumbnail.jpg.
        String folder = isTheme ? ResourceManager.THEME_PATH + File.separator + info.theme_id
                : ResourceManager.TEMPLATE_PATH;
        File thumbnail = new File(folder + File.separator + info.protocol_name, "thumbnail.jpg");
        ImageView image = (ImageView) view.findViewById(R.id.iv_template_thumbnail);
        // A missing file sets a null bitmap, so a recycled cell does not keep another template's
        // thumbnail.
        image.setImageBitmap(thumbnail.exists() ? BitmapFactory.decodeFile(thumbnail.getPath()) : null);
        TextView name = (TextView) view.findViewById(R.id.tv_template_name);
        // Falls back to the protocol name when the template has no display name.
        name.setText(info.template_name != null ? info.template_name : info.protocol_name);
        // Compared against a string that is never null, so a template with a null protocol name is
        // simply not marked.
        view.setSelected(selected.equals(info.protocol_name));
        return view;
    }
}
