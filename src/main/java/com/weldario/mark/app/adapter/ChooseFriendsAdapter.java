/*
 * List adapter that shows friends a note can be shared with. Tapping a row adds that friend's
 * email to the note's toFriendList if it is not already there, saves the note, records the share
 * through FriendManager, shows a toast and closes the activity. The DataInfo given to the
 * constructor is changed in place, so the caller's object sees the new recipient.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NoteManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友页面ListView适配器
 */

public class ChooseFriendsAdapter extends BaseAdapter {
	private List<FriendInfo> items;
	private Activity context;
	private DataInfo info;

	public ChooseFriendsAdapter(Activity myFriendListActivity, DataInfo dataInfo, List<FriendInfo> ls) {
		this.context = myFriendListActivity;
		this.items = ls;
		this.info = dataInfo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FriendInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse the cached holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.choose_item, null);
			vh.avtar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.codename = (TextView) convertView.findViewById(R.id.code_name);
			vh.intro = (TextView) convertView.findViewById(R.id.introduction);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		FriendInfo pf = items.get(position);
		String[] names = pf.userName.split("@");
		vh.name.setText(names[0]);
		FriendInfo friendInfo = items.get(position);
		// Avatar, countersign and intro are set only for a non-null entry.
		if (friendInfo != null) {
			ImageLoader
					.getInstance()
					.displayImage(friendInfo.headImgUri(), vh.avtar, AppApplication.getInstance().getOptions());
			vh.codename.setText(friendInfo.countersign);
			vh.intro.setText(friendInfo.intro);

		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean needAdd = true;
				if(info.toFriendList!=null){
					for (String tofriend:info.toFriendList){
						if (tofriend.contains(items.get(position).email)){
							needAdd = false;
							break;
						}
					}
				}
				if(needAdd){
					// The list is created lazily on the first share.
					if(info.toFriendList==null){
						info.toFriendList = new ArrayList<String>();
					}
					info.toFriendList.add(items.get(position).email);
				}
				// The note is saved and the share recorded even when the email was already in the
				// list.
				NoteManager.editNote(info);
				FriendManager.addFriendNoteShare(info,items.get(position).email);
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				// Closing after one tap means one friend is shared with per visit.
				context.finish();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView avtar;
		TextView name;
		TextView codename;
		TextView intro;
	}

}
