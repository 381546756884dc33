/*
 * Grid adapter that offers one swatch per entry in ColorConst.COLOR_VALUES, named from COLOR_NAMES
 * at the same index, and marks the swatch at mPosition. setClickedPosition moves the mark and
 * redraws, and getClickedColor returns the color resource id at that position.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.util.ColorConst;
import com.weldario.app.unit.view.XCRoundRectImageView;

public class MainSkyGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no swatch is selected, so no cell shows the check mark.
     */
    private int mPosition = -1;

    public MainSkyGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ColorConst.COLOR_VALUES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, since the grid has no separate item objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_sky_color, null);
            holder.iv_color_bg = (XCRoundRectImageView) convertView.findViewById(R.id.iv_color_bg);
            holder.iv_color_select = (ImageView) convertView.findViewById(R.id.iv_color_select);
            holder.tv_color_name = (TextView) convertView.findViewById(R.id.tv_color_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mPosition == position) {
            holder.iv_color_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_color_select.setVisibility(View.INVISIBLE);
        }

        setColorData(position, holder);
        return convertView;
    }

    private void setColorData(int position, ViewHolder holder) {
        // A new 100 by 100 bitmap is filled with the resolved color on every bind and handed to
        // the rounded image view.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        bitmap.eraseColor(context.getResources().getColor(ColorConst.COLOR_VALUES[position]));
        holder.iv_color_bg.setImageBitmap(bitmap);
        holder.tv_color_name.setText(context.getResources().getString(ColorConst.COLOR_NAMES[position]));
    }

    public void setClickedPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Expects setClickedPosition to have been given an index within COLOR_VALUES first. The value
     * returned is a resource id that must still be resolved to a color.
     */
    public int getClickedColor() {
        return ColorConst.COLOR_VALUES[mPosition];
    }

    static class ViewHolder {
        XCRoundRectImageView iv_color_bg;
        ImageView iv_color_select;
        TextView tv_color_name;
    }

}
