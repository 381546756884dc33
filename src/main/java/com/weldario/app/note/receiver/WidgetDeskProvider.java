/*
 * Drives the desktop widget. onUpdate builds the widget layout, binds its list to ListViewService
 * and installs a broadcast template, so row clicks come back here as CHANGE_IMAGE. onReceive
 * answers that action by opening the note viewer for the note id saved in the "desktop_data_id"
 * preference. onEnabled rebuilds the widget content from JSON saved in preferences, using
 * WidgetDeskUtils. The clicked position is only logged, so every row opens the same saved note.
 */
package com.weldario.app.note.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.compoment.WidgetDeskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DeskInfo;

import java.util.ArrayList;

/**
 * App Widget Provider 是实现App Widget的应用程序组件，
 * AppWidgetProvider通过 BroadcastReceiver来实现
 * <p>
 * Widget 不能运行在自己的进程中，只能是给Launch(桌面)宿主进程提供一个中继的UI，
 * UI的事件处理都是在Launch的进程空间中执行的
 */

public class WidgetDeskProvider extends AppWidgetProvider {

    /**
     * Shared by the click template's PendingIntent, the fill-in intents built in ListViewService
     * and the action check in onReceive.
     */
    public final static String CHANGE_IMAGE = "com.weldario.action.CHANGE_IMAGE";

    /**
     * 首先ondelete 处理操作 然后ondisable  发布时会调用ondiable
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 当第一次添加App widget的时候调用该函数，一般用户添加两次桌面widget,只有第一次会调用这个函数
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        CommLog.e("调用的了onEnabled");
        // With no saved JSON nothing is drawn. Otherwise sendDeskWidget turns the JSON into a
        // DeskInfo, and the title and list are refreshed from that result in that order.
        String tmpJson = CommUtils.getPreference("desktop_data_content");
        if (TextUtils.isEmpty(tmpJson)) {
            return;
        }
        WidgetDeskUtils utils = new WidgetDeskUtils(context);
        DeskInfo tmp = utils.sendDeskWidget(tmpJson);
        utils.refreshTitleData(tmp);
        utils.refreshListData(tmp);
    }

    /**
     * 当最後一个App widget被删除的时候调用该函数
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * 这是AppWidget接收到广播的第一个回调函数，通常不会用；
     * 在这个函数被调用之后，根据接收到广播来决定是否调用下面的分支方法
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts still reach onUpdate, onEnabled and the
        // other callbacks.
        super.onReceive(context, intent);
        if (TextUtils.equals(CHANGE_IMAGE, intent.getAction())) {
            // The position extra only goes to the log; it does not decide which note opens.
            CommLog.e("点击了：" + intent.getExtras().getInt(ListViewService.INITENT_DATA));
            Intent intent1 = new Intent(context, NoteViewFragmentActivity.class);
            ArrayList<String> list = new ArrayList<>();
            String dataId = CommUtils.getPreference("desktop_data_id");
            // With no saved note id the click is ignored and no activity starts.
            if (TextUtils.isEmpty(dataId)) {
                return;
            }
            list.add(dataId);
            // The viewer gets the id both as a single extra and as a one-element list.
            intent1.putExtra("dataId", dataId);
            intent1.putStringArrayListExtra("dataIds", list);
            // A broadcast receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
            // required to start one from here.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }

    }

    /**
     *当App Widget从AppWidgetHost请求更新的时候调用该函数，
     * 第三个参数有需要更新的App widget的id列表。
     * 接收ACTION_APPWIDGET_UPDATE广播传递AppWidget更新请求。它被自动接收，并不需要过滤Intent的动作来处理。
     * 用户在桌面上添加一个部件时，会受到这个广播。
     * 需要你在一开始就进行创建和初始化操作，最小化状态下更新
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        CommLog.e("调用的了onUpdate");
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_desk);

        // Explicit intent to ListViewService; the host binds to it to get the RemoteViewsFactory
        // that fills ll_done_list.
        Intent intent = new Intent(context, ListViewService.class);
        // 设置适配器
        rv.setRemoteAdapter(R.id.ll_done_list, intent);
        // 当listview无数据时，显示的view
        rv.setEmptyView(R.id.ll_done_list, android.R.id.empty);
        Intent intent1 = new Intent(CHANGE_IMAGE);//创建接收点击事件的广播Action
        // Fixed request code 200 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
        // The host merges it with each row's fill-in intent, so a click delivers CHANGE_IMAGE plus
        // the position.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.ll_done_list, pendingIntent);
        ComponentName componentName = new ComponentName(context.getApplicationContext(), WidgetDeskProvider.class);
        // Updated by component name rather than by appWidgetIds, so every instance of this widget
        // receives the same views.
        AppWidgetManager.getInstance(context.getApplicationContext()).updateAppWidget(componentName, rv);
    }
}
