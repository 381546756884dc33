package com.weldario.mark.app.compoment.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Simple Adapter interface for StickyGridHeaders.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	/**
	 * 获得对应的头布局内容
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * 获得对应的头部ID
	 */
	long getHeaderId(int position);
}
