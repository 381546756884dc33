/*
 * Binds a list of reminder notes (DataInfo) to rows for RemindListActivity, reusing row views
 * through a ViewHolder stored as each view's tag. For each row getView fills in the remind count,
 * content, next remind date and time, active or expired styling, the frequency icon and a
 * thumbnail from the note's attached images. It then wires a tap that opens the reminder detail
 * screen and a long press that confirms and deletes the note. Deletion changes the shared list in
 * place and messages the host activity's handler so it can refresh the count and, when the list is
 * empty, show the no-content state. For users who are not device users, the row also shows either
 * a share button or the name and avatar of the friend who set the reminder.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.ChooseFriendsActivity;
import com.weldario.mark.app.activity.RemindInfoActivity;
import com.weldario.mark.app.activity.RemindListActivity;
import com.weldario.mark.app.activity.RemindListController;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 设置提醒 列表adapter
 * 
 */

public class RemindListAdapter extends BaseAdapter {
	private int lineMarginLeft = -1;

	private Context mContext;
	/**
	 * Rows shown by the adapter. setList and the delete dialog change this same list object in
	 * place, so the caller that passed it to the constructor sees those changes.
	 */
	private ArrayList<DataInfo> mList;
	private RemindListActivity activity;

	/**
	 * The context must be a RemindListActivity, because it is cast to one here and its mainHandler
	 * is used after deletions; any other context throws ClassCastException.
	 */
	public RemindListAdapter(ArrayList<DataInfo> mList, Context context, Handler mainHandler) {
		mContext = context;
		this.mList = mList;
		activity=(RemindListActivity)context;

	}

	/**
	 * Replaces the contents of the held list rather than the reference, then redraws. info must be
	 * a different list from the one held, or clear() empties it before addAll copies.
	 */
	public void setList(ArrayList<DataInfo> info) {
		this.mList.clear();
		this.mList.addAll(info);
		notifyDataSetChanged();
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

	/**
	 * Resets all three frequency icons to their inactive images. getView calls it before lighting
	 * the matching one, so a recycled row never keeps a previous row's icon.
	 */
	private void grayFrequency(ViewHolder v) {
		v.wl.setImageResource(R.mipmap.icon_week_unactivated);
		v.ml.setImageResource(R.mipmap.icon_mouth_unactivated);
		v.dl.setImageResource(R.mipmap.icon_day_unactivated);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;

		// Inflates a row and looks up its child views only when there is no recycled view;
		// otherwise the cached ViewHolder is read back from the tag.
		if (convertView == null) {
			v = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remind_list, null, false);

			v.dat = (LinearLayout) convertView.findViewById(R.id.dat);
			v.is_act = (ImageView) convertView.findViewById(R.id.is_act);
			v.times = (TextView) convertView.findViewById(R.id.times);
			v.content = (TextView) convertView.findViewById(R.id.content);
			v.date = (TextView) convertView.findViewById(R.id.date);
			v.time = (TextView) convertView.findViewById(R.id.time);
			v.dl = (ImageView) convertView.findViewById(R.id.dl);
			v.wl = (ImageView) convertView.findViewById(R.id.wl);
			v.ml = (ImageView) convertView.findViewById(R.id.ml);
			v.image = (ImageView) convertView.findViewById(R.id.image);
			v.next_remind_words = (TextView) convertView.findViewById(R.id.next_remind_words);
			v.tixingshixiao = (TextView) convertView.findViewById(R.id.tixingshixiao);
			v.remind_friend = (TextView) convertView.findViewById(R.id.remind_friend);
			v.avatar_with_name = (LinearLayout) convertView.findViewById(R.id.avatar_with_name);
			v.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			v.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		final DataInfo dataInfo = mList.get(position);
		
		v.times.setText(String.valueOf(dataInfo.metaDataNewNoteInfo.remindInfo.remindNumber));
		v.content.setText(dataInfo.dataContent);
		
		// The next remind time is formatted as MM-dd HH:mm, for example "03-07 14:30". Splitting
		// on the space gives "03-07" and "14:30", and splitting the first part on the dash gives
		// "03" and "07". The result is the date text "03月07日 " and the time text "14:30".
		String str = CommUtils.paserTimeToYMD(dataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime, "MM-dd HH:mm");
		String[] str1 = str.split(" ");
		String[] str2 = str1[0].split("-");

		v.date.setText(str2[0] + "月" + str2[1] + "日 ");
		v.time.setText(str1[1]);
		
		// An isAddSystemAlarm of 0 marks an active reminder, shown with a green count, the
		// next-remind label and the date. Any other value shows the expired label and a red count,
		// with the date hidden.
		if (dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) {
			
			v.is_act.setImageResource(R.mipmap.icon_remind_activation);			
			v.tixingshixiao.setVisibility(View.GONE);

			v.times.setTextColor(Color.parseColor("#42b573"));
			v.next_remind_words.setVisibility(View.VISIBLE);
			v.dat.setVisibility(View.VISIBLE);
		} else {
			
			v.is_act.setImageResource(R.mipmap.icon_remind_unactivated);
			v.dat.setVisibility(View.GONE);
			v.next_remind_words.setVisibility(View.GONE);
			v.tixingshixiao.setVisibility(View.VISIBLE);

			v.times.setTextColor(Color.parseColor("#e54f60"));
		}
		
		this.grayFrequency(v);
		
		// A value of 1 lights the day icon, 2 the week icon and 3 the month icon; any other value
		// leaves all three gray.
		switch (dataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency) {
		case 1:
			v.dl.setImageResource(R.mipmap.icon_day_activation);
			break;
		case 2:
			v.wl.setImageResource(R.mipmap.icon_week_activation);
			break;
		case 3:
			v.ml.setImageResource(R.mipmap.icon_mouth_activation);
			break;
		}

		// Cleared first because rows are recycled. The thumbnail is the first png, jpg or jpeg
		// attachment (lowercase only, compared exactly) whose decoded bitmap is wider than 37 or
		// taller than 24 pixels. For example, 40x20 qualifies but 30x20 does not; if none
		// qualifies the image stays empty.
		v.image.setImageBitmap(null);
		if (dataInfo.metaDataNewNoteInfo.filelist.size() != 0) {
			for (FileInfo fileInfo : dataInfo.metaDataNewNoteInfo.filelist) {
				if (fileInfo.filetype.equals("png") || fileInfo.filetype.equals("jpg") || fileInfo.filetype.equals("jpeg")) {
					Bitmap bitmap = CommUtils.getBitmap(fileInfo.filepath + File.separator + fileInfo.filename);
					if (bitmap != null) {
						if (bitmap.getWidth() > 37 || bitmap.getHeight() > 24) {
							ImageLoader.getInstance().displayImage("file://" + fileInfo.filepath + File.separator + fileInfo.filename, v.image, AppApplication.getInstance().getOptions());
							break;
						}
					}
				}
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail screen for an existing reminder, passing the note both by id
				// and as a serialized object inside a bundle under "bundleData".
				Intent it = new Intent(mContext, RemindInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNew", false);
				bundle.putString("from", "list");
				bundle.putString("dataId", dataInfo.dataId);
				bundle.putSerializable("dataInfo",dataInfo);
				it.putExtra("bundleData", bundle);
				mContext.startActivity(it);
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern means no delay, then 150 ms of vibration; -1 means it does not
				// repeat.
				vibrator.vibrate(new long[] { 0, 150 }, -1);
				new MaterialDialog.Builder(activity)
						.content("确定删除么？")
						.positiveText("确定")
						.negativeText("取消")
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								// Uses the position captured when the row was bound. After the
								// note is deleted and logged, it is removed from the shared list
								// and the list redraws. The activity is then told to refresh the
								// reminder count and, if nothing remains, to show the empty state.
								DataInfo info = mList.get(position);
								NoteManager.deleteNote(info);
								LocalLogManager.getInstance().doLogDelMail(UserManager.getInstance().getUserInfo().username, info.dataId,"RemindListAdapter.java");
								mList.remove(info);
								notifyDataSetChanged();
								activity.mainHandler.sendEmptyMessage(RemindListController.FRESH_REMIND_NUMBER);
								if (mList.size() < 1)
									activity.mainHandler.sendEmptyMessage(RemindListController.SHOW_NO_CONTENT);
							}
						}).show();
				return true;
			}
		});

		// Sharing and friend details apply only to users who are not device users, judged from the
		// stored username.
		boolean isDeviceUser = UserManager.isDidUser(CommUtils.getPreference("username"));
		if (!isDeviceUser) {
			// Only the first entry of fromFriendList is considered. If it equals the current
			// user's email, the share button is shown; otherwise the friend's name and avatar
			// replace it.
			if (dataInfo.fromFriendList.size() != 0) { //不是设备用户并且在其他人手机上提过醒
				String myemail = UserManager.getInstance().getUserInfo().email;
				String fromemail = dataInfo.fromFriendList.get(0);
				if (fromemail.equals(myemail)) {
					v.remind_friend.setVisibility(View.VISIBLE);
					v.avatar_with_name.setVisibility(View.GONE);
				} else {
					v.remind_friend.setVisibility(View.GONE);
					v.avatar_with_name.setVisibility(View.VISIBLE);
					// The part before "@" is both the friend lookup key and the name shown, for
					// example "user@host" gives "user". If no friend is found, the name still
					// shows and the avatar is left empty.
					String[] name = fromemail.split("@");
					// Cancels any avatar load still pending for this recycled view before clearing
					// it, so an earlier row's image cannot arrive late.
					ImageLoader.getInstance().cancelDisplayTask(v.avatar);
					v.avatar.setImageBitmap(null);
					v.name.setText(name[0]);
					FriendInfo friendInfo = FriendManager.getFriendInfo(name[0]);
					if (friendInfo != null) {
						// An empty headImg skips loading and leaves the avatar blank.
						if (!"".equals(friendInfo.headImg)) {
							ImageLoader.getInstance().displayImage(friendInfo.headImgUri(), v.avatar, AppApplication.getInstance().getOptions());
						}
					}
				}
			} else { // 不是设备用户并且没在其他人手机上提过醒
				v.remind_friend.setVisibility(View.VISIBLE);
				v.avatar_with_name.setVisibility(View.GONE);
			}

			v.remind_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(activity,ChooseFriendsActivity.class);
					// The note is handed over through the static Storage.sharedinfo field, set
					// before the activity starts, not through intent extras.
					Storage.sharedinfo = dataInfo;
					activity.startActivity(it);
				}
			});
		}

		return convertView;
	}

	/**
	 * Does the same reset as grayFrequency, setting the three icons in a different order with the
	 * same result.
	 */
	private void hideAll(ViewHolder v) {
		v.dl.setImageResource(R.mipmap.icon_day_unactivated);
		v.ml.setImageResource(R.mipmap.icon_mouth_unactivated);
		v.wl.setImageResource(R.mipmap.icon_week_unactivated);
	}

	/**
	 * When b is true, marks the reminder active (isAddSystemAlarm 0, green line); otherwise marks
	 * it inactive (-1, red line). It then passes the changed note and the stored username to
	 * RemindManager.convertValidate.
	 */
	private void switchRemindState(boolean b, int position, ViewHolder holder) {
		DataInfo info = mList.get(position);
		if (b) {
			info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
			holder.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_green));
		} else {
			info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
			holder.v_line.setBackgroundColor(mContext.getResources().getColor(R.color.common_red));
		}
		RemindManager.convertValidate(CommUtils.getPreference("username"),info);
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		LinearLayout dat;
		TextView times; // 0 次 提醒
		TextView name;// 朋友的昵称
		TextView content; // 提醒内容
		TextView date; // 提醒时间
		TextView time;
		ImageView wl; // 周
		ImageView ml; // 月
		ImageView dl; // 日
		ImageView is_act; // 是否激活
		TextView next_remind_words;
		ImageView image;
		TextView remind_friend;
		TextView tixingshixiao;
		LinearLayout avatar_with_name; //头像
		View v_line;
		ImageView avatar;
	}
}
