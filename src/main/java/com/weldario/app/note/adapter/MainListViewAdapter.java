/*
 * Shows notes as list rows, each with an optional first picture, a title, a description and a
 * formatted creation time. setDataInfo swaps in a new list and refreshes. setDataInfoFromSearch
 * does the same but first calls the base adapter's initDataSelect. getView reuses or inflates a
 * row, then setGetView fills it from the note at that position.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.ArrayList;

public class MainListViewAdapter extends MyBaseAdapter {
    private Context context;
    private ArrayList<BaseDataInfo> dataInfos;
    private LayoutInflater mInflater;

    public MainListViewAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * The list is stored as given, so later changes to it show up on the next refresh.
     */
    public void setDataInfo(ArrayList<BaseDataInfo> dataInfo) {
        this.dataInfos = dataInfo;
        notifyDataSetChanged();
    }

    public void setDataInfoFromSearch(ArrayList<BaseDataInfo> dataInfo) {
        this.dataInfos = dataInfo;
        this.initDataSelect();
        notifyDataSetChanged();
    }


    /**
     * A null list counts as empty, so getView, which reads the list without a null check, is not
     * reached before data is set.
     */
    public int getCount() {
        if (this.dataInfos != null) {
            return this.dataInfos.size();
        }
        return 0;
    }


    public Object getItem(int position) {
        if (this.dataInfos == null) {
            return null;
        }
        return this.dataInfos.get(position);
    }


    /**
     * Same lookup as getItem: both return null when no list is set and otherwise index straight
     * into it.
     */
    public Object getDataInfo(int position) {
        if (this.dataInfos == null) {
            return null;
        }
        return this.dataInfos.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseDataInfo dataInfo = this.dataInfos.get(position);
        ViewHolderDiary holder = null;
        // Reuses the row only when its tag is a ViewHolderDiary. A missing tag or one of any other
        // type means a fresh layout is inflated and its views are looked up once.
        if (convertView != null && (convertView.getTag() instanceof ViewHolderDiary)) {
            holder = (ViewHolderDiary) convertView.getTag();
        } else {
            holder = new ViewHolderDiary();
            convertView = mInflater.inflate(R.layout.item_main_listview_list_note, null);

            holder.iv_main_note = (ImageView) convertView.findViewById(R.id.iv_main_note);
            holder.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            holder.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);

            holder.tv_note_title = (TextView) convertView.findViewById(R.id.tv_note_title);
            holder.tv_note_content = (TextView) convertView.findViewById(R.id.tv_note_content);
            holder.tv_note_time = (TextView) convertView.findViewById(R.id.tv_note_time);

            convertView.setTag(holder);
        }
        setGetView(dataInfo, holder, position);
        return convertView;
    }

    private void setGetView(BaseDataInfo dataInfo,BaseViewHolder viewHolderDiary, int position){
        String firstPicPath = NoteWorker.getFirstPicPath(dataInfo);
        if (firstPicPath != null) {
            viewHolderDiary.rl_pic.setVisibility(View.VISIBLE);
            GlideImageLoader.displayImage("file://"+ firstPicPath, viewHolderDiary.iv_main_note);
        } else {
            viewHolderDiary.rl_pic.setVisibility(View.GONE);
        }

        // The creation time is formatted with a pattern read from a string resource on each bind.
        String format = context.getResources().getString(R.string.year_month_day_hour_sec);
        String createtime = CommUtils.formatDate(dataInfo.createTime, format);
        String title = dataInfo.dataTitle;
        String content = dataInfo.dataDescribe;
        viewHolderDiary.tv_note_title.setText(title);
        // hide the content line when it just repeats the title
        if(title.length()>0 && title.equals(content)) {
            // With title "Milk" and content "Milk" the content line is blank. An empty title never
            // clears the content, and a differing content is shown as it is.
            viewHolderDiary.tv_note_content.setText("");
        }else{
            viewHolderDiary.tv_note_content.setText(content);
        }
        viewHolderDiary.tv_note_time.setText(createtime);
    }

    /**
     * Holds the row's views. getView fills it once per inflated row, and setGetView writes through
     * it.
     */
    static class BaseViewHolder{
        ImageView iv_main_note;
        RelativeLayout rl_pic;

        RelativeLayout rl_main_select_bg;
        ImageView iv_selected;

        TextView tv_note_title;
        TextView tv_note_content;
        TextView tv_note_time;
    }

    /**
     * This is the tag type getView checks for when deciding whether a row can be reused.
     */
    static class ViewHolderDiary extends BaseViewHolder {
    }


}
