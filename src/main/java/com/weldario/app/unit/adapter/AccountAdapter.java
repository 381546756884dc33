/*
 * RecyclerView adapter that draws PropertyModel rows, each with an icon, a name, a red badge for
 * notices or feedback, and a night-mode switch on rows flagged for it. Clicks on a row and on its
 * switch both go to the single ItemListener with the row's tag, so the listener decides the
 * action. Divider and text colors are resolved from the current theme on every bind.
 */
package com.weldario.app.unit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.entity.PropertyModel;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<PropertyModel> mList;
    private ItemListener mListener;


    public AccountAdapter(Context cxt) {
        mContext = cxt;
        mList = new ArrayList<>();
    }

    /**
     * Replaces the list reference without notifying the view, so the caller must call a notify
     * method afterwards.
     */
    public void setList(ArrayList<PropertyModel> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_width and layout_height on the row's root are
        // ignored and the RecyclerView supplies its defaults.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_system_function, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final PropertyModel model = mList.get(position);
        itemHolder.tv_name.setText(model.name);
        itemHolder.iv_icon.setImageResource(model.icon);

        // The badge shows when either flag is set. When both are set, the notice count is shown
        // instead of the feedback count.
        if (model.hasFeedback || model.hasNotice) {
            itemHolder.red_point.setVisibility(View.VISIBLE);
            if (model.hasNotice) {
                itemHolder.tv_count.setText(model.noticeCount);
            } else {
                itemHolder.tv_count.setText(model.feedbackCount);
            }

        } else {
            itemHolder.red_point.setVisibility(View.INVISIBLE);
        }
        //夜间模式
        if (model.isItemNightMode && "com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction())) {
            itemHolder.cb_toggle.setVisibility(View.VISIBLE);
            itemHolder.cb_toggle.setChecked(NightModeToggle.getState());
        } else {
            itemHolder.cb_toggle.setVisibility(View.GONE);
        }
        // Listeners are set on every bind, replacing those left on a recycled holder, so each
        // click carries the tag of the row now shown.
        itemHolder.cb_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, model.tag);
                }
            }
        });
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, model.tag);
                }
            }
        });

        // Resolved on each bind so rows rebound after a theme change pick up the new colors. The
        // same TypedValue is reused for both attributes.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(R.attr.dividers_color, typedValue, true);
        itemHolder.divider_line.setBackgroundColor(typedValue.data);

        theme.resolveAttribute(R.attr.commons_text_color, typedValue, true);
        itemHolder.tv_name.setTextColor(typedValue.data);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemListener(AccountAdapter.ItemListener listener) {
        mListener = listener;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name, tv_count;
        public RelativeLayout red_point;
        public View divider_line;
        public CheckBox cb_toggle;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            red_point = (RelativeLayout) itemView.findViewById(R.id.red_point);
            divider_line = itemView.findViewById(R.id.divider_line);
            cb_toggle = (CheckBox) itemView.findViewById(R.id.cb_toggle);
        }
    }

    public interface ItemListener {
        public void onClick(View view, String tag);
    }

}
