/*
 * Shows one saved entry at full size. The DataInfo arrives under the mDataInfo extra, and
 * PhotoViewController fills the views and turns button clicks into BACK, EDIT and SHARE messages.
 * BACK and EDIT are handled here on the main handler, and SHARE is handled in the controller.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

	/**
	 * Message codes sent by PhotoViewController.onClick for the back, edit and share buttons.
	 */
	public static final int BACK = 10;
	public static final int EDIT = 11;
	public static final int SHARE = 12;

	ImageView iv_back, iv_big_pic_share, iv_big_pic_edit;
	Button iv_play;
	DataInfo dataInfo;

	public DiaryTagView tagView;
	MaterialDialog synShareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_view);
		Intent intent = getIntent();
		dataInfo = (DataInfo) intent.getSerializableExtra("mDataInfo");
		// Without an entry, no views are bound and no controller is created, so only the bare
		// layout remains.
		if (dataInfo == null) {
			return;
		}
		// Views are looked up before the controller is built, because the controller reads tagView
		// and the button fields from this activity.
		initView();
		baseController = new PhotoViewController(this);
	}


	private void initSynDialog() {
		new ArrayList<String>();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_syn_share, null);
		view.findViewById(R.id.dialog_syn_share_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PhotoViewActivity.this, "正在同步", Toast.LENGTH_LONG).show();
			}
		});
		view.findViewById(R.id.dialog_syn_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synShareDialog.dismiss();
			}
		});
		MaterialDialog.Builder materialDialogBuilder=new MaterialDialog.Builder(this).customView(view, false);
		synShareDialog = materialDialogBuilder.build();
	}

	private void initView() {
		tagView = (DiaryTagView) findViewById(R.id.tv_tagView);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);
		iv_big_pic_edit = (ImageView) findViewById(R.id.iv_big_pic_edit);
		iv_play = (Button) findViewById(R.id.iv_play);
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case BACK:
			finish();
			break;
		case EDIT:
			Intent intent = new Intent(this, PhotoEditActivity.class);
			// The key DataInfo together with isNew false is what PhotoEditActivity reads to take
			// the existing-entry path.
			intent.putExtra("DataInfo", dataInfo);
			intent.putExtra("isNew", false);
			startActivity(intent);
			// Finishing takes this viewer off the back stack, so leaving the editor does not
			// return to it.
			finish();
			break;
		default:
			break;
		}

	}
}
