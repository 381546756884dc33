/*
 * Binds a list of NoteBookInfo entries to RecyclerView rows, each showing the notebook's name and
 * a check box that mirrors its isLocked flag. The caller registers a listener with
 * setOnItemListener and supplies rows with setAdapterData. A tap on a row's check box goes to the
 * listener with that row's bind-time position and bookId. Changing isLocked and redrawing the rows
 * is left to the listener's owner.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.NoteBookInfo;

import java.util.ArrayList;

public class NotebookPasswordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, once setAdapterData runs; it starts empty, so the item count
     * is 0 until data arrives.
     */
    private ArrayList<NoteBookInfo> mList;
    private Context mContext;
    private ItemListener mItemListener;

    public interface ItemListener{
        void OnItemCheckBoxClick(View view, int pos,String bookId);
    }

    public NotebookPasswordAdapter(Context context){
        this.mContext = context;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<NoteBookInfo> books){
        mList = books;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(mList.size() > 0){
            return mList.size();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_noteook_password, null);
        PasswordHolder holder = new PasswordHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        PasswordHolder pwHolder = (PasswordHolder)holder;
        final NoteBookInfo noteBookInfo = mList.get(pos);
        pwHolder.item_text.setText(noteBookInfo.bookname);

        // Both states are set explicitly because holders are recycled: a row reused from a locked
        // notebook would otherwise keep its check.
        if(noteBookInfo.isLocked){
            pwHolder.cb_toggle.setChecked(true);
        }else{
            pwHolder.cb_toggle.setChecked(false);
        }

        // A fresh listener is attached on every bind so the closure captures this row's pos and
        // bookId. The listener is called without a null check, so setOnItemListener must run
        // before any check box is tapped.
        pwHolder.cb_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.OnItemCheckBoxClick(v,pos,noteBookInfo.bookId);
            }
        });

    }

    /**
     * Looks up the row's child views once, when the holder is created; binding writes only
     * item_text and cb_toggle.
     */
    static class PasswordHolder extends RecyclerView.ViewHolder{
        TextView item_text;
        CheckBox cb_toggle;
        View item_divider;

        public PasswordHolder(View v){
            super(v);
            item_text = (TextView)v.findViewById(R.id.item_text);
            cb_toggle = (CheckBox) v.findViewById(R.id.cb_toggle);
            item_divider = v.findViewById(R.id.item_divider);
        }
    }


    public void setOnItemListener(ItemListener lis){
        this.mItemListener = lis;
    }

}
