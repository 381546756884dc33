/*
 * A RecyclerView adapter that shows a list of BaseDataInfo entries as home-screen shortcut items
 * and lets the user reorder them by dragging. setDataInfos stores the list and rebuilds
 * mConvertedDataIdsList, which holds the entries' dataId values in display order. getItemViewType
 * maps each entry's ntype to an ITEM_TYPE ordinal, and onCreateViewHolder turns that ordinal into
 * the matching layout and holder. When a holder reports a drag start, the shared isDragModel flag
 * turns on, delete icons appear on every row and the listener is told. After that, onItemMove
 * reorders the list in place and OnItemLitener.UpdateListRank is called when the drag ends.
 */
package com.weldario.app.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 首页快捷入口的适配器
 */

public class MainShortCutAdapter extends
        RecyclerView.Adapter<BaseHolder> implements ItemTouchHelperAdapter {


    private Context mContent;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference rather than a copy, so the swaps made in onItemMove
     * also reorder the caller's list.
     */
    private ArrayList<BaseDataInfo> dataInfos;
    private OnItemLitener mOnItemListener;
    //当前是否为编辑模式
    public boolean isDragModel = false;

    //返回当前list的id字符串集合
    public ArrayList<String> mConvertedDataIdsList = new ArrayList<>();

    /**
     * The list stays null until setDataInfos is called; getItemCount and getItemViewType both
     * treat null as empty.
     */
    public MainShortCutAdapter(Activity context) {
        mContent = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // A move onto the same position still notifies the view but leaves the id list unchanged.
        if (fromPosition == toPosition) {
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        //交换List中对应的元素,更换数据
        if (fromPosition < toPosition) {
            // Adjacent swaps carry the dragged entry step by step while the others keep their
            // order, e.g. moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(dataInfos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(dataInfos, i, i - 1);
            }
        }
        // Always returns true, so every move the touch helper reports is accepted.
        notifyItemMoved(fromPosition, toPosition);
        //根据新的list得到最新的ids集合
        setConvertedList(dataInfos);
        return true;
    }


    /**
     * Swipe-to-dismiss removes nothing; deletion goes through the delete icon and onItemDelete.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * 根据新的list集合,获得ids集合
     *
     * @param dataInfoList
     */
    private void setConvertedList(ArrayList<BaseDataInfo> dataInfoList) {
        // The list is cleared before refilling so it mirrors the current order instead of growing.
        // The same public list object is reused, so callers holding it see the update.
        mConvertedDataIdsList.clear();
        for (BaseDataInfo info : dataInfoList
                ) {
            mConvertedDataIdsList.add(info.dataId);
        }
    }

    public void setDataInfos(ArrayList<BaseDataInfo> dataInfos) {
        this.dataInfos = dataInfos;
        //填充当前初始的ids集合
        setConvertedList(dataInfos);

        // A full refresh, because the whole list may have been replaced.
        notifyDataSetChanged();
    }


//item short cut 类型

    public enum ITEM_TYPE {
        /**
         * The ordinals serve as view type numbers. Reordering these constants renumbers the types,
         * but the mapping stays consistent because both getItemViewType and onCreateViewHolder use
         * ordinals.
         */
        note, diary, card, todo, count, story
    }


    /**
     * 设置回调接口
     *
     * @param OnItemLitener
     */
    public void setOnItemClickLitener(OnItemLitener OnItemLitener) {
        this.mOnItemListener = OnItemLitener;
    }

    public interface OnItemLitener {
        void onItemClick(View view, int position);

        void onItemDelete(View view, int position);

        /**
         * 更新最新的排列
         */
        void UpdateListRank();

        /**
         * 当发生拖动时候,需要更行
         */
        void notifyMainChangeUI(boolean isDragBool);
    }


    @Override
    public int getItemViewType(int position) {
        // The 0 returned for an empty list equals note.ordinal().
        if (dataInfos == null || dataInfos.size() == 0) {
            return 0;
        }
        BaseDataInfo baseDataInfo = dataInfos.get(position);
        if (baseDataInfo instanceof JsonDataInfo) {
            JsonDataInfo jsonDataInfo = (JsonDataInfo) baseDataInfo;
            // ntype is dereferenced here, so each JsonDataInfo needs a non-null ntype.
            if (jsonDataInfo.ntype.equals("TodoTheme")) {//备忘录
                return ITEM_TYPE.todo.ordinal();
            } else if (jsonDataInfo.ntype.equals("CardTheme")) {//卡片
                return ITEM_TYPE.card.ordinal();
            } else if (jsonDataInfo.ntype.equals("CountDownTheme")) {//倒数集
                return ITEM_TYPE.count.ordinal();
            } else if (jsonDataInfo.ntype.equals("DiaryTheme")) {//日记
                return ITEM_TYPE.diary.ordinal();
            } else if (jsonDataInfo.ntype.equals("PictureStoryTheme")) {//图文
                return ITEM_TYPE.story.ordinal();
            } else {
                // An unrecognised ntype, like any entry that is not a JsonDataInfo, is shown as a
                // note.
                return ITEM_TYPE.note.ordinal();
            }
        }
        return ITEM_TYPE.note.ordinal();
    }


    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_TYPE.note.ordinal()) {//笔记
            view = mInflater.inflate(R.layout.item_recycle_note, parent, false);
            return new NoteHolder(view);
        } else if (viewType == ITEM_TYPE.todo.ordinal()) {//todo
            view = mInflater.inflate(R.layout.item_recycle_todo, parent, false);
            return new ToDoHolder(view);
        } else if (viewType == ITEM_TYPE.card.ordinal()) {//卡片
            view = mInflater.inflate(R.layout.item_recycle_card, parent, false);
            return new CardHolder(view);
        } else if (viewType == ITEM_TYPE.diary.ordinal()) {//日记
            view = mInflater.inflate(R.layout.item_recycle_diary, parent, false);
            return new DiaryHolder(view);
        } else if (viewType == ITEM_TYPE.count.ordinal()) {//倒数集
            view = mInflater.inflate(R.layout.item_recycle_count, parent, false);
            return new CountHolder(view);
        } else if (viewType == ITEM_TYPE.story.ordinal()) {//story
            view = mInflater.inflate(R.layout.item_recycle_story, parent, false);
            return new StoryHolder(view);
        }
        // Not reached for values from getItemViewType, since all six ordinals it can return are
        // handled above.
        return null;
    }


    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        holder.setDataToViewItem(dataInfos.get(position));

        // 开始拖动
        holder.setonItemDragLitener(new BaseHolder.OnItemDragLitener() {

            @Override
            public void onItemSelected(RecyclerView.ViewHolder itemViewHolder) {
                // Only the first drag start enters drag mode. Nothing in this adapter sets
                // isDragModel back to false, so later drags skip this block.
                if (!isDragModel) {
                    isDragModel = true;
                    int position = itemViewHolder.getAdapterPosition();
                    // The dragged row's icon is shown directly. Every other row is rebound through
                    // notifyItemChanged, so onBindViewHolder shows its icon from isDragModel.
                    holder.iv_delete_short_cut.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dataInfos.size(); i++) {
                        if (position == i) continue;
                        notifyItemChanged(i);//处理删除的图片显示
                    }
                    //通知进入拖动模式
                    if (mOnItemListener != null) {
                        mOnItemListener.notifyMainChangeUI(true);
                    }
                }
            }

            @Override
            public void onItemClear() {
                // Called when a drag is released, so the listener can persist the new order, which
                // is available in mConvertedDataIdsList.
                if (mOnItemListener != null) {
                    mOnItemListener.UpdateListRank();
                }
            }
        });

        // Both branches are needed because recycled holders may still carry the other visibility.
        if (isDragModel) {
            holder.iv_delete_short_cut.setVisibility(View.VISIBLE);
        } else {
            holder.iv_delete_short_cut.setVisibility(View.GONE);
        }

        if (mOnItemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDragModel) {
                        // The layout position is read at click time, so it reflects any moves made
                        // since binding.
                        int pos = holder.getLayoutPosition();
                        mOnItemListener.onItemClick(holder.itemView, pos);
                    }
                }
            });

            // This handler is only set when a listener exists at bind time; it fires in any mode,
            // but the icon is visible only in drag mode.
            holder.iv_delete_short_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemListener.onItemDelete(holder.itemView, pos);
                }
            });


        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 before any list is set.
        return dataInfos == null ? 0 : dataInfos.size();
    }


}
