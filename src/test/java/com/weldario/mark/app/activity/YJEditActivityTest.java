/*
 * Drives the note editor. A new note's HTML is loaded straight into its list view manager, then
 * saved either with the button or by answering the back-key prompt, and the stored note is read
 * back through NoteManager. A saved note opens in NoteViewFragmentActivity, which finds it by the
 * dataId extra. The static YJEditBaseController.currentDataInfo holds the note being edited. A
 * time named in the text leads to a reminder dialog whose confirmation schedules an alarm, and one
 * case saves an existing daily reminder's time dialog unchanged.
 */
package com.weldario.mark.app.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YJEditActivityTest {

    @Test
    public void savedNoteOpensInTheLiveViewer() {
        // isNew true starts an empty new note.
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, new Intent().putExtra("isNew", true))
                .setup().get();
        editor.listViewManager.loadHtmlContent("<p>Picnic by the river</p>");
        editor.findViewById(R.id.btn_save).performClick();
        // Save work posted to the main looper runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(NoteViewFragmentActivity.class.getName(), view.getComponent().getClassName());
        NoteDataInfo note = NoteManager.getNoteDataInfoById(view.getStringExtra("dataId"));
        // "1001" is the category that a note saved this way gets.
        assertEquals("1001", note.dataCategory);
        assertTrue(note.dataContent, note.dataContent.contains("Picnic by the river"));
        // Building the viewer from the same intent shows that the dataId extra alone is enough for
        // it to load the note.
        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, view).setup().get();
        assertEquals(note.dataId, viewer.mDataInfo.dataId);
    }

    /** Back on a changed new note asks first, and Save stores the note even when its text names a time. */
    @Test
    public void backAsksAndSaveStoresANoteThatNamesATime() {
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, new Intent().putExtra("isNew", true))
                .setup().get();
        editor.listViewManager.loadHtmlContent("<p>Dentist 明天下午3点</p>");
        // Back is sent as a down event then an up event. The editor stays open because the note
        // changed, and it shows a confirm dialog instead.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(editor.isFinishing());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        // currentDataInfo is static, so it is read right after this case's save, before anything
        // else replaces it.
        NoteDataInfo note = NoteManager.getNoteDataInfoById(YJEditBaseController.currentDataInfo.dataId);
        assertTrue(note.dataContent, note.dataContent.contains("Dentist"));
    }

    /** Saving a new note that names a time: the reminder the user confirms gets its alarm. */
    @Test
    public void confirmedTimeInANewNoteGetsItsAlarm() {
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, new Intent().putExtra("isNew", true))
                .setup().get();
        editor.listViewManager.loadHtmlContent("<p>Dentist 明天下午3点</p>");
        YJEditActivity.isSaved = false; // an earlier case's editor, never destroyed, may have autosaved meanwhile
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest alert dialog is the reminder offer for the named time, and its yes button
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected trigger is tomorrow at 15:00 local time, the time the note text names. Its
        // seconds and milliseconds are left as they are now.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        due.set(Calendar.HOUR_OF_DAY, 15);
        due.set(Calendar.MINUTE, 0);
        AlarmManager alarms = (AlarmManager) editor.getSystemService(Context.ALARM_SERVICE);
        // Both sides are divided by 60000 so that whole minutes are compared. For example,
        // 15:00:42.310 and 15:00:00.000 give the same minute count, so stray seconds from now drop
        // out.
        assertEquals(due.getTimeInMillis() / 60000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 60000);
    }

    /** A daily reminder's time dialog, saved as it opened, keeps the reminder daily. */
    @Test
    public void reminderTimeSavedAsShownKeepsItsFrequency() {
        DataInfo note = new DataInfo();
        note.dataContent = "Morning run";
        // The reminder is one hour (3600000 ms) ahead with frequency 1, the value this case
        // expects to be kept.
        note.metaDataNewNoteInfo.remindInfo.remindTime = System.currentTimeMillis() + 3600000L;
        note.metaDataNewNoteInfo.remindInfo.remindFrequency = 1;
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class,
                new Intent().putExtra("isNew", false).putExtra("dataInfo", note)).setup().get();
        // activitied is tapped before add_remind, which opens the time dialog.
        editor.findViewById(R.id.activitied).performClick();
        editor.findViewById(R.id.add_remind).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // Saving the dialog with nothing changed must leave the frequency at 1.
        times.findViewById(R.id.save).performClick();

        assertEquals(1, YJEditBaseController.currentDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency);
    }
}
