/*
 * Builds a new picture entry: setCurrentDataInfo fills a fresh DataInfo from the activity's photo
 * info and copies the source image into a timestamped file under the app's external files
 * directory. Text and font size carry over from the activity's previous DataInfo if there is one.
 * submitInfo2PictureManager then stores the entry and announces it with a broadcast limited to
 * this app.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.PictureManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 类说明：新建图片类型
 * 
 */
public class PhotoAddEditController extends PhotoEditBaseController {

	static String time;

	public PhotoAddEditController(BaseActivity act) {
		super(act);
	}

	@Override
	public void setCurrentDataInfo() {
		DataInfo mDataInfo = new DataInfo();
		mDataInfo.createTime = activity.mPhotoInfo.createTime;
		mDataInfo.metaDataPictureInfo.albumPath = activity.SDPath;
		// Location is stored as the string "longitude,latitude".
		mDataInfo.metaDataPictureInfo.gpsLocation = activity.mPhotoInfo.longitude
				+ "," + activity.mPhotoInfo.latitude;
		// copy returns null when the copy fails, so oriPicturePath can be null.
		mDataInfo.metaDataPictureInfo.oriPicturePath = copy();

		// 新建的情况下，可继承上次文本和字号
		if (activity.mDataInfo != null) {
			mDataInfo.metaDataPictureInfo.picContent = activity.mDataInfo.metaDataPictureInfo.picContent;
			mDataInfo.metaDataPictureInfo.picFontSize = activity.mDataInfo.metaDataPictureInfo.picFontSize;
		}

		currentDataInfo = mDataInfo;
		// A new entry is marked as changed right away, before the user edits anything.
		isContentChanged = true;
	}

	private String copy() {
		String fileFrom = activity.mPhotoInfo.path;
		// Millisecond timestamp in the file name; two copies made in the same millisecond would
		// write to the same file.
		String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String fileTo = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/com.weldario.mark.app/files/original" + time + ".jpg";
		try {
			FileInputStream in = new FileInputStream(fileFrom);
			try {
				FileOutputStream out = new FileOutputStream(fileTo);
				try {
					byte[] bt = new byte[1024];
					int count;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((count = in.read(bt)) > 0) {
						out.write(bt, 0, count);
					}
				} finally {
					// Nested finally blocks close the output before the input, and the input is
					// closed even if the output file cannot be opened.
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any I/O error yields null, and a partly written target file may be left behind.
			return null;
		}

		return fileTo;
	}

	@Override
	protected void initViewByOrigin() {
		// A new picture has nothing stored to delete, so the delete button is hidden.
		iv_pic_delete.setVisibility(View.GONE);
	}

	@Override
	public void submitInfo2PictureManager() {
		PictureManager.addPicture(currentDataInfo);
		Intent intent = new Intent("com.weldario.mark.app.picture.add");
		intent.putExtra("contentModify", currentDataInfo);
		// setPackage restricts delivery to receivers in this app; the new DataInfo travels in the
		// "contentModify" extra.
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
	}

}
