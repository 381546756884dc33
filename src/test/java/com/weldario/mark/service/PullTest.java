/*
 * Robolectric tests of pulling data through DataService's IDataService binder. mailFromTablet
 * imitates a second device: it saves a DbDataInfo as a mail and sends it to the user's mailbox on
 * the GreenMail server. doPullData then runs, the test waits for pull_status broadcasts, and the
 * result is read back from the local database. Each test logs the binder in before pulling and
 * waits for the mail to arrive first. The first test also deletes the account and waits for the
 * pull's failure status.
 */
package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.mail.UserMailConfig;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.NewUserDao;
import com.weldario.mark.service.manager.MailManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PullTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** A note written on a second device is listed by the server, fetched by IMAP and mapped into this phone's database. */
    @Test
    public void noteFromSecondDeviceIsPulledAndInvalidAccountReportsNeedLogin() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        final UserInfo user = TestSupport.signIn("13900000002");
        DataService service = Robolectric.buildService(DataService.class).create().get();
        // The binder returned by onBind carries the login and pull calls used below.
        IDataService binder = (IDataService) service.onBind(new Intent(app, DataService.class));
        binder.userLogin(user.userid, user.password);

        NoteDataInfo note = new NoteDataInfo();
        // The data id is category 1001 followed by a timestamp one day (86400000 ms) in the past.
        note.dataId = "1001_" + (System.currentTimeMillis() - 86400000L);
        note.dataCategory = "1001";
        note.createTime = note.editTime = System.currentTimeMillis();
        note.dataContent = "<p>Written on the tablet</p>";
        final DbDataInfo data = new DbDataInfo();
        // Fills the DbDataInfo from the note; that record is what gets mailed.
        note.initDbDataInfo(data);
        mailFromTablet(app, user, data);

        binder.doPullData(user.userid);
        TestSupport.waitFor(() -> TestSupport.lastBroadcast("com.weldario.mark.service.data_pull", "pull_status", 200) != null);
        // By the time status 200 arrives, status 201 must also have been broadcast.
        assertNotNull(TestSupport.lastBroadcast("com.weldario.mark.service.data_pull", "pull_status", 201));
        DbDataInfo pulled = new DataDao(app, user.userid).findDataById(data.dataId);
        // The pulled row's textContent holds the content written on the other device.
        assertEquals("<p>Written on the tablet</p>", pulled.textContent);

        // Once the account is deleted on the server, the next pull is expected to broadcast status
        // -202.
        NetManager.deleteUser(user);
        binder.doPullData(user.userid);
        TestSupport.waitFor(() -> TestSupport.lastBroadcast("com.weldario.mark.service.data_pull", "pull_status", -202) != null);
    }

    /** A profile with no avatar, saved on a second device, is pulled into this phone's profile still without one. */
    @Test
    public void profileWithoutAvatarIsPulledWithoutAvatar() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        final UserInfo user = TestSupport.signIn("13900000032");
        IDataService binder = (IDataService) Robolectric.buildService(DataService.class).create().get().onBind(new Intent(app, DataService.class));
        binder.userLogin(user.userid, user.password);

        ProfileInfo profile = new ProfileInfo();
        profile.intro = "Written on the tablet";
        final DbDataInfo data = new DbDataInfo();
        profile.initDbDataInfo(data);
        mailFromTablet(app, user, data);

        binder.doPullData(user.userid);
        TestSupport.waitFor(() -> TestSupport.lastBroadcast("com.weldario.mark.service.data_pull", "pull_status", 200) != null);
        ProfileInfo pulled = new NewUserDao(app, user.userid).getProfile();
        assertEquals("Written on the tablet", pulled.intro);
        // No avatar was saved, so headImg is expected to come back as an empty string.
        assertEquals("", pulled.headImg);
    }

    /** Mails data to the user's mailbox as a second device does, and waits for it to arrive. */
    private static void mailFromTablet(Application app, UserInfo user, DbDataInfo data) throws Exception {
        // The mail is written to a .eml file named by dataId in the cache dir before it is sent.
        data.mailPath = new File(app.getCacheDir(), data.dataId + ".eml").getPath();
        UserMailConfig config = new UserMailConfig(user.getMailUserInfo());
        MailManager tablet = new MailManager(user);
        // Saving must succeed, and sendMail must report exactly one mail sent.
        assertTrue(tablet.saveDbInfoToMail(data, config));
        assertEquals(1, tablet.sendMail(data.mailPath, config));
        // Blocks for up to 5 seconds until one mail reaches the GreenMail inbox.
        TestSupport.greenMail.waitForIncomingEmail(5000, 1);
    }
}
