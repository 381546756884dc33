/*
 * Robolectric tests of the drift bottle, run against TestSupport's local server, which is started
 * before each test and stopped after it. throwBottle stores a note, opens the bottle page for it,
 * taps send and waits for the resulting toast. One test compares a guest with a signed-in user.
 * The other has one user throw and a second user scoop the bottle from home, then reads the served
 * pages through fetch.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.webkit.CookieManager;

import com.weldario.app.note.activity.DriftBottleActivity;
import com.weldario.app.note.activity.MyMessagesActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drift bottle page throws the note to the app's server; without an account it can't; another user scoops it and keeps it as a letter. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server run.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    private DriftBottleActivity throwBottle() throws Exception {
        String dataId = addNote(addNotebook("Sea").dataId, "message", 100000L).dataId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriftBottleActivity.class).putExtra("dataId", dataId);
        DriftBottleActivity bottle = Robolectric.buildActivity(DriftBottleActivity.class, intent).setup().get();
        // Old toasts are cleared, so the wait below ends only on this send's toast.
        ShadowToast.reset();
        bottle.findViewById(R.id.tv_send_bottle).performClick();
        // Sending is asynchronous; any toast marks that it has finished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return bottle;
    }

    @Test
    public void aSignedInUsersNoteIsThrownAndAGuestsIsRefused() throws Exception {
        DriftBottleActivity guest = throwBottle();
        assertTrue(ShadowToast.showedToast("The bottle could not be sent"));
        // A refused bottle leaves the page open, while a sent one finishes it.
        assertFalse(guest.isFinishing());

        TestSupport.signIn("13800000009");

        DriftBottleActivity member = throwBottle();
        assertTrue(ShadowToast.showedToast("The bottle is on its way"));
        assertTrue(member.isFinishing());
    }

    /** Opens the page as the app does and fetches its address with the cookie the app set for it. */
    private static String fetch(Intent page) throws Exception {
        // Clearing cookies first means the cookie waited for is the one this page sets.
        CookieManager.getInstance().removeAllCookie();
        // Building the activity is what sets the page's cookie; its return value is not needed.
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
        String url = page.getStringExtra("dataUrl");
        waitFor(() -> CookieManager.getInstance().getCookie(url) != null);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void anotherUsersBottleIsScoopedFromHomeAndThenListedInTheLetters() throws Exception {
        TestSupport.signIn("13800000011");
        throwBottle();
        // Signing in as a second user makes the scooped bottle another user's.
        TestSupport.signIn("13800000012");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_main_bottle).performClick();
        // The page started by the home bottle button must serve the thrown note's paragraph.
        assertTrue(fetch(TestSupport.nextStarted()).contains("<p>message text</p>"));

        MyMessagesActivity messages = Robolectric.buildActivity(MyMessagesActivity.class).setup().get();
        messages.findViewById(R.id.ll_secret_letter).performClick();
        // The letters entry must lead to a page that holds the same note.
        assertTrue(fetch(shadowOf(messages).getNextStartedActivity()).contains("<p>message text</p>"));
    }
}
