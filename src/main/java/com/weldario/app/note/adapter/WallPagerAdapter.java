/*
 * Shows wallpaper image files behind a fixed first cell that opens the album. Adapter position 0
 * is always the add entry, built by UserDefinedHolder. Every later position p maps to file index
 * p-1 and binds a WallPagerHolder with a downsampled, rounded thumbnail. setClickPathName records
 * which file name is the chosen one and rebinds every item, so only that item shows the check
 * mark. Clicks go to an OnItemClickListener with file indexes already shifted by one, so a
 * listener can index the file list directly.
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
import com.weldario.app.unit.compoment.ImageLruCache;
import com.weldario.mark.common.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class WallPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created in the constructor, but onBindViewHolder does not read it, so thumbnails are decoded
     * again on every bind.
     */
    public ImageLruCache mImageCache;
    private Context mContext;
    private ArrayList<File> mList;

    /**
     * Position 0 gets TYPE_USER_DEFINED and all other positions get TYPE_NORMAL;
     * onCreateViewHolder picks the holder class from these.
     */
    private static final int TYPE_USER_DEFINED = 2;
    private static final int TYPE_NORMAL = 1;

    /**
     * File name only, not a path, compared with File.getName() during binding. It must be set
     * before file items bind: while it is null the comparison throws, and the catch ends that bind
     * early.
     */
    private String pathName;

    /**
     * Target thumbnail size in pixels, read from dimension resources and passed to the sampled
     * decoder.
     */
    private int mCoverWidth;
    private int mCoverHeight; // 预设仓库封面的尺寸
    /**
     * Scratch bitmaps used within one bind. They are reset at the start of onBindViewHolder so
     * each item decodes its own file.
     */
    private Bitmap mCoverBitmap;
    private Bitmap mRoundedBitmap;
    /**
     * Corner radius in pixels at the target width. Only roundPxScale is used, for both radii.
     */
    private float roundPxScale;
    private float roundPyScale;

    public WallPagerAdapter(Context context, ArrayList<File> list) {
        this.mContext = context;
        this.mList = list;
        mImageCache = new ImageLruCache();
        mCoverWidth = mContext.getResources().getDimensionPixelSize(R.dimen.notebook_dp_small_width);
        mCoverHeight = mContext.getResources().getDimensionPixelSize(R.dimen.notebook_dp_small_height);
        roundPxScale = mContext.getResources().getDimension(R.dimen.rule_dp_five);
        roundPyScale = mContext.getResources().getDimension(R.dimen.rule_dp_sixteen);
    }

    public void setClickPathName(String pathName) {
        this.pathName = pathName;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add entry, and a null list still yields 1 so the entry stays
        // visible. For example, 3 files give 4 items.
        return mList != null ? mList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {

            return TYPE_USER_DEFINED;

        } else {

            return TYPE_NORMAL;

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Drops the previous item's bitmaps so the null checks below decode this item's file. A
        // bitmap that is already recycled is left in the field.
        if(mCoverBitmap!=null && !mCoverBitmap.isRecycled()){
            mCoverBitmap=null;
        }
        if(mRoundedBitmap!=null && !mRoundedBitmap.isRecycled()){
            mRoundedBitmap=null;
        }
        if (holder instanceof WallPagerHolder) {
            if (position == 0) {
                // Position 0 is the add entry, so a WallPagerHolder there has nothing to bind.
                return;
            }
            WallPagerHolder wall = (WallPagerHolder) holder;
            ((WallPagerHolder) holder).iv_diary_cover.setScaleType(ImageView.ScaleType.FIT_XY);
            final int pos = position - 1;//第0项是自定义入口，所以列表下标需要-1
            final File file = mList.get(pos);
            try {
                if(file!=null) {
                    if(mCoverBitmap==null){
                        mCoverBitmap = BitmapUtils.getSampledBitmap(file.getAbsolutePath(), mCoverWidth, mCoverHeight);
                    }
                    if(mRoundedBitmap==null){
                        // The radius is scaled by the decoded width over the target width, so the
                        // corners match whatever size the decoder returns. For example, a 150 px
                        // decode for a 300 px target turns a 10 px radius into 5 px.
                        float scale=mCoverBitmap.getWidth()*1.0f/mCoverWidth;
                        float radius = roundPxScale*scale;
                        mRoundedBitmap = BitmapUtils.getRoundedCornerBitmap(mCoverBitmap, radius, radius);
                    }
                    ((WallPagerHolder) holder).iv_diary_cover.setImageBitmap(mRoundedBitmap);
                }

                // The selected file shows the check mark and hides delete. Among unselected files,
                // only the built-in default background never offers delete.
                if(pathName.equals(file.getName())) {
                    wall.iv_select.setVisibility(View.VISIBLE);
                    wall.iv_delete_cover.setVisibility(View.GONE);
                } else {
                    wall.iv_select.setVisibility(View.INVISIBLE);
                    if(file.getName().equals("background_default.jpg")) {
                        wall.iv_delete_cover.setVisibility(View.GONE);
                    } else {
                        wall.iv_delete_cover.setVisibility(View.VISIBLE);
                    }
                }

                ((WallPagerHolder) holder).iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // pos is already shifted by one, so the listener gets the index into
                            // the file list, not the adapter position.
                            mOnItemClickListener.OnItemClick(v, pos);
                        }
                    }
                });

                ((WallPagerHolder) holder).iv_diary_cover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed; OnItemLongClick is not
                        // called from here.
                        return false;
                    }
                });

                ((WallPagerHolder) holder).iv_delete_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.OnItemDelete(v, pos);
                        }
                    }
                });
            } catch (NullPointerException e) {
                return;
            }
        }

        if (holder instanceof UserDefinedHolder) {
            if (position == 0) {
                ((UserDefinedHolder) holder).iv_diary_cover.setScaleType(ImageView.ScaleType.CENTER);
                ((UserDefinedHolder) holder).iv_diary_cover.setImageResource(R.mipmap.btn_pic_addnotebook);
                ((UserDefinedHolder) holder).iv_diary_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Unlike the file callbacks, this passes the raw adapter position,
                            // which is 0.
                            mOnItemClickListener.OnOpenAlbum(v, position);
                        }
                    }
                });
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_USER_DEFINED :
                // Both view types inflate the same layout without a parent. Only the holder class
                // differs, and it decides which child views are hidden.
                View editView = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover,null);
                holder = new UserDefinedHolder(editView);
                break;

            case TYPE_NORMAL :
                View normalView = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_cover, null);
                holder = new WallPagerHolder(normalView);
                break;

            default:
                // Not reached for the two types that getItemViewType returns.
                holder = null;
        }

        return holder;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks for the hosting screen; this adapter never invokes OnItemLongClick.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
        void OnItemLongClick(View view, int position);
        void OnOpenAlbum(View view, int position);
        void OnItemDelete(View view, int position);
    }

    static class WallPagerHolder extends RecyclerView.ViewHolder {
        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public WallPagerHolder(View view) {
            super(view);
            iv_diary_cover = (ImageView) view.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
            iv_delete_cover = (ImageView) view.findViewById(R.id.iv_delete_cover);
            tv_use_state = (TextView) view.findViewById(R.id.tv_use_state);
            // This adapter never shows the usage label.
            tv_use_state.setVisibility(View.GONE);
        }

    }

    static class UserDefinedHolder extends RecyclerView.ViewHolder {

        ImageView iv_diary_cover;
        ImageView iv_select;
        ImageView iv_delete_cover;
        TextView tv_use_state;

        public UserDefinedHolder(View view) {
            super(view);
            iv_diary_cover = (ImageView) view.findViewById(R.id.iv_diary_cover);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
            // The add entry hides the selection and delete markers and uses only the cover image.
            iv_select.setVisibility(View.GONE);
            iv_delete_cover = (ImageView) view.findViewById(R.id.iv_delete_cover);
            iv_delete_cover.setVisibility(View.GONE);
            tv_use_state = (TextView) view.findViewById(R.id.tv_use_state);
            tv_use_state.setVisibility(View.GONE);
        }

    }

}
