/*
 * Wraps a ProgressDialog whose content is replaced by the inflated common_loading layout, which
 * holds a message, a large spinner, a seek bar and a close button. The show overloads open the
 * dialog, or only change its message when it is already visible. openShowProgressMessage switches
 * to progress mode, onProgressShow moves the bar, and closeShowProess returns to spinner mode
 * without closing anything. Taps on the close button reach the registered CloseListener, and
 * dissmis hides the dialog.
 */
package com.weldario.mark.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.mark.common.R;
import com.weldario.mark.common.utils.CommLog;

public class LoadingDialog {

	public static final int MSG_SHOW = 100;
	public static final int MSG_CLOSE = 300;
	private Context ctx;
	View viewBase;
	TextView loadingMessage;
	Button btnClose;
	ProgressBar progressBarLarge;
	ProgressBar progressBarSeek;
	View dialogView;
	ProgressDialog pd;
	
	// Interface callback of LoadingDialog Listener
	public interface CloseListener{
		/**
		 * Called when the close button is tapped. The tap does not dismiss the dialog itself; the
		 * listener decides what happens.
		 */
		void onCloseDialog();
	}
	
	CloseListener closeListener;

	public LoadingDialog(Context ctx) {
		super();
		
		this.ctx = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can later become the dialog's whole content.
		dialogView = inflater.inflate(R.layout.common_loading, null);
		
		loadingMessage = (TextView)dialogView.findViewById(R.id.loadingMessage);
		
		progressBarLarge = (ProgressBar)dialogView.findViewById(R.id.progressBarLarge);
		progressBarSeek = (ProgressBar)dialogView.findViewById(R.id.progressBarSeek);
		btnClose = (Button)dialogView.findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closeListener!=null){
					closeListener.onCloseDialog();
				}		
			}
		});
		

		// The dialog starts in spinner mode, with only the message and the large progress bar
		// visible.
		btnClose.setVisibility(View.GONE);
		progressBarSeek.setVisibility(View.GONE);
		
		pd = new ProgressDialog(ctx);
		// Touches outside the dialog do not cancel it, but the back key still can, because the
		// dialog stays cancelable by default.
		pd.setCanceledOnTouchOutside(false);
	}
	
	public ProgressDialog getDialog() {
		return pd;
	}

	public void setOnCloseListener(CloseListener listener){
		closeListener = listener;
	}

	public void setCloseButtonShow(int show){
		// Expects a View visibility constant such as View.VISIBLE or View.GONE.
		btnClose.setVisibility(show);
	}

	/**
	 * id is a string resource. This hides the spinner and shows the seek bar and close button,
	 * opening the dialog first if it is not yet showing.
	 */
	public void openShowProgressMessage(int id){
		if(pd!=null){
			progressBarLarge.setVisibility(View.GONE);
			progressBarSeek.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			if(pd.isShowing()) {
				loadingMessage.setText(id);
			} else {
				
				pd.show();
				// The custom view is set after show() because the dialog installs its own layout
				// when it is first created. A view set earlier would be replaced.
				pd.setContentView(dialogView);
				loadingMessage.setText(id);
			}
		}
	}

	/**
	 * ProgressBar clamps the value to its range, which is 0 to 100 unless the layout sets another
	 * maximum.
	 */
	public void onProgressShow(int percentValue){
		if(pd!=null&&progressBarSeek!=null){
			progressBarSeek.setProgress(percentValue);
		}
	}

    /**
     * Only restores the visibility of spinner mode. The dialog stays open until dissmis is called.
     */
    public void closeShowProess(){
		if(pd!=null){
			progressBarSeek.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			progressBarLarge.setVisibility(View.VISIBLE);
		}    	
    }
	
	public void show(int messageId) {
		CommLog.d("show.... ");
		if(pd!=null){
				if(pd.isShowing()) {
					loadingMessage.setText(messageId);
					loadingMessage.setVisibility(View.VISIBLE);
					loadingMessage.invalidate();
				} else {
					pd.show();
					pd.setContentView(dialogView);
					loadingMessage.setText(messageId);
					loadingMessage.setVisibility(View.VISIBLE);
					loadingMessage.invalidate();
				}
			}
	}
	
	public void show(String message) {
		CommLog.d("show.... ");
		if(pd!=null){
				if(pd.isShowing()) {
					loadingMessage.setText(message);
					loadingMessage.setVisibility(View.VISIBLE);
					loadingMessage.invalidate();
				} else {
					// Exceptions thrown while opening are swallowed, for example when the
					// context's window can no longer host a dialog. The call then simply shows
					// nothing.
					try{
				        pd.show();
				        pd.setContentView(dialogView);
				        loadingMessage.setText(message);
				        loadingMessage.setVisibility(View.VISIBLE);
				        loadingMessage.invalidate();
					}catch(Exception ex){
					}
				}
			}
	}

	/**
	 * Dismisses only a visible dialog and ignores any exception thrown while doing so.
	 */
	public void dissmis() {
		try{
	    	if (pd != null && pd.isShowing()) {
	    		pd.dismiss();
	    	}
		}catch(Exception ex){
		}
	}
}
