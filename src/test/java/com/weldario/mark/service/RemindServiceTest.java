/*
 * Robolectric tests for reminders. One test fires the alarm of a stored reminder, which makes
 * RemindService vibrate and post notification 2000, and then the stop action ends the vibration.
 * Another checks that a reminder with two one-off times, synced from one device and pulled on a
 * second, rings at each time. A third checks that a far-off reminder's notification title shows
 * its date. Alarms are fired through ShadowAlarmManager, and the service start the receiver queues
 * is handed to the service by hand with startCommand. notifications reads ReminderUtils' static
 * mContext, because notifications are posted through that context's NotificationManager.
 */
package com.weldario.mark.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.activity.RemindInfoNewActivity;
import com.weldario.mark.app.activity.SplashActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.worker.RemindWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemindServiceTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** A reminder's alarm reaches RemindService (through MarkReceiver), which rings and shows the reminder notification; the stop action stops it. */
    @Test
    public void alarmRaisesNotificationAndStopActionStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the start queue so getNextStartedService below returns the start caused by the
        // alarm.
        shadowOf(app).clearStartedServices();
        UserInfo user = new UserInfo();
        user.userid = "remind-user";
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1002_1500000000000";
        note.dataCategory = "1002";
        note.dataContent = "<p>Call the harbour master</p>";
        // Due one hour from now, so the alarm lies in the future. With remindFrequency 1, the test
        // expects a further alarm to be set after it rings.
        note.remindInfo.remindTime = System.currentTimeMillis() + 3600000L;
        note.remindInfo.remindFrequency = 1;
        note.remindInfo.requestCode = 7;
        DbDataInfo data = new DbDataInfo();
        note.initDbDataInfo(data);
        data.describe = "Call the harbour master";
        // The reminder is stored both as a data row and through mapDataToDb before the service
        // logs the user in.
        new DataDao(app, user.userid).addData(data);
        RemindWorker.mapDataToDb(new DBManager(app, user), user, data);

        // Logging the user in through the binder is the step after which the alarm peeked below
        // must exist.
        ServiceController<RemindService> controller = Robolectric.buildService(RemindService.class).create();
        ((NoteBinder) controller.get().onBind(new Intent(app, RemindService.class))).userLogin(user.userid, "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm sends its broadcast, and idling the main looper lets the receiver run
        // and queue a start of RemindService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The queued intent is passed to the service by hand, because Robolectric only records
        // service starts.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        assertNotNull(notifications().getNotification(2000));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // After ringing, an alarm for the next day must be scheduled.
        assertNotNull("the next day's alarm", alarms.getNextScheduledAlarm());

        // stopReminder queues a stop request, which is passed to the service the same way with the
        // next startId, 2.
        ReminderUtils.stopReminder();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** A reminder with two one-off times, saved and mailed from another device and pulled on the phone, rings at
     *  the first; the check the start binds then sets the second's alarm, which rings too. */
    @Test
    public void aPulledReminderRingsAtEachOfItsTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13900000021");
        IDataService data = (IDataService) Robolectric.buildService(DataService.class).create().get().onBind(new Intent(app, DataService.class));
        data.userLogin(user.userid, user.password);
        // Rounds now down to whole seconds and sets the times 2 and 5 minutes ahead. For example,
        // now at 10:00:00.750 gives a first time of 10:02:00.000 and a second of 10:05:00.000.
        long first = System.currentTimeMillis() / 1000 * 1000 + 120000, second = first + 180000;
        DataInfo remind = new DataInfo();
        remind.dataContent = "Feed the cat";
        // The note's own remind time is the first time, while metaDataNewRemindInfo lists both
        // one-off times.
        remind.metaDataNewNoteInfo.remindInfo.remindTime = first;
        for (long time : new long[]{first, second}) {
            RemindInfo at = new RemindInfo();
            at.remindTime = time;
            remind.metaDataNewRemindInfo.add(at);
        }
        RemindManager.addRemind(remind);
        // Waits until the sync has left exactly one mail for this reminder in the mailbox.
        SyncTest.synced(data, user.userid, () -> SyncTest.mails(user, remind.dataId) == 1);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Clears the alarms set on the first device so only the ones the pull sets are seen.
        alarmManager.cancelAll();

        // The phone: its start binds the running RemindService; its pull stores the reminder and sets the first alarm.
        UserInfo phone = SyncTest.anotherDevice(user);
        ServiceController<RemindService> service = Robolectric.buildService(RemindService.class).create();
        // Registers the running service so that SplashActivity's bind reaches this same
        // RemindService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemindService.class),
                service.get().onBind(new Intent(app, RemindService.class)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Waits until the pull on the phone has scheduled an alarm.
        SyncTest.pulled(data, phone.userid, () -> alarms.peekNextScheduledAlarm() != null);

        ring(service, first, remind.dataId);
        assertNotNull(notifications().getNotification(2000));
        // Right after the first ring, no alarm is pending.
        assertNull(alarms.peekNextScheduledAlarm());
        // Advancing the main looper five minutes lets the check bound at start run and set the
        // second time's alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ring(service, second, remind.dataId);
    }

    /** A reminder set a year ahead shows its date in the notification, not "today". */
    @Test
    public void aReminderAYearAheadShowsItsDate() throws Exception {
        // 365 days ahead, so the date is never today's.
        long nextYear = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;
        ReminderUtils.showNotification(nextYear, "Renew the passport", "1002_1500000000001");
        // The title is expected to be the date formatted with this pattern.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(nextYear),
                notifications().getNotification(2000).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    /** The system fires the next alarm, due at time: MarkReceiver hands it to the running RemindService, which rings
     *  and opens the reminder. */
    private static void ring(ServiceController<RemindService> service, long time, String dataId) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Makes sure the pending alarm is the one due at time before firing it.
        assertEquals(time, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Clearing both queues ensures the service start and the activity checked below come from
        // this alarm.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Intent shown = shadowOf(app).getNextStartedActivity();
        // The opened activity must resolve to RemindInfoNewActivity and carry the reminder's
        // dataId in its bundleData extra.
        assertEquals(RemindInfoNewActivity.class.getName(), app.getPackageManager().resolveActivity(shown, 0).activityInfo.name);
        assertEquals(dataId, shown.getBundleExtra("bundleData").getString("dataId"));
    }

    /** ReminderUtils keeps the context of the first application it met. */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() throws Exception {
        // mContext is a private static field, so it is read by reflection; its NotificationManager
        // is the one the notifications were posted to.
        Field reminderContext = ReminderUtils.class.getDeclaredField("mContext");
        reminderContext.setAccessible(true);
        return shadowOf((NotificationManager) ((Context) reminderContext.get(null)).getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
