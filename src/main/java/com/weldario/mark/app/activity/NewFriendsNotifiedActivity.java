/*
 * Lists the user's pending friend requests and can accept all of them in one call. onCreate binds
 * the views and starts a worker thread that fetches the waiting list into friendGroupInfo. It
 * posts that list to processFriendsData, which either shows the server's error text or installs a
 * NewFriendsAdapter. The batch button reads the same field from another worker thread and sends
 * every entry's email to batchAgreeFriend. On success it sets MyFriendListActivity.refresh_data
 * and reruns onCreate, which rebinds the views and fetches the list again.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.NewFriendsAdapter;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;

public class NewFriendsNotifiedActivity extends Activity {
	private ImageView back;
	private ListView lv_newfriends;
	private Button batch_agree;
	/**
	 * Written by the fetch thread and read by the batch thread. It stays null until a fetch first
	 * returns, and each later successful fetch replaces it.
	 */
	private FriendGroupInfo friendGroupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_notified);
		initView();
		initListView();
		initBatchAgree();
	}

	private void initView() {
		lv_newfriends = (ListView) findViewById(R.id.newfriend_lv);
		batch_agree = (Button) findViewById(R.id.batch_agree);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the email of every pending entry. This relies on friendGroupInfo having been filled by
	 * getFriendsData. An IOException leaves is_ok false, so a failure toast is shown and no refresh
	 * happens.
	 */
	private void initBatchAgree() {
		batch_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before any fetch has returned a list does nothing.
				if (friendGroupInfo == null) {
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						UserManager.getInstance();
						UserInfo user = UserManager.getUserInfo();
						boolean is_ok = false;
						ArrayList<String> names = new ArrayList<String>();
						// The loop collects one email per entry, in list order. An empty pending
						// list therefore sends an empty name list.
						for (int i = 0; i < friendGroupInfo.friendInfoList
								.size(); i++) {
							String name = friendGroupInfo.friendInfoList.get(i).email;
							names.add(name);
						}
						try {
							is_ok = NetManager
									.batchAgreeFriend(user, names);
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NewFriendsNotifiedActivity.this,
											"添加失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
						if (is_ok) {
							// The static flag is set from the worker thread before the success
							// toast is posted, for MyFriendListActivity to read.
							MyFriendListActivity.refresh_data = true;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NewFriendsNotifiedActivity.this,
											"添加成功", Toast.LENGTH_SHORT).show();
									// rebuild the screen to reload the pending list
									onCreate(null);
								}
							});

						}
					}
				}).start();
			}

		});
	}

private void initListView() {
		getFriendsData();
	}

	private void getFriendsData() {
		UserManager.getInstance();
		UserInfo user = UserManager.getUserInfo();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The field is assigned on the worker thread before the UI runnable is posted,
					// so both processFriendsData and later batch clicks see the new value. If the
					// call throws, the previous value stays.
					friendGroupInfo = NetManager
							.getWaitingFriendList(user);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							processFriendsData(friendGroupInfo);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(NewFriendsNotifiedActivity.this,
									"加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	private void processFriendsData(FriendGroupInfo friendGroup) {
		// An empty errorMsg marks a successful load. Any other text is shown as a toast, and the
		// ListView keeps whatever adapter it already had.
		if (!"".equals(friendGroup.errorMsg)) {
			Toast.makeText(this, friendGroup.errorMsg, Toast.LENGTH_SHORT)
					.show();

		} else {
			initAdapter(friendGroup);
		}
	}

	private void initAdapter(FriendGroupInfo friendGroup) {
		// The adapter wraps friendInfoList directly, and a new adapter is created on every
		// successful load.
		NewFriendsAdapter nfadapter = new NewFriendsAdapter(this,
				friendGroup.friendInfoList);
		lv_newfriends.setAdapter(nfadapter);
	}

}
