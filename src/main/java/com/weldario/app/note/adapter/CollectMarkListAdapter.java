/*
 * Binds each mark to a row showing its title, comment and formatted creation date, and forwards
 * row taps to one optional listener with the tapped position. The click handler is set once per
 * created holder, not on each bind, so it reads the position when tapped.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * Rows of marks: the marked passage's title, the comment and the creation date.
 */
public class CollectMarkListAdapter extends RecyclerView.Adapter<CollectMarkListAdapter.MarkHolder> {
    private Context mContext;
    /**
     * Starts empty so getItemCount works before setData; setData can replace it with null, which
     * counts as zero rows.
     */
    private ArrayList<BaseDataInfo> mData = new ArrayList<BaseDataInfo>();
    private OnItemClickListener mOnItemClickListener;

    public CollectMarkListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is kept by reference, so a row position indexes the caller's list.
     */
    public void setData(ArrayList<BaseDataInfo> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarkHolder(LayoutInflater.from(mContext).inflate(R.layout.item_collect_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(MarkHolder holder, int position) {
        BaseDataInfo info = mData.get(position);
        holder.tv_mark_title.setText(info.dataTitle);
        holder.tv_mark_content.setText(info.dataDescribe);
        // The date pattern comes from a string resource, so the shown format follows the app's
        // locale resources.
        holder.tv_mark_time.setText(CommUtils.formatDate(info.createTime, mContext.getString(R.string.year_month_day)));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked for a position in it.
        return mData == null ? 0 : mData.size();
    }

    class MarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_mark_title, tv_mark_content, tv_mark_time;

        MarkHolder(View view) {
            super(view);
            tv_mark_title = (TextView) view.findViewById(R.id.tv_mark_title);
            tv_mark_content = (TextView) view.findViewById(R.id.tv_mark_content);
            tv_mark_time = (TextView) view.findViewById(R.id.tv_mark_time);
            // One listener per holder, reused across rebinds; the position is looked up when the
            // click happens.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an adapter update
                // is pending, and it is passed on as is.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
