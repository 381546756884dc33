/*
 * Lists reminders with a time line and a ring label, formatting the time by remindFrequency: 1 is
 * daily, 2 weekly, 3 monthly, and any other value is a single date and time. The weekly and
 * monthly helpers turn remindDays into day names or numbers. When remindDays is empty they fill it
 * from nextRemindTime, so binding a row can modify the reminder object itself. Rows are reused
 * through a ViewHolder, and reminders whose isAddSystemAlarm is -1 are drawn struck through.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.RemindInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class RemindInfoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RemindInfo> mRemindInfos;

    public RemindInfoAdapter(Context context, ArrayList<RemindInfo> mRemindInfos) {
        this.context = context;
        this.mRemindInfos = mRemindInfos;
    }

    /**
     * Day codes run from 0 to 7, with both 0 and 7 meaning Sunday. When no days are set,
     * Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) minus one is stored, so a Wednesday (4)
     * becomes 3 and shows "三". Days [1,3] give "一、三".
     */
    private static String getWeekOfDate(RemindInfo remindInfo) {
        //获取设置的时间
        if (remindInfo.remindDays == null || remindInfo.remindDays.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(remindInfo.nextRemindTime);
            int w = cal.get(Calendar.DAY_OF_WEEK);
            if (remindInfo.remindDays == null) remindInfo.remindDays = new ArrayList<>();
            remindInfo.remindDays.add(w - 1);
        }
        String[] weekDays = { "日", "一", "二", "三", "四", "五", "六", "日"};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < remindInfo.remindDays.size(); ++ i) {
            if (sb.length() > 0) sb.append("、");
            int day = remindInfo.remindDays.get(i);
            sb.append(weekDays[day]);
        }
        return sb.toString();
    }

    /**
     * When no days are set, the day of month of nextRemindTime is stored. Codes 1 to 31 print as
     * themselves, and 0 prints as 31. Days [1,15] give "1、15日", with 日 appended once at the end.
     */
    private static String getMonthOfDate(RemindInfo remindInfo) {
        //获取设置的时间
        if (remindInfo.remindDays == null || remindInfo.remindDays.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(remindInfo.nextRemindTime);
            int d = cal.get(Calendar.DAY_OF_MONTH);
            if (remindInfo.remindDays == null) remindInfo.remindDays = new ArrayList<>();
            remindInfo.remindDays.add(d);
        }

        String[] monthDays = new String[32];
        monthDays[0] = String.valueOf(31);
        for (int i = 1; i <= 31; ++ i) {
            monthDays[i] = String.valueOf(i);
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < remindInfo.remindDays.size(); ++ i) {
            if (sb.length() > 0) sb.append("、");
            int day = remindInfo.remindDays.get(i);
            sb.append(monthDays[day]);
        }
        sb.append("日");

        return sb.toString();
    }

    @Override
    public int getCount() {
        return mRemindInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_remind_info_times, null);
            holder.remindInfoTime = (TextView) convertView.findViewById(R.id.remind_info_time);
            holder.remindInfoRingType = (TextView) convertView.findViewById(R.id.remind_info_ring_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Frequencies other than 1, 2 and 3 fall to default and show the full remindTime date.
        switch (mRemindInfos.get(position).remindFrequency) {
            default: /*只有一次*/{
                holder.remindInfoTime.setText(CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime,
                        "yyyy/MM/dd HH:mm"));
                break;
            }
            case 1: /*每天*/{
                holder.remindInfoTime.setText("每天 " +
                        CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime, "HH:mm"));
                break;
            }
            case 2: /*每周*/{
                holder.remindInfoTime.setText("每周" + getWeekOfDate(mRemindInfos.get(position)) + " " +
                        CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime, "HH:mm"));
                break;
            }
            case 3: /*每月*/{
                holder.remindInfoTime.setText("每月" + getMonthOfDate(mRemindInfos.get(position)) + " " +
                        CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime, "HH:mm"));
                break;
            }
        }

        // An empty songName shows the vibrate label 震动 instead.
        if (!mRemindInfos.get(position).songName.isEmpty()) {
            holder.remindInfoRingType.setText(mRemindInfos.get(position).songName);
        } else {
            holder.remindInfoRingType.setText("震动");
        }

        //加删除线
        if (mRemindInfos.get(position).isAddSystemAlarm == -1) {
            holder.remindInfoTime.setPaintFlags(holder.remindInfoTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.remindInfoRingType.setPaintFlags(holder.remindInfoRingType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.remindInfoTime.setPaintFlags(holder.remindInfoTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.remindInfoRingType.setPaintFlags(holder.remindInfoRingType.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return convertView;
    }

    final class ViewHolder {
        /**
         * 提醒设置显示的时间
         */
        public TextView remindInfoTime;

        /**
         * 铃声类型
         */
        public TextView remindInfoRingType;
    }
}
