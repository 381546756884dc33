package com.weldario.app.note;

import android.content.Intent;

import com.weldario.app.note.activity.DriftBottleActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.stubserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static com.weldario.app.note.NoteTestSupport.addNote;
import static com.weldario.app.note.NoteTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drift bottle page throws the note to the app's server; without an account it can't. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0, Files.createTempDirectory("appserver").toFile());
        NetManager.init(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DriftBottleActivity throwBottle() throws Exception {
        String dataId = addNote(NoteTestSupport.addNotebook("Sea").dataId, "message", 100000L).dataId;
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

        UserInfo user = new UserInfo();
        user.phoneNumber = "13800000009";
        user.password = CommUtils.md5("secret");
        assertTrue(NetManager.sendRegisterPhoneNumber(user));
        assertTrue(NetManager.phoneCheckAndRegister(user, server.smsCode(user.phoneNumber)));
        user.loginname = user.phoneNumber;
        assertTrue(NetManager.login(user));
        CommUtils.savePreference("userid", user.userid);

        DriftBottleActivity member = throwBottle();
        assertTrue(ShadowToast.showedToast("The bottle is on its way"));
        assertTrue(member.isFinishing());
    }
}
