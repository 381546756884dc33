package com.jalmelio.orex.orig.s;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalmelio.orex.R;
import com.jalmelio.orex.base.util.BatteryLog;
import com.jalmelio.orex.base.util.PrefsUtil;
import com.jalmelio.orex.core.ui.ad.AdController;
import com.jalmelio.orex.charge.battery.model.BatteryStatusModel;
import com.jalmelio.orex.charge.battery.model.BatteryTextModel;
import com.jalmelio.orex.charge.battery.model.TimeInfoModel;
import com.jalmelio.orex.open.GoldFactory;
import com.jalmelio.orex.open.GoldListener;
import com.jalmelio.orex.open.GoldNative;
import com.jalmelio.orex.orig.s.receiver.ProgressReceiver;
import com.jalmelio.orex.orig.s.view.BackgroundBlur;
import com.jalmelio.orex.orig.s.view.BatteryChargeTimeView;
import com.jalmelio.orex.orig.s.view.ProgressStatusView;
import com.jalmelio.orex.orig.s.view.ProgressView;
import com.jalmelio.orex.orig.s.view.SettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Charging screen: fetches gold items and passes them to AdController for the ad slot.
 */
public class BatteryChargeMainActivity extends Activity implements GoldListener{

	public static final String TAG = BatteryChargeMainActivity.class.getName();
	private FrameLayout adContainer;
	private ProgressStatusView batteryView;
	private BatteryChargeTimeView timeView;
	private ProgressReceiver progressReceiver;
	private SettingView settingView;
	private UserPresentReceiver userPresentReceiver;
	private BackgroundBlur blurView;
	private ProgressView waveView;
	/**
	 * Only STATE_ON counts; dozing and off both give false.
	 */
	final boolean isScreenOn(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
		int state = wm.getDefaultDisplay().getState();
		BatteryLog.log("batterycharge", "screen is On-------------------------->" + state);
        return state == Display.STATE_ON;
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A close intent finishes at once and skips all setup, so fields stay null; onDestroy's
		// null checks depend on this.
		if(isCloseIntent(getIntent())){
			BatteryLog.log("batterycharge", "close intent-------------------------->");
		}else{
			BatteryLog.log("batterycharge", "on create-------------------------->");
			// Loading starts before the views exist; goldLoaded only posts to handler, whose null
			// checks cover a result arriving early.
			loadGold();
			setContentView(R.layout.b_batterycharge_main_layout);
			registerUserPresentReceiver();
			registerProgressReceiver();
			initViews();
		}
	}

	private boolean isCloseIntent(Intent intent) {
		// Finishes as a side effect, so callers must not set up views after a true result.
		if(intent != null && "close".equals(intent.getStringExtra("closebattery"))){
			finish();
			return true;
		}
		return false;
	}


	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		// A non-null adController means the full setup ran before, so only then is a reload
		// started.
		if(!isCloseIntent(paramIntent) && adController != null){
			BatteryLog.log("batterycharge", "on new intent-------------------------->");
			loadGold();
		}

	}

	private void loadGold(){
		// A new GoldFactory per load, so each request keeps its own listener slot.
		new GoldFactory(this).load(PrefsUtil.getChargeEs(this), this);
	}



	private void registerProgressReceiver() {
		progressReceiver = new ProgressReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Both the system battery broadcast and this custom action go to ProgressReceiver.
		localIntentFilter.addAction("battery_action_full_send");
		registerReceiver(progressReceiver, localIntentFilter);
	}

	/**
	 * 初始化页面元素
	 */
	private void initViews() {
		batteryView = (ProgressStatusView) findViewById(R.id.battery_charging);
		batteryView.start();
		waveView = (ProgressView) findViewById(R.id.layout_battery_wave);
		waveView.bindViews();
		blurView = (BackgroundBlur) findViewById(R.id.main_bg_blur);
		blurView.init();
		adContainer = (FrameLayout) findViewById(R.id.battery_ad_layout);
		timeView = (BatteryChargeTimeView) findViewById(R.id.batterycharge_time_layout);
		timeView.refresh();
		settingView = (SettingView) findViewById(R.id.batterycharge_setting_layout);
		settingView.init();
		// Built after the views; the receiver and handler check it for null because they may fire
		// earlier.
		adController = new AdController(this);
		if(adContainer != null && adController != null){
			adContainer.addView(adController.getView());
		}
		BatteryStatusModel.getInstance().addObserver(batteryView);
		BatteryStatusModel.getInstance().addObserver(waveView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BatteryLog.log("batterycharge", "on destroy-------------------------->");
		if(timeView != null){
			timeView.unregisterTimeReceiver();
		}
		// Registered only by a full onCreate, so a close-intent start skips these.
		if(progressReceiver != null ){
			unregisterReceiver(progressReceiver);
		}
		if(userPresentReceiver != null){
			unregisterReceiver(userPresentReceiver);
		}
		if(adController != null){
			adController.destroy();
		}
		// deleteObservers clears every observer on these shared models, not only this activity's
		// views.
		BatteryStatusModel.getInstance().deleteObservers();
		TimeInfoModel.getInstance().deleteObservers();
		BatteryTextModel.getInstance().deleteObservers();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void registerUserPresentReceiver(){
		IntentFilter localIntentFilter = new IntentFilter();
	    localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		userPresentReceiver = new UserPresentReceiver();
	    registerReceiver(userPresentReceiver, localIntentFilter);
	}
	/**
	 * Message id used to apply loaded gold on the handler's thread.
	 */
	private final int goldMessage = 701;
	List<GoldNative> goldList = new ArrayList<GoldNative>();
	@Override
	public void goldLoaded(List<GoldNative> goldList) {
		// Empty results are logged as a failure and dropped, keeping the previous list.
		if(goldList == null || goldList.size() <= 0){
			BatteryLog.log("screensaver", "gold loaded====> fail");
			return;
		}
		for(GoldNative gold : goldList){
			BatteryLog.log("screensaver", "gold loaded====>" + gold);
		}
		// Stored before posting so handleMessage reads the new list.
		this.goldList = goldList;
		if(handler != null){
			handler.sendEmptyMessage(goldMessage);
		}
	}

	@Override
	public void loadFail(int arg0, String arg1) {
		BatteryLog.log("screensaver", "gold loaded====> fail");
	}
	private class UserPresentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// Unlocking the device refreshes the ad slot.
			if(Intent.ACTION_USER_PRESENT.equals(paramIntent.getAction()) && adController != null){
				adController.refresh();
			}
		}
	}
	AdController adController;

	/**
	 * Handler() binds to the looper of the thread creating the activity, so handleMessage runs
	 * there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case  goldMessage:
					// If the views were never built, the stored list is not applied.
					if(adController != null && adContainer != null){
						adController.setGoldList(goldList);
						adController.refresh();
					}
					break;
			}
		}
	};
}
