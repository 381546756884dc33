/*
 * Controls the splash screen: on construction it sets the background image, starts NoteService and
 * begins a one-second fade-in of the splash container. When the fade starts, a version check and a
 * copy of the bundled fonts to storage run on background threads; when it ends, or when the view
 * is clicked, pageSkip opens the next screen. processMainHandleMessage stores a found update in
 * mVersion, and pageSkip passes it on as intent extras, so it only reaches the next screen if the
 * check finishes before pageSkip runs.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.NoteService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 启动页控制器
 */
public class SplashController extends BaseController{
	/**
	 * An image stored at this path takes precedence over the bundled asset.
	 */
	String splashBgSrc = ResourceManager.IMAGE_PATH+File.separator +
			"img_splash_bg.jpg";
	// 版本信息
	private VersionInfo mVersion = null;
	private static final int NO_NEW_VERSION = 85;
	private static final int HAVE_NEW_VERSION = 86;
	
	private SplashActivity activity;
	public SplashController(BaseActivity act) {
		super(act);
		// The cast requires a SplashActivity, and it must come before doAnimation, which sets the
		// image through activity.boot_pic.
		activity = (SplashActivity)act;
		doAnimation(act);
		//启动时，同时拉起NoteService
		initNoteService(CommUtils.getContext());
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initEventListener() {
		
	}

	@Override
	public void onViewClick(View v) {
		pageSkip();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.boot_pic = null;
	}
	
	private void doAnimation(BaseActivity act){
		File file = new File(splashBgSrc);
		InputStream inImg = null;
		// If the asset cannot be opened either, inImg stays null and no image is set.
		if(file.exists()){
			Bitmap bitmap = CommUtils.getOriBitmap(splashBgSrc);
			activity.boot_pic.setImageBitmap(bitmap);
		}else{
			try {
				inImg = act.getAssets().open("img/img_splash_bg.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(inImg!=null){
			Bitmap bitmap = BitmapFactory.decodeStream(inImg);
			activity.boot_pic.setImageBitmap(bitmap);
		}
		
		
		if(inImg!=null){
			try {
				inImg.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		View alphaView = act.findViewById(R.id.ll_splash_container);
		
		// Fades from 30% to full opacity over 1000 ms; setFillAfter keeps the final opacity after
		// the animation ends.
		AlphaAnimation animation = new AlphaAnimation(0.3f,1.0f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				checkNewVersion();
				copyFontToSd(act);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pageSkip();
			}
		});
		alphaView.startAnimation(animation);
	}
	/**
	 * 把字体拷贝至sd中
	 */
	private void copyFontToSd(final BaseActivity act){
		new Thread() {
			public void run() {
				CommUtils.copyFiles2Assets(act, "fonts", ResourceManager.FONT_PATH);
			};
		}.start();
	}
	
	/**
	 * 获取版本信息
	 */
	private void checkNewVersion() {
		// 获取版本信息
		new Thread() {
			public void run() {
				try {
					VersionInfo version = DataManager.checkVersion();
					if (version.url != null && !version.url.isEmpty()) {
						sendMainHandlerMessage(HAVE_NEW_VERSION, version);
					} else {
						sendMainHandlerMessage(NO_NEW_VERSION, version.info);
					}
				} catch (IOException e) {
					sendMainHandlerMessage(NO_NEW_VERSION,
							"当前版本是最新版");
				}
			};
		}.start();
	}
	
	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case HAVE_NEW_VERSION:
			// Only a found update is kept; NO_NEW_VERSION messages are ignored here.
			mVersion = (VersionInfo) msg.obj;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 页面跳转
	 */
	public void pageSkip(){
		String user = CommUtils.getPreference("username");
		boolean isDidUser =UserManager.isDidUser(user);
		Intent intent;
		// Guests go straight to MainActivity; other users must pass GestureVerifyActivity when a
		// non-empty gesture is stored.
		if (isDidUser) {
			intent = new Intent().setClass(
					currAct, MainActivity.class);
		} else {
			String gesture = UserManager.getGesture();
			if (gesture != null && !gesture.equals("")) {
				intent = new Intent().setClass(
						currAct, GestureVerifyActivity.class);
			} else {
				intent = new Intent().setClass(
						currAct, MainActivity.class);
			}
		}
		// 传递版本信息
		if (mVersion != null) {
			intent.putExtra("newVersionUrl", mVersion.url);
			intent.putExtra("versionInfo", mVersion.info);
		}
		currAct.startActivity(intent);
		currAct.finishDataActivity();
		System.gc();
	}
	
	/**
	 * 启动NoteService
	 */
	public void initNoteService(Context context){
		Intent intent  =new Intent(context,NoteService.class);
		context.startService(intent);
	}
}
