/*
 * Shows AlbumListActivity entries as large picture rows. Each row loads the entry's comPicturePath
 * image from local storage, fills a date header from createTime, and overlays the note text when
 * markLoaction is 0. Rows are reused through the ViewHolderBigPic tag, using the inflater
 * inherited from BaseMarkAdapter. setList swaps the backing list and redraws.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.AlbumListActivity;
import com.weldario.mark.common.base.BaseMarkAdapter;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiaryPicListAdapter extends BaseMarkAdapter {

	private Context context;
	private List<DataInfo> dataInfos;
	private AlbumListActivity activity;

	public DiaryPicListAdapter(List<DataInfo> list, Context context,
			Handler handler) {
		super(context, handler);
		this.context = context;
		this.dataInfos = list;
		// Constructing with anything but an AlbumListActivity throws ClassCastException here.
		activity = (AlbumListActivity) context;
	}

	@Override
	public int getCount() {
		return dataInfos != null ? dataInfos.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position boxed as an Integer, not the DataInfo at that position.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolderBigPic holderBigPic;
		// Unlike DiaryListAdapter, any non-null recycled view is assumed to carry a
		// ViewHolderBigPic tag.
		if (convertView == null) {
			holderBigPic = new ViewHolderBigPic();
			convertView = mInflater.inflate(R.layout.item_diary_pic, null);
			holderBigPic.tv_item_year_nongli = (TextView) convertView.findViewById(R.id.tv_item_year_nongli);
			holderBigPic.tv_item_week_time = (TextView) convertView.findViewById(R.id.tv_item_week_time);
			holderBigPic.tv_item_date = (TextView) convertView.findViewById(R.id.tv_item_date);
			holderBigPic.iv_main_list_pic_big = (ImageView) convertView.findViewById(R.id.iv_main_list_pic_big);
			holderBigPic.tv_bottom_text = (TextView) convertView.findViewById(R.id.tv_bottom_text);
			convertView.setTag(holderBigPic);
		} else {
			holderBigPic = (ViewHolderBigPic) convertView.getTag();
		}

		final DataInfo info = dataInfos.get(position);

		// Loaded on every bind with the application's shared options, so a reused row switches to
		// the new entry's image.
		ImageLoader.getInstance().displayImage("file://" + info.metaDataPictureInfo.comPicturePath, holderBigPic.iv_main_list_pic_big, AppApplication.getInstance().getOptions());

		//渲染底部叠加
		if (info.metaDataPictureInfo.markLoaction == 0 && info.dataContent.length() > 0) {
			holderBigPic.tv_bottom_text.setVisibility(View.VISIBLE);
			holderBigPic.tv_bottom_text.setText(info.dataContent);
		} else {
			holderBigPic.tv_bottom_text.setVisibility(View.GONE);
		}

		adaptPicHeadByCreateTime(info.createTime, holderBigPic);

		return convertView;
	}

	/**
	 * Splits the "yyyy/MM/dd HH:mm" string into year, month, day and time, as DiaryListAdapter
	 * does, but sets no address.
	 */
	private void adaptPicHeadByCreateTime(long createTimeL, ViewHolderBigPic holder) {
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

	}

	static class ViewHolderBigPic {
		TextView tv_item_year_nongli;
		TextView tv_item_week_time;
		TextView tv_item_date;
		ImageView iv_main_list_pic_big;
		TextView tv_bottom_text;
	}

	/**
	 * Swaps the reference, so null shows zero rows, then redraws.
	 */
	public void setList(List<DataInfo> datainfos) {
		this.dataInfos = datainfos;
		notifyDataSetChanged();
	}

}
