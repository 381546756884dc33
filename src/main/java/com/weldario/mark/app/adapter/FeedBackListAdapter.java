/*
 * Lists feedback messages as rows with their full text and a "yyyy-MM-dd" creation date. Text
 * addressed to the service address is green and all other text uses the normal color. Rows are
 * reused through the ViewHolder tag, and setList swaps the list and redraws.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DataInfo> mList;

	public void setList(List<DataInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public FeedBackListAdapter(List<DataInfo> list, Context context) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_list, null, false);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_feedback_content = (TextView) convertView.findViewById(R.id.tv_feedback_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataInfo dataInfo = mList.get(position);
		// fullContent is shown as is, with no fallback to dataContent.
		holder.tv_feedback_content.setText(dataInfo.fullContent);
		String date = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy-MM-dd");
		holder.tv_date.setText(date);

		// Substring match on toUser, which must be non-null. Both branches set a color so a reused
		// row never keeps the previous message's color.
		if (dataInfo.metaDataMessageInfo.toUser.contains("feedback@service.example")) {//客服
			holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_green));
		}else{
			holder.tv_feedback_content.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_feedback_content;
		TextView tv_date;
	}
}
