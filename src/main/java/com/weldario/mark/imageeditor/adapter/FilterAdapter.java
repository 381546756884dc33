/*
 * Lists filters as centered text labels and colors each by its FilterInfo.isSelected flag. A tap
 * reports the position through HandleFilterListener. The selection lives in the FilterInfo items
 * and this adapter only reads it, so code that changes isSelected must also refresh the adapter.
 * When a mask bitmap is given, it fills the background of every label.
 */
package com.weldario.mark.imageeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.mark.imageeditor.entity.FilterInfo;

import java.util.ArrayList;

/** Row of filter names over the mask picture; the picked filter is highlighted. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface HandleFilterListener {
        void handleFilter(int position);
    }

    private final Context context;
    private final ArrayList<FilterInfo> list;
    private final Bitmap mask;
    private HandleFilterListener listener;

    public FilterAdapter(Context context, ArrayList<FilterInfo> list, Bitmap mask) {
        this.context = context;
        // The list must not be null, because getItemCount and binding dereference it directly.
        this.list = list;
        // mask is fixed at construction, so every row gets the same background and recycled rows
        // never need it cleared.
        this.mask = mask;
    }

    public void setHandleFilterListener(HandleFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The padding is 16 raw pixels on each side, not dp, so it looks smaller on denser
        // screens.
        view.setPadding(16, 16, 16, 16);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        FilterInfo info = list.get(position);
        holder.name.setText(info.filterName);
        // The highlight color applies only while isSelected is true. Every other row is reset to
        // dark gray, which undoes a recycled row's highlight.
        holder.name.setTextColor(info.isSelected ? Color.rgb(33, 150, 243) : Color.DKGRAY);
        if (mask != null) {
            // Each bind wraps the same mask in a new BitmapDrawable.
            holder.name.setBackground(new android.graphics.drawable.BitmapDrawable(context.getResources(), mask));
        }
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured at bind time.
                    listener.handleFilter(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }
}
