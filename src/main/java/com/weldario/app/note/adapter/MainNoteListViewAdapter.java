/*
 * Feeds a ListView with note rows and picks one of three layouts by how many of a note's image
 * files decode to more than 151 pixels on a side. A fourth row type has a holder class that is
 * loaded and called only by reflection. getView creates or reuses a holder, then setDataForList
 * fills in the pictures, title, text, tags, date and selection icon. Selection is kept in two
 * shared structures: isSelected, keyed by list position, and isSelectedDataIds, which holds
 * dataIds. The bulk methods rewrite both, and each bind re-syncs the id list from the row's icon.
 * setDataInfo must run before the select methods, since they iterate dataInfos without a null
 * check.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainNoteListViewAdapter extends BaseAdapter {
	private NoteListActivity mActivity;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<BaseDataInfo> dataInfos;
	private static final int ITEM_VIEW_TYPE_NORMAL = 0;
	private static final int ITEM_VIEW_TYPE_PIC = 1;
	private static final int ITEM_VIEW_TYPE_PIC_MORE = 2;
	private static final int ITEM_VIEW_TYPE_FACEBOOK_ADS = 3;
	/**
	 * getViewTypeCount returns this, so ListView keeps a separate recycle pool per type; every
	 * value returned by getItemViewType (0 to 3) must stay below it.
	 */
	private static final int TYPE_COUNT = 4;
	/**
	 * Set by the bulk select methods; nothing in this class reads it.
	 */
	public boolean isAllSelect = false;

	public MainNoteListViewAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The cast means the adapter only works inside a NoteListActivity, whose isSelectModel
		// flag drives row binding; any other Activity throws ClassCastException here.
		mActivity = (NoteListActivity) context;
	}

	/**
	 * Flags are reset before notifyDataSetChanged so that redrawn rows read the cleared state.
	 * isSelectedDataIds is cleared as well so that it matches the cleared flags.
	 */
	public void setDataInfo(ArrayList<BaseDataInfo> baseMap) {
		this.dataInfos = baseMap;
		initDataSelect();
		isSelectedDataIds.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map, so callers that toggle a flag change what the next bind shows.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public ArrayList<String> getSelectDataIds() {
		return isSelectedDataIds;
	}

	/**
	 * Keys are list positions, not dataIds, so the flags describe rows by index and must be reset
	 * whenever the list changes.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ArrayList<String> isSelectedDataIds = new ArrayList<String>();

	public void initDataSelect() {
		for (int i = 0; i < dataInfos.size(); i++) {
			isSelected.put(i, false);
		}

	}

	/**
	 * Resets only the last 40 positions and does not notify the view; for example, size 100 marks
	 * 60 through 99 false and leaves earlier flags as they were.
	 */
	public void initAddDataSelect() {
		for (int i = dataInfos.size() - 40; i < dataInfos.size(); i++) {
			isSelected.put(i, false);
		}

	}

	public void initAllDataSelect() {
		for (int i = 0; i < dataInfos.size(); i++) {
			isSelected.put(i, true);
		}
		isAllSelect = true;
		// The id list below is rebuilt after notifying; the contains check in setDataForList keeps
		// rebinding from adding duplicates of the ids filled here.
		notifyDataSetChanged();
		isSelectedDataIds.clear();
		for (int i = 0; i < dataInfos.size(); i++) {
			isSelectedDataIds.add(dataInfos.get(i).dataId);

		}

	}

	/**
	 * Clears every flag and the id list; the notify makes visible rows hide their selected icon.
	 */
	public void initUnAllDataSelect() {
		for (int i = 0; i < dataInfos.size(); i++) {
			isSelected.put(i, false);
		}
		isAllSelect = false;
		notifyDataSetChanged();
		isSelectedDataIds.clear();
	}

	@Override
	public int getCount() {
		if (dataInfos != null)
			return dataInfos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (dataInfos == null) {
			return null;
		}
		return dataInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract static class BaseViewHolder {
		protected View convertView;

		public abstract View initView(LayoutInflater l);

		ImageView iv_collect_pic;
		ImageView iv_item_tag;
		RelativeLayout rl_tag;
		ImageView iv_top_list;
		TextView tv_collect_title;
		TextView tv_collect_content;
		TextView tv_collect_time;
		ImageView iv_selected;
		TextView tv_collect_tag;
		RelativeLayout rl_main_select_bg;

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * A note with three qualifying images gets the three-picture layout and two get the
	 * two-picture layout. Zero or one gets the normal layout, e.g. one 800x600 jpg plus a 100x100
	 * png counts 1 and stays normal. Other data types are normal unless their class name matches
	 * the string below.
	 */
	@Override
	public int getItemViewType(int position) {
		BaseDataInfo dataInfo = dataInfos.get(position);
		if (dataInfo instanceof NoteDataInfo) {
			NoteDataInfo noteDataInfo = (NoteDataInfo) dataInfo;
			if (noteDataInfo.filelist.size() == 0) {
				return ITEM_VIEW_TYPE_NORMAL;
			}
			int picCount = getItemType(noteDataInfo.filelist);
			if (picCount == 3) {
				// 2 is the value of ITEM_VIEW_TYPE_PIC_MORE.
				return 2;
			} else if (picCount == 2) {
				return ITEM_VIEW_TYPE_PIC;
			} else {
				return ITEM_VIEW_TYPE_NORMAL;
			}
		} else if (dataInfo.getClass().getName()
				.equals("com.weldario.app.en.note.entity.FBAdsDataInfo")) {
			// The class is matched by name, so this adapter compiles without that class on its
			// classpath.
			return ITEM_VIEW_TYPE_FACEBOOK_ADS;
		} else {
			return ITEM_VIEW_TYPE_NORMAL;
		}
	}

	/**
	 * Counts png, jpg and jpeg files (case-sensitive match on filetype) whose decoded width or
	 * height exceeds 151. It stops at 3 because no higher count changes the row type.
	 */
	private int getItemType(ArrayList<FileInfo> list) {
		int picCount = 0;
		for (FileInfo fileInfo : list) {

			if (fileInfo.filetype.equals("png")
					|| fileInfo.filetype.equals("jpg")
					|| fileInfo.filetype.equals("jpeg")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image bounds are read, so no bitmap memory is allocated; a file that
				// fails to decode reports -1 and is not counted.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(fileInfo.filepath + File.separator
						+ fileInfo.filename, options); // 此时返回 bm 为空
				if (options.outWidth > 151 || options.outHeight > 151) {
					picCount++;
					if (picCount == 3) {
						break;
					}
				}
			}
		}
		return picCount;
	}

	public Object getDataInfo(int position) {
		if (dataInfos == null) {
			return null;
		}
		return dataInfos.get(position);
	}

	/**
	 * A new row builds the holder for the computed type and stores it as the view's tag. A
	 * recycled row takes its type from that tag instead, so binding always matches the layout
	 * actually inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseDataInfo dataInfo = dataInfos.get(position);
		int viewType = getItemViewType(position);
		ViewHolderNormal normalHolder = null;
		ViewHolderPic Holder = null;
		ViewHolderPicMore moreHolder = null;
		Object adsHolder = null;
		if (convertView == null) {
			switch (viewType) {
			case ITEM_VIEW_TYPE_NORMAL:
				normalHolder = new ViewHolderNormal();
				convertView = normalHolder
						.initView(mInflater);
				convertView.setTag(normalHolder);
				break;
			case ITEM_VIEW_TYPE_PIC:
				Holder = new ViewHolderPic();
				convertView = Holder.initView(mInflater);
				convertView.setTag(Holder);
				break;
			case ITEM_VIEW_TYPE_PIC_MORE:
				moreHolder = new ViewHolderPicMore();
				convertView = moreHolder
						.initView(mInflater);
				convertView.setTag(moreHolder);
				break;
			case ITEM_VIEW_TYPE_FACEBOOK_ADS:
				try {
					Class<?> facebookAdsHolder = Class
							.forName("com.weldario.app.en.note.adapter.ViewHolderFacebookAds");
					Object adsInstance = facebookAdsHolder.newInstance();
					Method facebookAdsInit = facebookAdsHolder.getMethod(
							"initView", new Class[] { LayoutInflater.class });
					convertView = (View) facebookAdsInit.invoke(adsInstance,
							new Object[] { mInflater });
					// The reflectively created holder must extend BaseViewHolder; otherwise the
					// cast throws, is caught, and the tag is never set.
					adsHolder = (BaseViewHolder) adsInstance;
					convertView.setTag(adsHolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof ViewHolderNormal) {
				viewType = ITEM_VIEW_TYPE_NORMAL;
				normalHolder = (ViewHolderNormal) tag;
			} else if (tag instanceof ViewHolderPicMore) {
				viewType = ITEM_VIEW_TYPE_PIC_MORE;
				moreHolder = (ViewHolderPicMore) tag;
			} else if (tag instanceof ViewHolderPic) {
				viewType = ITEM_VIEW_TYPE_PIC;
				Holder = (ViewHolderPic) tag;
			} else if (tag.getClass()
					.getName()
					.equals("com.weldario.app.en.note.adapter.ViewHolderFacebookAds")) {
				viewType = ITEM_VIEW_TYPE_FACEBOOK_ADS;
				adsHolder = tag;
			}
		}

		if (viewType == ITEM_VIEW_TYPE_FACEBOOK_ADS) {
			// adsHolder is set for both new and recycled ad rows, so setFacebookAds rebinds the
			// current ad.
			if (adsHolder != null) {
				try {
					Method setFacebookAds = adsHolder.getClass().getMethod(
							"setFacebookAds",
							new Class[] { BaseDataInfo.class });
					setFacebookAds.invoke(adsHolder, dataInfo);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			return convertView;
		} else {
			setDataForList(dataInfo, position, viewType, normalHolder,
					Holder, moreHolder);
		}
		return convertView;
	}

	/**
	 * Only the holder matching viewType is non-null, and the switch picks it as baseHolder. The
	 * shared fields on BaseViewHolder are then filled the same way for all three layouts.
	 */
	private void setDataForList(BaseDataInfo dataInfo, int position,
			int viewType, ViewHolderNormal normalHolder, ViewHolderPic Holder,
			ViewHolderPicMore moreHolder) {
		BaseViewHolder baseHolder = null;

		// Index 1 asks NoteWorker for the first picture path; the picture layouts also ask for 2
		// and 3.
		String picUrl = NoteWorker.getDataInfoPicPath(dataInfo, 1);

		switch (viewType) {
		case ITEM_VIEW_TYPE_NORMAL:
			// A normal row still shows its first picture when a path exists, even if the image was
			// too small to count toward a picture layout.
			if (picUrl != null) {
				normalHolder.rl_pic.setVisibility(View.VISIBLE);
				loadImage(normalHolder.iv_collect_pic, picUrl);
			} else {
				normalHolder.rl_pic.setVisibility(View.GONE);
			}

			baseHolder = normalHolder;
			break;
		case ITEM_VIEW_TYPE_PIC:
			String picUrl2 = NoteWorker.getDataInfoPicPath(dataInfo, 2);
			loadImage(Holder.iv_collect_pic, picUrl);
			loadImage(Holder.iv_collect_pic_sencond, picUrl2);
			baseHolder = Holder;

			break;
		case ITEM_VIEW_TYPE_PIC_MORE:
			String picUrl2_1 = NoteWorker.getDataInfoPicPath(dataInfo, 2);
			String picUrl2_2 = NoteWorker.getDataInfoPicPath(dataInfo, 3);
			loadImage(moreHolder.iv_collect_pic, picUrl);
			loadImage(moreHolder.iv_collect_pic_sencond, picUrl2_1);
			loadImage(moreHolder.iv_collect_pic_three, picUrl2_2);
			baseHolder = moreHolder;
			break;
		}

		// The activity's select mode shows the selection background on every row, not just the
		// selected ones.
		if (mActivity.isSelectModel) {
			baseHolder.rl_main_select_bg.setVisibility(View.VISIBLE);
		} else {
			baseHolder.rl_main_select_bg.setVisibility(View.GONE);
		}
		if (dataInfo instanceof NoteDataInfo) {
			NoteDataInfo noteDataInfo = (NoteDataInfo) dataInfo;
			if (noteDataInfo.isTop == 1) {
				baseHolder.iv_top_list.setVisibility(View.VISIBLE);
			} else {
				baseHolder.iv_top_list.setVisibility(View.GONE);
			}
		}

		// The size check assumes keys run from 0 without gaps; past the map's size, the icon keeps
		// whatever visibility it had from its previous binding.
		if (isSelected != null && position < isSelected.size()) {
			baseHolder.iv_selected.setVisibility(isSelected.get(position) ? View.VISIBLE
					: View.GONE);
		}

		String dataid = dataInfos.get(position).dataId;
		// The icon's visibility, not the map, decides membership, so the id list only stays in
		// step with the flags for rows that have been bound.
		if (baseHolder.iv_selected.getVisibility() == View.VISIBLE) {
			if (!isSelectedDataIds.contains(dataid))
				isSelectedDataIds.add(dataid);

		} else {
			isSelectedDataIds.remove(dataid);

		}

		// The date pattern comes from the month_day string resource.
		String showDate = CommUtils.paserTimeToYMD(dataInfo.createTime,
				mActivity.getResources().getString(R.string.month_day));

		baseHolder.tv_collect_title.setText(dataInfo.dataTitle);
		baseHolder.tv_collect_content.setText(dataInfo.dataDescribe);
		baseHolder.tv_collect_tag.setText(getTagList(baseHolder.iv_item_tag,
				dataInfo.dataTags));
		// The listener is replaced on every bind so a recycled row opens the tag screen for its
		// current item, and only outside select mode.
		baseHolder.rl_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mActivity.isSelectModel) {
					Intent intent = new Intent(context,
							InfoAddTagActivity.class);
					intent.putExtra("basedatainfo", dataInfo);
					context.startActivity(intent);
				}
			}
		});
		baseHolder.tv_collect_time.setText(showDate);
	}

	/**
	 * Joins tags with a full-width comma and no trailing separator, e.g. ["work","home"] gives
	 * "work，home"; null or empty gives "".
	 */
	private String getTagList(ImageView iv_item_tag, List<String> dataTags) {
		String tag_str = "";
		if (dataTags != null) {

			for (int i = 0; i < dataTags.size(); i++) {
				if (i == dataTags.size() - 1) {
					tag_str += dataTags.get(i);

				} else {
					tag_str += dataTags.get(i) + "，";

				}
			}
		}
		return tag_str;
	}

	private void loadImage(ImageView iv_collection_icon, String url) {

		GlideImageLoader.displayImage("file://" + url, iv_collection_icon);

	}

	/**
	 * Each holder inflates its own layout with no parent and caches every child view once, so
	 * binds never call findViewById.
	 */
	static class ViewHolderNormal extends BaseViewHolder {
		RelativeLayout rl_pic;

		@Override
		public View initView(LayoutInflater mInflater) {
			convertView = mInflater.inflate(
					R.layout.item_main_listview_list_collection, null);
			rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			rl_main_select_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_select_bg);
			iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			iv_collect_pic = (ImageView) convertView
					.findViewById(R.id.iv_main_collect);
			iv_top_list = (ImageView) convertView
					.findViewById(R.id.iv_top_list);
			tv_collect_title = (TextView) convertView
					.findViewById(R.id.tv_collect_title);
			tv_collect_content = (TextView) convertView
					.findViewById(R.id.tv_collect_content);
			tv_collect_time = (TextView) convertView
					.findViewById(R.id.tv_collect_time);
			tv_collect_tag = (TextView) convertView
					.findViewById(R.id.tv_collect_tag);
			iv_item_tag = (ImageView) convertView
					.findViewById(R.id.iv_item_tag);
			rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
			return convertView;
		}
	}

	static class ViewHolderPic extends BaseViewHolder {
		ImageView iv_collect_pic_sencond;

		@Override
		public View initView(LayoutInflater mInflater) {
			convertView = mInflater.inflate(
					R.layout.item_main_listview_pic_collection, null);
			rl_main_select_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_select_bg);
			iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			iv_collect_pic = (ImageView) convertView
					.findViewById(R.id.iv_collect_pic);
			iv_collect_pic_sencond = (ImageView) convertView
					.findViewById(R.id.iv_collect_pic_sencond);
			iv_top_list = (ImageView) convertView
					.findViewById(R.id.iv_top_list);
			tv_collect_title = (TextView) convertView
					.findViewById(R.id.tv_collect_title);
			tv_collect_content = (TextView) convertView
					.findViewById(R.id.tv_collect_content);
			tv_collect_time = (TextView) convertView
					.findViewById(R.id.tv_collect_time);
			tv_collect_tag = (TextView) convertView
					.findViewById(R.id.tv_collect_tag);
			iv_item_tag = (ImageView) convertView
					.findViewById(R.id.iv_item_tag);

			rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
			return convertView;
		}
	}

	/**
	 * Extends ViewHolderPic to reuse its second-picture field, but it replaces initView completely
	 * with the three-picture layout.
	 */
	static class ViewHolderPicMore extends ViewHolderPic {
		ImageView iv_collect_pic_three;

		@Override
		public View initView(LayoutInflater mInflater) {
			convertView = mInflater.inflate(
					R.layout.item_main_listview_pic_more_collection, null);
			rl_main_select_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_select_bg);
			iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			iv_collect_pic = (ImageView) convertView
					.findViewById(R.id.iv_collect_pic);
			iv_collect_pic_sencond = (ImageView) convertView
					.findViewById(R.id.iv_collect_pic_sencond);
			iv_collect_pic_three = (ImageView) convertView
					.findViewById(R.id.iv_collect_pic_three);
			iv_top_list = (ImageView) convertView
					.findViewById(R.id.iv_top_list);
			tv_collect_title = (TextView) convertView
					.findViewById(R.id.tv_collect_title);
			tv_collect_content = (TextView) convertView
					.findViewById(R.id.tv_collect_content);
			tv_collect_time = (TextView) convertView
					.findViewById(R.id.tv_collect_time);
			tv_collect_tag = (TextView) convertView
					.findViewById(R.id.tv_collect_tag);
			iv_item_tag = (ImageView) convertView
					.findViewById(R.id.iv_item_tag);

			rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
			return convertView;
		}
	}

}
