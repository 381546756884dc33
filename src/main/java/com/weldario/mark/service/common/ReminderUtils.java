/*
 * Posts the ongoing reminder notification and formats its title from the target time as today,
 * tomorrow, the day after, or a full date. showNotification always uses notification id 2000 and
 * pending-intent request code 100, so each call replaces the previous notification and its tap
 * target. stopReminder broadcasts the stop action for other code to handle.
 */
package com.weldario.mark.service.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ReminderUtils {

    /**
     * Context captured when the class is first loaded.
     */
    private static Context mContext = CommUtils.getContext();
    public static void showNotification(long date, String content, String pathId){
        Intent in = new Intent();
        in.setAction(ServiceConst.INTENT_ACTION_REMINDER_INFO);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("from", "notification");
        bundle.putString("dataId", pathId);
        in.putExtra("bundleData", bundle);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 100 and swaps in the
        // newest record id.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 100,
                in, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = formatDateText(date);

        Notification notification = (new Notification.Builder(mContext))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false).getNotification();
        // NO_CLEAR and ONGOING keep the user from swiping it away, so only a cancel of id 2000
        // removes it. setOnlyAlertOnce keeps the five-minute refreshes silent.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(2000, notification);
    }

    public static void stopReminder() {
        Intent in = new Intent();
        in.setAction(ServiceConst.INTENT_ACTION_REMINDER_STOP);

        // Sent as a broadcast, not as a service start.
        CommUtils.getContext().sendBroadcast(in);
    }
    /**
     * 格式化通知栏时间
     *
     * @param millis 时间戳millis
     * @return 格式化后的时间字符串
     */
    public static String formatDateText(long millis) {
        // Today's day and year are read in GMT+08:00 before the calendar is moved to the target.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int now = cal.get(Calendar.DAY_OF_YEAR);
        int nowYear = cal.get(Calendar.YEAR);
        long TimeZoneDifference = cal.getTimeInMillis();
        cal.setTimeInMillis(millis);
        // Day-of-year is compared only within the same year. Seen from 31 Dec, a target on 1 Jan
        // is in another year, so it is shown as a full date.
        int day = cal.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = cal.get(Calendar.YEAR) == nowYear;

        // Whole days between now and the target, truncated toward zero; e.g. 400 days ahead gives
        // 400, which is over 365, so a full date is shown.
        int dayGap = (int)((millis-TimeZoneDifference)/(24 * 60 * 60 * 1000));

        String str = null;
        String timeStr = (new SimpleDateFormat("HH点mm分")).format(millis);
        if(dayGap>365) {                   //超过一年
            str = (new SimpleDateFormat("yyyy年MM月dd日")).format(millis);
        }else if (sameYear && day - now == 0) {        //今天
            str = "今天" + " " + timeStr;
        } else if (sameYear && day - now == 1) {       //明天
            str = "明天" + " " + timeStr;
        } else if (sameYear && day - now == 2) {       //后天
            str = "后天" + " " + timeStr;
        } else {                           //超过后天
            // A millis of 0 gives an empty title.
            if (0 != millis) {
                str = (new SimpleDateFormat("yyyy年MM月dd日")).format(millis);
            } else {
                str = "";
            }
        }
        return str;
    }
}
