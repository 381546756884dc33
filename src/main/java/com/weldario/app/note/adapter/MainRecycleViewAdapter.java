/*
 * Adapts BaseDataInfo items for a staggered grid through the StaggeredGridLayoutAdapter base,
 * which provides the inherited list and calls onCreateHolder and onBindItemView. View types are
 * ITEM_TYPE ordinals, each mapped to a layout and holder class, and the facebookads holder is
 * created and bound only by reflection. Selection uses the public isSelected map, keyed by
 * position, together with isSelectedDataIds. Both setDataInfos overrides reset them after the base
 * stores the new list, and each bind re-syncs the id list from the holder's overlay. Clicks go to
 * an optional OnItemClickListener.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.R;
import com.weldario.app.note.recycleholder.BaseHolder;
import com.weldario.app.note.recycleholder.CardHolder;
import com.weldario.app.note.recycleholder.CountHolder;
import com.weldario.app.note.recycleholder.DiaryHolder;
import com.weldario.app.note.recycleholder.NoteHolder;
import com.weldario.app.note.recycleholder.StoryHolder;
import com.weldario.app.note.recycleholder.ToDoHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainRecycleViewAdapter extends StaggeredGridLayoutAdapter {
	private Context mContent;
	private LayoutInflater mInflater;

	private OnItemClickListener mOnItemClickListener;

	public MainRecycleViewAdapter(Activity context) {
		super(context);
		this.mContent = context;
		mInflater = LayoutInflater.from(context);

	}

	public boolean isAllSelect = false;
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public ArrayList<String> isSelectedDataIds = new ArrayList<String>();

	/**
	 * Unlike the list adapter, this clears the map first, so no flags from a longer earlier list
	 * survive.
	 */
	public void initDataSelect() {
		isSelected.clear();
		isSelectedDataIds.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}

	}

	public void initAllDataSelect() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, true);
		}
		isAllSelect = true;
		notifyDataSetChanged();
		isSelectedDataIds.clear();
		// The ids are rebuilt after notifying, and the contains check in setSelectModel keeps
		// rebinding from duplicating them.
		for (int i = 0; i < list.size(); i++) {
			isSelectedDataIds.add(list.get(i).dataId);

		}

	}

	public void initUnAllDataSelect() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
		isAllSelect = false;
		notifyDataSetChanged();
		isSelectedDataIds.clear();
	}

	/**
	 * Notifies only positions flagged true, e.g. {0=false, 3=true} rebinds item 3 alone.
	 */
	public void refreshItemChanged() {
		for (Map.Entry<Integer, Boolean> entry : isSelected.entrySet()) {
			if (entry.getValue())
				notifyItemChanged(entry.getKey());

		}
	}

	@Override
	public void setDataInfos(ArrayList<BaseDataInfo> list, int type) {
		// super runs first because initDataSelect iterates the list the base has just replaced.
		super.setDataInfos(list, type);
		initDataSelect();
	}

	@Override
	public void setDataInfos(ArrayList<BaseDataInfo> list) {
		super.setDataInfos(list);
		initDataSelect();
	}

	/**
	 * onCreateHolder compares viewType against these ordinals (note 0 through facebookads 6), so
	 * reordering the constants changes which layout each value inflates.
	 */
	public enum ITEM_TYPE {

		note, diary, card, todo, count, story, facebookads
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		boolean onItemLongClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	protected void onBindHeaderView(View headerView) {

	}

	@Override
	protected void onBindFooterView(View footerView) {

	}

	@Override
	public BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
		View view;
		BaseHolder baseHolder = null;

		if (viewType == ITEM_TYPE.note.ordinal()) {
			// Inflating with a null parent means the item's layout params come from the layout
			// manager rather than the XML root.
			view = mInflater.inflate(R.layout.item_recycle_note, null, false);
			baseHolder = new NoteHolder(view);
		} else if (viewType == ITEM_TYPE.todo.ordinal()) {

			view = mInflater.inflate(R.layout.item_recycle_todo, null, false);
			baseHolder = new ToDoHolder(view);

		} else if (viewType == ITEM_TYPE.card.ordinal()) {
			view = mInflater.inflate(R.layout.item_recycle_card, null, false);
			baseHolder = new CardHolder(view);

		} else if (viewType == ITEM_TYPE.diary.ordinal()) {
			view = mInflater.inflate(R.layout.item_recycle_diary, null, false);
			baseHolder = new DiaryHolder(view);

		}

		else if (viewType == ITEM_TYPE.count.ordinal()) {
			view = mInflater.inflate(R.layout.item_recycle_count, null, false);
			baseHolder = new CountHolder(view);
		}

		else if (viewType == ITEM_TYPE.story.ordinal()) {
			view = mInflater.inflate(R.layout.item_recycle_story, null, false);
			baseHolder = new StoryHolder(view);

		}

		else if (viewType == ITEM_TYPE.facebookads.ordinal()) {

			try {
				Class<?> facebookAdsHolder = Class
						.forName("com.weldario.app.en.note.adapter.FacebookAdsHolder");
				// getInstance is invoked with a null receiver, so it must be static; it receives
				// the inflater and a null parent. Any failure is logged and leaves baseHolder
				// null.
				Method facebookAdsInit = facebookAdsHolder.getMethod(
						"getInstance", new Class[] { LayoutInflater.class,
								ViewGroup.class });
				baseHolder = (BaseHolder) facebookAdsInit.invoke(null,
						new Object[] { mInflater, null });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return baseHolder;

	}

	@Override
	protected void onBindItemView(BaseHolder holder, BaseDataInfo dataInfo) {
		// The reflective holder only gets its data; selection, pin icon and click listeners are
		// skipped for it.
		if (holder.getClass().getName()
				.equals("com.weldario.app.en.note.adapter.FacebookAdsHolder")) {
			try {

				Method setDataForFacebookAds = holder.getClass().getMethod(
						"setDataToViewItem", new Class[] { BaseDataInfo.class });
				setDataForFacebookAds.invoke(holder, new Object[] { dataInfo });

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			holder.setDataToViewItem(dataInfo);
			setSelectModel(holder);
			if (dataInfo instanceof NoteDataInfo) {
				NoteDataInfo noteDataInfo = (NoteDataInfo) dataInfo;
				// isTop equal to 1 shows the pin icon; any other value hides it, which also resets
				// recycled holders.
				if (noteDataInfo.isTop == 1)
					holder.iv_top_recycle.setVisibility(View.VISIBLE);
				else {
					holder.iv_top_recycle.setVisibility(View.GONE);

				}
			}
			if (mOnItemClickListener != null) {
				setClickListener(holder);

			}
		}

	}

	private void setClickListener(final BaseHolder holder) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not at bind time, so it stays
				// correct after items move.
				int pos = holder.getLayoutPosition();
				mOnItemClickListener.onItemClick(holder.itemView, pos);

			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int pos = holder.getLayoutPosition();
				return mOnItemClickListener.onItemLongClick(holder.itemView,
						pos);
			}
		});

	}

	private void setSelectModel(final BaseHolder holder) {

		// The adapter position indexes both isSelected and the base list. Past the map's size, the
		// overlay keeps its previous visibility, and that visibility then decides whether the
		// dataId is added or removed.
		int position = holder.getAdapterPosition();
		if (isSelected != null && position < isSelected.size()) {
			holder.bg_fl_item
					.setVisibility(isSelected.get(position) ? View.VISIBLE
							: View.GONE);
		}

		String dataid = list.get(position).dataId;
		if (holder.bg_fl_item.getVisibility() == View.VISIBLE) {
			if (!isSelectedDataIds.contains(dataid))
				isSelectedDataIds.add(dataid);

		} else {
			isSelectedDataIds.remove(dataid);

		}
	}
}
