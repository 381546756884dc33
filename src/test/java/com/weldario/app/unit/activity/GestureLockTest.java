/*
 * Drives the gesture lock screens under Robolectric with synthetic touch sequences, signing in
 * against the server that TestSupport starts before each test. draw turns a string of digits into
 * a down, move and up touch stream on the lock view, then lets the main looper run so delayed work
 * completes; edit opens GestureEditActivity in a chosen mode. One test sets, verifies and turns
 * off a gesture, checking the value UserManager stores at each step. The other counts failed
 * verifications until the verify screen hands off to SecuritySystemActivity.
 */
package com.weldario.app.unit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.manager.UserManager;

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
public class GestureLockTest {

    @Before
    public void logIn() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("13800000041");
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** Draws through the given points (1-9, row by row) of the lock in the container. */
    private static void draw(FrameLayout container, String points) {
        // The touchable view is the first child of the container's first child, and the test
        // depends on that nesting.
        View line = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // widthPixels and 3 are both ints, so the division truncates before widening; the lock is
        // taken as a square 3x3 grid spanning the screen width.
        float block = line.getResources().getDisplayMetrics().widthPixels / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            // Maps '1'..'9' to 0..8; with block 160, '6' gives p=5, column 2 and row 1, so the
            // touch lands at (400, 240), the centre of that cell.
            int p = points.charAt(i) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (p % 3 + 0.5f) * block, (p / 3 + 0.5f) * block, 0));
        }
        // The release position does not matter here; only the points passed through during the
        // moves are expected to count.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advancing the looper clock by 1.5 s runs any callbacks the lock posts after a release,
        // such as finishing the screen, before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static GestureEditActivity edit(int type) {
        Intent intent = new Intent().putExtra(GestureEditActivity.GESTURE_TYPE, type);
        return Robolectric.buildActivity(GestureEditActivity.class, intent).setup().get();
    }

    @Test
    public void setDrawnTwiceThenVerifyThenTurnOff() {
        GestureEditActivity set = edit(GestureEditActivity.GESTURE_TYPE_SETTING);
        // The three-point draw comes before the pair of matching draws, and the assertions below
        // require that only the second "1236" finishes the screen.
        draw(set.mGestureContainer, "123");
        draw(set.mGestureContainer, "1236");
        assertFalse(set.isFinishing());
        draw(set.mGestureContainer, "1236");
        assertTrue(set.isFinishing());
        assertEquals("1236", UserManager.getGesture());

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify.mGestureContainer, "1236");
        assertTrue(verify.isFinishing());

        GestureEditActivity off = edit(GestureEditActivity.GESTURE_TYPE_CLOSE);
        draw(off.mGestureContainer, "1236");
        assertTrue(off.isFinishing());
        // Turning the lock off with the current gesture leaves the stored gesture as an empty
        // string.
        assertEquals("", UserManager.getGesture());
    }

    @Test
    public void wrongFiveTimesAsksForTheLoginPassword() {
        UserManager.setGesture("1236");
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        // Each wrong draw raises the stored error count by one, giving 1, 2, 3 and 4.
        for (int i = 1; i <= 4; i++) {
            draw(verify.mGestureContainer, "7895");
            assertEquals(i, UserManager.getGestureError());
        }
        // Through the fourth failure the verify screen starts nothing.
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
        // The fifth failure starts the security screen with channel "gesture", while the verify
        // screen stays open.
        draw(verify.mGestureContainer, "7895");
        Intent security = shadowOf(verify).getNextStartedActivity();
        assertEquals(SecuritySystemActivity.class.getName(), security.getComponent().getClassName());
        assertEquals("gesture", security.getStringExtra("channel"));
        assertFalse(((Activity) verify).isFinishing());
    }
}
