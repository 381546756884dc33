/*
 * Tests the reminder flow from alarm to notification to the reminder screens, through Robolectric
 * shadows of the alarm and notification managers. Reminders are added through RemindManager or
 * written straight into the user's database. MarkReceiver is called with the intent an alarm
 * saved, to simulate it ringing. tappable checks that buttons are visible, show something and
 * answer taps, and shown collects visible text, list rows included, to look for formatted times.
 * Other tests check that screens opened for a deleted reminder finish, that the friend pickers
 * list the server's friends or return an empty pick, and that a bad sound file does not stop a
 * notification.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.compoment.MarkReceiver;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.RemindMarketInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.RemindService;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.service.worker.RemindWorker;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.RemindManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Most tests run as the local user with no server; only the repost test starts one, and stop does
 * nothing harmful when none was started.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void dueReminderIsRaisedFromItsAlarmAndStopped() {
        DataInfo remind = new DataInfo();
        remind.dataContent = "Water the plants";
        long due = System.currentTimeMillis() + 60000;
        remind.metaDataNewNoteInfo.remindInfo.remindTime = due;
        // Adding a reminder schedules a system alarm for its remind time.
        RemindManager.addRemind(remind);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        // Calling the receiver with the intent the alarm would send stands in for the alarm going
        // off.
        new MarkReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        // A once-only reminder is done after it rang, so no further alarm is set.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // The due reminder raises the notification with id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // Tapping the notification opens the reminder list.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RemindListActivity.class.getName(), open.getComponent().getClassName());

        Robolectric.buildActivity(RemindListActivity.class, open).setup();
        Dialog dialog = null;
        // The last shown dialog that has a content view is the reminder's, even when other dialogs
        // are shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.tv_remind_content) != null) dialog = shown;
        }
        assertEquals("Water the plants", ((TextView) dialog.findViewById(R.id.tv_remind_content)).getText().toString());
        dialog.dismiss();
        // Runs the work posted when the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idle();

        // Once stopped, the reminder's stored alarm flag reads -1.
        assertEquals(-1, RemindManager.searchRemind(remind.dataId).metaDataNewNoteInfo.remindInfo.isAddSystemAlarm);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The stop broadcast is the last one sent, and it is limited to the app's own package.
        Intent stop = sent.get(sent.size() - 1);
        assertEquals("com.weldario.mark.app.REMINDER_STOP", stop.getAction());
        assertEquals(app.getPackageName(), stop.getPackage());

        // A daily time added on the reminder's screen after it rang gets the alarm of its next time, tomorrow.
        Bundle bundle = new Bundle();
        bundle.putString("dataId", remind.dataId);
        // The edit screen finds the reminder by the dataId in its bundleData.
        RemindInfoActivity edit = Robolectric.buildActivity(RemindInfoActivity.class, new Intent().putExtra("bundleData", bundle)).setup().get();
        edit.findViewById(R.id.remind_tv_timeadd).performClick();
        RemindInfoAddTimeActivity add = Robolectric.buildActivity(RemindInfoAddTimeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.remind_frequency_everyday).performClick();
        add.findViewById(R.id.bt_save).performClick();
        RemindInfo added = RemindManager.searchRemind(remind.dataId).metaDataNewRemindInfo.get(0);
        // One day is 24 × 3,600,000 = 86,400,000 ms added to the stored time of the new entry.
        assertEquals(added.remindTime + 24 * 3600000L, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
    }

    /** Each view is on screen, shows a word or a picture, and answers a tap. */
    private static void tappable(Activity screen, int... ids) {
        // The assertion message is the view's resource name, so a failure names the view.
        for (int id : ids) {
            View view = screen.findViewById(id);
            // A view that is neither a TextView nor an ImageView fails here with a
            // ClassCastException, and the listener may be for clicks or for touches.
            assertTrue(screen.getResources().getResourceEntryName(id), view.isShown() && view.getGlobalVisibleRect(new Rect())
                    && (view instanceof TextView ? ((TextView) view).getText().length() > 0 : ((ImageView) view).getDrawable() != null)
                    && (view.hasOnClickListeners() || shadowOf(view).getOnTouchListener() != null));
        }
    }

    /** Visible words of a screen, list rows included. */
    private static String shown(View view) {
        // A hidden or off-screen view adds nothing, and neither does its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return "";
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        // Children are visited in order, depth first, so the text follows the layout's order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text += shown(((ViewGroup) view).getChildAt(i));
        return text;
    }

    /** A pulled reminder with two times rings, and its screens show both; a time added on the edit screen keeps them. */
    @Test
    public void aPulledReminderKeepsBothTimesFromItsAlarmToItsEditScreen() throws Exception {
        // The current user, with no server sign-in; its database is the one filled below.
        UserInfo user = UserManager.getUserInfo();
        // first is now rounded down to the whole minute, plus one hour: at 10:07:33, first is
        // 11:07:00 and the second time is 12:07:00.
        long hour = 3600000L, first = System.currentTimeMillis() / 60000 * 60000 + hour;
        DataInfo pulled = new DataInfo();
        pulled.dataId = "1002_1500000000000";
        pulled.dataCategory = "1002";
        for (long time : new long[]{first, first + hour}) {
            RemindInfo remind = new RemindInfo();
            remind.remindTime = time;
            // Both times repeat daily.
            remind.remindFrequency = 1;
            pulled.metaDataNewRemindInfo.add(remind);
        }
        DbDataInfo data = new DbDataInfo();
        pulled.initDbDataInfo(data);
        // Fills the database fields the reminder worker maps from the entity before the row is
        // stored.
        RemindWorker.mapDataToDb(new DBManager(app, user), user, data);
        // The reminder goes straight into the user's database, as one pulled from the server
        // would.
        new DataDao(app, user.userid).addData(data);

        // Clears earlier service starts, so the next started service is the one the alarm
        // triggers.
        shadowOf(app).clearStartedServices();
        // The service is created, then bound, and the user logs in through its binder; after that
        // an alarm is scheduled for the stored reminder.
        ServiceController<RemindService> service = Robolectric.buildService(RemindService.class).create();
        ((NoteBinder) service.get().onBind(new Intent(app, RemindService.class))).userLogin(user.userid, "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, and firing it sends its saved intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the service start the alarm caused, with flags 0 and start id 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // The service opens the ringing screen.
        RemindInfoNewActivity ringing = Robolectric.buildActivity(RemindInfoNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        tappable(ringing, R.id.iv_back, R.id.remind_btn_close);

        // The reminder's notification opens it with its times; Edit opens the edit screen.
        Notification upcoming = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
        // The reminder's notification has id 2000, and its tap intent opens the reminder screen.
        RemindInfoNewActivity reminder = Robolectric.buildActivity(RemindInfoNewActivity.class, shadowOf(upcoming.contentIntent).getSavedIntent()).setup().get();
        tappable(reminder, R.id.iv_back, R.id.remind_info_tv_edit, R.id.remind_info_tv_repost, R.id.expand_list);
        reminder.findViewById(R.id.expand_list).performClick();
        String[] times = {CommUtils.paserTimeToYMD(first, "HH:mm"), CommUtils.paserTimeToYMD(first + hour, "HH:mm")};
        // The list fills after the expand tap, so this waits for the later time before the earlier
        // one is checked.
        TestSupport.waitFor(() -> shown(reminder.getWindow().getDecorView()).contains(times[1]));
        assertTrue(shown(reminder.getWindow().getDecorView()).contains(times[0]));
        reminder.findViewById(R.id.remind_info_tv_edit).performClick();
        RemindInfoActivity edit = Robolectric.buildActivity(RemindInfoActivity.class, shadowOf(reminder).getNextStartedActivity()).setup().get();
        // Lets the edit screen finish loading the reminder before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        tappable(edit, R.id.iv_back, R.id.remind_tv_add, R.id.remind_tv_timeadd);
        assertTrue(shown(edit.getWindow().getDecorView()).contains(times[0]));
        assertTrue(shown(edit.getWindow().getDecorView()).contains(times[1]));
        // A tap on its text opens the older editor, which hides add-reminder for a timed reminder.
        View text = edit.findViewById(R.id.remind_webview);
        // A down and then an up at (1, 1) make a tap on the text's touch listener, which starts
        // the older editor.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.add_remind).getVisibility());

        // A daily time added and saved is stored beside the two.
        edit.findViewById(R.id.remind_tv_timeadd).performClick();
        RemindInfoAddTimeActivity add = Robolectric.buildActivity(RemindInfoAddTimeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        tappable(add, R.id.iv_back, R.id.bt_save, R.id.icon_shake, R.id.icon_choose_music, R.id.remind_frequency_everyday);
        add.findViewById(R.id.remind_frequency_everyday).performClick();
        add.findViewById(R.id.bt_save).performClick();
        // Read back from storage, the new daily time is the third entry, and the two pulled times
        // keep their order.
        ArrayList<RemindInfo> stored = RemindManager.searchRemind(pulled.dataId).metaDataNewRemindInfo;
        assertEquals(3, stored.size());
        assertEquals(first, stored.get(0).remindTime);
        assertEquals(first + hour, stored.get(1).remindTime);
    }

    /** The reminder screens opened from the market, from the list's add button, from an editor picture and from Repost show their buttons. */
    @Test
    public void theOtherReminderScreensShowTheirButtons() throws Exception {
        RemindMarketInfo offer = new RemindMarketInfo();
        offer.title = "Drink water";
        // The offer carries one reminder time, an hour ahead.
        offer.remind_info = new ArrayList<>(Collections.singletonList(new RemindInfo()));
        offer.remind_info.get(0).remindTime = System.currentTimeMillis() + 3600000L;
        DataInfo offered = new DataInfo();
        offered.dataContent = offer.title;
        Bundle bundle = new Bundle();
        bundle.putString("from", "market");
        bundle.putSerializable("dataInfo", offered);
        bundle.putSerializable("remindMarketInfo", offer);
        // With from set to market, the screen gets the offer and its data from the bundle.
        RemindInfoNewActivity market = Robolectric.buildActivity(RemindInfoNewActivity.class, new Intent().putExtra("bundleData", bundle)).setup().get();
        tappable(market, R.id.iv_back, R.id.remind_info_tv_add);

        // Opened with no extras; its add button starts the older editor for a new reminder.
        RemindListActivity list = Robolectric.buildActivity(RemindListActivity.class).setup().get();
        list.findViewById(R.id.remind_add).performClick();
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        tappable(editor, R.id.iv_back, R.id.btn_save, R.id.iv_edit_template_select, R.id.iv_mic, R.id.toolbar_image_capture);

        // The picture path is a fixed name in the app's cache directory.
        ImageCardActivity card = Robolectric.buildActivity(ImageCardActivity.class, new Intent(editor, ImageCardActivity.class)
                .putExtra("imageEditType", "editNotePic").putExtra("singlePicUrl", app.getCacheDir() + "/card.jpg")).setup().get();
        tappable(card, R.id.iv_back, R.id.tv_image_card_done);

        // Storage.sharedinfo is static and outlives this test; it is set to the offered data
        // before the picker opens.
        Storage.sharedinfo = offered;
        ChooseFriendsActivity friends = Robolectric.buildActivity(ChooseFriendsActivity.class, new Intent(market, ChooseFriendsActivity.class)).setup().get();
        // The back button's listener is set once the picker has loaded, so the test waits for it.
        TestSupport.waitFor(() -> friends.findViewById(R.id.iv_back).hasOnClickListeners());
        tappable(friends, R.id.iv_back);
    }

    @Test
    public void dailyReminderSetsItsNextAlarmAfterRinging() {
        DataInfo remind = new DataInfo();
        remind.dataContent = "Stretch";
        long day = 24 * 3600 * 1000L;
        // set is now truncated to the whole second, minus one minute, so it is already past: at
        // 12:00:05.700 it is 11:59:05.000.
        long set = System.currentTimeMillis() / 1000 * 1000 - 60000;
        remind.metaDataNewNoteInfo.remindInfo.remindTime = set;
        remind.metaDataNewNoteInfo.remindInfo.remindFrequency = 1;
        RemindManager.addRemind(remind);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A past daily time gets its alarm one day later, at 11:59:05 the next day in that
        // example.
        assertEquals(set + day, alarm.triggerAtTime);
        // Cancels the alarm, so the one checked after ringing can only have been set by the
        // receiver.
        alarms.cancel(alarm.operation);

        new MarkReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        // Ringing a time that is already past leaves the next alarm one day after set, not two.
        assertEquals(set + day, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // After it rang, the daily reminder's stored alarm flag reads 0.
        assertEquals(0, RemindManager.searchRemind(remind.dataId).metaDataNewNoteInfo.remindInfo.isAddSystemAlarm);
    }

    /** Reminder screen → Repost: the picker lists the friends the server has for the user. */
    @Test
    public void repostPickerListsTheUsersFriends() throws Exception {
        TestSupport.startServer();
        // Each signIn swaps to its user, so me, signed in last, is the current user for the
        // screens.
        UserInfo ann = TestSupport.signIn("13800000041"), bob = TestSupport.signIn("13800000042");
        UserInfo me = TestSupport.signIn("13800000043");
        for (UserInfo friend : new UserInfo[]{ann, bob}) {
            NetManager.friendAdd(friend, me.username);
            NetManager.agreeFriend(me, friend.email);
        }
        DataInfo remind = new DataInfo();
        remind.dataContent = "Call the bank";
        remind.metaDataNewNoteInfo.remindInfo.remindTime = System.currentTimeMillis() + 60000;
        RemindManager.addRemind(remind);
        Bundle bundle = new Bundle();
        bundle.putString("dataId", remind.dataId);
        RemindInfoNewActivity reminder = Robolectric.buildActivity(RemindInfoNewActivity.class,
                new Intent().putExtra("bundleData", bundle)).setup().get();

        reminder.findViewById(R.id.remind_info_tv_repost).performClick();
        Intent picker = shadowOf(reminder).getNextStartedActivity();
        assertEquals(ChooseFriendsActivity.class.getName(), picker.getComponent().getClassName());
        ChooseFriendsActivity choose = Robolectric.buildActivity(ChooseFriendsActivity.class, picker).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.friend_list);
        // The friend list loads in the background, and waitFor idles the main looper until the
        // adapter is set.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** A reminder deleted while its notification is still shown: opening it closes the screen instead of crashing. */
    @Test
    public void aDeletedRemindersScreenCloses() {
        Bundle bundle = bundleOfADeletedReminder("Book the dentist");
        RemindInfoNewActivity reminder = Robolectric.buildActivity(RemindInfoNewActivity.class,
                new Intent().putExtra("bundleData", bundle)).setup().get();
        // The screen finishes during setup because no reminder has that id.
        assertTrue(reminder.isFinishing());
    }

    /** A reminder deleted while its list row is still shown: its edit screen closes instead of crashing. */
    @Test
    public void aDeletedRemindersEditScreenCloses() {
        Bundle bundle = bundleOfADeletedReminder("Renew the passport");
        // With from set to list, the edit screen is opened as if from a list row.
        bundle.putString("from", "list");
        RemindInfoActivity edit = Robolectric.buildActivity(RemindInfoActivity.class,
                new Intent().putExtra("bundleData", bundle)).setup().get();
        assertTrue(edit.isFinishing());
    }

    /** The screens' bundle for a reminder that was added and then deleted. */
    private static Bundle bundleOfADeletedReminder(String content) {
        DataInfo remind = new DataInfo();
        remind.dataContent = content;
        remind.metaDataNewNoteInfo.remindInfo.remindTime = System.currentTimeMillis() + 60000;
        RemindManager.addRemind(remind);
        // The id stays in the bundle after the reminder is deleted.
        RemindManager.deleteRemind(remind);
        Bundle bundle = new Bundle();
        bundle.putString("dataId", remind.dataId);
        return bundle;
    }

    /** New reminder → add friends, for a user who has none: OK closes the picker with an empty pick. */
    @Test
    public void friendPickerWithoutFriendsClosesOnOk() {
        // No user is signed in and no server runs, so the picker has no friends.
        RemindAddNewActivity add = Robolectric.buildActivity(RemindAddNewActivity.class).setup().get();
        add.findViewById(R.id.custom_add_remind_friend).performClick();
        RemindFriendsActivity picker = Robolectric.buildActivity(RemindFriendsActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.bt_save).performClick();
        assertTrue(picker.isFinishing());
        // The result bundle still carries the checked-friends list, and it is empty.
        assertTrue(((ArrayList<?>) shadowOf(picker).getResultIntent().getBundleExtra("FriendList").getSerializable("CheckedFriendList")).isEmpty());
    }

    /** A reminder whose chosen sound cannot be played still raises its notification when it is due. */
    @Test
    public void reminderWithAnUnplayableSoundStillNotifies() throws Exception {
        File sound = new File(app.getFilesDir(), "ring.mp3");
        // Three bytes that make no valid audio file.
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        DataInfo remind = new DataInfo();
        remind.dataContent = "Feed the cat";
        remind.metaDataNewNoteInfo.remindInfo.remindTime = System.currentTimeMillis() + 60000;
        // Song type 1, with the file path in uri, sets the file as the reminder's sound.
        remind.metaDataNewNoteInfo.remindInfo.remindSongType = 1;
        remind.metaDataNewNoteInfo.remindInfo.uri = sound.getPath();
        RemindManager.addRemind(remind);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Ringing must go on despite the sound.
        new MarkReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull(notification);
        // The ticker text is the reminder's content.
        assertEquals("Feed the cat", notification.tickerText.toString());
    }
}
