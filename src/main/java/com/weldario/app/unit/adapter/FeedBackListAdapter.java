/*
 * ListView adapter for feedback entries stored as NoteDataInfo. Each row shows the message text, a
 * formatted date, the sender's name and avatar, and an optional first picture. The sender is
 * decided by whether a fixed service address string appears in the entry's friend lists. Service
 * messages get green text and the app icon, and others get the user's nickname and local profile
 * image. Tapping a row opens FeedBackViewActivity with the entry's dataId. Views are reused
 * through a ViewHolder kept in each row's tag.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoteDataInfo> mList;

    public FeedBackListAdapter(List<NoteDataInfo> list, Context context) {
        mContext = context;
        mList = list;
    }

    /**
     * Replacing the list also notifies, so the ListView redraws right away.
     */
    public void setList(List<NoteDataInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views cached only when there is no recycled view; otherwise
        // the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_diary_list, null, false);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_feedback_content = (TextView) convertView.findViewById(R.id.tv_feedback_content);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.iv_feedback_pic = (ImageView) convertView.findViewById(R.id.iv_feedback_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NoteDataInfo dataInfo = mList.get(position);
        // Set to an empty string explicitly so a recycled row does not keep the previous entry's
        // text.
        if (!dataInfo.dataDescribe.isEmpty()) {
            holder.tv_feedback_content.setText(dataInfo.dataDescribe);
        } else {
            holder.tv_feedback_content.setText("");
        }

        // Looked up for every row. The profile supplies the avatar path and the user supplies the
        // nickname.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        ProfileInfo profile = ProfileManager.getProfile(userInfo.userid);
        String dateFormat = mContext.getString(R.string.feedback_list_date_format);
        String date = CommUtils.formatDate(dataInfo.createTime, dateFormat);
        holder.tv_date.setText(date);
        // When fromFriendList has entries, each one re-applies the styling, so the last entry
        // decides what the row shows. Only when that list is null or empty is toFriendList checked
        // instead.
        if (dataInfo.fromFriendList != null && dataInfo.fromFriendList.size() > 0) {
            for (String item : dataInfo.fromFriendList) {
                if (item.contains("feedback@service.example")) {
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                    holder.tv_user_name.setText(R.string.feedback_xiao_yin);
                    holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);
                } else {
                    if (NightModeToggle.getState()) {
                        holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grey_white));
                    } else {
                        holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.deep_grey_white));
                    }
                    String userName = mContext.getString(R.string.feedback_me);
                    // Falls back to the feedback_me string when there is no nickname.
                    if (userInfo != null && !userInfo.nickname.equals("")) {
                        userName = userInfo.nickname;
                    }
                    holder.tv_user_name.setText(userName);
                    GlideImageLoader.displayImage("file://" + profile.headImg, holder.iv_user_icon);
                }
            }
        } else {
            if (dataInfo.toFriendList.contains("feedback@service.example")) {
                holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grass_green));
                holder.tv_user_name.setText(R.string.feedback_xiao_yin);
                holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);
            } else {
                if (NightModeToggle.getState()) {
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.grey_white));
                } else {
                    holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.deep_grey_white));
                }
                String userName = mContext.getString(R.string.feedback_me);
                if (userInfo != null && !userInfo.nickname.equals("")) {
                    userName = userInfo.nickname;
                }
                holder.tv_user_name.setText(userName);
                GlideImageLoader.displayImage("file://" + profile.headImg, holder.iv_user_icon);
            }
        }

        // Visibility is set in both branches because rows are recycled. For example, a row that
        // showed a picture and is reused for an entry without one hides it.
        String path = NoteWorker.getFirstPicPath(dataInfo);
        if (path != null) {
            holder.iv_feedback_pic.setVisibility(View.VISIBLE);
            GlideImageLoader.displayImage("file://" + path, holder.iv_feedback_pic);
        } else {
            holder.iv_feedback_pic.setVisibility(View.GONE);
        }

        // The listener is reset on each bind so it captures the current dataInfo. The "feedback"
        // tag travels as an extra to the opened screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedBackViewActivity.class);
                intent.putExtra("dataId", dataInfo.dataId);
                intent.putExtra("tag", "feedback");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_date;
        TextView tv_feedback_content;
        TextView tv_user_name;
        ImageView iv_user_icon;
        ImageView iv_feedback_pic;
    }

}
