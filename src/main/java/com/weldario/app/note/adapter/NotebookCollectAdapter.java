/*
 * Adapter that shows the favourite notebooks as a grid of covers, with a trailing "+" placeholder
 * entry that opens notebook creation. A drag helper drives the holder's onItemSelected/onItemClear
 * and the adapter's onItemMove: starting a drag switches the static toggleChangeUI flag into edit
 * mode and removes the placeholder, moves reorder mDataInfoList and rebuild the id list, and
 * releasing asks the listener to persist the order. setDataInfo must run before binding, since it
 * loads the password flag and re-adds the placeholder while in normal mode. Covers are decoded at
 * the current style's size, rounded and kept in an LRU cache keyed by file path.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.unit.compoment.ImageLruCache;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperViewHolder;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.DensityUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every row uses one of two layouts, chosen by mStyle rather than by position, so all rows share
 * one view type at any time.
 */
public class NotebookCollectAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
	implements ItemTouchHelperAdapter 
{
	/**
	 * Also the drag callback target: the touch helper calls onItemSelected when a drag starts and
	 * onItemClear when it ends.
	 */
	class NotebookHolder extends RecyclerView.ViewHolder
					implements ItemTouchHelperViewHolder 
	{
		TextView tv_notebook_name;
		ImageView iv_notebook_cover;
		LinearLayout ll_root;
		TextView tv_edit_float_btn;
		ImageView iv_delete_notebook;
		ImageView iv_nine_patch_container;
		ImageView iv_notebook_lock;
		LinearLayout ll_book_name;
		ImageView hor_shadow;
		
		public NotebookHolder(View itemView) {
			super(itemView);
			tv_notebook_name = (TextView) itemView.findViewById(R.id.tv_notebook_name);
			iv_notebook_cover = (ImageView) itemView.findViewById(R.id.iv_notebook_cover);
			ll_root = (LinearLayout)itemView.findViewById(R.id.ll_root);
			tv_edit_float_btn = (TextView)itemView.findViewById(R.id.tv_edit_float_btn);
			iv_delete_notebook = (ImageView) itemView.findViewById(R.id.iv_delete_notebook);
			iv_nine_patch_container = (ImageView) itemView.findViewById(R.id.iv_nine_patch_container);
			iv_notebook_lock = (ImageView) itemView.findViewById(R.id.iv_notebook_lock);
			ll_book_name = (LinearLayout) itemView.findViewById(R.id.ll_book_name);
			hor_shadow = (ImageView) itemView.findViewById(R.id.hor_shadow);
		}

		@Override
		public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
			// Only the first drag while in normal mode sets up edit mode; later drags in edit mode
			// skip straight past this.
			if(!toggleChangeUI){//如果是编辑状态，我就不执行任何操作
				return;
			}
			if(mDataInfoList.size() <= 0){
				return;
			}
			// A stale holder can report a position of -1 or one past the end after removals, so
			// such positions are ignored.
			if(viewHolder.getAdapterPosition() < 0  || viewHolder.getAdapterPosition() >= mDataInfoList.size()){
				return;
			}
			
			
			BaseDataInfo item = mDataInfoList.get(viewHolder.getAdapterPosition());
			// The "+" placeholder cannot be dragged; notifyDataSetChanged rebinds the rows, and
			// toggleChangeUI stays true.
			if(item.dataId.equals("10101433174400000")){
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.notebook_add_not_drag));
				notifyDataSetChanged();
				return;
			}
			toggleChangeUI = false;
			//  实现编辑状态
			int changePos = viewHolder.getAdapterPosition();
			// Other rows are rebound through notifyItemChanged so onBindViewHolder shows their
			// edit and delete buttons; the dragged row is updated directly on this holder's views.
			for(int i = 0; i < mDataInfoList.size(); i++){
				if(changePos != i){
					notifyItemChanged(i);
				}else {
					
					BaseDataInfo item2 = mDataInfoList.get(changePos);
					iv_delete_notebook.setVisibility(View.VISIBLE);
					// Rows with the second reserved id or with isMain == 1 keep only the edit
					// button; the same rule is applied in onBindViewHolder.
					if(item2.dataId.equals("1010_1470585600008") ||
							((NoteBookInfo)item2).isMain == 1){
						iv_delete_notebook.setVisibility(View.GONE);
					}
					tv_edit_float_btn.setVisibility( View.VISIBLE);
					ll_root.setClickable(false);
				}
			}
			if(mOnItemListener != null){
				mOnItemListener.NotifyMainChangeUI(true);
			}
			//移除列表最后的+号本子
			notifyItemRemoved(mDataInfoList.size() - 1);
			// Assumes the "+" placeholder is the last element, as initFakeAddItemDataInfo appends
			// it; the removal is notified before the list changes.
			mDataInfoList.remove(mDataInfoList.size() - 1);
		}

		/**
		 * Runs when a drag is released, letting the listener write the new order, typically read
		 * back through getConvertedList.
		 */
		@Override
		public void onItemClear() {
			if(mOnItemListener != null){
				mOnItemListener.UpdateListRank();
			}
			
		}

	}
	
	private OnItemListener mOnItemListener;

	/** 回调接口 */
	public  interface  OnItemListener{
		void OnItemClick(View view, int pos);
		void OnItemDelete(View view, int pos);
		void OnItemEdit(View view, BaseDataInfo dataInfo);
		/** 通知首页右上角分类的UI改变*/
		void NotifyMainChangeUI(boolean isMainShow);
		/** 重新回到分类状态时刷新数据库本子顺序 */
		void UpdateListRank();
	}
	
	private Context mContext;
	private ArrayList<BaseDataInfo> mDataInfoList;
	/** 数据id list*/
	private ArrayList<String> mConvertedDataIdsList = new ArrayList<String>();
	/** 本子位置是否有过更改*/
	private boolean posHasChanged = false;
	/**
	 * Holds rounded cover bitmaps keyed by getPathFilename, so rebinding a row after scrolling
	 * skips decoding.
	 */
	private ImageLruCache mImageCache;
	/**
	 * Both values double as the column count given to the constructor and setStyle: 4 selects the
	 * normal layout and any other value the nine-grid layout.
	 */
	private static final int ITEM_VIEW_TYPE_NORMAL = 4;
	private static final int ITEM_VIEW_TYPE_NINE = 9;
	private int mStyle = ITEM_VIEW_TYPE_NORMAL;
	/**
	 * Corner radii in pixels for a cover exactly mCoverWidth wide; onBindViewHolder scales them to
	 * the decoded bitmap's width.
	 */
	private float roundPxScale;
	private float roundPyScale;
	
	/**
	 * Target size for sampled decoding; depends on mStyle and must be refreshed whenever the style
	 * changes.
	 */
	private int mCoverWidth;
	private int mCoverHeight;
	
	/** true：普通状态；false：编辑（拖拽）状态*/
	private static boolean toggleChangeUI = true;
	/**
	 * Cached from NotebookManager on each setDataInfo call; lock icons are shown only while it is
	 * true.
	 */
	private boolean toggleNotebookPassword = false;
	
	/**
	 * Sizes follow the same style rule as setStyle; the list starts empty, so nothing is shown
	 * until setDataInfo is called.
	 */
	public NotebookCollectAdapter(Context context, int columnNum){
		mContext = context;
		mStyle = columnNum;
		mDataInfoList = new ArrayList<BaseDataInfo>();
		mImageCache = new ImageLruCache();
		//扩大时 的处理： dp值 * 分辨率 / 标准分辨率  ，径向矩形滚动框 比例 = 扩大倍数 * 标准样板倍数
		if(mStyle == ITEM_VIEW_TYPE_NORMAL){
			mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width);
			mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height);
		}else {
			mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine);
			mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine);
		}
		
		// Dimension values are already converted to pixels for the device density.
		roundPxScale = mContext.getResources().getDimension(R.dimen.rule_dp_six);
		roundPyScale = mContext.getResources().getDimension(R.dimen.rule_dp_ten);
	}
	
	/**
	 * Replaces the contents in place so the list object held by the adapter stays the same.
	 */
	public void setDataInfo(ArrayList<BaseDataInfo> list){
		if(mDataInfoList != null ){
			mDataInfoList.clear();
			notifyItemRangeChanged(0, mDataInfoList.size());
			mDataInfoList.addAll(list);
		}else {
			mDataInfoList = new ArrayList<BaseDataInfo>();
			mDataInfoList.addAll(list);
		}
		
		toggleNotebookPassword = NotebookManager.isPasswordSet();
		
		// The placeholder is only added in normal mode; in edit mode the list stays without it,
		// matching onItemSelected's removal.
		if(toggleChangeUI){
			initFakeAddItemDataInfo();
		}
		CommLog.e("adapter", "刷新了首页收藏本");
		notifyDataSetChanged();
	}
	
	/**
	 * @param style  4：普通样式；其他值：九宫格样式
	 */
	public void setStyle(int style){
		mStyle = style;
		
		if(mStyle == ITEM_VIEW_TYPE_NORMAL){
			mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width);
			mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height);
		}else {
			mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine);
			mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine);
		}
	}
	
	
	@Override
	public int getItemCount() {
		if(mDataInfoList.size() >= 0){
			return mDataInfoList.size();
		}
		return 0;
	}
	
	/**
	 * Returning the style constant makes onCreateViewHolder inflate the matching layout; after
	 * setStyle, a full refresh is needed for existing rows to change layout.
	 */
	@Override
	public int getItemViewType(int position) {
		if(mStyle == ITEM_VIEW_TYPE_NORMAL){
			return ITEM_VIEW_TYPE_NORMAL;
		}
		return ITEM_VIEW_TYPE_NINE;
	}
	
	/**
	 * Only the two style constants are produced by getItemViewType, so the null return is not
	 * reached in the shown flow.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (viewType) {
		case ITEM_VIEW_TYPE_NORMAL:
			View itemView1 = LayoutInflater.from(mContext).inflate(R.layout.item_notebook, null);
			return new NotebookHolder(itemView1);
			
			
		case ITEM_VIEW_TYPE_NINE:
			View itemView2 = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_nine, null);
			return new NotebookHolder(itemView2);

		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * Recycled holders keep earlier visibility, tags and listeners, so every branch resets each
	 * view it uses.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if(holder instanceof NotebookHolder){
			final BaseDataInfo dataInfo = mDataInfoList.get(position);
			final NotebookHolder bookHolder = (NotebookHolder)holder;		
			
			//+号本子：隐藏背景、阴影和名字栏
			if(dataInfo.dataId.equals("10101433174400000")){
				
					bookHolder.iv_nine_patch_container.setVisibility(View.GONE);
					bookHolder.hor_shadow.setVisibility(View.GONE);
					bookHolder.ll_book_name.setVisibility(View.GONE);
					// Night mode picks a different "+" icon; the state is read at bind time, so a
					// mode change shows only after rows rebind.
					if(NightModeToggle.getState()){
						bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_favorite_night);
					}else {
						bookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_favorite);
					}
					
					bookHolder.tv_notebook_name.setText("");
					bookHolder.tv_edit_float_btn.setVisibility(View.GONE);
					bookHolder.iv_delete_notebook.setVisibility(View.GONE);
					// Opens the notebook screen to create a new favourite notebook.
					bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(mContext, NotebookActivity.class);
							i.putExtra("isNew", true);
							i.putExtra("nType", "favorite");
							mContext.startActivity(i);
						}
					});
			}else {
					NoteBookInfo noteBookInfo = (NoteBookInfo)dataInfo;
					if(noteBookInfo.bookname != "" && !noteBookInfo.bookname.isEmpty()){
						bookHolder.tv_notebook_name.setText(noteBookInfo.bookname);
					}else {
						bookHolder.tv_notebook_name.setText("");
					}
					bookHolder.iv_nine_patch_container.setVisibility(View.VISIBLE);
					bookHolder.hor_shadow.setVisibility(View.VISIBLE);
					bookHolder.ll_book_name.setVisibility(View.VISIBLE);
					
					NoteBookInfo.MetaDataCoverInfo coverInfo = noteBookInfo.coverInfo;
					// Clearing the tag and image first stops a recycled holder from showing the
					// previous book's cover when this book has no cover file.
					bookHolder.iv_notebook_cover.setTag(null);
					bookHolder.iv_notebook_cover.setImageDrawable(null);
					
					if(!TextUtils.isEmpty(coverInfo.fileInfo.filename)){
						String cacheKey = coverInfo.fileInfo.getPathFilename();
						bookHolder.iv_notebook_cover.setTag(cacheKey);
						
						// Cache hit skips decoding; on a miss the bitmap is decoded, rounded and
						// stored under the same key.
						Bitmap coverBitmap = mImageCache.getBitmapFromLruCache(cacheKey);
						if(coverBitmap != null){
							bookHolder.iv_notebook_cover.setImageBitmap(coverBitmap);
						}else {
							
							try {
								coverBitmap =  BitmapUtils.getSampledBitmap(coverInfo.fileInfo.filepath + "/" + coverInfo.fileInfo.filename, 
										mCoverWidth, mCoverHeight);
								
								// Falls back to the bundled default cover when the book's file
								// cannot be decoded.
								if(coverBitmap == null){
									coverBitmap =  BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH + "/cover_default.png", 
											mCoverWidth, mCoverHeight);
								}
								// Sampling can return a bitmap wider than the target, so radii are
								// scaled by the ratio; for example, a 300px-wide bitmap with a
								// 150px cover width gives a factor of 2, doubling both radii.
								float origWidth = coverBitmap.getWidth()*1.0f;
								float widthScale1 = origWidth / mCoverWidth;
								
								coverBitmap = BitmapUtils.getRoundedCornerBitmap(coverBitmap, widthScale1 * roundPxScale, widthScale1 * roundPyScale);
								bookHolder.iv_notebook_cover.setImageBitmap(coverBitmap);
								mImageCache.setBitmapInLruCache(cacheKey, coverBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
					}
					
					
					// Static flag, so all adapters share it; it decides whether the edit and
					// delete buttons appear.
					if(NotebookCollectAdapter.toggleChangeUI){
						bookHolder.tv_edit_float_btn.setVisibility( View.GONE);
						bookHolder.iv_delete_notebook.setVisibility(View.GONE);
					}else {
						bookHolder.tv_edit_float_btn.setVisibility(View.VISIBLE);
						bookHolder.iv_delete_notebook.setVisibility(View.VISIBLE);
						
						
						if(dataInfo.dataId.equals("1010_1470585600008") ||
								noteBookInfo.isMain == 1   ){
							bookHolder.iv_delete_notebook.setVisibility(View.GONE);
						}
					}
					
					//点击本子
					bookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
						
						// Taps on a book are ignored in edit mode; in normal mode the listener
						// receives the current layout position, not the position captured at bind.
						@Override
						public void onClick(View v) {
							
							if(toggleChangeUI){
								if(mOnItemListener != null){
									mOnItemListener.OnItemClick(v, bookHolder.getLayoutPosition());
								}
							}else {
								return;
							}
						}
					});
				
				
				//点击删除本子
				
				bookHolder.iv_delete_notebook.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Position is read at click time, so it stays correct after rows were
						// moved since binding.
						if(mOnItemListener != null){
							mOnItemListener.OnItemDelete(v, bookHolder.getLayoutPosition());
						}
						
					}
				});
				//编辑本子
				bookHolder.tv_edit_float_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Passes the entry captured at bind time.
						if(mOnItemListener != null){
							mOnItemListener.OnItemEdit(v, dataInfo);
						}
						
					}
				});
				
			}
			
			// Requires every entry to be a NoteBookInfo; the placeholder is one, with its lock
			// state taken from a freshly constructed object.
			if(toggleNotebookPassword){
				NoteBookInfo noteBookInfo = (NoteBookInfo)dataInfo;
				
				if(noteBookInfo.isLocked){
					bookHolder.iv_notebook_lock.setVisibility(View.VISIBLE);
				}else {
					bookHolder.iv_notebook_lock.setVisibility(View.GONE);
				}
			}else {
				bookHolder.iv_notebook_lock.setVisibility(View.GONE);
			}
			
		}
		
	}

	public void setOnItemListener(OnItemListener listener){
		this.mOnItemListener = listener;
	};
	
	/**
	 * Changes the mode for every adapter instance because the flag is static; callers still need
	 * to refresh the list and, on return to normal mode, call setDataInfo to restore the
	 * placeholder.
	 */
	public void setToggleChangeUI(boolean toggleChangeUI){
		NotebookCollectAdapter.toggleChangeUI = toggleChangeUI;
	}
	
	
	@Override
	public void onItemDismiss(int position) {
	}
	
	/** 移动数据 */
	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		if(fromPosition == toPosition){
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}
		// Moves the item by swapping neighbours one step at a time; moving from 1 to 3 swaps (1,2)
		// then (2,3), so the item lands at 3 and the old items 2 and 3 shift to 1 and 2.
		if(fromPosition < toPosition){
			for(int i=fromPosition;i<toPosition;i++){
				Collections.swap(mDataInfoList, i, i+1);
			}
		}else {
			for(int i=fromPosition;i>toPosition;i--){
				Collections.swap(mDataInfoList, i, i-1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
		// Marks the order as changed and captures the ids in their new sequence for
		// getConvertedList.
		posHasChanged = true;
		setConvertedList(mDataInfoList);
		
		return true;
	}
	
	/** 返回转换后的id */
	public ArrayList<String> getConvertedList(){
		// Returns null until at least one non-trivial move has happened, so callers can skip
		// writing an unchanged order.
		if(posHasChanged){
			return mConvertedDataIdsList;
		}else{
			return null;
		}
	}
	
	/**
	 * Rebuilt from the whole list on each move, so it always mirrors the current order.
	 */
	private void setConvertedList(ArrayList<BaseDataInfo> list){
		//每次获取数据前先清空数组
		mConvertedDataIdsList.clear();
		for(BaseDataInfo dataInfo : list){
			mConvertedDataIdsList.add(dataInfo.dataId);
		}
	}
	
	/**
	 * Appends the "+" placeholder at the end, where onItemSelected expects to remove it; the loop
	 * returns early when it matches an existing entry.
	 */
	public void initFakeAddItemDataInfo(){
		
		for(BaseDataInfo dataInfo : mDataInfoList ){
			if(dataInfo.dataId == "10101433174400000"){
				return ;
			}
		}
		//创建第一个+号本子
		NoteBookInfo fakeAddItem = new NoteBookInfo();
		// The placeholder carries only this reserved id; onBindViewHolder and onItemSelected
		// recognise it by this value.
		fakeAddItem.dataId = "10101433174400000";
		mDataInfoList.add(fakeAddItem);
	}

}
