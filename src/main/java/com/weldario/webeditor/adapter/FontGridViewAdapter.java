/*
 * Adapter that lists font names from an inflated item layout and marks the name equal to the
 * selected one through the view's selected state. setSelectPosition takes a font name, not a
 * position, stores it and redraws.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.webeditor.R;

import java.util.ArrayList;

/**
 * Font names of the font grid; the selected font is marked. Each item holds the WaveView
 * (wave_view_font) that shows its download.
 */
public class FontGridViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<String> fonts;
    /**
     * Starts as "def", so the entry named exactly def is marked until another name is set.
     */
    private String selected = "def";

    public FontGridViewAdapter(Activity activity, ArrayList<String> fonts) {
        this.activity = activity;
        this.fonts = fonts;
    }

    public void setSelectPosition(String fontName) {
        selected = fontName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_font_grid, parent, false);
        TextView name = (TextView) view.findViewById(R.id.tv_font_name);
        name.setText(fonts.get(position));
        // The match is exact and case-sensitive; a name that is not in the list marks nothing.
        name.setSelected(fonts.get(position).equals(selected));
        return view;
    }
}
