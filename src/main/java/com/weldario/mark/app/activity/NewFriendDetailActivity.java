/*
 * Shows one incoming friend request and lets the user accept it. onCreate copies the intent extras
 * into fields. initView then binds the views and fills in the avatar, name, countersign text and
 * request time. initButtons wires the back arrow, the accept button and the row that opens
 * FriendInfoActivity. initView has to run first because initButtons attaches listeners to the view
 * fields it assigns. Accepting calls the server on a worker thread and, on success, adds the
 * friend to FriendManager.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class NewFriendDetailActivity extends Activity {
	private ImageView iv_back;
	private TextView agree, reject;
	private RelativeLayout jump_to_info;
	private ImageView avatar;
	private TextView name, countersign,aplly_time;

	private String status, email, countersign_string;
	private long createtime;

	private FriendInfo friendInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_infomation);
		email = getIntent().getStringExtra("name");
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("friendinfo");
		// A missing createtime extra defaults to 0 rather than failing, and initView still formats
		// that value.
		createtime = getIntent().getLongExtra("createtime", 0);
		countersign_string = getIntent().getStringExtra("countersign");
		status = getIntent().getStringExtra("status");
		initView();
		initButtons();
	}

	private void initButtons() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agree();
			}

		});
		// status "0" means the request was already accepted
		if (status.equals("0")) {
			agree.setText("已同意");
			// Disabling clicks has to come after setOnClickListener, because registering a
			// listener makes the view clickable again and would undo this.
			agree.setClickable(false);

		}
		jump_to_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(NewFriendDetailActivity.this,
						FriendInfoActivity.class);
				// The same FriendInfo received in this activity's intent is handed on, so the
				// opened screen describes this requester.
				it.putExtra("friendinfo", friendInfo);
				startActivity(it);
			}
		});

	}

	/**
	 * The accept request runs on a worker thread. Its result is posted back to the UI thread for
	 * the toast and the local FriendManager update. Only a successful call adds the friend
	 * locally. An IOException is printed and reported to the user with a toast.
	 */
	private void agree() {
		// The returned instance is discarded. The current user is read through the static getter
		// below and captured by the worker thread.
		UserManager.getInstance();
		UserInfo user = UserManager.getUserInfo();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final boolean is_ok = NetManager.agreeFriend(user,
							friendInfo.email);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (is_ok) {
								Toast.makeText(NewFriendDetailActivity.this, "同意成功",
										Toast.LENGTH_SHORT).show();
								// The local friend list is changed only on the UI thread, and only
								// after the server reported success.
								FriendManager.addFriendInfo(friendInfo);
							} else {
								// On a false result, the message shown is the errorMsg of the same
								// UserInfo object that was passed to agreeFriend.
								Toast.makeText(NewFriendDetailActivity.this,
										user.errorMsg, Toast.LENGTH_SHORT).show();
							}

						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(NewFriendDetailActivity.this, "网络异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		agree = (TextView) findViewById(R.id.agree);
		jump_to_info = (RelativeLayout) findViewById(R.id.jump_to_friend_info);

		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		countersign = (TextView) findViewById(R.id.countersign);
		aplly_time = (TextView) findViewById(R.id.apply_time);
		String ipath = friendInfo.headImgUri();
		// The loader is skipped when headImg is empty, which leaves the avatar view as the layout
		// defines it. Any exception from the loader is only printed.
		if (!"".equals(friendInfo.headImg))
			try {
				ImageLoader.getInstance().displayImage(ipath, avatar,
						AppApplication.getInstance().getOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
		name.setText(friendInfo.userName);
		countersign.setText(countersign_string);
		// createtime is in seconds
		String nextRemindTime = CommUtils.paserTimeToYMD(
				createtime*1000L, "yyyy-MM-dd HH:mm");
		aplly_time.setText(nextRemindTime);
	}

}
