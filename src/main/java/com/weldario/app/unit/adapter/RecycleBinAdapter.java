/*
 * Feeds an ExpandableListView with deleted items grouped under titles, where each group holds a
 * list of TrashModel entries. Group headers are built hidden, so only child rows appear on screen.
 * getChildView picks one of two row layouts from the entry's dataInfo.dataCategory code. It reuses
 * a convertView only when the view's root type matches the layout needed. setAdapterData replaces
 * the titles and the child lists together. Each row's selection mark follows the model's
 * isSelected flag; flipping that flag and refreshing is up to the caller.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.entity.TrashModel;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.ArrayList;

public class RecycleBinAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Parallel lists: child.get(i) holds the rows under groupTitle.get(i). getChildrenCount and
     * getChild index child by group position, so child needs at least one inner list per title.
     */
    private ArrayList<String> groupTitle = new ArrayList<>();
    private ArrayList<ArrayList<TrashModel>> child = new ArrayList<>();
    int[] logos = new int[] { R.mipmap.ic_launcher, R.mipmap.ic_launcher,
            R.mipmap.ic_launcher };
    private Bitmap mBit;
    private ItemLongClickListener mItemLongClickListener;

    public interface ItemLongClickListener {
        void onItemLongClickListener(View v, int groupPos,int childPos);
    }

    public RecycleBinAdapter(Context context){
        this.mContext = context;
    }

    public void setAdapterData(ArrayList<String> groupTitle,
                               ArrayList<ArrayList<TrashModel>> child){
        this.groupTitle = groupTitle;
        this.child = child;
        notifyDataSetChanged();
    }

    /**
     * Builds a full-width, zero-height TextView with vertically centred 20sp black text and a 36px
     * left padding. Because the height is 0, it takes no vertical space unless its layout params
     * are changed.
     */
    TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(36, 0, 0, 0);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The header is a fresh empty layout set GONE, so groups
        // take no space and convertView is not reused.
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.setVisibility(View.GONE);
        return ll;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isChildLastRow, View convertView, ViewGroup parent) {
        if(mBit != null && mBit.isRecycled()){
            mBit = null;
        }
        // Finds the row through the parallel lists; an out-of-range group or child index throws
        // here.
        final  TrashModel model = this.child.get(groupPosition).get(childPosition);
        String dataCategroy =  model.dataInfo.dataCategory;
        // Category "1008" is drawn with the memo layout, and "1001", "1009" and "1006" with the
        // note layout. Any other code matches neither branch, and convertView is returned exactly
        // as it was passed in.
        if("1008".equals(dataCategroy)){
            ViewHolderMemo holderMemo;
            // A convertView is reused only if its root is a LinearLayout; any other recycled row
            // is replaced by a freshly inflated memo row, so a ViewHolderMemo is never bound to a
            // view of another type.
            if(convertView == null || !(convertView instanceof LinearLayout)){
                convertView = View.inflate(mContext,R.layout.item_recycle_bin_memo,null);
                holderMemo = new ViewHolderMemo(convertView);
                convertView.setTag(holderMemo);
            }else{
                // getHolder falls back to building and tagging a new holder if the reused view
                // carries no tag.
                holderMemo = ViewHolderMemo.getHolder(convertView);
            }
            holderMemo.tv_memo_content.setText(model.dataInfo.dataDescribe);
            // Both selection images are set explicitly because rows are recycled; otherwise a
            // reused row would keep the previous entry's mark.
            if(model.isSelected){
                holderMemo.iv_select_state.setImageResource(R.mipmap.pic_icon_selected);
            }else{
                holderMemo.iv_select_state.setImageResource(R.mipmap.pic_icon_select_normal);
            }
            // createTime is formatted through CommUtils.paserTimeToYMD with the pattern yyyy/MM/dd
            // HH:mm, the same pattern the note branch uses.
            holderMemo.tv_memo_create_time.setText(CommUtils.paserTimeToYMD(model.dataInfo.createTime, "yyyy/MM/dd HH:mm"));
        }else if("1001".equals(dataCategroy)
                || "1009".equals(dataCategroy)
                || "1006".equals(dataCategroy)){
            ViewHolderNote holderNote;
            // The note branch mirrors the memo check: only a RelativeLayout root is reused, and
            // any other view is replaced by a fresh note row.
            if(convertView == null || !(convertView instanceof RelativeLayout)){
                convertView = View.inflate(mContext,R.layout.item_recycle_bin_note,null);
                holderNote = new ViewHolderNote(convertView);
                convertView.setTag(holderNote);
            }else{
                holderNote = ViewHolderNote.getHolder(convertView);
            }
            // The title first gets dataDescribe and is then overwritten by dataTitle when that is
            // non-empty, so an untitled note shows its description in both places. dataTitle must
            // be non-null, because isEmpty is called on it.
            holderNote.tv_note_title.setText(model.dataInfo.dataDescribe);

            if (!model.dataInfo.dataTitle.isEmpty()) {
                holderNote.tv_note_title.setText(model.dataInfo.dataTitle);
            }

            holderNote.tv_note_content.setText(model.dataInfo.dataDescribe);
            if(model.isSelected){
                holderNote.iv_select_state.setImageResource(R.mipmap.pic_icon_selected);
            }else{
                holderNote.iv_select_state.setImageResource(R.mipmap.pic_icon_select_normal);
            }

            holderNote.tv_note_date.setText(CommUtils.paserTimeToYMD(model.dataInfo.createTime, "yyyy/MM/dd HH:mm"));
            // NoteWorker.getFirstPicPath gives the note's first picture path; a null result means
            // the note has no picture to show.
            final String path = NoteWorker.getFirstPicPath(model.dataInfo);
            //bitmap最好不要在getview里做处理
            holderNote.rl_pic.setVisibility(View.INVISIBLE);
            // With no picture, rl_pic stays INVISIBLE and keeps its space. The placeholder is
            // still set so a recycled row does not keep the previous note's image.
            if (path == null) {
                holderNote.iv_note_pic.setImageResource(R.mipmap.pic_icon_user_default);
            } else {
                holderNote.rl_pic.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage("file://" + path,holderNote.iv_note_pic);
            }
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // One group per title. Each group's view is GONE, so groups take no space but still divide
        // the child rows.
        return groupTitle.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitle.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts come straight from the inner list for that group; an empty inner list gives
        // a group with no visible rows.
        return child.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not kept across data
        // changes; child ids repeat from one group to the next.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so the list's child click callbacks fire for each
        // row.
        return true;
    }

    /**
     * Caches the memo row's views in the row's tag; getChildView writes only tv_memo_content,
     * tv_memo_create_time and iv_select_state.
     */
    static class ViewHolderMemo{
        private ImageView iv_memo_star_mark;
        private TextView tv_memo_content;
        private TextView tv_memo_create_time;
        private ImageView iv_select_state;
        private RelativeLayout rl_memo_bg;

        public ViewHolderMemo(View convertView){
            iv_select_state = (ImageView) convertView.findViewById(R.id.iv_select_state);
            iv_memo_star_mark = (ImageView)convertView.findViewById(R.id.iv_memo_star_mark);
            tv_memo_content = (TextView)convertView.findViewById(R.id.tv_memo_content);
            tv_memo_create_time = (TextView)convertView.findViewById(R.id.tv_memo_create_time);
            rl_memo_bg = (RelativeLayout)convertView.findViewById(R.id.rl_memo_bg);
        }

        /**
         * Reads the holder from the view's tag, creating and storing one when the tag is empty; a
         * tag of another holder type throws ClassCastException on the cast.
         */
        public static ViewHolderMemo getHolder(View v){
            ViewHolderMemo holder = (ViewHolderMemo)v.getTag();
            if(holder == null){
                holder = new ViewHolderMemo(v);
                v.setTag(holder);
            }

            return holder;
        }
    }

    /**
     * Caches the note row's views; getChildView writes the title, content, date, selection image
     * and picture, and toggles rl_pic's visibility.
     */
    static class ViewHolderNote{
        private TextView tv_note_title;
        private TextView tv_note_content;
        private TextView tv_note_date;
        private ImageView iv_select_state;
        private ImageView iv_note_pic;
        private RelativeLayout rl_item_parent;
        private RelativeLayout rl_pic;

        public ViewHolderNote(View v) {
            iv_select_state = (ImageView) v.findViewById(R.id.iv_select_state);
            iv_note_pic = (ImageView)v.findViewById(R.id.iv_note_pic);
            tv_note_title = (TextView) v.findViewById(R.id.tv_note_title);
            tv_note_content = (TextView) v.findViewById(R.id.tv_note_content);
            tv_note_date = (TextView) v.findViewById(R.id.tv_note_date);
            rl_item_parent = (RelativeLayout)v.findViewById(R.id.rl_item_parent);
            rl_pic = (RelativeLayout)v.findViewById(R.id.rl_pic);
        }

        public static ViewHolderNote getHolder(View v){
            ViewHolderNote holder = (ViewHolderNote)v.getTag();
            if(holder == null){
                holder = new ViewHolderNote(v);
                v.setTag(holder);
            }

            return holder;
        }
    }


    /**
     * Follows the same tag-caching pattern as the other holders, for a view that contains
     * tv_deleted_title.
     */
    static class ViewHolderTitle{
        private TextView tv_deleted_title;

        public ViewHolderTitle(View v){
            tv_deleted_title = (TextView)v.findViewById(R.id.tv_deleted_title);
        }


        public static ViewHolderTitle getHolder(View v){
            ViewHolderTitle holder = (ViewHolderTitle)v.getTag();
            if(holder == null){
                holder = new ViewHolderTitle(v);
                v.setTag(holder);
            }

            return  holder;
        }
    }

    public void setOnItemLongClickListener(ItemLongClickListener lis){
        this.mItemLongClickListener = lis;
    }

}
