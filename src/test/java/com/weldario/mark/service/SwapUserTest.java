/*
 * Robolectric tests of user swaps handled by a running DataService. Each test creates the service,
 * sends a swap through BaseWorker.broadcastSwapUser, and idles the main looper so the broadcast is
 * handled. The first test checks that a note written by the device user moves to a newly
 * registered user and is no longer in the device user's database. The second swaps to the same
 * signed-in user twice and checks that the replaced UserInstance's subTaskThread ends.
 */
package com.weldario.mark.service;

import android.app.Application;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.NewUserDao;
import com.weldario.mark.service.instance.UserInstance;
import com.weldario.mark.service.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SwapUserTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** The notes written before signing in (device user) move to the newly registered user. */
    @Test
    public void deviceUsersNotesMoveToNewlyRegisteredUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        UserInfo device = new UserInfo();
        device.userid = CommUtils.getDeviceId();
        device.username = device.userid;
        // Records the device user in its own database before any note is written for it.
        new NewUserDao(app, device.userid).updateUser(device);
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_1500000000000";
        note.dataCategory = "1001";
        note.textContent = "<p>before signing in</p>";
        // The note is stored under the device user, as notes are before signing in.
        new DataDao(app, device.userid).addData(note);
        UserInfo user = TestSupport.signIn("13900000003");
        // The service is created so that it is running when the swap broadcast arrives.
        Robolectric.buildService(DataService.class).create();

        SwapUserInfo swap = new SwapUserInfo();
        swap.fromUser = device.userid;
        swap.toUser = user.userid;
        // isToUserNewReg marks the target as newly registered, the case in which the device user's
        // notes move.
        swap.isToUserNewReg = true;
        BaseWorker.broadcastSwapUser(user.userid, swap);
        // Idling the main looper lets the swap broadcast be handled before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("<p>before signing in</p>", new DataDao(app, user.userid).findDataById(note.dataId).textContent);
        // After the move, the note is gone from the device user's database.
        assertNull(new DataDao(app, device.userid).findDataById(note.dataId));
    }

    /** Swapping to the signed-in user again replaces its instance; the old one's worker thread stops. */
    @Test
    public void swapToTheSameUserStopsTheReplacedWorker() throws Exception {
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13900000005");
        Robolectric.buildService(DataService.class).create();
        SwapUserInfo swap = new SwapUserInfo();
        // The source and the target are the same signed-in user.
        swap.fromUser = swap.toUser = user.userid;
        BaseWorker.broadcastSwapUser(user.userid, swap);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The instance made by the first swap, which the second swap is expected to replace.
        UserInstance replaced = UserManager.getInstance().getUserInstance(user.userid);

        BaseWorker.broadcastSwapUser(user.userid, swap);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Waits up to 5 seconds for the replaced instance's worker thread to finish.
        replaced.subTaskThread.join(5000);
        assertFalse(replaced.subTaskThread.isAlive());
    }
}
