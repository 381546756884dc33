/*
 * Shows the photo editing screen and picks its controller from the launching intent's isNew extra:
 * a new photo brings a PhotoInfo and an SD path and gets a PhotoAddEditController, while an
 * existing entry brings a DataInfo and gets a PhotoEditController. The back key becomes a
 * BACK_PRESSED message on the main handler, and a guide overlay appears on the first visit only.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.SharedPreferencesHelper;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.PhotoInfo;

/**
 * 编辑photo页面
 */
public class PhotoEditActivity extends BaseActivity {

	/**
	 * Message code posted to mainHandler when the back key is pressed.
	 */
	public static final int BACK_PRESSED = 333;

	String SDPath;
	boolean isNew;
	boolean camera;

	DataInfo mDataInfo;
	PhotoInfo mPhotoInfo;

	Bitmap bitmap;

	private RelativeLayout rl_photo02_guide;

	//记录引导页在该页面是否显示
	private SharedPreferencesHelper sph; //判断是否第一次进入该页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_edit);

		Intent intent = getIntent();
		// A missing extra counts as a new photo, because the default is true.
		isNew = intent.getBooleanExtra("isNew", true);

		if (isNew) {
			mPhotoInfo = (PhotoInfo) intent.getSerializableExtra("photoInfo");
			SDPath = intent.getStringExtra("SDPath");
			baseController = new PhotoAddEditController(this);
		} else {
			// Assigned before the controller is created, because PhotoEditController copies
			// currentDataInfo from this field.
			mDataInfo = (DataInfo) intent.getSerializableExtra("DataInfo");
			baseController = new PhotoEditController(this);
		}

		//设置引导页面
		setGuidePage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 捕获手机按键按下事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键交给主线程消息处理
			mainHandler.sendEmptyMessage(BACK_PRESSED);
			// Returning true consumes the key, so the default back handling does not finish the
			// activity here.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	private void setGuidePage() {
		rl_photo02_guide = (RelativeLayout) findViewById(R.id.rl02_photo_guide);
		sph = new SharedPreferencesHelper(
				"photoEdit", PhotoEditActivity.this);
		// True means the guide has not been shown yet. The flag is cleared at once, so the overlay
		// appears only on the first entry.
		if (sph.getBoolean("photoEdit")) {
			sph.putBoolean("photoEdit", false);
			rl_photo02_guide.setVisibility(View.VISIBLE);

			//设置按钮事件
			btn_guide_know = (Button) findViewById(R.id.btn_guide_know);
			btn_guide_know.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl_photo02_guide.setVisibility(View.GONE);
				}
			});
			//设置引导页面触摸事件全部被拦截，任何触发无效
			rl_photo02_guide.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true swallows every touch, so views under the overlay get nothing
					// until it is hidden.
					return true;
				}
			});
		}
	}

	private Button btn_guide_know;

}
