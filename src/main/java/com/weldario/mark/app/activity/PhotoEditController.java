/*
 * Edit controller for an entry that already exists. It takes its data from the activity's
 * mDataInfo and saves changes with PictureManager.editPicture. It then broadcasts the changed
 * DataInfo under the picture modify action, and it shows the picture delete icon.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.view.View;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.manager.PictureManager;

/**
 * 编辑已存在的photo
 */
public class PhotoEditController extends PhotoEditBaseController {

	public PhotoEditController(BaseActivity act) {
		super(act);
	}

	/**
	 * 初始化时需设置当前的数据信息
	 */
	@Override
	public void setCurrentDataInfo() {
		currentDataInfo = activity.mDataInfo;
	}

	/**
	 * 修改完成的内容提交到图片管理器中
	 */
	@Override
	public void submitInfo2PictureManager() {

		PictureManager.editPicture(currentDataInfo);

		Intent intent = new Intent("com.weldario.mark.app.picture.modify");
		intent.putExtra("contentModify", currentDataInfo);
		activity.sendBroadcast(intent);
	}

	/**
	 * photo编辑时初始化布局，主要为每个布局隐藏及显示
	 */
	@Override
	protected void initViewByOrigin() {
		// 添加一张photo时不显示图片删除图标，编辑时需显示
		iv_pic_delete.setVisibility(View.VISIBLE);
	}
}
