/*
 * Holds an ordered list of ActionItems and one click listener, with items looked up by the
 * position they were added at.
 */
package com.weldario.mark.yinjieditor.actionmenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A small menu of ActionItems; a pick reports the item's position and id. */
public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    /**
     * Positions follow insertion order, and an index outside 0 to size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public ActionItem getActionItem(int pos) {
        return items.get(pos);
    }

    /**
     * Only one listener is kept, so setting another replaces the previous one and null clears it.
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }
}
