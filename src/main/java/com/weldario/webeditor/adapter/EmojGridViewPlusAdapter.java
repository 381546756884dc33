/*
 * Adapter that shows drawable resource ids as 56 dp square images that keep their aspect inside
 * the square. setEmoji swaps in a whole new list and redraws, so one grid can serve several
 * sticker tabs.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** Picture stickers (drawable ids) of the sticker tabs. */
public class EmojGridViewPlusAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Not final because setEmoji replaces it; the adapter keeps the caller's list reference.
     */
    private ArrayList<Integer> emojis;

    public EmojGridViewPlusAdapter(Activity activity, ArrayList<Integer> emojis) {
        this.activity = activity;
        this.emojis = emojis;
    }

    public void setEmoji(ArrayList<Integer> emojis) {
        this.emojis = emojis;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView != null ? (ImageView) convertView : new ImageView(activity);
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        // Uses AbsListView layout params because the cells live in a grid.
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(emojis.get(position));
        return view;
    }
}
