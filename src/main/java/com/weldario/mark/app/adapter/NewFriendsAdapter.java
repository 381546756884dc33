/*
 * Shows incoming friend requests as rows, each with a name, a source line, an avatar and either an
 * add button or an agreed label. Every bind starts a background thread that gets the friend
 * profile (from friendInfoMap by row position, else from NetManager). It then sets the button
 * state on the UI thread and loads the avatar through ImageLoader. Tapping add sends the agreement
 * on another thread, stores the friend through FriendManager and switches the row to agreed.
 * Tapping the row opens NewFriendDetailActivity with the cached profile and the row's fields.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.NewFriendDetailActivity;
import com.weldario.mark.app.activity.NewFriendsNotifiedActivity;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFriendsAdapter extends BaseAdapter {

	/**
	 * Profiles keyed by row position as a string (row 3 is "3"). The map is shared by worker
	 * threads and the UI thread, so each access locks on it.
	 */
	private HashMap<String, FriendInfo> friendInfoMap = new HashMap<String, FriendInfo>();
	/**
	 * Friend user name to local avatar path, filled when an image load completes and read back
	 * when a load is cancelled.
	 */
	private HashMap<String,String> nameUrlmap = new HashMap<String,String>();
	Activity context;
	/**
	 * Held by reference, so status changes written into its entries persist across later binds.
	 */
	List<FriendInfo> ls;

	public NewFriendsAdapter(NewFriendsNotifiedActivity newFriendsNotifiedActivity,
			ArrayList<FriendInfo> friendInfoList) {
		this.context = newFriendsNotifiedActivity;
		this.ls = friendInfoList;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(context, R.layout.new_friends_item, null);
			vh.avtar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.intro = (TextView) convertView.findViewById(R.id.introduction);
			vh.agreed = (TextView) convertView.findViewById(R.id.agreed);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final FriendInfo pf = ls.get(position);
		String name = pf.userName;
		// The position tag lets the UI-thread callbacks drop results for a row this view no longer
		// shows after being recycled.
		vh.avtar.setTag(position);
		// The request's email is passed as the name to look up. This runs on every bind, but a
		// position already in the cache is not fetched again.
		requestInfoFromServer(pf.email, vh, vh.avtar,position);
		vh.name.setText(name);
		if (pf.intro != null) {
			vh.intro.setText("来自暗号:" + pf.countersign);
		} else {
			vh.intro.setText("");
		}
		final ViewHolder holder = vh;
		vh.btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getInstance is called before reading the user through the static getUserInfo.
				UserManager.getInstance();
				final UserInfo user = UserManager.getUserInfo();

				// The agreement is a network call, so it runs on its own thread and touches views
				// only through runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						try {
							if (NetManager.agreeFriend(user, ls.get(position).email)) {
								// The cached profile is reused when present, so the stored friend
								// is the same object the row displayed.
								FriendInfo fi = friendInfoAt(user, ls.get(position).email, position);
								if (fi != null) {
									// Local avatar path is <external
									// storage>/weldario/<userName>/Friend/<userName>.jpg. For user
									// "amy" that is .../weldario/amy/Friend/amy.jpg.
									fi.headImgLocal = fi.headImgLocal = Environment.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/weldario/"
											+ fi.userName
											+ File.separator
											+ "Friend"
											+ File.separator
											+ fi.userName
											+ ".jpg";
									// Status "0" is the value the row logic treats as agreed.
									fi.status="0";
									fi.countersign=ls.get(position).countersign;
									fi.createtime=ls.get(position).createtime;
									FriendManager.addFriendInfo(fi);
								}
								// Updating the list entry as well keeps the row showing agreed
								// when it is recycled and bound again.
								ls.get(position).status="0";
								
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										holder.agreed.setVisibility(View.VISIBLE);
										holder.btn_add.setVisibility(View.GONE);
									}
								});

							} else {
								// On refusal the message shown is the user object's errorMsg.
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(context, user.errorMsg, Toast.LENGTH_SHORT).show();
									}
								});
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent it=new Intent(context,NewFriendDetailActivity.class);
	             it.putExtra("name", pf.userName);
	             // The profile may be null here if this row's background lookup has not finished
	             // yet.
	             synchronized (friendInfoMap) {
	                 it.putExtra("friendinfo", (Serializable) friendInfoMap.get(""+position));
	             }
	             it.putExtra("createtime", ls.get(position).createtime);
	             it.putExtra("countersign", ls.get(position).countersign);
	             it.putExtra("status", ls.get(position).status);
	             context.startActivity(it);
			}
		});
		return convertView;
	}

	/**
	 * The row's friend profile: taken from the cache by row position, else asked of the server
	 * and cached.
	 */
	private FriendInfo friendInfoAt(UserInfo user, String userName, int position) throws IOException {
		// The lock is released during the network fetch so other threads are not blocked. Two
		// threads can then fetch the same position, and the later put wins. A null result is
		// stored, but since get returns null for it, the next call fetches again.
		synchronized (friendInfoMap) {
			FriendInfo cached = friendInfoMap.get(""+position);
			if (cached != null) {
				return cached;
			}
		}
		FriendInfo fetched = NetManager.getFriendInfo(user, userName);
		synchronized (friendInfoMap) {
			friendInfoMap.put(""+position, fetched);
		}
		return fetched;
	}

	private void requestInfoFromServer(final String userName, final ViewHolder vh, final ImageView avtar,final int position) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserManager.getInstance();
				final UserInfo user = UserManager.getUserInfo();
				// 向服务器请求获得好友信息并设置到view上
				FriendInfo frindInfoFromServer = null;
				try {
					frindInfoFromServer = friendInfoAt(user, userName, position);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips the update if this ImageView has since been rebound to another
							// position.
							if (!Integer.valueOf(position).equals(avtar.getTag())) {
								return;
							}
							// The button state comes from the list entry's status, not from the
							// fetched profile.
							if ("0".equals(ls.get(position).status)) {
								vh.agreed.setVisibility(View.VISIBLE);
								vh.btn_add.setVisibility(View.GONE);
							} else {
								vh.agreed.setVisibility(View.GONE);
								vh.btn_add.setVisibility(View.VISIBLE);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the fetch threw or returned null, the avatar is left as it is.
				if (frindInfoFromServer == null) {
					return;
				}
				aDisplayAvatar(position, frindInfoFromServer.headImg, avtar, frindInfoFromServer);
			}
		}).start();
	}
	
	private void aDisplayAvatar(final int position,final String uri,final ImageView avtar,final FriendInfo friendInfo) {

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!Integer.valueOf(position).equals(avtar.getTag())) {
					return;
				}
				// An empty URI shows the default face picture instead.
				if(!"".equals(uri)){
					System.out.println("hehe"+position+"   ");
					// displayImage fills the view. The separate loadImage call receives the bitmap
					// so it can be saved to local storage.
					ImageLoader.getInstance().displayImage(uri, avtar, AppApplication.getInstance().getOptions());
					ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							UserManager.getInstance();
							FriendManager.saveFriendHeadImg(bitmap, UserManager.getUserInfo(),friendInfo);
							// After saving, the profile's headImgLocal is remembered under the
							// friend's user name.
							nameUrlmap.put(friendInfo.userName, friendInfo.headImgLocal);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							synchronized (friendInfoMap) {
								// On a cancelled load, the remembered local path is copied into
								// the cached profile for this position.
								friendInfoMap.get(""+position).headImgLocal = nameUrlmap.get(friendInfo.userName);
							}
						}
					});
				}else{
					avtar.setImageResource(R.mipmap.pic_faces_normal);
				}
			}
		});
	}

	private class ViewHolder {
		TextView name, intro, agreed;
		ImageView btn_add;
		ImageView avtar;
	}
}
