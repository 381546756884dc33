/*
 * Robolectric test that calls HomeKeyEventReceiver.onReceive directly with
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, each carrying a "reason" extra, and then reads the next
 * activity the host activity started. setUp resets the static YinjiApplication flags and builds a
 * fresh host activity, so each run starts from the same shared state. The single test first checks
 * reasons with no gesture set, then sets a gesture and checks which reasons start
 * GestureVerifyActivity.
 */
package com.weldario.app.note;

import android.app.Activity;
import android.content.Intent;

import com.weldario.app.note.receiver.HomeKeyEventReceiver;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home key or the screen lock opens the gesture lock when a gesture is set; other reasons don't. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyLockTest {
    private Activity main;
    private HomeKeyEventReceiver receiver;

    @Before
    public void setUp() {
        // These flags are static on YinjiApplication and outlive a test, so they are reset before
        // every run.
        YinjiApplication.isFirstIn = false;
        YinjiApplication.isGesture = false;
        main = Robolectric.buildActivity(Activity.class).setup().get();
        receiver = new HomeKeyEventReceiver(main);
    }

    /**
     * Returns null when the receiver started nothing, so assertNull below means the broadcast was
     * ignored.
     */
    private Intent closeDialogs(String reason) {
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void onlyHomeOrLockWithAGestureSetOpensTheLock() {
        // No gesture is stored yet, so even the home key starts nothing.
        assertNull(closeDialogs("homekey"));
        UserManager.setGesture("0124");
        assertNull(closeDialogs("recentapps"));

        // Only after a gesture is stored does "homekey" start the lock, with its "home" extra set
        // to true.
        Intent lock = closeDialogs("homekey");
        assertEquals(GestureVerifyActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("home", false));
        assertEquals("gesture_senior", UserManager.getUserInfo().gestureType);

        // The flag is cleared again so the "lock" reason is checked from the same flag value the
        // home key started from.
        YinjiApplication.isGesture = false;
        assertEquals(GestureVerifyActivity.class.getName(), closeDialogs("lock").getComponent().getClassName());
    }
}
