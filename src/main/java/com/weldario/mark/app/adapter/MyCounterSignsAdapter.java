/*
 * Shows a list of GroupInfo countersigns, one row each, with the countersign text, its member
 * count in red, its creation time and its validity. Rows reuse a tag ViewHolder. A status of 1
 * shows the remaining expiretime in green; any other status shows an expired notice.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.GroupInfo;

import java.util.Date;
import java.util.List;

public class MyCounterSignsAdapter extends BaseAdapter {

    private Activity activity;
    private List<GroupInfo> list_cs;

    public MyCounterSignsAdapter(Activity myGroupActivity, List<GroupInfo> ls) {
        this.activity = myGroupActivity;
        this.list_cs = ls;
    }

    @Override
    public int getCount() {
        return list_cs.size();
    }

    @Override
    public Object getItem(int position) {
        return list_cs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.countersign_item, null);
            viewHolder.countersign = (TextView) convertView.findViewById(R.id.countersign);
            viewHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.validate_text = (TextView) convertView.findViewById(R.id.is_vali_info);
            viewHolder.upper = convertView.findViewById(R.id.upper_invisible);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset to visible first because a recycled row may come from position 0; only the first
        // row hides its upper part.
        viewHolder.upper.setVisibility(View.VISIBLE);
        if (position == 0) {//第一条隐藏上方部分
            viewHolder.upper.setVisibility(View.INVISIBLE);
        }
        GroupInfo cs = list_cs.get(position);

        viewHolder.countersign.setText(cs.countersign);
        viewHolder.number.setText(Html.fromHtml(
                "已有: " + "<font color=\"#ff0000\">" + cs.size + "</font> 人接头"));

        // Multiplying by 1000L makes the product a long, so a value such as 1500000000 gives
        // 1500000000000 instead of overflowing int.
        viewHolder.createtime.setText("创建于:" + CommUtils.paserTimeToYMD(cs.createtime * 1000L, "yyyy-MM-dd HH:mm"));
        if (cs.status == 1) {
            viewHolder.validate_text.setText(Html.fromHtml(
                    "还有 " + "<font color=\"#42b573\">" + cs.expiretime + "</font>" + "有效期"));
        } else {
            viewHolder.validate_text.setText(Html.fromHtml(
                    "<font color=\"#bd081c\">已经过期</font>"));
        }

        return convertView;
    }

    /**
     * Returns the days elapsed since createTime, read as milliseconds, as a fraction: 86400000 ms
     * ago gives 1.0 and 43200000 ms ago gives 0.5.
     */
    private double caculateTime(long createTime) {
        Date date = new Date();
        long now = date.getTime();
        long dif = now - createTime;
        double day = dif / 1000.0 / 60.0 / 60.0 / 24.0;
        return day;
    }

    private class ViewHolder {
        public TextView countersign;
        public TextView createtime;
        public TextView number;
        public TextView validate_text;
        public View upper; //目的用于分开多个groupinfo的项
    }
}
