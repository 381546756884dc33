/*
 * Grid adapter contract for sectioned data: reports the header count, builds each header's view
 * and gives the item count under each header.
 */
package com.weldario.mark.app.compoment.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

  /** 获得头的数量 */
  int getNumHeaders();
  /** 获得对应的头布局内容 */
  View getHeaderView(int position, View convertView, ViewGroup parent);
  /** 获得对应头内的数量 */
  int getCountForHeader(int header);
}
