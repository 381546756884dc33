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

public class PaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Both this initializer and the constructor start the list empty; setAdapterData then replaces
     * it by reference rather than copying.
     */
    private ArrayList<TemplateInfo> mList = new ArrayList<>();
    private Context mContext;
    private ItemListener mItemListener;

    public interface ItemListener{
        void OnItemDelete(View view, int pos);
    }

    public PaperAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    public void setAdapterData(ArrayList<TemplateInfo> mList){
        this.mList = mList;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_paper, null);
        PaperHolder holder = new PaperHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final PaperHolder pHolder = (PaperHolder)holder;
        TemplateInfo model = mList.get(pos);

        // Each template folder is expected to hold a thumbnail.jpg. Example: with TEMPLATE_PATH
        // "T" and protocol_name "a", the file read is T/a/thumbnail.jpg.
        String picPath = ResourceManager.TEMPLATE_PATH + File.separator + model.protocol_name + File.separator + "thumbnail.jpg";
        GlideImageLoader.displayImageRound("file://" +
                File.separator + picPath, pHolder.thumbnail);

        pHolder.templateName.setText(model.template_name);
        // pos is the position captured at bind time. The null check happens at click time, so a
        // listener set after binding still receives taps.
        pHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemListener != null){
                    mItemListener.OnItemDelete(v,pos);
                }
            }
        });
    }


    /**
     * Caches the thumbnail, delete icon and template_name views, looked up by id once per inflated
     * row.
     */
    static class PaperHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail, delete;
        TextView templateName;

        public  PaperHolder(View v){
            super(v);
            templateName = (TextView)v.findViewById(R.id.template_name);
            thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
            delete = (ImageView)v.findViewById(R.id.delete);
        }
    }

    public void setOnItemListener(ItemListener lis){
        this.mItemListener = lis;
    }
}
