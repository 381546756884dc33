package com.weldario.app.unit.view.rvtouchhelper;

import android.support.v7.widget.RecyclerView;

/**
 * A view holder told when its drag starts and ends.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemClear();
}
