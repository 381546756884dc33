package com.weldario.app.note.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;

/**
 * List adapter with a selection flag per row position.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the selection: every current row is flagged unselected.
     */
    public void initDataSelect() {
        isSelected.clear();
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
    }
}
