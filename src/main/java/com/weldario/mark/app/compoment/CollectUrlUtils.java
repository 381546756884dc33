/*
 * Asks the user to add a URL to favorites. initCollect always stores the URL's MD5 in preferences,
 * and unless UserManager reports isDidUser it also shows a confirmation dialog that closes itself
 * after five seconds. A Timer thread ticks once per second and posts messages to handler, which
 * updates the cancel label and dismisses the dialog. Confirming cancels the timer, closes the
 * dialog and calls FavoriteManager.addFavorite, whose callbacks post success or failure back
 * through the same handler.
 */
package com.weldario.mark.app.compoment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class CollectUrlUtils {
	private TextView tv_ok;
	private TextView tv_cancel;
	private TextView tv_content;
	private Context mContext;
	private AlertDialog dialog;
	private Timer mTimer;
	private CountDownTask mTimerTask;
	private String url;
	
	/**
	 * Message codes for handler: -1 and 1 carry addFavorite results, while 2 and 3 carry countdown
	 * ticks from CountDownTask.
	 */
	private final int COLLECTION_FAILED = -1;
	private final int COLLECTION_SUCCESS = 1;
	private final int COLLECTION_TIME_COUNT_DOWN = 2;
	private final int COLLECTION_TIME_STOP = 3;
	
	public CollectUrlUtils(BaseActivity mContext) {
		this.mContext = mContext;
	}
	
	public CollectUrlUtils(BaseFragmentActivity mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Both branches store the MD5 under the same key, but only the else branch keeps the URL and
	 * shows the dialog, so addFavorite is reachable only from there.
	 */
	public void initCollect(String url){
		if(UserManager.getInstance().isDidUser()){
			CommUtils.savePreference("spCollectUrlMD5", CommUtils.md5(url));
		}else{
			// Must be set before showAlertDialog, since initView copies url into tv_content and
			// the confirm button passes it to addFavorite.
			this.url = url;
			CommUtils.savePreference("spCollectUrlMD5", CommUtils.md5(url));
			showAlertDialog(mContext);
		}
	}
	
	private void showAlertDialog(Context context) {
		View dialogView = View.inflate(context, R.layout.dialog_collection, null);
		initView(dialogView);
		try {
			dialog = new AlertDialog.Builder(context).create();
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setCancelable(false);
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			// Runs only when show succeeded; a BadTokenException skips the countdown entirely.
			initCountDown();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	private void initView(View dialogView) {
		tv_ok = (TextView) dialogView.findViewById(R.id.collection_tv_ok);
		tv_cancel = (TextView) dialogView.findViewById(R.id.collection_tv_cancel);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops further ticks so the countdown does not go on relabelling or dismissing a
				// dialog the user already answered.
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				dialogDismiss();
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.collecting));
				FavoriteManager.addFavorite(url, "", new ICallBack() {

					@Override
					public void onSuccess(Object... params) {
						Message msg = Message.obtain();
						msg.what = COLLECTION_SUCCESS;
						msg.obj = params[0];
						handler.sendMessage(msg);
					}

					@Override
					public void onFailed(Object... params) {
						Message msg = Message.obtain();
						msg.what = COLLECTION_FAILED;
						msg.obj = params[0];
						handler.sendMessage(msg);
					}
				});
				
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				dialogDismiss();
			}
		});
		
		tv_content = (TextView) dialogView.findViewById(R.id.collection_tv_content);
		tv_content.setText(url);
		// The label starts at 5 to match the first tick of CountDownTask, which fires immediately.
		tv_cancel.setText(mContext.getString(R.string.collection_ignore,5));
	}

	private void initCountDown(){
		if(mTimer == null){
			mTimer = new Timer();
			mTimerTask = new CountDownTask();
			// With delay 0 and period 1000 ms, the ticks at about 0 to 4 seconds post 5 down to 1.
			// The tick at about 5 seconds finds secondsLeft at 0 and posts the stop message.
			mTimer.schedule(mTimerTask, 0,1000);
		}
	}
	
	class CountDownTask extends TimerTask{
		/**
		 * Decremented after each post, so the first message carries 5 and the sixth carries 0.
		 */
		int secondsLeft = 5;
		Message message;

		@Override
		public void run() {
			message = Message.obtain();
			if(secondsLeft == 0){
				message.what = COLLECTION_TIME_STOP;
				message.obj = secondsLeft;
				handler.sendMessage(message);
			}else{
				message.what = COLLECTION_TIME_COUNT_DOWN;
				message.obj = secondsLeft;
				handler.sendMessage(message);
			}
			secondsLeft--;
		}
		
	}

	/**
	 * Binds to the Looper of the thread that constructs this object, so timer messages are handled
	 * there and not on the timer thread; touching views here requires that to be the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case COLLECTION_SUCCESS:
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.favorite_dialog_title_success));
				break;
			case COLLECTION_FAILED:
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.favorite_dialog_title_failed));
				break;
			case COLLECTION_TIME_COUNT_DOWN:
				int second = (Integer) msg.obj;
				tv_cancel.setText(mContext.getString(R.string.collection_ignore,second));
				break;
			case COLLECTION_TIME_STOP:
				int second2 = (Integer) msg.obj;
				tv_cancel.setText(mContext.getString(R.string.collection_ignore,second2));
				// The stop message dismisses the dialog and cancels the timer without adding a
				// favorite.
				dialogDismiss();
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void dialogDismiss() {
		try {
			// Guarded and wrapped because the buttons and the countdown can each ask for dismissal
			// after the dialog is already gone.
			if (dialog != null && dialog.isShowing()) 
				dialog.dismiss();
		} catch (Exception e) { }
	}
}
