/*
 * Lists a user's friends, filling each recycled row with name, avatar, countersign, introduction
 * and either the add time or a pending notice. A tap opens FriendInfoActivity with the friend and
 * a flag to show a delete button. A long press, when the network is available, asks for
 * confirmation and calls deleteFriend. deleteFriend does the network delete and a friend-list
 * refetch on a worker thread, then on the UI thread reports the result, removes the local record
 * and calls the registered UpdateActivityInfterface. The adapter never edits items itself, so the
 * list refreshes only through that callback.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.FriendInfoActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private List<FriendInfo> items ;
	/**
	 * Receives the friend list refetched after a delete.
	 */
	FriendGroupInfo friendGroupInfo ;
	private UpdateActivityInfterface updateInterface ;
	/**
	 * Written by the worker thread and read by the UI runnable. deleteFriend resets it to false
	 * first, so an IOException reports failure.
	 */
	boolean is_delete_ok = true ;
	private Activity context ;

	public FriendListAdapter(Activity FriendListActivity, List<FriendInfo> itemsList) {
		context = FriendListActivity ;
		items = itemsList ;
	}

	@Override
	public int getCount() {
		// items must not be null; unlike a null check, this throws.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FriendInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {

			vh = new ViewHolder();

			convertView = View.inflate(context, R.layout.friend_list_item, null);
			vh.avtar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.codename = (TextView) convertView.findViewById(R.id.code_name);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.intro = (TextView) convertView.findViewById(R.id.introduction);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// When nickName is empty, the name falls back to the text before the first '@' of
		// userName; without an '@', split returns the whole userName.
		String[] email = items.get(position).userName.split("@");
		if ("".equals(items.get(position).nickName)) {
			vh.name.setText(email[0]);
		}else {
			vh.name.setText(items.get(position).nickName);
		}

		FriendInfo friendInfo = items.get(position);
		if (friendInfo!=null) {
			UserInfo userinfo = UserManager.getInstance().getUserInfo() ;
			FriendManager.getFriendPath(userinfo);
			// headImg decides whether a picture exists; the local copy is loaded once stored, else
			// headImg itself.
			if (!"".equals(friendInfo.headImg)){
				try {
					ImageLoader.getInstance().displayImage(friendInfo.headImgUri(), vh.avtar, AppApplication.getInstance().getOptions());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				vh.avtar.setImageResource(R.mipmap.pic_faces_normal);
			}
			String time = null ;
			try {
				// createtime is in seconds; the long literal makes the product long, so
				// 1,500,000,000 becomes 1,500,000,000,000 ms without wrapping.
				time = CommUtils.converTime(friendInfo.createtime*1000L);
			} catch (Exception e) {
				// 时间无法转换时不显示
			}
			// An addstatus of "0" shows the waiting notice instead of a time. Otherwise a failed
			// conversion leaves time null, and the row shows no time.
			if ("0".equals(friendInfo.addstatus)) {
				vh.time.setText("等待对方同意");
			}else {
				vh.time.setText(time);
			}
			vh.codename.setText(friendInfo.countersign);
			vh.intro.setText(friendInfo.intro);
		}



		// 长按删除
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean flag = false;
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 0, 150 }; // OFF/ON/OFF/ON...
				vibrator.vibrate(pattern, -1); // -1 表示不重复
				// 如果没有联网，则无法删除好友
				if (!CommUtils.isNetAvailable(context)) {
					Toast.makeText(context, "删除好友需联网", Toast.LENGTH_SHORT).show();
					// The long press is consumed on both paths, so the tap does not also fire.
					flag = true;
				} else {
					flag = true;
					// The confirm button deletes the friend at the position captured when this row
					// was bound.
					new AlertDialog.Builder(context).setMessage("删除好友？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFriend(position);
						}
					}).setNegativeButton("取消", null).show();
				}
				return flag;
			}
		});
		// Anonymous classes can only capture final locals, so the friend is copied into one for
		// the tap listener.
		final FriendInfo finalFriendInfo = friendInfo;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, FriendInfoActivity.class);
				it.putExtra("friendinfo", finalFriendInfo);
				it.putExtra("showdeleltebutton", true);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	/**
	 * 删除对应的 friend
	 *
	 * @param position
	 */
	private void deleteFriend(final int position) {
		// Network calls cannot run on the Android main thread, so the delete and the refetch run
		// on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
                final UserInfo user = UserManager.getUserInfo();
				is_delete_ok = false;
				try {
					// The friend is read from items when the thread runs, so the list must still
					// hold it at the same position.
					is_delete_ok = NetManager.deleteFriend(user, items.get(position).email);
					friendGroupInfo = NetManager.getAllFriendList(UserManager.getUserInfo());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Toasts, local deletion and the update callback run on the UI thread through the
				// Activity.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (is_delete_ok) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							// Only the local store is changed; items keeps the entry until the
							// owner reacts to update().
							FriendManager.deleteFriendInfo(items.get(position));
							if (updateInterface!=null) {
								updateInterface.update();
							}
						} else {
                            // On failure, the message comes from the current user's errorMsg, not
                            // from the exception.
                            Toast.makeText(context, user.errorMsg, Toast.LENGTH_SHORT).show();
                        }
					}
				});
			}
		}).start();
	}

	/**
	 * Without a registered interface, a successful delete does not refresh the list.
	 */
	public void setInterface(UpdateActivityInfterface updateInterface) {
		this.updateInterface = updateInterface;
	}

	public interface UpdateActivityInfterface {
		public void update();
	}

	private class ViewHolder {
		private TextView name;
		private TextView intro;
		private TextView time;
		private ImageView avtar;
		private TextView codename;
	}

}
