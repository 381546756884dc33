/*
 * Supplies the rows of the desktop widget's list. The factory takes its rows from the static
 * Storage.widgetInfo hand-off: onCreate and onDataSetChanged copy its doneList and then set it to
 * null. Each stored value is therefore consumed once, and a later refresh with nothing new stored
 * keeps the previous rows. Each row uses one of two layouts chosen by the item status. Each row
 * also carries a fill-in intent holding its position, which the provider's click template turns
 * into a CHANGE_IMAGE broadcast.
 */
package com.weldario.app.note.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weldario.app.note.R;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.mark.model.entity.DeskInfo;

import java.util.ArrayList;

public class ListViewService extends RemoteViewsService {

    /**
     * Key for the row position in each fill-in intent; WidgetDeskProvider reads the position back
     * with the same key.
     */
    public static final String INITENT_DATA = "extra_data";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The intent is handed to the factory, but the factory ignores it; rows come only from
        // Storage.widgetInfo.
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }

    private class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private ArrayList<DeskInfo.item> mList = new ArrayList<>();
        private Context mContext;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
        }

        @Override
        public void onCreate() {
            if (Storage.widgetInfo != null) {
                mList.clear();
                mList.addAll(Storage.widgetInfo.doneList);
                // Nulling the static field marks the data as consumed, so onDataSetChanged reloads
                // only when a new value has been stored.
                Storage.widgetInfo = null;
            }
        }

        @Override
        public void onDataSetChanged() {
            if (Storage.widgetInfo != null) {
                mList.clear();
                mList.addAll(Storage.widgetInfo.doneList);
                Storage.widgetInfo = null;
            }
        }

        @Override
        public void onDestroy() {
            mList.clear();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {

            Bundle bundle = new Bundle();
            // Only the position travels with the click; the action set below must match the
            // provider's CHANGE_IMAGE check.
            bundle.putInt(INITENT_DATA, position);
            Intent intent = new Intent();
            intent.setAction(WidgetDeskProvider.CHANGE_IMAGE);
            intent.putExtras(bundle);

            DeskInfo.item item = mList.get(position);
            RemoteViews rv = null;
            // Status "0" selects the plain item layout; any other value selects the done layout,
            // each with its own text and click target ids.
            if (item.status.equals("0")) {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.item_widget);
                rv.setTextViewText(R.id.tv_item, item.text);
                rv.setOnClickFillInIntent(R.id.ll_text_item, intent);
            } else {
                rv = new RemoteViews(mContext.getPackageName(), R.layout.item_widget_done);
                rv.setTextViewText(R.id.tv_item_done, item.text);
                rv.setOnClickFillInIntent(R.id.ll_textview_item_done, intent);
            }
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct layouts getViewAt can return, which is two here.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, which is why hasStableIds reports false: ids follow
            // rows, not items.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
