package com.weldario.mark.app.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.MarkReceiver;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.RemindManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dueReminderIsRaisedFromItsAlarmAndStopped() {
        DataInfo remind = new DataInfo();
        remind.dataContent = "Water the plants";
        long due = System.currentTimeMillis() + 60000;
        remind.metaDataNewNoteInfo.remindInfo.remindTime = due;
        RemindManager.addRemind(remind);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        new MarkReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        // A once-only reminder is done after it rang, so no further alarm is set.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RemindListActivity.class.getName(), open.getComponent().getClassName());

        Robolectric.buildActivity(RemindListActivity.class, open).setup();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.tv_remind_content) != null) dialog = shown;
        }
        assertEquals("Water the plants", ((TextView) dialog.findViewById(R.id.tv_remind_content)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, RemindManager.searchRemind(remind.dataId).metaDataNewNoteInfo.remindInfo.isAddSystemAlarm);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent stop = sent.get(sent.size() - 1);
        assertEquals("com.weldario.mark.app.REMINDER_STOP", stop.getAction());
        assertEquals(app.getPackageName(), stop.getPackage());
    }

    @Test
    public void dailyReminderSetsItsNextAlarmAfterRinging() {
        DataInfo remind = new DataInfo();
        remind.dataContent = "Stretch";
        long day = 24 * 3600 * 1000L;
        long set = System.currentTimeMillis() / 1000 * 1000 - 60000;
        remind.metaDataNewNoteInfo.remindInfo.remindTime = set;
        remind.metaDataNewNoteInfo.remindInfo.remindFrequency = 1;
        RemindManager.addRemind(remind);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(set + day, alarm.triggerAtTime);
        alarms.cancel(alarm.operation);

        new MarkReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        assertEquals(set + day, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, RemindManager.searchRemind(remind.dataId).metaDataNewNoteInfo.remindInfo.isAddSystemAlarm);
    }
}
