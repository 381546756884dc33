/*
 * Base holder for the note list's RecyclerView rows. The constructor looks up the views that all
 * row layouts share. Subclasses find their own extra views and bind data through
 * setDataToViewItem. setLoadImageListener sets an image view's height from
 * NoteWorker.getFirstPicHeight, using scale and padding values chosen per subclass, then loads the
 * file through GlideImageLoader. Drag-state callbacks from the item touch helper are passed on to
 * an optional listener, and nothing happens when none is set.
 */
package com.weldario.app.note.recycleholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperViewHolder;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;
import com.weldario.multiphoto.GlideImageLoader;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView tv_date;
    public TextView tv_title;
    public ImageView iv_image;
    public ImageView iv_delete_short_cut;
    public ImageView iv_top_recycle;
    public FrameLayout bg_fl_item;
    /**
     * The item view's context; subclasses use it to read strings and formats from resources.
     */
    public Context mContent;
    private OnItemDragLitener onItemDragLitener;

    public BaseHolder(View itemView) {
        super(itemView);
        mContent = itemView.getContext();
        // findViewById returns null for ids a subclass layout lacks; such fields stay null and
        // only subclasses whose layout has them use them.
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        iv_delete_short_cut = (ImageView) itemView.findViewById(R.id.iv_delete_short_cut);
        iv_top_recycle = (ImageView) itemView.findViewById(R.id.iv_top_recycle);
        bg_fl_item = (FrameLayout) itemView.findViewById(R.id.bg_fl_item);
    }

    public abstract void setDataToViewItem(BaseDataInfo baseDataInfo);

    /**
     * Only the height is changed; the width comes from the layout. scales must hold at least two
     * values, since both scales[0] and scales[1] are read.
     */
    protected void setLoadImageListener(ImageView image, String PicUrl, float[] scales, int padding) {
        image.setVisibility(View.VISIBLE);
        int H = (int) NoteWorker.getFirstPicHeight(PicUrl, scales[0], scales[1], padding);
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.height = H;
        image.setLayoutParams(lp);
        setItemBgImage(image, PicUrl);
    }

    // loadImage
    public void setItemBgImage(ImageView view, String imageUrl) {
        GlideImageLoader.displayImageGif("file://" + imageUrl, view);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragLitener != null) {
            onItemDragLitener.onItemSelected(viewHolder);
        }
    }

    @Override
    public void onItemClear() {
        if (onItemDragLitener != null) {
            onItemDragLitener.onItemClear();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setonItemDragLitener(OnItemDragLitener onItemDragLitener) {
        this.onItemDragLitener = onItemDragLitener;
    }

    public interface OnItemDragLitener {

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemClear();
    }

}
