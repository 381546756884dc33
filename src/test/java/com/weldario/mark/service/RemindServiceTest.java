package com.weldario.mark.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.worker.RemindWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindServiceTest {

    /** A reminder's alarm reaches RemindService (through MarkReceiver), which rings and shows the reminder notification; the stop action stops it. */
    @Test
    public void alarmRaisesNotificationAndStopActionStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        UserInfo user = new UserInfo();
        user.userid = "remind-user";
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1002_1500000000000";
        note.dataCategory = "1002";
        note.dataContent = "<p>Call the harbour master</p>";
        note.remindInfo.remindTime = System.currentTimeMillis() + 3600000L;
        note.remindInfo.remindFrequency = 1;
        note.remindInfo.requestCode = 7;
        DbDataInfo data = new DbDataInfo();
        note.initDbDataInfo(data);
        data.describe = "Call the harbour master";
        new DataDao(app, user.userid).addData(data);
        RemindWorker.mapDataToDb(new DBManager(app, user), user, data);

        ServiceController<RemindService> controller = Robolectric.buildService(RemindService.class).create();
        ((NoteBinder) controller.get().onBind(new Intent(app, RemindService.class))).userLogin(user.userid, "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        Field reminderContext = ReminderUtils.class.getDeclaredField("mContext");
        reminderContext.setAccessible(true);
        NotificationManager notifications = (NotificationManager) ((Context) reminderContext.get(null)).getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2000));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNotNull("the next day's alarm", alarms.getNextScheduledAlarm());

        ReminderUtils.stopReminder();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
