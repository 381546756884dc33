/*
 * Lists notebooks in a RecyclerView, each row showing the name and a selection mark. The mark is
 * visible only on rows whose isMain equals 1. setAdapterData replaces the list and redraws every
 * row. A tap on a row's item_parent passes the bind-time position and the NoteBookInfo to the
 * ItemListener. Updating isMain and refreshing the rows is left to that listener's owner.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

public class SetDefNotebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by reference in setAdapterData, so later changes the caller makes to the same list
     * show up on the next refresh.
     */
    private ArrayList<NoteBookInfo> mList;
    private int mCurrentPos = 0;
    private ItemListener mItemListener;

    public interface ItemListener {
        void OnItemClick(View v, int pos, NoteBookInfo noteBook);
    }

    public SetDefNotebookAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * Stores pos in mCurrentPos only; binding decides the mark from each notebook's isMain, not
     * from this value.
     */
    @Deprecated
    public void setClickPos(int pos) {
        this.mCurrentPos = pos;
    }

    public void setAdapterData(ArrayList<NoteBookInfo> books) {
        mList = books;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mList.size() > 0) {
            return mList.size();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_set_def_notebook, null);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        MyHolder eHolder = (MyHolder) holder;
        final NoteBookInfo noteBook = mList.get(pos);
        eHolder.item_text.setText(noteBook.bookname);

        // The mark follows the data rather than the last tap, so it moves only after isMain
        // changes and the rows are refreshed. INVISIBLE keeps the icon's space so the names stay
        // aligned.
        if (noteBook.isMain == 1) {
            eHolder.iv_select_state.setVisibility(View.VISIBLE);
        } else {
            eHolder.iv_select_state.setVisibility(View.INVISIBLE);
        }

        // The whole row area is the tap target, and the closure captures this row's pos and
        // notebook. The listener is null-checked at click time.
        eHolder.item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.OnItemClick(v, pos, noteBook);
                }
            }
        });
    }


    /**
     * Caches the row's views by id once per inflated row; binding writes item_text and
     * iv_select_state and sets the click on item_parent.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        View item_divider;
        ImageView iv_select_state;
        LinearLayout item_parent;

        public MyHolder(View v) {
            super(v);
            item_text = (TextView) v.findViewById(R.id.item_text);
            item_divider = v.findViewById(R.id.item_divider);
            iv_select_state = (ImageView) v.findViewById(R.id.iv_select_state);
            item_parent = (LinearLayout) v.findViewById(R.id.item_parent);
        }
    }

    public void setOnItemListener(ItemListener lis) {
        this.mItemListener = lis;
    }
}
