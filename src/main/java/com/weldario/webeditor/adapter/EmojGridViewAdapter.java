/*
 * Adapter that shows one emoji string per grid cell as centred 24 sp text, in list order.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** One page of unicode emoji. */
public class EmojGridViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> emojis;

    public EmojGridViewAdapter(Activity activity, List<String> emojis) {
        this.activity = activity;
        this.emojis = emojis;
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
        // A recycled cell is cast to TextView, so the grid must only hand back views this adapter
        // created.
        TextView view = convertView != null ? (TextView) convertView : new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        view.setText(emojis.get(position));
        return view;
    }
}
