/*
 * Hosts one photo grid fragment and keeps it in step with picture changes announced by broadcast.
 * onCreate inflates the layout and places a new PhotoGridFragment into the ll_select_photo
 * container. It then stores that fragment as the first entry of frgList, and only after that
 * registers the receiver, so any broadcast handled finds frgList.get(0) already set. The receiver
 * maps three custom actions onto refresh, delete and add calls on that fragment. The back icon and
 * the back key both go through onBackPressed, and onDestroy unregisters the receiver.
 */
package com.weldario.mark.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.SharedPreferencesHelper;
import com.weldario.mark.app.fragment.PhotoGridFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.DataInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumListActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Set only in setGuidePage, where it reads and clears the one-shot "photoGuide" flag.
	 */
	private SharedPreferencesHelper sph;
	private RelativeLayout rl_photo_guide, rl_picture_guide;
	private Button btn_guide_next, btn_guide_know;

	/** 广播 */
	private ContentChangeReceiver receiver;

	private PhotoGridFragment photoGridFragment;
	/**
	 * The receiver reaches the grid by index 0 and casts it to PhotoGridFragment, so the grid must
	 * stay first in this list.
	 */
	private List<Fragment> frgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album_list_new);

		// initView must run before initDatas, because initDatas stores photoGridFragment, which is
		// null until initView creates it.
		initView();
		initDatas();
		registReceiver();
	}

	private void registReceiver() {
		receiver = new ContentChangeReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.weldario.mark.app.picture.modify");
		intentFilter.addAction("com.weldario.mark.app.picture.delete");
		intentFilter.addAction("com.weldario.mark.app.picture.add");
		// Registered on the activity itself, so it has to be unregistered in onDestroy; a receiver
		// still registered when the activity is destroyed is leaked.
		registerReceiver(receiver, intentFilter);
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		photoGridFragment = new PhotoGridFragment();
		CommLog.e("adapter", "--------替换 photoGridFragment = " + photoGridFragment);
		fragmentTransaction.replace(R.id.ll_select_photo, photoGridFragment);
		// commit schedules the replace on the main thread rather than running it at once, so the
		// fragment may not be attached when onCreate returns.
		fragmentTransaction.commit();
	}

	private void initDatas() {
		frgList = new ArrayList<Fragment>();
		frgList.add(photoGridFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not run a second back
		// press after onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the field makes a second call skip unregisterReceiver, which throws
		// IllegalArgumentException for a receiver that is no longer registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** 广播接收器 */
	public class ContentChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action acts only when its DataInfo extra is present. The add action reads the
			// same "contentModify" key as modify, while delete reads "deleteContent".
			switch ((intent.getAction())) {
			case "com.weldario.mark.app.picture.modify":
				DataInfo dataInfo = (DataInfo) intent.getSerializableExtra("contentModify");
				// Here the extra only gates the call; refresh() takes no argument, so the grid
				// reloads rather than patching one item.
				if (dataInfo != null) {
					((PhotoGridFragment) frgList.get(0)).refresh();
				}
				break;
			case "com.weldario.mark.app.picture.delete":
				dataInfo = (DataInfo) intent.getSerializableExtra("deleteContent");
				if (dataInfo != null) {
					((PhotoGridFragment) frgList.get(0)).onItemDelete(dataInfo);
				}
				break;
			case "com.weldario.mark.app.picture.add":
				dataInfo = (DataInfo) intent.getSerializableExtra("contentModify");
				if (dataInfo != null) {
					((PhotoGridFragment) frgList.get(0)).onItemAdd(dataInfo);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 设置指引页面
	 */
	private void setGuidePage() {
		// The photo guide shows only while the "photoGuide" preference is true, and the flag is
		// cleared before the overlay appears, so later calls skip it.
		rl_photo_guide = (RelativeLayout) findViewById(R.id.rl_photo_guide);
		rl_picture_guide = (RelativeLayout) findViewById(R.id.rl_picture_guide);

		// 判断是否应该展开指引页面
		sph = new SharedPreferencesHelper("photoGuide", this);
		boolean b = sph.getBoolean("photoGuide");
		if (b) {
			// 关闭开关
			sph.putBoolean("photoGuide", false);
			rl_photo_guide.setVisibility(View.VISIBLE);
			btn_guide_next = (Button) findViewById(R.id.btn_guide_next);
			btn_guide_know = (Button) findViewById(R.id.btn_guide_know);

			// The guide has two steps: "next" swaps the photo overlay for the picture overlay, and
			// "know" hides the picture overlay.
			btn_guide_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl_picture_guide.setVisibility(View.VISIBLE);
					rl_photo_guide.setVisibility(View.GONE);
				}
			});

			btn_guide_know.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rl_picture_guide.setVisibility(View.GONE);
				}
			});

			// Returning true consumes every touch on the overlay, so taps cannot reach the grid
			// beneath while the guide shows.
			rl_photo_guide.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			rl_picture_guide.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
}
