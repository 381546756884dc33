/*
 * Lists market reminders by title and HTML-rendered content. A click on a row turns that item into
 * a new DataInfo and wraps it, together with the original item and from=market, in a bundle under
 * the bundleData extra. It then starts RemindInfoNewActivity for a result, so the reply comes back
 * to the given activity's onActivityResult with request code 503.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindInfoNewActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindMarketInfo;

import java.util.ArrayList;

/**
 * 提醒广场的列表：标题与内容；点一项在RemindInfoNewActivity中打开它(from=market，请求码503)
 */
public class RemindMarketAdapter extends BaseAdapter {
    private ArrayList<RemindMarketInfo> list;
    private Activity activity;

    public RemindMarketAdapter(ArrayList<RemindMarketInfo> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * The new list is not announced to the view; call notifyDataSetChanged afterwards.
     */
    public void setList(ArrayList<RemindMarketInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its texts and click listener are replaced.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_remind_market, parent, false);
        }
        final RemindMarketInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.content)).setText(Html.fromHtml(info.content));
        // The listener is set on every bind so it always captures the item now shown in the
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataInfo dataInfo = new DataInfo();
                // title, content and templateid are copied into the DataInfo fields that the
                // detail screen receives.
                dataInfo.dataContent = info.title;
                dataInfo.fullContent = info.content;
                dataInfo.metaDataNewNoteInfo.templateName = info.templateid;
                Bundle bundle = new Bundle();
                bundle.putString("from", "market");
                bundle.putSerializable("dataInfo", dataInfo);
                bundle.putSerializable("remindMarketInfo", info);
                Intent intent = new Intent(activity, RemindInfoNewActivity.class);
                intent.putExtra("bundleData", bundle);
                activity.startActivityForResult(intent, 503);
            }
        });
        return convertView;
    }
}
