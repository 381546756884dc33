package com.weldario.app.note;

import android.content.Intent;

import com.weldario.app.note.activity.DriftBottleActivity;
import com.weldario.mark.app.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drift bottle page throws the note to the app's server; without an account it can't. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {

    @Before
    public void setUp() throws Exception {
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
        ShadowToast.reset();
        bottle.findViewById(R.id.tv_send_bottle).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return bottle;
    }

    @Test
    public void aSignedInUsersNoteIsThrownAndAGuestsIsRefused() throws Exception {
        DriftBottleActivity guest = throwBottle();
        assertTrue(ShadowToast.showedToast("The bottle could not be sent"));
        assertFalse(guest.isFinishing());

        TestSupport.signIn("13800000009");

        DriftBottleActivity member = throwBottle();
        assertTrue(ShadowToast.showedToast("The bottle is on its way"));
        assertTrue(member.isFinishing());
    }
}
