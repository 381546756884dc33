/*
 * Binds templates to grid cells whose look follows each template's download state, and reacts to
 * DownloadThemeManager callbacks. getView inflates a cell once, registers its ViewHolder as a
 * download observer, and on every bind calls setTemplateInfo. setTemplateInfo asks the manager for
 * the template's DownloadThemeInfo and redraws the cell when the info's id equals the hash of the
 * template's protocol_name. Progress callbacks drive the WaveView, and a state-change callback
 * writes the downloaded theme into the owning ThemeMarkSelectActivity and selects it. Selection is
 * held as a protocol_name in mPosition.
 */
package com.weldario.webeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.activity.ThemeMarkSelectActivity;
import com.weldario.webeditor.downloadmanager.DownloadThemeInfo;
import com.weldario.webeditor.downloadmanager.DownloadThemeManager;
import com.weldario.webeditor.manager.HtmlManager;
import com.weldario.webeditor.view.WaveView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目前使用了两个Adapter。
 */
public class ThemeGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TemplateInfo> mDatas;
	/**
	 * Holds a protocol_name. It stays "DiaryOne" until ThemeMarkSelectActivity calls
	 * setSelectPosition with its mThemeName.
	 */
	private String mPosition = "DiaryOne"; // 保存最后选中的position
	/**
	 * Typed as the activity rather than a plain Context because the callbacks write its mThemeName
	 * and post work through its runOnUiThread.
	 */
	private ThemeMarkSelectActivity mContext;

	public ThemeGridViewAdapter(ThemeMarkSelectActivity context, List<TemplateInfo> data) {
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
			convertView = mInflater.inflate(R.layout.item_theme, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_template_pic);
			viewHolder.selectMark = (ImageView) convertView.findViewById(R.id.iv_template_select);
			viewHolder.bg = (ImageView) convertView.findViewById(R.id.iv_template_pic_bg);
			viewHolder.selectBg = (ImageView) convertView.findViewById(R.id.iv_template_slid_select_bg);
			viewHolder.tv_tempalte_name = (TextView) convertView.findViewById(R.id.tv_tempalte_name);
			viewHolder.iv_template_down = (ImageView) convertView.findViewById(R.id.iv_template_down);
			viewHolder.wave_view_new = (WaveView) convertView.findViewById(R.id.wave_view_new);
			convertView.setTag(viewHolder);
			// Registered once per inflated cell, not once per bind. The holder keeps receiving
			// callbacks as it is recycled across templates, and its templateInfo field decides
			// which callbacks apply to it.
			DownloadThemeManager.getInstance().registerDownloadObserver(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mDatas != null) {
			TemplateInfo templateInfo = mDatas.get(position);
			// Rebinding swaps the holder's template, so later callbacks for the previous template
			// no longer match this cell.
			viewHolder.setTemplateInfo(templateInfo);
		}
		return convertView;
	}

	public void setSelectPosition(String position) {
		mPosition = position;
		this.notifyDataSetChanged();
	}

	class ViewHolder implements DownloadThemeManager.DownloadObserver {
		public ImageView imageView;
		public TextView tv_tempalte_name;
		public ImageView selectMark;
		public ImageView bg;
		public ImageView selectBg;
		public ImageView iv_template_down;
		public WaveView wave_view_new;
		private TemplateInfo templateInfo;

		private void setTemplateInfo(TemplateInfo templateInfo) {
			this.templateInfo = templateInfo;
			// The download id is compared with protocol_name.hashCode(). When the info is null or
			// belongs to another template, the cell is left as it was.
			DownloadThemeInfo downloadInfo = DownloadThemeManager.getInstance().initInfo(templateInfo);
			if (downloadInfo != null) {
				if (downloadInfo.getId() == templateInfo.protocol_name.hashCode()) {
					refreshDownloadState(downloadInfo);
				}
			}
		}

		private void refreshDownloadState(final DownloadThemeInfo downloadInfo) {
			final String p = ResourceManager.THEME_PATH + File.separator + downloadInfo.getBaseName() + File.separator + downloadInfo.getprotocol_name() + File.separator;
			if (templateInfo != null) {
				if (templateInfo.protocol_name.hashCode() == downloadInfo.getId()) {
					final String path = p + "thumbnail.jpg";
					// Called from getView on the UI thread, runOnUiThread runs this block
					// immediately instead of queuing it.
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							switch (downloadInfo.getState()) {
							// Not downloaded: shows the placeholder and download icon, with the
							// name and thumbnail taken from the download info.
							case DownloadThemeManager.STATE_NONE:
								selectMark.setVisibility(View.GONE);
								selectBg.setVisibility(View.GONE);
								bg.setVisibility(View.VISIBLE);
								iv_template_down.setVisibility(View.VISIBLE);
								wave_view_new.setVisibility(View.GONE);
								tv_tempalte_name.setText(downloadInfo.getTemplateName());
								if (!templateInfo.thumbnail_url.equals(imageView.getTag())) {
									imageView.setTag(downloadInfo.getThumbnailUrl());
									ImageLoader.getInstance().displayImage(downloadInfo.getThumbnailUrl(), imageView, HtmlManager.displayImageOptions);
								}
								break;
							// Installed: the name comes from the local info.json when it parses,
							// otherwise from the download info. The local thumbnail is loaded only
							// when the file exists.
							case DownloadThemeManager.STATE_FINISH:
								File file = new File(p + "info.json");
								bg.setVisibility(View.GONE);
								wave_view_new.setVisibility(View.GONE);
								String info = FileUtils.getJsonFromSD(file);
								try {
									JSONObject jsonObject = new JSONObject(info);
									TemplateInfo templateInfo = new TemplateInfo();
									templateInfo.parseJSONObject(jsonObject);
									tv_tempalte_name.setText(templateInfo.template_name);

								} catch (JSONException e) {
									e.printStackTrace();
									tv_tempalte_name.setText(downloadInfo.getTemplateName());
								}
								if (new File(path).exists()) {
									if (!path.equals(imageView.getTag())) {
										imageView.setTag(path);
										ImageLoader.getInstance().displayImage("file://" + path, imageView, HtmlManager.displayImageOptions);
									}
								}
								// 刚下载完就要选中这个主题
								if (mPosition.equals(templateInfo.protocol_name)) {
									selectMark.setVisibility(View.VISIBLE);
									selectBg.setVisibility(View.VISIBLE);
								} else {
									selectMark.setVisibility(View.GONE);
									selectBg.setVisibility(View.GONE);
								}
								bg.setVisibility(View.GONE);
								iv_template_down.setVisibility(View.GONE);
								break;
							// Other states, such as an active download, leave the cell unchanged
							// here; onDownloadProgressChange draws those.
							default:
								break;
							}
						}
					});
				}
			}
		}

		@Override
		public void onDownloadStateChange(final DownloadThemeInfo downloadInfo) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ThemeMarkSelectActivity.mBaseTheme = downloadInfo.getBaseName();
					mContext.mThemeName = downloadInfo.getprotocol_name();
					setSelectPosition(downloadInfo.getprotocol_name());
				}
			});
		}

		@Override
		public void onDownloadProgressChange(final DownloadThemeInfo downloadInfo) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (templateInfo != null) {
						if (templateInfo.protocol_name.hashCode() == downloadInfo.getId()) {
							wave_view_new.setVisibility(View.VISIBLE);
							bg.setVisibility(View.GONE);
							iv_template_down.setVisibility(View.GONE);
							// Computes the percentage from byte counts: 512 of 2048 gives 25. The
							// cast to float applies before multiplying by 100, so there is no
							// integer truncation or overflow, and the value is truncated only when
							// passed to setProgress.
							float percent = ((float) downloadInfo.getCurrentLength() * 100) / (float) downloadInfo.getSize();
							CommLog.e("download", downloadInfo.getTemplateName() + "::::::::" + (int) percent);
							wave_view_new.setProgress((int) (percent));
						}
					}
				}
			});
		}
	}
}
