/*
 * Shows each sticker as a 60 dp square image decoded from the file in Const.STICKERS_DIR named by
 * its list entry. A tap reports the bound position to an optional listener. The adapter reads the
 * list it was given and never changes it.
 */
package com.weldario.mark.imageeditor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldario.mark.imageeditor.utils.Const;
import com.weldario.mark.imageeditor.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;

/** Row of sticker pictures (file names in Const.STICKERS_DIR). */
public class CardStickerAdapter extends RecyclerView.Adapter<CardStickerAdapter.Holder> {

    public interface OnItemClickListener {
        void OnItemClick(View v, int position);
    }

    private final Context context;
    private final ArrayList<String> list;
    private OnItemClickListener listener;

    public CardStickerAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it show once the adapter is notified. A
        // null list becomes empty.
        this.list = list != null ? list : new ArrayList<String>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 60 dp is converted with the device density, e.g. 90 px at density 1.5.
        int size = DensityUtils.dp2px(context, 60);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Decodes the whole file on the calling thread at every bind. decodeFile returns null for
        // a missing or unreadable file, which leaves the row blank.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(new File(Const.STICKERS_DIR, list.get(position)).getPath()));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, so one set after binding still receives clicks.
                if (listener != null) {
                    listener.OnItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
