/*
 * Feeds a RecyclerView with notebook covers, and its first cell is always a fixed add-cover tile,
 * so adapter position p shows cover mList.get(p - 1). getItemViewType picks the tile by position,
 * onCreateViewHolder builds the matching holder from one shared item layout, and onBindViewHolder
 * fills it. Cover bitmaps come from mImageCache when present; otherwise a placeholder is shown and
 * an AsyncTaskNoteBookSelectCover is started with the size and corner values read once in the
 * constructor. Taps are forwarded to the listener set through setOnItemClickListener, which may be
 * null.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.compoment.AsyncTaskNoteBookSelectCover;
import com.weldario.app.unit.compoment.ImageLruCache;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.utils.DensityUtils;

import java.util.ArrayList;

public class NotebookCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * 没有增加封面的类型
	 */
	private static final int TYPE_USER_DEFINED = 2;
	/**
	 * 正常封面的类型
	 */
	private static final int TYPE_NORMAL = 1;
	/**
	 * 当前的context
	 */
	private Context mContext;
	/**
	 * 封面的信息
	 */
	private ArrayList<DiaryCoverModel> mList;
	 //确认点击事件接口
    public interface OnItemClickListener{
        /**
         * OnItemClick and OnItemDelete receive an index into the cover list, while OnOpenAlbum
         * receives adapter position 0 of the add tile.
         */
        void OnItemClick(View view , int position);
        void OnOpenAlbum(View view , int position);
        void OnItemLongClick(View view , int position);
        void OnItemDelete(View view, int position);
    }
    @Override
    public int getItemViewType(int position) {
    	// Position 0 is reserved for the add-cover tile, and every later position is a cover.
    	if(position == 0)
    	{
    		return TYPE_USER_DEFINED;
    	}
    	else
    	{
    		return TYPE_NORMAL;
    	}
    }
    /**
     * 宽度
     */
    private int mCoverWidth;
    /**
     * 长度
     */
    private int mCoverHeight;
    //自定义点击事件监听的实例
    private OnItemClickListener mOnItemClickListener;
    /**
     * 保存当前已经加载的图片到缓存中
     */
    public ImageLruCache mImageCache;

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
    /**
     * 圆角的大小
     */
    private float roundPxScale;
    private float roundPyScale;
	/**
	 * The cover size is read in whole pixels and the two corner values as float pixels, once here,
	 * so each bind reuses them; the list is kept by reference, so later changes show only after
	 * the owner notifies the adapter.
	 */
	public NotebookCoverAdapter(Context mContext , ArrayList<DiaryCoverModel> mList){
		this.mContext = mContext;
		this.mList = mList;
		mImageCache = new ImageLruCache();
		mCoverWidth = mContext.getResources().getDimensionPixelSize(R.dimen.notebook_dp_small_width);
		mCoverHeight = mContext.getResources().getDimensionPixelSize(R.dimen.notebook_dp_small_height);
		roundPxScale = mContext.getResources().getDimension(R.dimen.rule_dp_five);
		roundPyScale = mContext.getResources().getDimension(R.dimen.rule_dp_sixteen);
	}
	@Override
	public int getItemCount() {
		// One extra row holds the add tile: three covers give a count of four, and a null list
		// shows only the tile.
		if(mList != null){
			return mList.size()+1;
		}
		return 1;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Despite its name the second parameter carries the view type from getItemViewType, so the
		// cases match TYPE_NORMAL and TYPE_USER_DEFINED; both inflate the same layout and differ
		// only in holder class.
		switch(position)
		{
		case TYPE_NORMAL:
			{
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
				NotebookCoverHolder mHolder = new NotebookCoverHolder(view);
				return mHolder;
			}
		case TYPE_USER_DEFINED:
			{
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
				UserDefinedHolder mHolder = new UserDefinedHolder(view);
				return mHolder;
			}
		default:
			 break;
		}
		
		
		// Reached only for a view type other than the two this adapter returns.
		return null;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		//加载封面图
		if(viewHolder instanceof NotebookCoverHolder)
		{
			if(position !=0)
			{
				NotebookCoverHolder coverHolder = (NotebookCoverHolder)viewHolder;
				// Shifts by one to skip the add tile, so position 3 reads mList.get(2).
				DiaryCoverModel model = mList.get(position-1);
				coverHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.FIT_XY);
				String path = model.file.getAbsolutePath();
				// The view is tagged with the cover's file path before any load starts, so a
				// recycled holder carries the path of the cover it is now bound to.
				coverHolder.iv_diary_cover.setTag(path);
				AsyncTaskNoteBookSelectCover asyncLoadImage = new AsyncTaskNoteBookSelectCover(mContext, coverHolder.iv_diary_cover,mImageCache);
				asyncLoadImage.setSize(mCoverWidth, mCoverHeight, roundPxScale,roundPyScale);
				// On a cache miss the placeholder is shown and the task is executed with the
				// model; on a hit the bitmap is set directly and the task is not executed.
				Bitmap bitmap = mImageCache.getBitmapFromLruCache(path);
				if(bitmap == null){
					coverHolder.iv_diary_cover.setImageResource(R.mipmap.pic_loadingdefoult_loading);
					asyncLoadImage.execute(model);
				}else{
					coverHolder.iv_diary_cover.setImageBitmap(bitmap);
				}
				 // INVISIBLE rather than GONE keeps the cell's layout the same whether or not the
				 // cover is selected.
				 if(model.isSelect) {
    				 coverHolder.iv_select.setVisibility(View.VISIBLE);
    			 }else {
    				 coverHolder.iv_select.setVisibility(View.INVISIBLE);
    			 }
				 coverHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 if(null !=  mOnItemClickListener){
							 // position is captured at bind time, so the listener gets position -
							 // 1 as it was when bound.
							 mOnItemClickListener.OnItemClick(v , position-1);
						 }
					 }
				 });
				 coverHolder.iv_diary_cover.setOnLongClickListener(new View.OnLongClickListener() {						
					@Override
					public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed.
                        return false;
					}
				});
				coverHolder.iv_delete_cover.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(null !=  mOnItemClickListener){
							mOnItemClickListener.OnItemDelete(v, position-1);
						}
					}
				});
				//设置使用状态
				int property = model.property;
				// Property 0 lets the user delete the cover and hides the status label; any other
				// value hides delete and shows the label, whose text is set here only for 1 and 2.
				if(property == 0){
					coverHolder.tv_use_state.setVisibility(View.GONE);
					coverHolder.iv_delete_cover.setVisibility(View.VISIBLE);
				}else{
					coverHolder.tv_use_state.setVisibility(View.VISIBLE);
					coverHolder.iv_delete_cover.setVisibility(View.GONE);
				}
				if(property == 2){//预设封面				
					coverHolder.tv_use_state.setText(R.string.sys_cover_not_can_be_del);
				}else if(property == 1){//使用的封面
					coverHolder.tv_use_state.setText(R.string.being_used);
				}
			}
		}
		//用户自定义封面
		else if(viewHolder instanceof UserDefinedHolder)
		{
			if(position == 0)
			{
				UserDefinedHolder userDefinedHolder = (UserDefinedHolder)viewHolder;
				// CENTER keeps the add icon at its own size, while covers are stretched with
				// FIT_XY.
				userDefinedHolder.iv_diary_cover.setScaleType(ImageView.ScaleType.CENTER);
				userDefinedHolder.iv_diary_cover.setImageResource(R.mipmap.btn_pic_addnotebook);
				userDefinedHolder.iv_diary_cover.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(null != mOnItemClickListener)
				    	{
				    		// Passes the adapter position, which is always 0 here.
				    		mOnItemClickListener.OnOpenAlbum(v,position);
				    	}					
					}
				});
			}
		}
	}

	static class UserDefinedHolder extends RecyclerView.ViewHolder
	{
		 ImageView iv_diary_cover;
		 ImageView iv_select;
		 ImageView iv_delete_cover;
		 TextView tv_use_state;
	    public UserDefinedHolder(View view)
	    {
	        super(view);
	        iv_diary_cover = (ImageView)view.findViewById(R.id.iv_diary_cover);
	        iv_select = (ImageView)view.findViewById(R.id.iv_select);
	        iv_delete_cover = (ImageView) view.findViewById(R.id.iv_delete_cover);
	        tv_use_state = (TextView) view.findViewById(R.id.tv_use_state);
	        // The cover-only views are hidden once at creation, since binding this holder never
	        // touches them.
	        iv_select.setVisibility(View.GONE);
	        iv_delete_cover.setVisibility(View.GONE);
	      //设置使用状态
			tv_use_state.setVisibility(View.GONE);
	    }
	}
	
	public static class NotebookCoverHolder extends RecyclerView.ViewHolder
	{
		ImageView iv_diary_cover;
		ImageView iv_select;
		ImageView iv_delete_cover;
		TextView tv_use_state;
	    public NotebookCoverHolder(View view)
	    {
	        super(view);
	        iv_diary_cover = (ImageView)view.findViewById(R.id.iv_diary_cover);
	        iv_select = (ImageView)view.findViewById(R.id.iv_select);
	        iv_delete_cover = (ImageView) view.findViewById(R.id.iv_delete_cover);
	        tv_use_state = (TextView) view.findViewById(R.id.tv_use_state);
	    }
	}

}
