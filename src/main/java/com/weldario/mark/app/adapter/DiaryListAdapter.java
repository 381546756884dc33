/*
 * Binds a list of DataInfo notes to diary rows in DiaryListActivity, reusing inflated rows through
 * a ViewHolder tag. getView fills the date header with adaptPicHeadByCreateTime, picks a thumbnail
 * with getFirstPicPath and toggles the "from" label. A tap opens DiaryViewWithViewPagerActivity,
 * and a long press goes to longPressDel. The list mList is shared by the rows, by the tap handler,
 * which puts it in Storage, and by the delete callback, which removes entries from it in place.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.DiaryListActivity;
import com.weldario.mark.app.activity.DiaryViewWithViewPagerActivity;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class DiaryListAdapter extends BaseAdapter {

	/**
	 * Kept as the concrete activity so longPressDel can reach its mainHandler; both constructors
	 * throw ClassCastException for any other Context.
	 */
	private DiaryListActivity mContext;
	private ArrayList<DataInfo> mList;
	/**
	 * Sent unchanged as the "tag" extra on tap; stays null with the two-argument constructor.
	 */
	private String mTag;
	String prefix = "file:///";

	public DiaryListAdapter(ArrayList<DataInfo> list, Context context) {
		mContext = (DiaryListActivity) context;
		mList = list;
	}

	public DiaryListAdapter(ArrayList<DataInfo> list, Context context, String strTag) {
		mContext = (DiaryListActivity) context;
		mList = list;
		// Both branches amount to copying strTag, so a null tag stays null.
		if (strTag != null) {

			mTag = strTag;
		} else {
			mTag = null;
		}
	}

	/**
	 * Swaps the reference rather than copying, then redraws; a null list shows zero rows.
	 */
	public void setList(ArrayList<DataInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final DataInfo dataInfo;

		// A recycled view that is not a LinearLayout is inflated afresh, so getTag is only cast to
		// ViewHolder on reused LinearLayout rows.
		if (convertView == null || !(convertView instanceof LinearLayout)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_diary_list, null, false);
			holder.tv_item_year_nongli = (TextView) convertView.findViewById(R.id.tv_item_year_nongli);
			holder.tv_item_week_time = (TextView) convertView.findViewById(R.id.tv_item_week_time);
			holder.tv_item_address = (TextView) convertView.findViewById(R.id.tv_item_address);
			holder.tv_item_date = (TextView) convertView.findViewById(R.id.tv_item_date);
			holder.tv_diary_content = (TextView) convertView.findViewById(R.id.tv_diary_content);
			holder.iv_diary_pic = (ImageView) convertView.findViewById(R.id.iv_diary_pic);
			holder.tv_item_from = (TextView) convertView.findViewById(R.id.tv_item_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field and visibility below is set on each bind, because a reused row still shows
		// the previous entry.
		dataInfo = mList.get(position);

		long createTimeL = dataInfo.createTime;
		String address = dataInfo.metaDataPictureInfo.gpsLocation;
		CommLog.d("DiaryListAdapter: dataInfo.metaDataPictureInfo.comPicturePath:"
				+ dataInfo.metaDataPictureInfo.comPicturePath);

		// 判断来影印
		ArrayList<String> fromList = dataInfo.fromFriendList;
		// The label shows as soon as one entry is non-null, is not the user's own email, and
		// isDidUserEmail rejects it; otherwise it stays hidden.
		if (fromList != null && fromList.size() > 0) {
			String myEmail = UserManager.getInstance().getUserInfo().email;
			// Without the user's own email no entry can be compared, so the label stays hidden.
			if (myEmail != null && !myEmail.isEmpty()) {
				for (String email : fromList) {
					if (email != null && !myEmail.equals(email) && !UserManager.getInstance().isDidUserEmail(email)) {//有好友填充的时候显示
						holder.tv_item_from.setVisibility(View.VISIBLE);
						break;
					} else {
						holder.tv_item_from.setVisibility(View.GONE);
					}
				}
			} else {
				holder.tv_item_from.setVisibility(View.GONE);
			}
		} else {
			holder.tv_item_from.setVisibility(View.GONE);
		}
		
		// An entry with a comPicturePath gets no thumbnail and its old bitmap is cleared; only
		// entries without one search their files for a picture.
		if(!"".equals(dataInfo.metaDataPictureInfo.comPicturePath) && dataInfo.metaDataPictureInfo.comPicturePath != null) {
			holder.iv_diary_pic.setVisibility(View.GONE);
			holder.iv_diary_pic.setImageBitmap(null);
		}else {
			String firstPic = getFirstPicPath(dataInfo);
			// getFirstPicPath returns "" when no usable picture is found, which hides the image.
			if(!"".equals(firstPic)) {
				holder.iv_diary_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(prefix + firstPic, holder.iv_diary_pic);
			}else {
				holder.iv_diary_pic.setVisibility(View.GONE);
			}
		}

		holder.tv_diary_content.setText(dataInfo.dataContent);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommLog.d("log log","" + (position+1));
				Intent intent = new Intent(mContext, DiaryViewWithViewPagerActivity.class);
				// Entry and list go into the static Storage fields before startActivity; the
				// "position" extra is the row index plus one, so the first row sends 1.
				Storage.info = dataInfo;
				Storage.list = mList;
				intent.putExtra("position", position + 1);
				//传个标志TAG
				intent.putExtra("tag", mTag);
				mContext.startActivity(intent);
			}
		});
		
		//长按删除
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longPressDel(dataInfo);
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});

		adaptPicHeadByCreateTime(holder,createTimeL, address);

		return convertView;
	}

	/**
	 * Returns the full path of the first png, jpg or jpeg file whose bitmap is wider than 37 or
	 * taller than 24 pixels, comparing types case-sensitively. A 37x24 image is passed over, while
	 * a 38x10 one is taken. The scan returns "" on the first image file that fails to load, even
	 * if a later file would qualify, and also when the list is empty.
	 */
	private String getFirstPicPath(DataInfo dataInfo) {
		if(dataInfo.metaDataNewNoteInfo.filelist.size() != 0) {
			for(FileInfo file: dataInfo.metaDataNewNoteInfo.filelist) {
				if(file.filetype.equals("png") || file.filetype.equals("jpg") || file.filetype.equals("jpeg")) {
					Bitmap b = CommUtils.getBitmap(file.filepath
							+ File.separator + file.filename);
					if (b != null) {
						if (b.getWidth() > 37 || b.getHeight() > 24) {// 占位小图排除掉
							return file.filepath + File.separator + file.filename;
						}
					} else {// 图片不存在
						return "";
					}
				}
			}
		}
		return "";
	}

	/**
	 * Formats the time as "yyyy/MM/dd HH:mm", then splits it on the space and on "/" into year,
	 * month, day and time. The parsed numbers go to ChineseDateUtil.oneDay. The month/day label
	 * keeps leading zeros. The indexes rely on that exact pattern.
	 */
	private void adaptPicHeadByCreateTime(ViewHolder holder, long createTimeL, String address) {
		String year_date_time = CommUtils.paserTimeToYMD(createTimeL, "yyyy/MM/dd HH:mm");
		String year_date = year_date_time.split(" ")[0];
		String time = year_date_time.split(" ")[1];
		String[] arr = year_date.split("/");
		String year = arr[0];
		String month = arr[1];
		String day = arr[2];
		String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		String weekDay = CommUtils.getWeekOfDate(createTimeL);

		holder.tv_item_year_nongli.setText(year + " " + chineseDate);
		holder.tv_item_date.setText(month + "/" + day);
		holder.tv_item_week_time.setText(weekDay + " " + time);
		holder.tv_item_address.setText(address);

	}

	private class ViewHolder {
		ImageView iv_diary_pic;
		TextView tv_item_year_nongli;
		TextView tv_item_week_time;
		TextView tv_item_date;
		TextView tv_diary_content;
		TextView tv_item_address;
		TextView tv_item_from;
	}

	/**
	 * 长按删除
	 *
	 * @param dataInfo
	 */
	public void longPressDel(final DataInfo dataInfo) {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(new long[]{0, 150}, -1);
		new MaterialDialog.Builder(mContext)
				.content("确定删除么？")
				.positiveText("确定")
				.negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// Deletes the note, logs it with the username and dataId, then removes the
						// entry from mList by equals and redraws.
						NoteManager.deleteNote(dataInfo);
						
						LocalLogManager.getInstance().doLogDelMail(UserManager.getInstance().getUserInfo().username, dataInfo.dataId,"DiaryListAdapter.java");
						mList.remove(dataInfo);
						notifyDataSetChanged();
						if (mList.size()<1){
							// Once the last row is gone, an empty message 88 is posted to the
							// activity's mainHandler.
							mContext.mainHandler.sendEmptyMessage(88);
						}
					}
				}).show();
	}
}
