/*
 * List adapter for friends found by code-word search. Each row shows an avatar, a name and an
 * intro, plus an add button, a cover or an "added" label, chosen from the result's status and
 * whether the person is already stored as a local friend. Tapping add calls NetManager.addFriend
 * on a new thread. On success, the friend's avatar and FriendInfo are saved locally. Toasts and
 * view changes go back to the UI thread through runOnUiThread.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CodeWordSearchActivity;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CodeSearchResultAdapter extends BaseAdapter {
	List<FriendInfo> ls;
	Activity context;

	public CodeSearchResultAdapter(CodeWordSearchActivity codeWordSearchActivity, ArrayList<FriendInfo> codeSearchResultEntity) {
		this.context = codeWordSearchActivity;
		this.ls = codeSearchResultEntity;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the FriendInfo itself.
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Child views are looked up once per inflated row and cached in the tag for reuse.
			convertView = View.inflate(context, R.layout.sercet_item, null);
			vh.cover = (RelativeLayout) convertView.findViewById(R.id.cover);
			vh.avtar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.intro = (TextView) convertView.findViewById(R.id.introduction);
			vh.has_agreed = (TextView) convertView.findViewById(R.id.has_added);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 获取对应的好友信息
		final FriendInfo pf = ls.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(pf.headImg, vh.avtar);
		vh.name.setText(pf.nickName);
		// An empty nickname falls back to userName up to the first '@'.
		if ("".equals(pf.nickName)) {
			String[] names = pf.userName.split("@");
			vh.name.setText(names[0]);
		}
        if (pf.intro!=null){
            vh.intro.setText(pf.intro);
        }

		String[] names = pf.userName.split("@");
		// A local lookup by username prefix tells whether this person is already a friend.
		FriendInfo friendInfo = FriendManager.getFriendInfo(names[0]);
		// Visibility is set in sequence and later steps override earlier ones. Status "0" shows
		// the cover and hides add. A local friend shows the label and hides add; otherwise add is
		// shown. A final "0" check hides add again. Example: status "0" and not local gives cover
		// shown, add hidden, label hidden.
		if ("0".equals(pf.status)) {
			vh.btn_add.setVisibility(View.GONE);
			vh.cover.setVisibility(View.VISIBLE);
		}
		if ("1".equals(pf.status)) {
			vh.btn_add.setVisibility(View.VISIBLE);
			vh.cover.setVisibility(View.GONE);
		}
		if (friendInfo != null) {
			vh.btn_add.setVisibility(View.GONE);
			vh.has_agreed.setVisibility(View.VISIBLE);
		} else {
			vh.has_agreed.setVisibility(View.GONE);
			vh.btn_add.setVisibility(View.VISIBLE);
		}
		if ("0".equals(pf.status)) {
			vh.btn_add.setVisibility(View.GONE);
		}
		// A final reference that the anonymous listener and the runnables can capture.
		final ViewHolder holder = vh;
		vh.btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserInfo user = UserManager.getInstance().getUserInfo();
				// The network call runs off the main thread, because Android forbids network
				// access on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(NetManager.addFriend(user, ls.get(position).countersign)){
								FriendInfo fi = ls.get(position);
								// loadImageSync blocks, which is acceptable on this background
								// thread.
								Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pf.headImg);
								FriendManager.saveFriendHeadImg(bitmap, UserManager.getInstance().getUserInfo(),fi);
								FriendManager.addFriendInfo(fi);
								// Toasts and view changes must run on the UI thread, so they are
								// posted back through the activity.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
										holder.btn_add.setVisibility(View.GONE);
									}
								});
							}else{
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On refusal, the toast shows user.errorMsg as it stands
										// after the addFriend call.
										Toast.makeText(context, user.errorMsg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (IOException e) {
							e.printStackTrace();
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				
			}
		});
		return convertView;
	}


	/**
	 * 删除重复的好友信息【查数据库】
	 * @param friendUserName 当前好友的USERNAME
	 */
	private void deleteDuplicatedFriendInfoInTheDatabase(String friendUserName) {
		// Deletes one match per call and recurses until the lookup returns null, so every local
		// entry with this username is removed.
		FriendInfo f = FriendManager.getFriendInfo(friendUserName);
		if (f != null) {
			FriendManager.deleteFriendInfo(f);
			deleteDuplicatedFriendInfoInTheDatabase(friendUserName);
		}
	}
	/**
	 * Writes a JPEG at quality 100 to <external storage>/weldario/<email>/Friend/<email>.jpg and
	 * recycles the bitmap, so the caller must not use it afterwards. Returns null when the bitmap
	 * is null or storage is not mounted. Otherwise it returns the path even if the write failed.
	 */
	private String saveBitmap(Bitmap bmp, String email){
		String s = null;
		if(bmp != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String fileName = Environment.getExternalStorageDirectory()
			        .getAbsolutePath()
			        + "/weldario/"
			        + email
			        + File.separator + "Friend";
			File file = new File(fileName + File.separator);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(file, email + ".jpg");
			s = f.getAbsolutePath();
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bmp.recycle();
		}
		return s;
	}
	private class ViewHolder {
		RelativeLayout cover;
		ImageView avtar;
		ImageView btn_add;
		TextView name;
		TextView intro;
		TextView has_agreed;
	}
}
