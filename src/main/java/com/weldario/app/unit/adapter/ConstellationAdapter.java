/*
 * RecyclerView adapter for a fixed list of thirteen choices, an undisclosed option followed by the
 * twelve signs, with ICON, the names and the dates all indexed by the same position. A check mark
 * is shown on the row at mSelectIndex. Tapping a row passes that row's name string, not its
 * position, to the OnItemListener.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;

public class ConstellationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //存储图标
    private static final int[] ICON = new int[]{
            R.mipmap.icon_constellation_secret,//保密
            R.mipmap.icon_constellation_aries,//白羊座
            R.mipmap.icon_constellation_taurus,//金牛座
            R.mipmap.icon_constellation_gemini,//双子座
            R.mipmap.icon_constellation_cancer,//巨蟹座
            R.mipmap.icon_constellation_leo,//狮子座
            R.mipmap.icon_constellation_virgo,//处女座
            R.mipmap.icon_constellation_libra,//天秤座
            R.mipmap.icon_constellation_scorpio,//天蝎座
            R.mipmap.icon_constellation_sagittarius,//射手座
            R.mipmap.icon_constellation_capricorn,//摩羯座
            R.mipmap.icon_constellation_aquarius,//水瓶座
            R.mipmap.icon_constellation_pisces//双鱼座
    };

    private Context mContext;
    private String[] constellation;
    private String[] constellationDate;
    /**
     * Public, and changed by setItemSelect without notifying, so the caller must refresh the view
     * for the check mark to move.
     */
    public int mSelectIndex = 0;
    private OnItemListener mListener;

    public ConstellationAdapter(Context cxt) {
        mContext = cxt;
        // Both arrays need at least as many entries as ICON, in the same order, since getItemCount
        // uses ICON.length for all three.
        constellation = mContext.getResources().getStringArray(R.array.constellation);
        constellationDate = mContext.getResources().getStringArray(R.array.constellation_date);
    }

    public void setItemSelect(int pos) {
        mSelectIndex = pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_constellation, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        // Position 0 is the undisclosed entry, so position 3 shows the Gemini icon beside the name
        // and date at index 3 of the string arrays.
        itemHolder.iv_constellation.setImageResource(ICON[position]);
        itemHolder.tv_constellation.setText(constellation[position]);
        itemHolder.tv_date.setText(constellationDate[position]);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, constellation[position]);
                }
            }
        });

        // Both branches set visibility so a recycled holder never keeps a stale check mark.
        if (mSelectIndex == position) {
            itemHolder.iv_select.setVisibility(View.VISIBLE);
        } else {
            itemHolder.iv_select.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return ICON.length;
    }

    public void setOnItemListener(OnItemListener listener) {
        mListener = listener;
    }


    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_constellation, iv_select;
        TextView tv_constellation, tv_date;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_constellation = (ImageView) itemView.findViewById(R.id.iv_constellation);
            tv_constellation = (TextView) itemView.findViewById(R.id.tv_constellation);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnItemListener {
        public void onClick(View view, String text);
    }

}
