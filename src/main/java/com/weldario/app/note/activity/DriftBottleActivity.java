/*
 * Sends the content whose id comes from the "dataId" extra as a drift bottle, using the current
 * user's info from UserManager. The share callback posts a success or failure code to the main
 * handler. processMainHandleMessage shows a toast for either code and closes the screen only on
 * success.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.UserManager;

public class DriftBottleActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title,tv_send_bottle;
	
	private String dataid;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_drift_bottle);
        dataid = this.getIntent().getStringExtra("dataId");
        initView();
    }

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_title =(TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_drift_bottle);
		tv_send_bottle = (TextView) findViewById(R.id.tv_send_bottle);
		tv_send_bottle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_send_bottle){
			shareBottle();
		}
		if(v.getId() == R.id.iv_back){
			onBackPressed();
		}
	}
	
	private void shareBottle(){
		UserManager.shareBottle(UserManager.getInstance().getUserInfo(), dataid, new ICallBack() {
			
			@Override
			public void onSuccess(Object... args) {
				// The two codes are only tags matched in processMainHandleMessage; args[0] rides
				// along as msg.obj but the handler does not read it.
				sendMainHandlerMessage(350521, args[0]);
			}
			
			@Override
			public void onFailed(Object... args) {
				sendMainHandlerMessage(350522, args[0]);
			}
		});
	}
	
	@Override
	protected void processMainHandleMessage(Message msg){
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case 350521:			
			ToastUtil.makeText(this, R.string.drift_bottle_success);
			finish();
			break;
		// On failure the screen stays open, so the send button can be pressed again.
		case 350522:
			ToastUtil.makeText(this, R.string.drift_bottle_failed);
			break;
		default:
			break;
		}
	}
}
