/*
 * Adapter for a Gallery of font-size numbers, each drawn at its own size in dip inside a 48 dp
 * square cell. It reports Integer.MAX_VALUE items and wraps positions with %, so the list repeats.
 * The clicked size shows black in every repeat and the others show grey.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Font sizes of the endless size wheel (positions wrap with %); the clicked size is shown dark.
 */
public class SizeGridViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Integer> sizes;
    private int clickedPosition = -1;

    public SizeGridViewAdapter(Activity activity, ArrayList<Integer> sizes) {
        this.activity = activity;
        this.sizes = sizes;
    }

    public void setCilckedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list reports 0 items, because % by a size of zero would throw.
        return sizes.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return sizes.get(position % sizes.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(activity);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new Gallery.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        int value = sizes.get(position % sizes.size());
        view.setText(String.valueOf(value));
        // The text size is the value itself in dip, so each cell previews its size; a value of 20
        // draws at 20 dip.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
        // Comparing positions modulo the size marks every repeat. With 4 sizes, a click at 9 marks
        // positions 1, 5, 9 and so on.
        boolean clicked = clickedPosition >= 0 && position % sizes.size() == clickedPosition % sizes.size();
        view.setTextColor(clicked ? Color.BLACK : Color.GRAY);
        return view;
    }
}
