/*
 * Serves SpinnerItems to a spinner, inflating one TextView layout for the closed spinner and
 * another for the open list. The selected index starts from the list's own index. Each
 * setSelectedItem call mirrors the new index into the SpinnerItems, so both agree.
 */
package com.weldario.mark.yinjieditor.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Drop-down entries shown with the given text-view layouts (spinnerTag for the closed spinner,
 * dropdownTag for the list); colour entries show their title in their colour.
 */
public class SpinnerItemAdapter<T extends SpinnerItem> extends BaseAdapter {
    private final Context context;
    private final SpinnerItems<T> items;
    private final int spinnerLayout;
    private final int dropdownLayout;
    private int selectedItem;

    public SpinnerItemAdapter(Context context, SpinnerItems<T> items, int spinnerLayout, int dropdownLayout) {
        this.context = context;
        this.items = items;
        this.spinnerLayout = spinnerLayout;
        this.dropdownLayout = dropdownLayout;
        // Copied once; changes made later directly on the SpinnerItems are not seen here.
        this.selectedItem = items.getSelectedItem();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        items.setSelectedItem(selectedItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, spinnerLayout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, dropdownLayout);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Both layouts must have a TextView as their root, since both reused and inflated views
        // are cast to TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        T item = items.get(position);
        view.setText(item.getTitle());
        // Non-colour entries are set to black each time, because a recycled view may still carry
        // an earlier entry's colour.
        view.setTextColor(item instanceof FontColorSpinnerItem ? ((FontColorSpinnerItem) item).getColor() : Color.BLACK);
        return view;
    }
}
