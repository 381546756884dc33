/*
 * Controls a sync tip bar at the top of an Activity. The bar starts hidden: slid up by its own
 * measured height and half transparent. It slides down fully opaque 10 seconds after
 * startTimeDown. closeTimeDown hides it again and cancels any pending timer, and tapping the
 * reason link does the same before opening a help page in WebViewActivity. The Activity's layout
 * must already be set when this is constructed, because the views are looked up in the
 * constructor.
 */
package com.weldario.app.note.compoment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainSyncTopAnimator implements View.OnClickListener{
	private Activity mActivity;
	private LinearLayout ll_sync_tip;
	private TextView tv_look_sync_reason;

	private int bottomLayoutHeight=0;
	private Timer timer;
	private TimerTask task;
	/**
	 * Read by the shared animation end listener: when an animation finishes while this is false,
	 * the bar is set GONE.
	 */
	private boolean isShow;

	public MainSyncTopAnimator(Activity activity) {
		mActivity=activity;
		initView();
		initHeight();
		showTopTip(false);
	}
	private void initView() {
		ll_sync_tip = (LinearLayout) mActivity.findViewById(R.id.ll_sync_tip);
		tv_look_sync_reason = (TextView) mActivity.findViewById(R.id.tv_look_sync_reason);
		tv_look_sync_reason.setOnClickListener(this);
		// This one listener serves every later animate() call on the view, so it sees both show
		// and hide animations.
		ll_sync_tip.animate().setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (!isShow) {
					ll_sync_tip.setVisibility(View.GONE);
				}
			};
		});
	}
	private void initHeight(){
		// Measured before the first hide and used as the upward offset that moves the bar out of
		// view.
		bottomLayoutHeight = CommUtils.getMeasureHeight(ll_sync_tip);
	}

	
	private void showTopTip(boolean isShowBool){
		ll_sync_tip.clearAnimation();
		this.isShow=isShowBool;
		if (isShowBool) {
			ll_sync_tip.setVisibility(View.VISIBLE);
			ll_sync_tip.animate().translationX(0).translationY(0);
			ll_sync_tip.animate().alpha((float) 1);
		} else {
			// Moves the bar up by its full height while fading it to half opacity; the end
			// listener then sets it GONE.
			ll_sync_tip.animate().translationX(0).translationY(-bottomLayoutHeight);
			ll_sync_tip.animate().alpha((float) 0.5);
		}
	}
	
	
	public void startTimeDown() {
		// Each call replaces the earlier timer, so repeated calls restart the 10 second countdown
		// instead of stacking.
		timeDown();
		timer.schedule(task, 10000);

	}
	
	public void closeTimeDown(){
		showTopTip(false);
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		if (task!=null) {
			task.cancel();
			task=null;
		}
	}
	
	
	private void timeDown(){
		if (timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		// Holding the timer in a local lets the task cancel its own timer even after the field is
		// replaced; cancelling also ends that timer's thread.
		final Timer current = timer;
		task = new TimerTask() {
			@Override
			public void run() {
				current.cancel();
				// TimerTask runs on the timer's own thread, so the view change is posted to the UI
				// thread.
				CommUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTopTip(true);
					}
				});
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		//跳转详情
		if (v.getId() == R.id.tv_look_sync_reason) {
			// Hides the tip and stops the countdown first, so the bar cannot slide in while the
			// help screen is open.
			closeTimeDown();
			Intent intent=new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("dataUrl", "https://m.sync-help.example/html/tongbu/index.html");
			intent.putExtra("dataTitle", mActivity.getResources().getString(R.string.title_sync_tip));
			mActivity.startActivity(intent);
		}
		
	}

}
