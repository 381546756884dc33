/*
 * Acts as a pass-through screen that decides its path once its window gains focus. If
 * UserManager.isDidUser matches the saved username, it opens LoginRegisterActivity and finishes.
 * Otherwise it shows a share popup at the bottom of the screen. Each popup button fetches friend
 * package info on a background task and downloads and saves its image. It then posts a message
 * whose what code picks WeChat or friend sharing in processMainHandleMessage. Dismissing the
 * popup, including the dismiss done in onPause, finishes the activity.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.ShareFriendPackageUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendPackageInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.UserManager;

/**
 * 邀请好友页面
 */
public class InviteTransferActivity extends BaseActivity {
	/**
	 * Recomputed by transfer on every focus gain.
	 */
	boolean mIsDevUser = false;
	/**
	 * These message codes are also passed as the tag to getFriendShareUrl, so a result is routed
	 * back to the share type of the button that was tapped.
	 */
	private static final int INVITE_FRIEND_SUCCESS = 200;
	private static final int INVITE_WX_SUCCESS = 201;
	private LinearLayout mLinearLayout;
	private PopupWindow popupWindow;
	/**
	 * Written on the background task and also carried in the posted message.
	 */
	private FriendPackageInfo friendPackageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_transfer);
		mLinearLayout = (LinearLayout) findViewById(R.id.invite_friend_main_layout);
	}

	private void transfer() {
		String device = CommUtils.getPreference("username");
		mIsDevUser = UserManager.isDidUser(device);
		if (mIsDevUser) {
			startDataActivity(LoginRegisterActivity.class);
			finish();
		} else {
			//初始化
			showPopWindow();
		}
	}

	/**
	 * The branch runs here rather than in onCreate so that the popup's anchor view already belongs
	 * to an attached window when showAtLocation is called. It runs each time focus is gained.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			transfer();
		}
	}

	private void showPopWindow(){
		//设置背景阴影
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the activity window to half opacity. It is not restored because closing the popup
		// finishes the activity.
		params.alpha = 0.5f;
		getWindow()
				.setAttributes(params);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.pop_invite_friend, null);
		//实例化
		popupWindow = new PopupWindow();
		//设置View
		popupWindow.setContentView(popView);
		//设置宽高
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);//这样写就可以实现窗口宽度占满整个屏幕
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// An outside-touchable popup with a background drawable closes on an outside touch or the
		// back key, and that close then finishes the activity.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Looks up the same view that onCreate already stored.
		mLinearLayout=(LinearLayout)findViewById(R.id.invite_friend_main_layout);
		popupWindow.showAtLocation(mLinearLayout,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		popView.findViewById(R.id.tv_catt_weix_share_invite)
				.setOnClickListener(new View.OnClickListener() {
					// 微信分享邀请
					@Override
					public void onClick(View v) {
						getFriendShareUrl(INVITE_WX_SUCCESS);
					}
				});
		popView.findViewById(R.id.tv_catt_friend_share_invite)
				.setOnClickListener(new View.OnClickListener() {
					// 朋友分享邀请
					@Override
					public void onClick(View v) {
						getFriendShareUrl(INVITE_FRIEND_SUCCESS);
					}
				});
		//添加pop窗口关闭事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any way the popup closes ends the screen.
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, for example to a share target, dismisses the popup, and its listener
		// then finishes this activity.
		dismissPopWindow();
	}

	private void dismissPopWindow(){
		if(popupWindow != null){
			popupWindow.dismiss();
			// Nulled so that a later call does nothing.
			popupWindow = null;
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		// msg.obj is the FriendPackageInfo posted by getFriendShareUrl. Both branches pass false
		// unchanged to ShareContent.
		switch (msg.what) {
		case INVITE_FRIEND_SUCCESS:
			ShareFriendPackageUtils.ShareContent(this,
					ShareFriendPackageUtils.ShareType.FRIEND, (FriendPackageInfo) msg.obj, false);
			break;
		case INVITE_WX_SUCCESS:
			ShareFriendPackageUtils.ShareContent(this,
					ShareFriendPackageUtils.ShareType.WEIX, (FriendPackageInfo) msg.obj, false);
			break;
		default:
			break;
		}
	}

	// 获取邀请地址
	private void getFriendShareUrl(final int tag) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread so the network fetch and image download do not block
				// the UI.
				friendPackageInfo = FriendManager.getFriendPackageUrl(
						UserManager.getInstance().getUserInfo(), false);
				if(friendPackageInfo!=null){
					Bitmap bitmap = BitmapUtils.getNetBitmap(friendPackageInfo.imgUrl);
					// The download and save finish before the message is sent, so the share
					// handler runs only afterwards.
					BitmapUtils.saveBitmap(bitmap, "shareing");
					sendMainHandlerMessage(tag, friendPackageInfo);
				}else{
					// On a null result there is only a toast; no message is posted and the popup
					// stays open.
					toast("邀请失败");
				}
			}
		});
	}

}
