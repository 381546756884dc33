/*
 * Maps adapter positions to an optional header at 0, the note rows after it and an optional footer
 * last, and chooses a view type per position. Header and footer use their own type ids and a
 * full-span holder; note rows get a type from the note's class and theme, and subclasses create
 * and bind those holders. Positions and counts are recomputed from mHeaderView, list and
 * mFooterView on each call, so changing one of them must be followed by the matching notify call.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.recycleholder.BaseHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;

/**
 * Grid adapter over a list of notes, with an optional header and footer view that span the whole
 * width. Item view types are the ordinals of MainRecycleViewAdapter.ITEM_TYPE, chosen by the
 * theme note's ntype.
 */
public abstract class StaggeredGridLayoutAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Kept well above the ITEM_TYPE ordinals so they never collide with a note row's type.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_FOOTER = 1001;

    protected Context mContext;
    protected ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();
    protected View mHeaderView;
    private View mFooterView;

    public StaggeredGridLayoutAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is kept by reference.
     */
    public void setDataInfos(ArrayList<BaseDataInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * For a list that has grown by the last count rows: only those rows are inserted.
     */
    public void setDataInfos(ArrayList<BaseDataInfo> list, int count) {
        this.list = list;
        // Example: with a header and a list grown from 10 to 15 rows, count 5 inserts 5 rows
        // starting at 1 + 15 - 5 = 11.
        notifyItemRangeInserted(getHeaderCount() + list.size() - count, count);
    }

    public void setFooterView2(View footerView) {
        // Setting the same view again changes nothing and sends no notification.
        if (mFooterView == footerView) {
            return;
        }
        if (mFooterView != null) {
            mFooterView = null;
            // Runs after clearing the field, so getItemCount has already dropped by one and equals
            // the old footer position: header plus 10 rows plus footer is 12, the footer sat at
            // 11, and the new count is 11.
            notifyItemRemoved(getItemCount());
        }
        mFooterView = footerView;
        if (footerView != null) {
            // With the new footer counted, the last position is the footer's.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public boolean hasHeader() {
        return mHeaderView != null;
    }

    /**
     * The row at an adapter position, or null for the header, the footer or a position outside.
     */
    public BaseDataInfo getDataInfo(int position) {
        // Example: with a header, position 0 gives index -1 and null; position 3 gives list index
        // 2; a position past the list gives null.
        int index = position - getHeaderCount();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + list.size() + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first because position 0 would otherwise map to the first note.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        BaseDataInfo info = getDataInfo(position);
        // The header case is already handled above, so a null row here is the footer.
        if (info == null) {
            return TYPE_FOOTER;
        }
        // Matched by class name string, so this adapter needs no compile-time reference to that
        // class.
        if (info.getClass().getName().equals("com.weldario.app.en.note.entity.FBAdsDataInfo")) {
            return MainRecycleViewAdapter.ITEM_TYPE.facebookads.ordinal();
        }
        // Any row that is not a JsonDataInfo is drawn as a plain note.
        if (!(info instanceof JsonDataInfo)) {
            return MainRecycleViewAdapter.ITEM_TYPE.note.ordinal();
        }
        // A null or unknown ntype falls through to the plain note type.
        String ntype = ((JsonDataInfo) info).ntype;
        if ("TodoTheme".equals(ntype)) {
            return MainRecycleViewAdapter.ITEM_TYPE.todo.ordinal();
        } else if ("CardTheme".equals(ntype)) {
            return MainRecycleViewAdapter.ITEM_TYPE.card.ordinal();
        } else if ("CountDownTheme".equals(ntype)) {
            return MainRecycleViewAdapter.ITEM_TYPE.count.ordinal();
        } else if ("DiaryTheme".equals(ntype)) {
            return MainRecycleViewAdapter.ITEM_TYPE.diary.ordinal();
        } else if ("PictureStoryTheme".equals(ntype)) {
            return MainRecycleViewAdapter.ITEM_TYPE.story.ordinal();
        }
        return MainRecycleViewAdapter.ITEM_TYPE.note.ordinal();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer reuse the single stored view instead of inflating a new one.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View view = viewType == TYPE_HEADER ? mHeaderView : mFooterView;
            // The load-more footer is also the ListView's footer; a ListView refuses removeView.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeViewInLayout(view);
            }
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span makes the header or footer cover every column of the staggered grid
            // instead of one cell.
            params.setFullSpan(true);
            view.setLayoutParams(params);
            // The holder binds nothing itself; onBindViewHolder sends header and footer to their
            // own bind hooks.
            return new BaseHolder(view) {
                @Override
                public void setDataToViewItem(BaseDataInfo baseDataInfo) {
                }
            };
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Recomputes the type from the position so header, footer and notes each reach their own
        // bind hook.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            onBindHeaderView(holder.itemView);
        } else if (viewType == TYPE_FOOTER) {
            onBindFooterView(holder.itemView);
        } else {
            onBindItemView(holder, getDataInfo(position));
        }
    }

    public abstract BaseHolder onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemView(BaseHolder holder, BaseDataInfo dataInfo);

    protected abstract void onBindHeaderView(View headerView);

    protected abstract void onBindFooterView(View footerView);
}
