/*
 * Walks the notebook password through setting, checking, changing and removing, driving
 * SetNotebookPasswordActivity in its modes through intents that carry a TYPE and a "channel"
 * extra. enter writes a whole password into the first child of password_view, then idles the main
 * looper for 300 ms so whatever the screen posts after a full entry runs before the next step.
 * NotebookManager holds the stored password across all the screens, so each step's outcome is read
 * from it or from the intent a screen starts.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.weldario.app.unit.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotebookPasswordTest {

    private static SetNotebookPasswordActivity open(Intent intent) {
        return Robolectric.buildActivity(SetNotebookPasswordActivity.class, intent).setup().get();
    }

    private static Intent type(int type, String channel) {
        return new Intent().putExtra(SetNotebookPasswordActivity.TYPE, type).putExtra("channel", channel);
    }

    private static void enter(SetNotebookPasswordActivity screen, String password) {
        ((EditText) screen.password_view.getChildAt(0)).setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void setCheckChangeAndRemove() throws Exception {
        TestSupport.signIn("13800000051");
        NotebookPasswordActivity settings = Robolectric.buildActivity(NotebookPasswordActivity.class).setup().get();
        // Turning the toggle on with no password set starts the setting screen, whose intent is
        // taken from the settings activity's shadow.
        settings.findViewById(R.id.cb_toggle).performClick();
        SetNotebookPasswordActivity set = open(shadowOf(settings).getNextStartedActivity());
        enter(set, "123456");
        // A mismatched confirmation must store nothing; the next pair starts over with a first
        // entry and its confirmation.
        enter(set, "654321");
        assertFalse(NotebookManager.isPasswordSet());
        enter(set, "123456");
        enter(set, "123456");
        assertTrue(set.isFinishing());
        assertEquals("123456", NotebookManager.getPassword());

        NoteBookInfo locked = new NoteBookInfo();
        // A check from the main channel carries the notebook info of what is being opened.
        SetNotebookPasswordActivity check = open(type(SetNotebookPasswordActivity.TYPE_CHECK, SetNotebookPasswordActivity.FROM_MAIN).putExtra("dataInfo", locked));
        enter(check, "000000");
        // A wrong password shows the error line and keeps the screen open.
        assertEquals(View.VISIBLE, check.error_notices.getVisibility());
        assertFalse(check.isFinishing());
        enter(check, "123456");
        // The right password starts the note list action and closes the check screen.
        assertEquals("com.weldario.app.NOTELIST", shadowOf(check).getNextStartedActivity().getAction());
        assertTrue(check.isFinishing());

        SetNotebookPasswordActivity change = open(type(SetNotebookPasswordActivity.TYPE_MODIFY, SetNotebookPasswordActivity.FROM_ACCOUNT));
        // In this mode two equal entries replace the stored password.
        enter(change, "654321");
        enter(change, "654321");
        assertEquals("654321", NotebookManager.getPassword());

        SetNotebookPasswordActivity fromHub = open(type(SetNotebookPasswordActivity.TYPE_CHECK, SetNotebookPasswordActivity.FROM_ACCOUNT));
        enter(fromHub, "654321");
        // A check from the account channel leads on to the password settings screen instead of the
        // note list.
        Intent manage = shadowOf(fromHub).getNextStartedActivity();
        assertEquals(NotebookPasswordActivity.class.getName(), manage.getComponent().getClassName());
        NotebookPasswordActivity remove = Robolectric.buildActivity(NotebookPasswordActivity.class, manage).setup().get();
        // With a password set, the toggle click removes it.
        remove.findViewById(R.id.cb_toggle).performClick();
        assertFalse(NotebookManager.isPasswordSet());
    }
}
