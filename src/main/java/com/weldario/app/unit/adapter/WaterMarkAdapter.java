/*
 * Shows watermark choices as icon rows. Each row is drawn in one of two icon views depending on
 * its tag, and is circled when its tag matches the selected tag. A row tap reports that tag to the
 * ItemListener. The owner then passes a tag to setSelectPosition, which moves the circle and
 * redraws every row. setList swaps the data without notifying, so a refresh has to follow it.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.entity.WaterMarkModel;

import java.util.ArrayList;

public class WaterMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<WaterMarkModel> mList;
    private Context mContext;
    private ItemListener mListener;
    /**
     * Tag of the selected watermark, compared with each model's tag during binding; it starts as
     * "1".
     */
    private String mTagName = "1";

    public interface ItemListener {
        void onClick(View v, String changeLine);
    }

    public WaterMarkAdapter(Context activity) {
        this.mContext = activity;
        mList = new ArrayList<>();
    }

    /**
     * Only replaces the reference; no redraw happens until setSelectPosition or
     * notifyDataSetChanged is called.
     */
    public void setList(ArrayList<WaterMarkModel> list) {
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_water_mark, null);
        ItemHolder holder = new ItemHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder popupHolder = (ItemHolder) holder;
        final WaterMarkModel model = mList.get(position);

        // Both icons are hidden first because holders are recycled; otherwise a row reused from
        // the other tag kind would show two icons.
        popupHolder.iv_icon.setVisibility(View.GONE);
        popupHolder.iv_icon2.setVisibility(View.GONE);
        // model.tag must be non-null because equals is called on it. Tag "2" shows iv_icon2 and
        // any other tag shows iv_icon; both get the same image, so the visible one shows it.
        if(model.tag.equals("2")) {
            popupHolder.iv_icon2.setVisibility(View.VISIBLE);
        } else {
            popupHolder.iv_icon.setVisibility(View.VISIBLE);
        }
        popupHolder.iv_icon.setImageResource(model.icon);
        popupHolder.iv_icon2.setImageResource(model.icon);

        // 背景圈圈
        popupHolder.view_bg.setVisibility(View.GONE);
        // Example: with mTagName "1", only rows whose tag is "1" show view_bg, and every other row
        // keeps the GONE set just above.
        if(mTagName.equals(model.tag)) {
            popupHolder.view_bg.setVisibility(View.VISIBLE);
        }

        // The click reports the model's tag, not its position, and that tag is the value
        // setSelectPosition expects back.
        popupHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, model.tag);
                }
            }
        });
    }

    /**
     * Redraws every row, because both the old and the new selected row must change their circle.
     */
    public void setSelectPosition(String tagName) {
        mTagName = tagName;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Treats a null list from setList as empty rather than failing on the count.
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemListener(ItemListener litener) {
        this.mListener = litener;
    }

    /**
     * Holds the two icon views and the selection circle, looked up by id once per inflated row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon;
        public ImageView iv_icon2;
        public View view_bg;

        public ItemHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
            view_bg = (View) view.findViewById(R.id.view_bg);
        }
    }
}
