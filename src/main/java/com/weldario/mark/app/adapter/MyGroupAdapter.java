/*
 * Binds a list of UserTagInfo records to group_item rows, one row per entry in list order. The
 * list is held by reference rather than copied, so changes the caller makes to it show up once the
 * view redraws. getView reuses row views through a ViewHolder kept in each view's tag.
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
import com.weldario.mark.model.entity.UserTagInfo;

import java.util.ArrayList;

public class MyGroupAdapter extends BaseAdapter{

	private ArrayList<UserTagInfo> list_tags;
	private Activity activity;

	public MyGroupAdapter(Activity myGroupActivity, ArrayList<UserTagInfo> list_groups) {
		this.activity=myGroupActivity;
		this.list_tags=list_groups;
		
	}
	@Override
	public int getCount() {
		return list_tags.size();
	}

	@Override
	public Object getItem(int position) {
		return list_tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row is inflated and its child views looked up only once; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView=activity.getLayoutInflater().inflate(R.layout.group_item, null);
			
			viewHolder.countersign=(TextView) convertView.findViewById(R.id.countersign);
			viewHolder.createtime=(TextView) convertView.findViewById(R.id.createtime);
			viewHolder.number=(TextView) convertView.findViewById(R.id.number);
			viewHolder.upper=(View) convertView.findViewById(R.id.upper_invisible);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		UserTagInfo group=list_tags.get(position);
		
		viewHolder.countersign.setText(group.tag_name);
		// Reset to visible first, because a recycled row may last have shown position 0, where
		// this view is hidden.
		viewHolder.upper.setVisibility(View.VISIBLE);
		if (position == 0) {
			viewHolder.upper.setVisibility(View.INVISIBLE);
		}
		// The count is wrapped in a red font tag and parsed as HTML, so only the number is drawn
		// in red.
		viewHolder.number.setText(Html.fromHtml("已有: <font color=\"#ff0000\">"+group.tag_count+"</font> 人接头"));
		viewHolder.createtime.setText("创建于 : "+CommUtils.paserTimeToYMD(group.createTime,"yyyy-MM-dd HH:mm"));
		
		return convertView;
	}

	private class ViewHolder {
		public View upper;
		public TextView number;
		public TextView createtime;
		public TextView countersign;
	}
	
}
