/*
 * Builds a list of lettered rows, each holding a wrapping group of tag chips that show a tag's
 * name and count and report taps and long presses by the tag's data id. Callers hand over the
 * grouped data with setData, where the key list and the value list are parallel: row n shows key n
 * as its heading and the tags at value index n. One extra row, at the index equal to the key
 * list's length, shows "#" with the special tags given to the constructor. getView rebuilds each
 * row's chips from scratch and sends taps to whatever listener setOnOperateInfoTagListener last
 * stored.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.entity.TagModel;
import com.weldario.app.unit.view.ColorfulTagLayout;
import com.weldario.mark.common.utils.DrawableUtil;

import java.util.ArrayList;
import java.util.TreeMap;

public class InfoTagAdapter extends BaseAdapter {
    private OperateInfoTagListener mInfoTagListener;
    private Context mContext;
    /** 标签标签文本框距LinearLayout的左右边距 */
    private int textHorPadding;
    /**
     * Top and bottom padding in pixels applied to each chip, paired with textHorPadding for left
     * and right.
     */
    private int textVerPadding;
    /** 标签标签LinearLayout的圆角 */
    private float mRadius;
    /** 标签标签文本框的线宽 */
    private int mStroke;
    @Deprecated
    private int mLayoutPadding;
    /** 标签标签LinearLayout的横竖边距 */
    private int mLayoutSpacing;


    private TreeMap<String, ArrayList<TagModel>> treeMapData; //输入数据
    private ArrayList<String> treeMapKeyList = new ArrayList<>();
    private ArrayList<ArrayList<TagModel>> treeMapValueList = new ArrayList<>();
    private ArrayList<TagModel> specialTag = new ArrayList<>();

    @Deprecated
    private ArrayList<TagModel> mList;

    /**
     * Replaces the grouped data without calling notifyDataSetChanged, so the list shows the new
     * rows only after the caller notifies it. keyList and valueList must be the same length and in
     * the same order, because getView reads both at one index.
     */
    public void setData(TreeMap<String, ArrayList<TagModel>> treeMap, ArrayList<String> keyList, ArrayList<ArrayList<TagModel>> valueList) {
        this.treeMapData = treeMap;
        this.treeMapKeyList = keyList;
        this.treeMapValueList = valueList;
    }

    /**
     * Reads every size once from dimension resources; getDimension gives pixels as a float and the
     * int casts truncate, so 12.6 px becomes 12. specialTag is stored as given and fills the "#"
     * row.
     */
    public InfoTagAdapter(Context context, ArrayList<TagModel> specialTag) {
        this.mContext = context;
        this.specialTag = specialTag;
        textHorPadding = (int) context.getResources().getDimension(R.dimen.ctl_hot_view_hor_padding);
        textVerPadding = (int) context.getResources().getDimension(R.dimen.ctl_hot_view_ver_padding);
        // Cast to int before being stored in a float, so the corner radius loses its fraction: 6.5
        // px is stored as 6.0.
        mRadius = (int) context.getResources().getDimension(R.dimen.ctl_hot_view_radius);
        mStroke = (int) context.getResources().getDimension(R.dimen.ctl_view_stroke);
        mLayoutPadding = (int) context.getResources().getDimension(R.dimen.ctl_layout_padding);
        mLayoutSpacing = (int) context.getResources().getDimension(R.dimen.ctl_layout_spacing);
    }



    @Override
    public int getCount() {
        // The count comes from the map passed to setData, not from the key list, so setData must
        // run before the list first asks for a count.
        return treeMapData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String pinYinChar = null;
        ArrayList<TagModel> tagArrayList = null;
        // Picks the row's data by position. Below the key list's length it reads the parallel
        // lists; exactly at that length it is the "#" row with the special tags; past it the
        // heading is null and no chips are added. With three keys, position 3 is the "#" row.
        if (position < treeMapKeyList.size()) {
            pinYinChar = treeMapKeyList.get(position);
            tagArrayList = treeMapValueList.get(position);
        } else if (position == treeMapKeyList.size()) {
            pinYinChar = "#";
            tagArrayList = specialTag;
        }

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_info_tag, null);

        }
        // The holder is cached in the row's tag, so findViewById runs only once per inflated row.
        InfoTagHolder holder = InfoTagHolder.getHolder(convertView);
        holder.tv_pinyin_char.setText(pinYinChar);
        // A recycled row still carries the previous row's chips, so they are cleared before the
        // new ones are added.
        holder.ctl_tags_container.removeAllViews();
        holder.ctl_tags_container.setHorizontalSpacing(mLayoutSpacing);
        holder.ctl_tags_container.setVerticalSpacing(mLayoutSpacing);

        if (tagArrayList != null) {
            for (int i = 0; i < tagArrayList.size(); i++) {
                final TagModel tagModel = tagArrayList.get(i);
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_info_tag_child, null);
                relativeLayout.setPadding(textHorPadding, textVerPadding, textHorPadding, textVerPadding);//设置文本框外边距
                TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_item_tag_name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                // The chip text is the name followed by the count in brackets, so a tag "work"
                // with count 5 reads "work(5)".
                textView.setText(tagModel.tagName + "(" + tagModel.tagCount + ")");

                // The pressed and normal backgrounds are built from the same light cyan colours,
                // mRadius and mStroke, so a chip looks the same in both states.
                GradientDrawable pressDrawable = DrawableUtil.generateDrawable(mContext.getResources().getColor(R.color.light_cyan), mRadius, mStroke, 1, mContext.getResources().getColor(R.color.light_cyan));
                GradientDrawable normalDrawable = DrawableUtil.generateDrawable(mContext.getResources().getColor(R.color.light_cyan), mRadius, mStroke, 1, mContext.getResources().getColor(R.color.light_cyan));
                Drawable drawable = DrawableUtil.generateSelector(pressDrawable, normalDrawable);

                relativeLayout.setBackgroundDrawable(drawable);

                holder.ctl_tags_container.addView(relativeLayout);
                // Copied into a final local so each chip's listeners report the data id of their
                // own tag, not the last one in the loop.
                final String dataId = tagModel.data_id;

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mInfoTagListener != null) {
                            mInfoTagListener.onInfoTagClick(v, dataId);
                        }
                    }
                });

                relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mInfoTagListener != null) {
                            mInfoTagListener.onInfoTagLongClick(v, dataId);
                        }
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            }
        }
        return convertView;
    }

    static class InfoTagHolder {
        TextView tv_pinyin_char;
        LinearLayout linear_layout;
        ColorfulTagLayout ctl_tags_container;

        public InfoTagHolder(View convertView) {
            tv_pinyin_char = (TextView) convertView.findViewById(R.id.tv_pinyin_char);
            linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            ctl_tags_container = (ColorfulTagLayout) convertView.findViewById(R.id.ctl_tags_container);
        }

        public static InfoTagHolder getHolder(View convertView) {
            // A holder is created and stored only the first time a view is seen; later calls
            // return the one kept in the view's tag.
            InfoTagHolder holder = (InfoTagHolder) convertView.getTag();
            if (holder == null) {
                holder = new InfoTagHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Callback for chip taps; both methods get the tapped chip view and the data id of its tag.
     */
    public interface OperateInfoTagListener {


        void onInfoTagClick(View v, String data_id);

        void onInfoTagLongClick(View v, String data_id);
    }
    /**
     * Only one listener is kept: a new call replaces it, and passing null turns the callbacks off,
     * since both handlers check for null.
     */
    public void setOnOperateInfoTagListener(OperateInfoTagListener infoTagListener) {
        mInfoTagListener = infoTagListener;
    }
}
