/*
 * Adapter for a Gallery of round colour swatches built from colour resource ids. It reports
 * Integer.MAX_VALUE items and maps each position into the list with %, so the list repeats without
 * end. setCilckedPosition stores the picked position and redraws, and every repeat of that colour
 * then gets a thick dark ring.
 */
package com.weldario.webeditor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * Colour swatches of the colour wheel. The wheel scrolls endlessly, so positions run far past the
 * list and are wrapped back with %; the clicked swatch gets a ring.
 */
public class ColorGridViewAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Integer> colors;
    private int clickedPosition = -1;

    public ColorGridViewAdapter(Activity activity, ArrayList<Integer> colors) {
        this.activity = activity;
        this.colors = colors;
    }

    public void setCilckedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list reports 0 items, because % by a size of zero would throw.
        return colors.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position % colors.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : new View(activity);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new Gallery.LayoutParams(size, size));
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // The entries are colour resource ids that are resolved here, not raw colour values.
        swatch.setColor(activity.getResources().getColor(colors.get(position % colors.size())));
        // Comparing positions modulo the size marks every repeat. With 5 colours, a click at 12
        // marks positions 2, 7, 12 and so on.
        boolean clicked = clickedPosition >= 0 && position % colors.size() == clickedPosition % colors.size();
        // The ring is an eighth of the cell wide when picked; other swatches get a 1-pixel light
        // outline.
        swatch.setStroke(clicked ? size / 8 : 1, clicked ? Color.DKGRAY : Color.LTGRAY);
        view.setBackground(swatch);
        return view;
    }
}
