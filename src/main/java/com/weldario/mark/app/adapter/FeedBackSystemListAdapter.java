/*
 * Feeds a list with system push entries, each row showing the entry's creation time and its HTML
 * content rendered in a FeedBackItemView. getView reuses rows through a ViewHolder kept in the
 * view tag. It binds a tap that opens FeedBackViewActivity with the entry, and a long press that
 * goes through longPressDel. A confirmed delete removes the entry through SystemPushManager, then
 * from the list the adapter shares with its caller, then refreshes the rows.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.FeedBackViewActivity;
import com.weldario.mark.app.view.FeedBackItemView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.SystemPushManager;

import java.util.List;

public class FeedBackSystemListAdapter extends BaseAdapter {

    private Context mContext;

    private List<DataInfo> mList;

    private int mWidth;

    public FeedBackSystemListAdapter(List<DataInfo> list, Context context){
        this.mContext = context;
        this.mList = list;
        // The context is cast to BaseActivity to read the screen width, so passing any other kind
        // of Context throws ClassCastException here.
        this.mWidth = ((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Only a null list gives null here; an index outside the list still throws.
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_system_list, null, false);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);
            holder.wb_system_push = (FeedBackItemView) view.findViewById(R.id.wb_system_push);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows are recycled, so every field and listener below is set again on each call; the
        // listeners capture this row's dataInfo.
        final DataInfo dataInfo = mList.get(i);
        // The creation time is formatted as year, month, day, then hours and minutes.
        String date = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy年MM月dd日  HH:mm");
        holder.tv_date.setText(date);
        // webview 的高度随内容自适应
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.wb_system_push.getLayoutParams();
        // The height wraps the content, so it follows the HTML loaded below rather than any
        // earlier content.
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.wb_system_push.setLayoutParams(linearParams);
        // A null base URL and null history URL mean the HTML string is rendered on its own,
        // decoded as UTF-8.
        holder.wb_system_push.loadDataWithBaseURL(null, dataInfo.dataContent, "text/html", "utf-8", null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FeedBackViewActivity.class);
                intent.putExtra("dataInfo",dataInfo);
                intent.putExtra("tag","system");
                mContext.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressDel(dataInfo);
                return true;
            }
        });
        // The content view consumes its own long press, so holding on the HTML area never reaches
        // the row's delete prompt.
        holder.wb_system_push.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        return view;
    }

    /**
     * longpress to delete the system push item.
     * @param info
     */
    public void longPressDel(final DataInfo info){
        // The pattern {0,150} starts at once and vibrates for 150 ms; -1 plays it a single time.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0,150};
        vibrator.vibrate(pattern,-1);
        // Cancelling only closes the dialog; nothing is deleted.
        new MaterialDialog.Builder(mContext)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The stored entry is removed first, then the in-memory list, then the
                        // rows are redrawn so the removed row disappears.
                        SystemPushManager.deleteSystemPush(info);
                        mList.remove(info);
                        notifyDataSetChanged();
                    }
                }).show();
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder{
        TextView tv_date;
        TextView tv_user_name;
        ImageView iv_user_icon;
        FeedBackItemView wb_system_push;

    }
}
