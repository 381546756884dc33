/*
 * Shows push messages in a RecyclerView with one footer row after the last message. setData
 * replaces the list and refreshes all rows. getItemViewType marks position mData.size() as the
 * footer, which wraps the footView given to the constructor and is never bound. Message rows show
 * the content, an optional description and a formatted time, and a tap on a row goes to the
 * listener set through setOnItemClickListener.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.PushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的adapter
 */
public class PushInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * 当前的activity
     */
    private Activity mContext;
    /**
     * 底部
     */
    private View footView;
    /**
     * 显示的数据
     */
    private List<PushInfo> mData = new ArrayList<PushInfo>();

    /**
     * 初始化推送消息的view
     *
     * @param mContext
     * @param footView
     */
    public PushInformationAdapter(Activity mContext, View footView) {
        this.mContext = mContext;
        this.footView = footView;
    }

    /**
     * 添加数据
     *
     * @param mData
     */
    public void setData(List<PushInfo> mData) {
        // The list is kept by reference and must not be null, because getItemCount and
        // getItemViewType call size() on it; notifyDataSetChanged redraws every row.
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With three messages, positions 0 to 2 are messages and position 3 is the footer; with
        // none, position 0 is the footer.
        if (position == mData.size()) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Passing the parent with false gives the row the parent's layout params without
            // adding it, since RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_information, parent, false);
            MessageHolder vh = new MessageHolder(view);
            return vh;
        } else {
            //进行了判断，新见ViewHolder
            return new FooterViewHolder(footView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //如果是消息条目
        if (holder instanceof MessageHolder) {
            MessageHolder messageHolder = (MessageHolder) holder;
            PushInfo info = mData.get(position);
            messageHolder.tv_msg_title.setText(info.push_content);
            // An empty or null description hides its view, and a non-empty one makes it visible
            // again, which is needed because holders are recycled between rows.
            if (TextUtils.isEmpty(info.push_msg_des)) {
                messageHolder.tv_msg_des.setVisibility(View.GONE);
            } else {
                messageHolder.tv_msg_des.setVisibility(View.VISIBLE);
                messageHolder.tv_msg_des.setText(info.push_msg_des);
            }
            // push_time is shown with a year.month.day hour:minute pattern through
            // CommUtils.formatDate.
            messageHolder.tv_msg_date.setText(CommUtils.formatDate(info.push_time, "yyyy.M.d HH:mm"));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    private class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView goods_image;
        TextView tv_msg_title,tv_msg_des,tv_msg_date;
        View view, red_dot;

        public MessageHolder(View view) {
            super(view);
            this.tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
            this.tv_msg_des = (TextView) view.findViewById(R.id.tv_msg_des);
            this.tv_msg_date = (TextView) view.findViewById(R.id.tv_msg_date);
            // The whole row is clickable, and the holder acts as its own listener.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getPosition gives the holder's position at tap time, and it equals the index in
                // mData because messages start at position 0.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    //创建一个回调接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Public and may be null, in which case taps are ignored.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    
}
