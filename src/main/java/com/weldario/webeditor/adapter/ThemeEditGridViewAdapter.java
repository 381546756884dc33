/*
 * Binds a list of templates to grid cells, showing installed templates from disk and the rest from
 * their remote thumbnail. For each row, getView looks for
 * THEME_PATH/theme_id/protocol_name/info.json. If that file exists, the name comes from it, the
 * image comes from the local thumbnail.jpg, and the selection marks follow mPosition. Otherwise
 * the placeholder background, template_name and thumbnail_url are used. setSelectPosition changes
 * mPosition and redraws every row, so selection is tracked by protocol_name rather than by index.
 */
package com.weldario.webeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.manager.HtmlManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeEditGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TemplateInfo> mDatas;
	private Context mContext;
	/**
	 * Holds a protocol_name and is compared with each row's protocol_name. It is "TheWhite" until
	 * setSelectPosition is called.
	 */
	private String mPosition = "TheWhite"; // 保存最后选中的position

	public ThemeEditGridViewAdapter(Context context, List<TemplateInfo> data) {
		mContext = context;
		mDatas = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (mDatas != null) ? mDatas.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent; the holder stored in the tag lets recycled cells skip
			// findViewById.
			convertView = mInflater.inflate(R.layout.item_template_select, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_template_pic);
			viewHolder.selectMark = (ImageView) convertView.findViewById(R.id.iv_template_select);
			viewHolder.bg = (ImageView) convertView.findViewById(R.id.iv_template_pic_bg);
			viewHolder.selectBg = (ImageView) convertView.findViewById(R.id.iv_template_slid_select_bg);
			viewHolder.tv_tempalte_name = (TextView) convertView.findViewById(R.id.tv_tempalte_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mDatas != null) {
			TemplateInfo templateInfo = mDatas.get(position);

			// For theme_id "t1" and protocol_name "p1", this checks THEME_PATH/t1/p1/info.json.
			File file = new File(ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name + File.separator + "info.json");
			if (file.exists()) {
				viewHolder.bg.setVisibility(View.GONE);
				String info = FileUtils.getJsonFromSD(file);

				try {
					JSONObject jsonObject = new JSONObject(info);
					TemplateInfo themeInfo = new TemplateInfo();
					themeInfo.parseJSONObject(jsonObject);
					// If info.json fails to parse, the name falls back to the item's own
					// template_name.
					viewHolder.tv_tempalte_name.setText(themeInfo.template_name);

				} catch (JSONException e) {
					e.printStackTrace();
					viewHolder.tv_tempalte_name.setText(templateInfo.template_name);
				}
				String path = "file://" + ResourceManager.THEME_PATH + File.separator + templateInfo.theme_id + File.separator + templateInfo.protocol_name + File.separator + "thumbnail.jpg";

				// The tag remembers the last requested URI, so a recycled cell reloads only when
				// its image changes.
				if (!path.isEmpty() && !path.equals(viewHolder.imageView.getTag())) {
					viewHolder.imageView.setTag(path);
					ImageLoader.getInstance().displayImage(path, viewHolder.imageView, HtmlManager.displayImageOptions);
				}
				// Selection marks are shown only for installed templates; the branch for missing
				// templates always hides them.
				if (mPosition.equals(templateInfo.protocol_name)) {
					viewHolder.selectMark.setVisibility(View.VISIBLE);
					viewHolder.selectBg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.selectMark.setVisibility(View.GONE);
					viewHolder.selectBg.setVisibility(View.GONE);

				}

				viewHolder.bg.setVisibility(View.GONE);
			}else{
					// A recycled cell may still carry an installed row's state, so every
					// visibility and the name are reset here.
					viewHolder.bg.setVisibility(View.VISIBLE);
					viewHolder.selectMark.setVisibility(View.GONE);
					viewHolder.selectBg.setVisibility(View.GONE);
					viewHolder.tv_tempalte_name.setText(templateInfo.template_name);
					if (!templateInfo.thumbnail_url.equals(viewHolder.imageView.getTag())) {
						viewHolder.imageView.setTag(templateInfo.thumbnail_url);
						ImageLoader.getInstance().displayImage(templateInfo.thumbnail_url, viewHolder.imageView, HtmlManager.displayImageOptions);
					}
			}
		}
		return convertView;
	}

	/**
	 * Takes a protocol_name, then redraws every row.
	 */
	public void setSelectPosition(String protocolName) {
		mPosition = protocolName;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches one cell's child views; an instance is stored in the tag of each inflated cell.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView tv_tempalte_name;
		public ImageView selectMark;
		public ImageView bg;
		public ImageView selectBg;
	}

}
