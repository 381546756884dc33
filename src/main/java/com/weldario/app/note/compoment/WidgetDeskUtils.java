/*
 * Turns a JSON string describing a to-do list into a DeskInfo holding a title and items, and
 * pushes it to the home-screen widget served by WidgetDeskProvider. The title goes straight into a
 * RemoteViews update. The items are placed in Storage.widgetInfo, and the widget's collection view
 * is told to reload. The raw JSON is also kept in preferences, and clearWidget empties both the
 * widget and those preferences.
 */
package com.weldario.app.note.compoment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.weldario.app.note.R;
import com.weldario.app.note.receiver.WidgetDeskProvider;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DeskInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetDeskUtils {

    private Context context;

    public WidgetDeskUtils(Context context) {
        this.context = context;
    }

    /**
     * Function：处理并传递新数据到小组件(item数据和标题)
     */
    public DeskInfo sendDeskWidget(String jsonStr){

        // The string is stored before parsing, so it is kept even if parsing fails.
        CommUtils.savePreference("desktop_data_content", jsonStr);

        DeskInfo widgetInfo = new DeskInfo();
        try {
            JSONObject jSONObject = new JSONObject(jsonStr);
            Iterator iterator = jSONObject.keys();
            // The description key is skipped and the title key fills the title. Any other key
            // counts only if its value is a JSON object. A parse error shows a toast and returns
            // whatever was filled so far.
            while(iterator.hasNext()){
                String key = iterator.next().toString();
                if("yinji_describe".equals(key)) continue;
                if("yinji_title".equals(key)){
                    widgetInfo.title = jSONObject.getString("yinji_title");
                    continue;
                }
                Object json = jSONObject.get(key);
                if(json instanceof JSONObject){
                    getJsonValue((JSONObject)json,widgetInfo);
                }
            }
        } catch (Exception e) {
            CommUtils.showToast("操作失败");
        }
        return widgetInfo;
    }

    private void getJsonValue(JSONObject jSONObjectVal,DeskInfo widgetInfo) throws JSONException {
        // The value field holds JSON as a string, and each of its entries is again a JSON string,
        // so both are parsed a second time. An entry with neither item_done nor item_text still
        // adds an empty item.
        String st = jSONObjectVal.getString("value");
        JSONObject jSONObject = new JSONObject(st);
        Iterator iterator = jSONObject.keys();
        while(iterator.hasNext()){
            String key = iterator.next().toString();
            String json = jSONObject.getString(key);
            JSONObject next = new JSONObject(json);
            // item is an inner class, so it needs an enclosing DeskInfo instance, and a throwaway
            // one is used.
            DeskInfo.item widgetItem = new DeskInfo().new item();
            if(next.has("item_done")){
                widgetItem.status = next.getString("item_done");
            }

            if(next.has("item_text")){
                widgetItem.text = next.getString("item_text");
            }
            widgetInfo.doneList.add(widgetItem );
        }
    }

    /**
     * Function：刷新小组件标题栏
     */
    public void refreshTitleData(DeskInfo desktopInfo) {
        // An empty or null title falls back to the fixed prompt text.
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_desk);

        //小组件标题
        view.setTextViewText(R.id.tv_title, TextUtils.isEmpty(desktopInfo.title) ? "在APP中将待办事项添加到此处" : desktopInfo.title);
        ComponentName componentName = new ComponentName(context.getApplicationContext(), WidgetDeskProvider.class);
        AppWidgetManager.getInstance(context.getApplicationContext()).updateAppWidget(componentName, view);
    }

    /**
     * Function：刷新小组件内容列表
     */
    public void refreshListData(DeskInfo desktopInfo) {
        // The data is published before the notify call, so the widget's list sees the new items
        // when it reloads.
        Storage.widgetInfo = desktopInfo;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName componentName = new ComponentName(context.getApplicationContext(), WidgetDeskProvider.class);
        // Every placed instance of the widget gets its ll_done_list collection refreshed.
        int appWidgetId[] = appWidgetManager.getAppWidgetIds(componentName);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.ll_done_list);
    }

    /**
     * Function：清除小组件
     */
    public void clearWidget(){
        // A fresh DeskInfo has no title, so the prompt text is shown, and it replaces the stored
        // list data.
        DeskInfo desktopInfo = new DeskInfo();
        refreshTitleData(desktopInfo);
        refreshListData(desktopInfo);

        CommUtils.savePreference("desktop_data_id", "");
        CommUtils.savePreference("desktop_data_content", "");
    }
}
