/*
 * Renders a feedback conversation as rows with sender name, avatar, text, a timestamp and possibly
 * the first usable attached picture. The sender comes from fromFriendList when it has entries,
 * otherwise from metaDataMessageInfo.toUser. A match on the service address shows the launcher
 * icon and fixed name in green; anything else shows the logged-in user's name and profile head
 * image. Tapping a row opens FeedBackViewActivity with the entry and the "feedback" tag.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.FeedBackViewActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class FeedBackListAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<DataInfo> mList;

	public FeedBackListAdapter2(List<DataInfo> list, Context context) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final DataInfo dataInfo;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_diary_list, null, false);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_feedback_content = (TextView) convertView.findViewById(R.id.tv_feedback_content);
			holder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.iv_feedback_pic = (ImageView) convertView.findViewById(R.id.iv_feedback_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		dataInfo = mList.get(position);
		//判断内容是否有内容，如果有则显示
		if(dataInfo.dataContent.isEmpty()) {
			holder.tv_feedback_content.setText(dataInfo.fullContent);//显示feedback 内容
		}else {
			holder.tv_feedback_content.setText(dataInfo.dataContent);
		}

		// The pattern puts literal 年, 月 and 日 after year, month and day, then two spaces and a
		// 24-hour time.
		String date = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy年MM月dd日  HH:mm");
		holder.tv_date.setText(date);
		// Hidden before branching so a reused row never keeps the previous entry's picture.
		holder.iv_feedback_pic.setVisibility(View.GONE);

		// Each entry of fromFriendList overwrites the color, name and icon, so the last entry
		// decides. The picture can only be shown in the else branch.
		if (dataInfo.fromFriendList != null && dataInfo.fromFriendList.size() > 0) {
			for(String s:dataInfo.fromFriendList) {
				// Any entry containing the service address counts; a null entry makes contains
				// throw.
				if (s.contains("feedback@service.example")) {//客服
					holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_green));
					holder.tv_user_name.setText("小印");
					holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);
				}else{
					holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
					String mUserName = UserManager.getInstance().getUserInfo().username;
					// The profile is looked up again on every bind that takes this branch.
					DataInfo info = DataInfo.ofProfile(ProfileManager.getProfile(mUserName));
					holder.tv_user_name.setText(mUserName);
					ImageLoader.getInstance().displayImage("file://" + info.metaDataProfileInfo.headImg, holder.iv_user_icon, AppApplication
							.getInstance().getFeedbackOptions());

				}
			}
		}else {
			if (dataInfo.metaDataMessageInfo.toUser.contains("feedback@service.example")) {//客服
				holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_green));
				holder.tv_user_name.setText("小印");
				holder.iv_user_icon.setImageResource(R.mipmap.ic_launcher);
			}else{
				holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_text_color));

				String mUserName = UserManager.getInstance().getUserInfo().username;
				DataInfo info = DataInfo.ofProfile(ProfileManager.getProfile(mUserName));
				holder.tv_user_name.setText(mUserName);
				ImageLoader.getInstance().displayImage("file://" + info.metaDataProfileInfo.headImg, holder.iv_user_icon, AppApplication
						.getInstance().getFeedbackOptions());
			}

			// Shows the first png, jpg or jpeg whose bitmap is wider than 37 or taller than 15
			// pixels, then breaks. A 37x15 image is skipped; a 37x16 one is shown. Unreadable
			// images are skipped with continue rather than ending the scan.
			if(dataInfo.metaDataNewNoteInfo.filelist.size() != 0) {
				for (FileInfo file : dataInfo.metaDataNewNoteInfo.filelist) {
					if (file.filetype.equals("png") || file.filetype.equals("jpg") || file.filetype.equals("jpeg")) {
						Bitmap b = CommUtils.getBitmap(file.filepath + File.separator + file.filename);
						if (b != null) {
							if (b.getWidth() > 37
									|| b.getHeight() > 15) {// 占位小图排除掉
								holder.iv_feedback_pic.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("file://" + file.filepath
												+ File.separator + file.filename,
										holder.iv_feedback_pic,
										AppApplication.getInstance().getOptions());
								break;
							}
						} else {// 图片不存在
							continue;
						}
					} else {
						// Non-image entries only set it hidden; the loop breaks right after a
						// picture is shown, so this never hides one.
						holder.iv_feedback_pic.setVisibility(View.GONE);
					}
				}
			}else {
				holder.iv_feedback_pic.setVisibility(View.GONE);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FeedBackViewActivity.class);
				// putExtra with an object requires DataInfo to be Serializable or Parcelable.
				intent.putExtra("dataInfo", dataInfo);
				intent.putExtra("tag", "feedback");
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_feedback_content;
		TextView tv_date;
		TextView tv_user_name;
		ImageView iv_user_icon;
		ImageView iv_feedback_pic;
	}

}
