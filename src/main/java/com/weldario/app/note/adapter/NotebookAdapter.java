/*
 * Shows notebooks as a RecyclerView grid of covers, in one of two layouts picked by style, plus an
 * "add notebook" tile marked by a fixed dataId. setDataInfo replaces the list on the UI thread and
 * appends that tile while the static toggleChangeUI is true. onBindViewHolder draws either the
 * tile or a cover, decoding covers through an ImageLruCache keyed by file path. Starting a drag
 * through the holder switches to edit mode and drops the last entry; onItemMove reorders the list
 * and records the id order for getConvertedList. Clicks, deletes, edits, the mode switch and drag
 * end are reported to an OnItemListener.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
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
import com.weldario.mark.common.file.FileInfo;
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

public class NotebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context mContext;
    /**
     * These values serve both as view types and as style codes; setStyle and getItemViewType treat
     * 4 as normal and any other style as nine.
     */
    private static final int ITEM_VIEW_TYPE_NORMAL = 4;
    private static final int ITEM_VIEW_TYPE_NINE = 9;
    private ArrayList<BaseDataInfo> mDataInfoList;
    private OnItemListener mOnItemListener;
    /**
     * Pixel size used as the target when sampling a cover bitmap and as the divisor when scaling
     * corner radii.
     */
    private int mCoverWidth;  //封面展示的宽度
    private int mCoverHeight; //封面展示的高度
    /**
     * Corner radii in pixels read from dimension resources; setNoteBookCover multiplies them by
     * the decoded bitmap's width over mCoverWidth.
     */
    private float roundPxScale;
    private float roundPyScale;
    /**
     * Static, so every adapter instance shares it. True is browse mode, where rows open on click
     * and the add tile is appended. False is edit mode, where edit and delete buttons show.
     */
    private static boolean toggleChangeUI = true;
    private ImageLruCache lruCache;
    /**
     * dataIds in the current display order, rebuilt after each move that changes position.
     */
    private ArrayList<String> mConvertedDataIdsList = new ArrayList<>();
    /**
     * Set only by onItemMove when the two positions differ; nothing in this class sets it back to
     * false.
     */
    private boolean posHasChanged = false;
    private boolean toggleNotebookPassword = false;
    /**
     * Read only in onItemSelected, to decide whether the delete button shows for one special
     * notebook id.
     */
    private int mNoteCount = 0; //主页笔记的个数
    private int mStyle = 4;

    /**
     * The context must be an Activity, because setDataInfo casts it to post work to the UI thread.
     */
    public NotebookAdapter(Context context, int style) {
        mContext = context;
        mDataInfoList = new ArrayList<>();
        // Must run after mContext is assigned, since setStyle reads dimension resources from it.
        setStyle(style);
        //设置圆角矩形的裁剪比例
        roundPxScale = mContext.getResources().getDimension(R.dimen.rule_dp_six);
        roundPyScale = mContext.getResources().getDimension(R.dimen.rule_dp_ten);
        lruCache = new ImageLruCache();
    }

    /**
     * Safe to call off the UI thread. dataInfos is read when the posted Runnable runs, not at call
     * time, so the caller must not change it in between.
     */
    public void setDataInfo(final ArrayList<BaseDataInfo> dataInfos) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (mDataInfoList != null) {
                        mDataInfoList.clear();
                        notifyItemRangeChanged(0, mDataInfoList.size());
                        // Copies the element references into the adapter's own list. The tile
                        // appended below therefore never lands in the caller's list.
                        mDataInfoList.addAll(dataInfos);
                    } else {
                        mDataInfoList = new ArrayList<>();
                        mDataInfoList.addAll(dataInfos);
                    }
                    // Sampled once per refresh; onBindViewHolder uses it to decide whether lock
                    // icons show.
                    toggleNotebookPassword = NotebookManager.isPasswordSet();
                    // The add tile is appended only in browse mode, so in edit mode the list holds
                    // notebooks alone.
                    if(toggleChangeUI) {
                        initFakeAddItemDataInfo();
                    }
                    CommLog.e("adapter", "刷新了首页笔记本");
                    notifyDataSetChanged();
                }catch (Exception se){

                }
            }
        });
    }

    /**
     * Does not notify the adapter; rows already bound keep their old layout and cover size until
     * they are rebound. For example, style 4 uses the normal dimensions and style 9 uses the nine
     * dimensions.
     */
    public void setStyle(int style) {
        mStyle = style;
        if (style == ITEM_VIEW_TYPE_NORMAL) {
            mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width);
            mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height);
        } else {
            mCoverWidth = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_width_nine);
            mCoverHeight = (int) mContext.getResources().getDimension(R.dimen.notebook_dp_height_nine);
        }
    }

    /**
     * Stores the count that onItemSelected checks.
     */
    public void setDataCount(int noteCount) {
        mNoteCount = noteCount;
    }

    @Override
    public int getItemCount() {
        if (mDataInfoList.size() >= 0) {
            return mDataInfoList.size();
        }
        return 0;
    }

    /**
     * Returns the live list, not a copy. In browse mode it includes the add tile.
     */
    public ArrayList<BaseDataInfo> getBookInfo() {
        return mDataInfoList;
    }

    /**
     * Every position gets the same type, which depends only on mStyle.
     */
    @Override
    public int getItemViewType(int position) {
        if (mStyle == ITEM_VIEW_TYPE_NORMAL) {
            return ITEM_VIEW_TYPE_NORMAL;
        } else {
            return ITEM_VIEW_TYPE_NINE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_NORMAL:
                // Inflated without a parent, so layout params from the item XML's root are not
                // applied against the RecyclerView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_notebook, null);
                return new NotebookHolder(view);
            case ITEM_VIEW_TYPE_NINE:
                View nineView = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_nine, null);
                return new NotebookHolder(nineView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NotebookHolder) {
            final BaseDataInfo dataInfo = mDataInfoList.get(position);
            final NotebookHolder notebookHolder = (NotebookHolder) holder;
            // This id marks the add tile: the frame, shadow, name, edit and delete views are
            // hidden and only the add icon shows.
            if (dataInfo.dataId.equals("10101433174400000")) {
                //添加笔记本显示的图片
                notebookHolder.iv_nine_patch_container.setVisibility(View.GONE);
                notebookHolder.hor_shadow.setVisibility(View.GONE);
                notebookHolder.ll_book_name.setVisibility(View.GONE);
                //支持夜间模式
                if(NightModeToggle.getState()){
                    notebookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook_night);
                }else{
                    notebookHolder.iv_notebook_cover.setImageResource(R.mipmap.icon_add_notebook);
                }
                notebookHolder.tv_notebook_name.setText("");
                notebookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                notebookHolder.iv_delete_notebook.setVisibility(View.GONE);
                // The tile opens NotebookActivity with isNew true and an empty nType, whatever
                // toggleChangeUI is.
                notebookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, NotebookActivity.class);
                        intent.putExtra("isNew", true);
                        intent.putExtra("nType", "");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Precondition: every entry other than the tile must be a NoteBookInfo, or this
                // cast throws.
                final NoteBookInfo bookInfo = (NoteBookInfo) dataInfo;
                if (!TextUtils.isEmpty(bookInfo.bookname)) {
                    notebookHolder.tv_notebook_name.setText(bookInfo.bookname);
                } else {
                    notebookHolder.tv_notebook_name.setText("");
                }
                notebookHolder.iv_nine_patch_container.setVisibility(View.VISIBLE);
                notebookHolder.hor_shadow.setVisibility(View.VISIBLE);
                notebookHolder.ll_book_name.setVisibility(View.VISIBLE);
                setNoteBookCover(notebookHolder, dataInfo, bookInfo.coverInfo);
                // In edit mode both buttons show, but delete stays hidden for the special id and
                // for a notebook whose isMain is 1.
                if(toggleChangeUI) {
                    notebookHolder.tv_edit_float_btn.setVisibility(View.GONE);
                    notebookHolder.iv_delete_notebook.setVisibility(View.GONE);
                }else{
                    notebookHolder.tv_edit_float_btn.setVisibility(View.VISIBLE);
                    notebookHolder.iv_delete_notebook.setVisibility(View.VISIBLE);
                    if (dataInfo.dataId.equals("1010_1470585600000") || (bookInfo.isMain ==1)) {
                        notebookHolder.iv_delete_notebook.setVisibility(View.GONE);
                    }
                }

                /*========= 点击事件 ==========*/
                notebookHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row clicks do nothing in edit mode.
                        if(toggleChangeUI){
                            if (mOnItemListener != null) {
                                // getLayoutPosition is read at click time, so the position
                                // reflects moves made after binding.
                                mOnItemListener.OnItemClick(v, notebookHolder.getLayoutPosition());
                            }
                        }
                    }
                });

                notebookHolder.iv_delete_notebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemListener != null) {
                            mOnItemListener.OnItemDelete(v, notebookHolder.getLayoutPosition());
                        }
                    }
                });

                notebookHolder.tv_edit_float_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemListener != null) {
                            // Edit receives the object captured at bind time, not a position.
                            mOnItemListener.OnItemEdit(v, dataInfo);
                        }
                    }
                });
            }
            // Runs for the tile too; initFakeAddItemDataInfo creates the tile as a NoteBookInfo,
            // so the cast holds. The lock icon shows only when a password is set and the book is
            // locked.
            notebookHolder.iv_notebook_lock.setVisibility((toggleNotebookPassword == true && ((NoteBookInfo) dataInfo).isLocked == true) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With a cover filename, decodes and caches the image. Without one, it assigns a built-in
     * cover chosen by resourceId and saves it through updateNotebook, setting no image in this
     * call. The next bind then takes the filename path.
     */
    private void setNoteBookCover(NotebookHolder holder, BaseDataInfo notebookInfo, NoteBookInfo.MetaDataCoverInfo coverInfo) {
        if (!TextUtils.isEmpty(coverInfo.fileInfo.filename)) {
            String fullPathName = coverInfo.fileInfo.getPathFilename();
            // The tag records which cover path the view was bound to.
            holder.iv_notebook_cover.setTag(fullPathName);
            //从图片缓存中取，缓存中没有的话再刷新
            final Bitmap notebookCover = lruCache.getBitmapFromLruCache(fullPathName);
            if (notebookCover != null) {
                holder.iv_notebook_cover.setImageBitmap(notebookCover);
            } else {
                // Clears the previous image so a recycled view does not keep another notebook's
                // cover while this one decodes.
                holder.iv_notebook_cover.setImageDrawable(null);
                try {
                    Bitmap bitmap = BitmapUtils.getSampledBitmap(fullPathName, mCoverWidth, mCoverHeight);
                    if (bitmap == null) {
                        // Falls back to the default cover in the cover directory when the
                        // notebook's own file cannot be decoded.
                        bitmap = BitmapUtils.getSampledBitmap(ResourceManager.NOTEBOOK_COVER_PATH
                                + "/" + "cover_default.png", mCoverWidth, mCoverHeight);
                    }
                    // Keeps corners proportional on screen. For example, if mCoverWidth is 200 and
                    // the sampled bitmap is 400 wide, the scale is 2.0 and both radii are doubled.
                    float scale = 1.0f * bitmap.getWidth() / mCoverWidth;
                    //圆角处理
                    Bitmap roundBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, roundPxScale * scale, roundPyScale * scale);
                    holder.iv_notebook_cover.setImageBitmap(roundBitmap);
                    // Stored under the notebook's own path even when the default cover was used,
                    // so later binds reuse the fallback without decoding again.
                    lruCache.setBitmapInLruCache(fullPathName, roundBitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception ez) {
                    ez.printStackTrace();
                }
            }
        } else {
            // An empty resourceId is treated as index 0, and that value is written back into
            // coverInfo.
            if (coverInfo.resourceId.isEmpty()) {
                coverInfo.resourceId = "0";
            }
            // resourceId must parse as an int within NOTEBOOK_COVER_LIST's bounds; otherwise this
            // line throws.
            String fileName = ResourceManager.NOTEBOOK_COVER_LIST[Integer.valueOf(coverInfo.resourceId)];
            String pathFileName = ResourceManager.NOTEBOOK_COVER_PATH + "/" + fileName;
            FileInfo fileInfo = new FileInfo(pathFileName);
            NoteBookInfo tempNoteBookInfo = (NoteBookInfo) notebookInfo;
            tempNoteBookInfo.coverInfo.fileInfo = fileInfo;
            NotebookManager.updateNotebook(tempNoteBookInfo);
        }
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * Writes the static flag, so it changes mode for every instance. It does not notify, so rows
     * change only when they are rebound.
     */
    public void setToggleChangeUI(boolean toggleChangeUI) {
        NotebookAdapter.toggleChangeUI = toggleChangeUI;
    }

    @Override
    public void onItemDismiss(int position) {
        //满足官方API的要求需实现该函数的接口
    }

    /**
     * Equal positions only notify and leave the id list and posHasChanged untouched.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        try {
            // Adjacent swaps slide the item into place. For example, moving index 1 to 3 in
            // [A,B,C,D] swaps (1,2) and then (2,3), giving [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mDataInfoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mDataInfoList, i, i - 1);
                }
            }
        } catch (Exception e) {
            //不操作 继续
        }
        notifyItemMoved(fromPosition, toPosition);
        posHasChanged = true;
        // Rebuilt after every real move, so it always matches the current order.
        setConvertedList(mDataInfoList);
        return true;
    }

    /**
     * Returns null until at least one move has changed a position.
     */
    public ArrayList<String> getConvertedList() {
        if (posHasChanged) {
            return mConvertedDataIdsList;
        }
        return null;
    }

    private void setConvertedList(ArrayList<BaseDataInfo> dataInfos) {
        mConvertedDataIdsList.clear();
        for (BaseDataInfo temp : dataInfos) {
            mConvertedDataIdsList.add(temp.dataId);
        }
    }

    /**
     * Idempotent: the tile is appended at the end only if no entry already carries its id. Its
     * other fields keep NoteBookInfo's defaults.
     */
    public void initFakeAddItemDataInfo() {
        //判断在dataList中是否有该项,如果没有,则在最后添加一项
        for (BaseDataInfo dataInfo : mDataInfoList) {
            if ("10101433174400000".equals(dataInfo.dataId)) {
                return;
            }
        }
        NoteBookInfo addNotebookInfo = new NoteBookInfo();
        addNotebookInfo.dataId = "10101433174400000";
        mDataInfoList.add(addNotebookInfo);
    }

    /**
     * Non-static inner class, so it can reach the adapter's list, listener and flags.
     */
    public class NotebookHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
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
            ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tv_edit_float_btn = (TextView) itemView.findViewById(R.id.tv_edit_float_btn);
            iv_delete_notebook = (ImageView) itemView.findViewById(R.id.iv_delete_notebook);
            iv_nine_patch_container = (ImageView) itemView.findViewById(R.id.iv_nine_patch_container);
            iv_notebook_lock = (ImageView) itemView.findViewById(R.id.iv_notebook_lock);
            ll_book_name = (LinearLayout) itemView.findViewById(R.id.ll_book_name);
            hor_shadow = (ImageView) itemView.findViewById(R.id.hor_shadow);
        }

        /**
         * Called when a drag starts. It acts only in browse mode and for a position inside the
         * list.
         */
        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
            if (toggleChangeUI && mDataInfoList.size() > 0 && (viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < mDataInfoList.size())) {
                BaseDataInfo temp = mDataInfoList.get(viewHolder.getAdapterPosition());
                // The tile cannot be dragged: a toast explains this and every row is rebound.
                if (temp.dataId.equals("10101433174400000")) {
                    //不执行拖动操作
                    ToastUtil.makeText(mContext,mContext.getResources().getString(R.string.notebook_add_not_drag));
                    notifyDataSetChanged();

                    return;
                }
                // Switched before the notifyItemChanged calls below, so those rebinds draw rows in
                // edit mode.
                toggleChangeUI = false;
                int dragPosition = viewHolder.getAdapterPosition();
                for (int i = 0; i < mDataInfoList.size(); i++) {
                    if (dragPosition != i) {
                        // Other rows are rebound; the dragged row is instead updated directly
                        // through this holder's views.
                        notifyItemChanged(i);
                    } else {
                        BaseDataInfo dataInfo = mDataInfoList.get(dragPosition);
                        iv_delete_notebook.setVisibility(View.VISIBLE);
                        // Delete stays hidden for the special id only while mNoteCount is above 0,
                        // and always for a notebook whose isMain is 1.
                        if ((dataInfo.dataId.equals("1010_1470585600000") && mNoteCount > 0) || (((NoteBookInfo) dataInfo).isMain == 1)) {
                            iv_delete_notebook.setVisibility(View.GONE);
                        }
                        tv_edit_float_btn.setVisibility(View.VISIBLE);
                        ll_root.setClickable(false);
                    }
                }
                if (mOnItemListener != null) {
                    mOnItemListener.NotifyMainChangeUI(true);
                }
                // Drops the last entry, which is where initFakeAddItemDataInfo appends the add
                // tile in browse mode.
                notifyItemRemoved(mDataInfoList.size() - 1);
                mDataInfoList.remove(mDataInfoList.size() - 1);
            }

        }

        /**
         * Called when the drag is released; it only forwards to UpdateListRank.
         */
        @Override
        public void onItemClear() {
            if (mOnItemListener != null) {
                mOnItemListener.UpdateListRank();
            }
        }
    }

    /**
     * Callbacks the host supplies; positions passed here are layout positions.
     */
    public interface OnItemListener {
        void OnItemClick(View v, int Postion);

        void OnItemDelete(View v, int Position);

        void OnItemEdit(View v, BaseDataInfo dataInfo);

        /**
         * onItemSelected calls this with true when a drag switches to edit mode.
         */
        void NotifyMainChangeUI(boolean temp);

        void UpdateListRank();
    }
}
