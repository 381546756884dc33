/*
 * Backs a ListView of favorite entries, picking one of three row layouts from how many of an
 * entry's local image files are wider or taller than 151 pixels: zero or one uses the plain row
 * with an optional single picture, two uses a two-picture row, and three or more a three-picture
 * row. getView inflates or reuses a holder for the layout and passes it to setDataForList, which
 * fills the shared BaseViewHolder fields: title, description, tags, time with an optional source
 * name, and the selection overlay. Selection state lives in a position-keyed map that setDataInfo
 * and initAddDataSelect reset, and binding keeps a list of selected dataIds in step with the check
 * marks shown. Only FavoriteInfo entries are filled in.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectListViewAdapter extends BaseAdapter {

    private ArrayList<BaseDataInfo> dataInfos;
    private Context context;
    private LayoutInflater   mInflater;

    /**
     * Static, so select mode is shared by every instance of this adapter; setDataForList reads it
     * to show the selection overlay and to block the tag screen.
     */
    public static boolean isSelectModel = false;
    /**
     * Maps row position to whether that row is checked; initDataSelect fills keys 0 to size-1 with
     * false.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Filled during binding rather than by a click handler: a row drawn with its check mark adds
     * its dataId once, and a row drawn without it removes the id.
     */
    private ArrayList<String> isSelectedDataIds = new ArrayList<String>();
    /**
     * Number of positions already initialised in isSelected, so initAddDataSelect starts after
     * them.
     */
    private int selectInitCount = 0;

    private static final int ITEM_VIEW_TYPE_NORMAL      = 0;
    private static final int ITEM_VIEW_TYPE_PIC         = 1;
    private static final int ITEM_VIEW_TYPE_PIC_MORE    = 2;

    /**
     * Must equal the number of ITEM_VIEW_TYPE values, since ListView recycles convertViews by type
     * index below this count.
     */
    private static final int TYPE_COUNT                 = 3;



    /**
     * Resets every position of the new list to unselected before the redraw; the map is written
     * over, not cleared.
     */
    public void setDataInfo(ArrayList<BaseDataInfo> infos) {
        this.dataInfos = infos;
        initDataSelect();
        notifyDataSetChanged();

    }

    public void setDataInfoFromSearch(ArrayList<BaseDataInfo> infos) {
        this.dataInfos = infos;
        initDataSelect();
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so writes by a caller change what the next bind shows.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Returns the live list that setDataForList keeps updating as rows are drawn.
     */
    public ArrayList<String> getSelectDataIds() {
        return isSelectedDataIds;
    }

    // 初始化isSelected的数据
    public void initDataSelect() {
        // Requires dataInfos to be set; with an empty list the loop does nothing and the count
        // becomes 0.
        for (int i = 0; i < dataInfos.size(); i++) {
            getIsSelected().put(i, false);
        }
        selectInitCount = dataInfos.size();
    }
    // 初始化isSelected的数据
    public void initAddDataSelect() {
        // Resets only the positions added since the last initialisation, for a page appended at
        // the end. Earlier rows keep their state.
        for (int i = selectInitCount; i < dataInfos.size(); i++) {
            getIsSelected().put(i, false);
        }
        selectInitCount = dataInfos.size();
    }


    public CollectListViewAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns 0 while no list is set, so the ListView can be attached before data arrives;
        // getItem and getDataInfo return null in that state.
        return dataInfos != null ? dataInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataInfos == null ? null : dataInfos.get(position);
    }

    public Object getDataInfo(int position) {
        return dataInfos == null ? null : dataInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Reaches getItemType, which reads image bounds from disk, and getView calls this for
        // every row it draws.
        BaseDataInfo basedataInfo = dataInfos.get(position);
        if (basedataInfo instanceof FavoriteInfo){
            FavoriteInfo favoriteInfo = (FavoriteInfo)basedataInfo;
            if (favoriteInfo.filelist.size() != 0){
                int itemType = getItemType(favoriteInfo);
                // getItemType returns 0 to 3; 0 falls through to the final return, so entries
                // without large images also use the plain layout.
                if (itemType == 3){
                    return ITEM_VIEW_TYPE_PIC_MORE;
                }else if (itemType == 2){
                    return ITEM_VIEW_TYPE_PIC;
                }else if (itemType == 1){
                    return ITEM_VIEW_TYPE_NORMAL;
                }
            }
        }
        return ITEM_VIEW_TYPE_NORMAL;
    }

    /**
     * Counts the entry's files that are png, jpg or jpeg, exist on disk and exceed 151 pixels in
     * width or height, stopping once the count reaches 3.
     */
    private int getItemType(FavoriteInfo menuData){

        int imageCount = 0;
        for(FileInfo item : menuData.filelist){
            // The extension match is exact and case-sensitive, so "PNG" or "JPG" files are not
            // counted.
            if (item.filetype.equals("png") || item.filetype.equals("jpg") || item.filetype.equals("jpeg")){
                File file = new File(item.getPathFilename());
                if (file.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                    // allocating pixels; if the file cannot be decoded both are -1 and the image
                    // is not counted.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.getPathFilename(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    // Example: a 200x100 png, a 100x100 jpg and a 160x160 jpeg give a count of 2,
                    // so the row uses ITEM_VIEW_TYPE_PIC.
                    if (width > 151 || height > 151){
                        imageCount ++;
                    }
                    if (imageCount == 3){
                        break;
                    }
                }
            }
        }
        return imageCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BaseDataInfo baseDataInfo = dataInfos.get(position);

        // Computed before the convertView check; on reuse it is replaced by the type of the holder
        // found in the tag.
        int viewType = getItemViewType(position);

        ViewHolderNormal holderNormal   = null;
        ViewHolderPic holderPic         = null;
        ViewHolderPicMore holderPicMore = null;

        // Each case inflates its layout, caches its child views in a new holder and stores that
        // holder as the view's tag for reuse.
        if (convertView == null) {

            switch (viewType) {
                case ITEM_VIEW_TYPE_NORMAL:
                    holderNormal = new ViewHolderNormal();
                    convertView = mInflater.inflate(R.layout.item_main_listview_list_collection,null);
                    holderNormal.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
                    holderNormal.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderNormal.iv_selected = (ImageView)convertView.findViewById(R.id.iv_selected);
                    holderNormal.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_main_collect);
                    holderNormal.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderNormal.tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
                    holderNormal.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holderNormal.tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
                    holderNormal.iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
                    holderNormal.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderNormal);
                    break;

                case ITEM_VIEW_TYPE_PIC:
                    holderPic = new ViewHolderPic();
                    convertView = mInflater.inflate(R.layout.item_main_listview_pic_collection,null);
                    holderPic.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderPic.iv_selected = (ImageView)convertView.findViewById(R.id.iv_selected);
                    holderPic.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
                    holderPic.iv_collect_pic_sencond = (ImageView) convertView.findViewById(R.id.iv_collect_pic_sencond);
                    holderPic.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderPic.tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
                    holderPic.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holderPic.tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
                    holderPic.iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
                    holderPic.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderPic);
                    break;

                case ITEM_VIEW_TYPE_PIC_MORE:
                    holderPicMore = new ViewHolderPicMore();
                    convertView = mInflater.inflate(R.layout.item_main_listview_pic_more_collection,null);
                    holderPicMore.rl_main_select_bg = (RelativeLayout) convertView.findViewById(R.id.rl_main_select_bg);
                    holderPicMore.iv_selected = (ImageView)convertView.findViewById(R.id.iv_selected);
                    holderPicMore.iv_collect_pic = (ImageView) convertView.findViewById(R.id.iv_collect_pic);
                    holderPicMore.iv_collect_pic_sencond = (ImageView) convertView.findViewById(R.id.iv_collect_pic_sencond);
                    holderPicMore.iv_collect_pic_three = (ImageView) convertView.findViewById(R.id.iv_collect_pic_three);
                    holderPicMore.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
                    holderPicMore.tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
                    holderPicMore.tv_collect_time = (TextView) convertView.findViewById(R.id.tv_collect_time);
                    holderPicMore.tv_collect_tag = (TextView) convertView.findViewById(R.id.tv_collect_tag);
                    holderPicMore.iv_item_tag = (ImageView) convertView.findViewById(R.id.iv_item_tag);
                    holderPicMore.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_tag);
                    convertView.setTag(holderPicMore);
                    break;
            }
        } else {

            // ViewHolderPicMore extends ViewHolderPic, so both of the later instanceof tests pass
            // for it; they run in this order so the last match, PIC_MORE, wins.
            Object type = convertView.getTag();

            if (type instanceof ViewHolderNormal) {
                viewType = ITEM_VIEW_TYPE_NORMAL;
            }
            if (type instanceof ViewHolderPic) {
                viewType = ITEM_VIEW_TYPE_PIC;
            }
            if (type instanceof ViewHolderPicMore) {
                viewType = ITEM_VIEW_TYPE_PIC_MORE;
            }

            // Sets only the holder that matches viewType; setDataForList reads only that one.
            switch (viewType) {
                case ITEM_VIEW_TYPE_NORMAL:
                    holderNormal = (ViewHolderNormal) type;
                    break;

                case ITEM_VIEW_TYPE_PIC:
                    holderPic = (ViewHolderPic) type;
                    break;

                case ITEM_VIEW_TYPE_PIC_MORE:
                    holderPicMore = (ViewHolderPicMore) type;
                    break;
            }
        }

        // Other entry types return the inflated or reused row without filling it.
        if (baseDataInfo instanceof FavoriteInfo) {
            FavoriteInfo favoriteInfo = (FavoriteInfo)baseDataInfo;
            setDataForList(favoriteInfo, position, viewType, holderNormal, holderPic, holderPicMore);
        }

        return convertView;
    }

    /**
     * 填充listview的数据
     */
    private void setDataForList(final FavoriteInfo dataInfo,
                                 final int position,
                                 final int viewType,
                                 ViewHolderNormal holderNormal,
                                 ViewHolderPic holderPic,
                                 ViewHolderPicMore holderPicMore) {

        BaseViewHolder viewHolder = null;
        String collectPicPath     = null;
        String collectPicPathTwo  = null;
        String collectPicPathThree = null;
        // Path of the first picture; in the plain layout a null path hides the picture area, while
        // the picture layouts load it directly.
        collectPicPath = FavoriteWorker.getCollectPicPath(dataInfo,1);
        switch (viewType) {
            case ITEM_VIEW_TYPE_NORMAL:
                viewHolder = holderNormal;
                // rl_pic is set visible again here because a recycled row may have hidden it for
                // an earlier entry.
                if (collectPicPath != null){
                    holderNormal.rl_pic.setVisibility(View.VISIBLE);
                    loadImage(holderNormal.iv_collect_pic, collectPicPath);
                }else{
                    holderNormal.rl_pic.setVisibility(View.GONE);
                }
                break;

            case ITEM_VIEW_TYPE_PIC:
                viewHolder = holderPic;
                // Pictures 2 and 3 are looked up only for the layouts that show them.
                collectPicPathTwo = FavoriteWorker.getCollectPicPath(dataInfo,2);
                loadImage(holderPic.iv_collect_pic, collectPicPath);
                loadImage(holderPic.iv_collect_pic_sencond, collectPicPathTwo);
                break;

            case ITEM_VIEW_TYPE_PIC_MORE:
                viewHolder = holderPicMore;
                collectPicPathTwo = FavoriteWorker.getCollectPicPath(dataInfo,2);
                collectPicPathThree = FavoriteWorker.getCollectPicPath(dataInfo,3);
                loadImage(holderPicMore.iv_collect_pic, collectPicPath);
                loadImage(holderPicMore.iv_collect_pic_sencond, collectPicPathTwo);
                loadImage(holderPicMore.iv_collect_pic_three, collectPicPathThree);
                break;

        }
        // All three holders extend BaseViewHolder, so the rest of the binding works on viewHolder
        // whatever the layout.
        if (isSelectModel){
            viewHolder.rl_main_select_bg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.rl_main_select_bg.setVisibility(View.GONE);
        }
        // Keys are filled from 0 upward, so a position below the map size means the key exists and
        // the Boolean can be unboxed; otherwise iv_selected keeps its previous visibility.
        if (isSelected != null && position < isSelected.size()){
            viewHolder.iv_selected.setVisibility(getIsSelected().get(position) ? View.VISIBLE : View.GONE);
        }
        // Example: if position 4 is true in isSelected, iv_selected is shown and its dataId is
        // added to isSelectedDataIds once; after it is set false and the row is redrawn, the id is
        // removed.
        final String dataId = dataInfos.get(position).dataId;
        if (viewHolder.iv_selected.getVisibility() == View.VISIBLE){
            if (!isSelectedDataIds.contains(dataId)){
                isSelectedDataIds.add(dataId);
            }
        }else{
            isSelectedDataIds.remove(dataId);
        }

        // The date pattern is read from the month_day string resource.
        String collect_time = CommUtils.formatDate(dataInfo.createTime,context.getResources().getString(R.string.month_day));
        String collect_title = CommUtils.getDateTitle(dataInfo.dataTitle,dataInfo.dataDescribe);
        String collect_content = dataInfo.dataDescribe;

        viewHolder.tv_collect_title.setText(collect_title);
        viewHolder.tv_collect_content.setText(collect_content);
        viewHolder.tv_collect_tag.setText(getTagList(viewHolder.iv_item_tag,dataInfo.dataTags));

        // A new listener is set on each bind so the tag screen receives the entry now in this row;
        // in select mode the tap does nothing.
        viewHolder.rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSelectModel){
                    Intent intent = new Intent(context,InfoAddTagActivity.class);
                    intent.putExtra("from","collect");
                    intent.putExtra("basedatainfo",dataInfo);
                    context.startActivity(intent);
                }
            }
        });

        // A null, empty or all-whitespace source name falls back to the time alone; otherwise
        // collection_from_where formats the time and the source name together.
        if (dataInfo.fromname != null && !dataInfo.fromname.trim().toString().isEmpty()){
            viewHolder.tv_collect_time.setText(context.getResources().getString(R.string.collection_from_where,collect_time,dataInfo.fromname));
        }else{
            viewHolder.tv_collect_time.setText(collect_time);
        }

    }

    /**
     * Joins tags with a full-width comma and none after the last, so ["a", "b", "c"] gives
     * "a，b，c"; a null or empty list gives an empty string.
     */
    private String getTagList(ImageView iv_item_tag, List<String> list) {
        String result = "";
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    result += list.get(i);
                }else{
                    result += list.get(i) + "，";
                }
            }
        }
        return result;
    }

    private void loadImage(ImageView imageView, String pathname) {
        GlideImageLoader.displayImage("file://"+pathname,imageView);
    }

    /**
     * ViewHolderPic adds the second image and ViewHolderPicMore adds the third on top of it, so a
     * PicMore holder is also a Pic holder.
     */
    static class ViewHolderPic extends BaseViewHolder {
        ImageView iv_collect_pic_sencond;
    }

    static class ViewHolderPicMore extends ViewHolderPic {
        ImageView iv_collect_pic_three;
    }

    /**
     * Views shared by all three row layouts; getView looks them up by the same ids in each layout.
     */
    static class BaseViewHolder {
        RelativeLayout rl_main_select_bg;
        ImageView iv_selected;
        ImageView iv_collect_pic;
        TextView tv_collect_title;
        TextView tv_collect_content;
        TextView tv_collect_time;
        TextView tv_collect_tag;
        ImageView iv_item_tag;
        RelativeLayout rl_tag;
    }

    /**
     * rl_pic wraps the single picture and exists only in the plain layout, where setDataForList
     * shows or hides it per entry.
     */
    static class ViewHolderNormal extends BaseViewHolder {
        RelativeLayout rl_pic;
    }

    public HashMap<Integer,String> getClickMap() {
        return null;
    }
}
