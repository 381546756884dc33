/*
 * Shows theme entries as RecyclerView rows, each with a rounded thumbnail loaded from local
 * storage, the name and a delete icon. setAdapterData swaps the list and redraws every row. A
 * delete tap reports the row position to the ItemListener, if one is set, and the owner removes
 * the entry and refreshes.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Starts empty in the constructor, so the count is 0 before data arrives; setAdapterData then
     * replaces it by reference.
     */
    private ArrayList<TemplateInfo> mList;
    private Context mContext;
    private ItemListener mItemListener;

    public interface ItemListener{
        void OnItemDelete(View view, int pos);
    }

    public ThemeAdapter(Context context){
        this.mContext = context;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<TemplateInfo> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(mList.size() > 0){
            return mList.size();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the item_paper row layout with PaperAdapter, so ThemeHolder looks up the same
        // ids, including template_name for the theme's name.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_paper, null);
        ThemeHolder holder = new ThemeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        ThemeHolder tHolder = (ThemeHolder)holder;
        TemplateInfo model = mList.get(pos);

        // Thumbnails sit one level deeper than templates, under the theme id. Example: with
        // THEME_PATH "T", theme_id "3" and protocol_name "p", the file read is
        // T/3/p/thumbnail.jpg.
        String picPath = ResourceManager.THEME_PATH + File.separator + model.theme_id + File.separator
                + model.protocol_name + File.separator + "thumbnail.jpg";
        GlideImageLoader.displayImageRound("file://" +
                File.separator + picPath, tHolder.thumbnail);

        tHolder.themeName.setText(model.template_name);
        // pos is captured at bind time, and mItemListener is read when the tap happens, so the
        // listener may be set after binding.
        tHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemListener != null){
                    mItemListener.OnItemDelete(v,pos);
                }
            }
        });
    }

    static class ThemeHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail,delete;
        TextView themeName;

        public ThemeHolder(View v){
            super(v);
            thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
            delete = (ImageView)v.findViewById(R.id.delete);
            themeName = (TextView)v.findViewById(R.id.template_name);
        }
    }

    public void setOnItemListener(ItemListener lis){
        this.mItemListener = lis;
    }
}
