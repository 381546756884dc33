/*
 * Feeds a RecyclerView with one day's data entries, each row showing the entry time as HH:mm, its
 * title and its description. When the header switch is on and the open channel is "diary", an
 * extra tips row sits at adapter position 0, so getItemCount, getItemViewType and onBindViewHolder
 * all apply the same test and shift positions by one. Tapping the header's clear icon turns the
 * switch off and redraws the list without it. Row taps go to the registered OnItemListener with an
 * index into the data list, not the adapter position.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * 日历详情数据列表适配器
 */
public class CalendarDayDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private ArrayList<BaseDataInfo> mList;

    /**
     * Compared with "diary" by equals in three places, so it must not be null; only "diary" allows
     * the header row.
     */
    private String mOpenChannel; //触发打开的数据
    /**
     * True from the constructor; once cleared through the header's clear icon it stays off until
     * setHeaderView(true) is called.
     */
    private boolean mOpenHeaderView; //头部控件开关

    private OnItemListener mListener; //条目监听

    //条目类型
    private static final int ITEM_HEADER = 0;
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_FOOTER = 2;

    public CalendarDayDataAdapter(Context context)
    {
        mContext = context;
        mList = new ArrayList<>();
        mOpenHeaderView = true;
        mOpenChannel = "diary";
    }

    /**
     * Does not notify the RecyclerView, so a new channel takes effect on the next refresh, such as
     * setDataList.
     */
    public void setOpenChannel(String openChannel)
    {
        mOpenChannel = openChannel;
    }

    public void setHeaderView(boolean openHeaderView)
    {
        mOpenHeaderView = openHeaderView;
        notifyDataSetChanged();
    }

    //传递列表给适配器
    public void setDataList(ArrayList<BaseDataInfo> list)
    {
        // Keeps the caller's list object itself, so later changes to that list appear on the next
        // bind.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_HEADER)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_encrypted_content_tips, null);
            return new HeaderHolder(view);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_day_data, null);
        return new DayDataHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_HEADER)
        {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            headerHolder.iv_clear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the header row and redraws, so every data row moves up one adapter
                    // position.
                    setHeaderView(false);
                }
            });

            return;
        }

        if (viewType == ITEM_NORMAL)
        {
            // Example: with three entries and the header shown, getItemCount is 4 and adapter
            // position 1 maps to mList index 0.
            if (mOpenHeaderView && mOpenChannel.equals("diary"))
            {
                position --; //预留 header
            }

            DayDataHolder dayHolder = (DayDataHolder)holder;

            BaseDataInfo info = mList.get(position);
            dayHolder.tv_time.setText(DateUtil.getFormatDate(info.createTime, "HH:mm"));
            dayHolder.tv_title.setText(info.dataTitle);
            dayHolder.tv_content.setText(info.dataDescribe);

            // Captures the data-list index after the header shift, so the listener receives a
            // position in the list given to setDataList.
            final int pos = position;
            dayHolder.rl_item_parent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.OnItemClick(v, pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // Must match the header test in getItemViewType and onBindViewHolder, or adapter positions
        // and list indexes would be off by one.
        if (mOpenHeaderView && mOpenChannel.equals("diary"))
        {
            return mList.size() + 1; //预留 header
        }

        return mList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 can be the header; every other position, and every position when the
        // header is off, is a data row.
        if (position == 0 && mOpenHeaderView && mOpenChannel.equals("diary"))
        {
            return ITEM_HEADER;
        }

        return ITEM_NORMAL;
    }

    public void setItemListener(OnItemListener listener)
    {
        mListener = listener;
    }

    public interface OnItemListener
    {
        void OnItemClick(View view, int position);
    }

    //头部 Holder
    static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView iv_clear;

        public HeaderHolder(View itemView)
        {
            super(itemView);

            iv_clear = (ImageView)itemView.findViewById(R.id.iv_clear);
        }
    }

    //单日数据 Holder
    static class DayDataHolder extends RecyclerView.ViewHolder
    {
        TextView tv_time;
        TextView tv_title;
        TextView tv_content;
        RelativeLayout rl_item_parent;

        public DayDataHolder(View itemView)
        {
            super(itemView);

            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_content = (TextView)itemView.findViewById(R.id.tv_content);
            rl_item_parent = (RelativeLayout)itemView.findViewById(R.id.rl_item_parent);
        }
    }
}
