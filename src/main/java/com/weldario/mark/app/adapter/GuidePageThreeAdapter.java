/*
 * Binds a list of DiaryCoverModel items to notebook rows that show a name, a select mark and a
 * cover image from a resource id. A tap on a row's root forwards the view and position to an
 * optional ItemClickListener. Row views are reused, and their child lookups are cached in a
 * GuideHolder stored in the view's tag.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.app.R;

import java.util.ArrayList;

public class GuidePageThreeAdapter extends BaseAdapter {

	private ItemClickListener listener;
	private Context mContext;
	private ArrayList<DiaryCoverModel> mList = new ArrayList<DiaryCoverModel>();

	private static final String FILE_HEAD = "file://";

	public interface ItemClickListener {
		public void OnItemClick(View view, int position);
	}

	public GuidePageThreeAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the list reference only; no refresh of the view is triggered here.
	 */
	public void setListData(ArrayList<DiaryCoverModel> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DiaryCoverModel diaryCoverModel = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_guide_page_notebook, null);
		}
		// Reuses the holder in the view's tag, or creates and stores one when the view is fresh.
		GuideHolder holder = GuideHolder.getHolder(convertView);

		holder.tv_notebook_name.setText(diaryCoverModel.coverName);
		if (diaryCoverModel.isSelect) {
			holder.iv_select.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the mark keeps its space and unselected rows keep the
			// same layout.
			holder.iv_select.setVisibility(View.INVISIBLE);
		}

		// The cover always comes from resourcesId, and imgUrl is cleared on the model each time it
		// is bound.
		diaryCoverModel.imgUrl = "";
		holder.iv_notebook_cover.setBackgroundResource(diaryCoverModel.resourcesId);
		// A new listener is set on each bind, so a reused view reports the position it currently
		// shows.
		holder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != listener) {
					listener.OnItemClick(view, position);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(final ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches findViewById results per row view; getHolder creates one on the first bind and reads
	 * it back on later ones.
	 */
	static class GuideHolder {
		private ImageView iv_select;
		private ImageView iv_notebook_cover;
		private TextView tv_notebook_name;
		private LinearLayout rl_root;

		public GuideHolder(View view) {
			iv_select = (ImageView) view.findViewById(R.id.iv_select);
			iv_notebook_cover = (ImageView) view.findViewById(R.id.iv_notebook_cover);
			tv_notebook_name = (TextView) view.findViewById(R.id.tv_notebook_name);
			rl_root = (LinearLayout) view.findViewById(R.id.rl_root);
		}

		public static GuideHolder getHolder(View view) {
			GuideHolder holder = (GuideHolder) view.getTag();
			if (null == holder) {
				holder = new GuideHolder(view);
				view.setTag(holder);
			}
			return holder;
		}
	}
}
