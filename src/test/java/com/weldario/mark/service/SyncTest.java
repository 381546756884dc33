package com.weldario.mark.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.mark.service.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** A note saved on the phone is queued, mailed (JSON attached, picture in OSS) to the user's box; its delete removes the mail. */
    @Test
    public void savedNoteIsMailedAndDeleteRemovesTheMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        final UserInfo user = TestSupport.signIn("13900000001");
        Robolectric.buildService(DataService.class).create();
        UserManager.getInstance().userLogin(user.userid, user.password);

        File picture = new File(app.getCacheDir(), "lake.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_" + System.currentTimeMillis();
        note.dataCategory = "1001";
        note.createTime = note.editTime = System.currentTimeMillis();
        note.dataContent = "<p>Lake walk</p><img src=\"file://" + picture + "\">";
        note.filelist.add(new FileInfo(picture.getAbsolutePath()));
        final DbDataInfo data = new DbDataInfo();
        note.initDbDataInfo(data);
        new DataDao(app, user.userid).addData(data);

        BaseWorker.broadcastBuildData(user.userid, data.dataId);
        TestSupport.waitFor(() -> TestSupport.greenMail.getReceivedMessagesForDomain(user.email).length == 1);
        MimeMessage mail = TestSupport.greenMail.getReceivedMessagesForDomain(user.email)[0];
        assertEquals(data.dataId, mail.getSubject());
        String json = attachment((MimeMultipart) mail.getContent(), data.dataId + ".json").replace("\\/", "/");
        String ossDir = json.replaceAll("(?s).*\"oss://" + OSSManager.getInstance().getBucketName() + "/([^\"]*)\".*", "$1");
        assertTrue(json, OSSManager.getInstance().listObjects(ossDir).containsKey(ossDir + "lake.png"));
        assertNotNull(TestSupport.lastBroadcast("com.weldario.mark.service.data_sync", "sync_status", 103));

        final String folder = MailManager.convertMailPath(data.dataId);
        PullInfo listed = NetManager.checkoutOldData(user, 0).get(0);
        assertEquals(data.dataId + " a " + folder, listed.dataId + " " + listed.operate + " " + listed.folder);
        assertEquals(1, countMails(user, folder));
        BaseWorker.broadcastDeleteData(user.userid, data.dataId);
        TestSupport.waitFor(() -> countMails(user, folder) == 0);
    }

    /** A device user's feedback is mailed through the shared feedback mailbox, which signs in with its own password
     *  (the settings' default), not the user's. */
    @Test
    public void deviceUsersFeedbackIsMailedThroughTheFeedbackMailbox() throws Exception {
        TestSupport.startServer();
        String box = "feedback@service.example";
        TestSupport.greenMail.setUser(box, box, "feedback");
        String device = com.weldario.mark.model.manager.UserManager.getUserInfo().userid;
        assertEquals(CommUtils.getDeviceId(), device);
        Robolectric.buildService(DataService.class).create();
        UserManager.getInstance().userLogin(device, "");

        NoteDataInfo feedback = new NoteDataInfo();
        feedback.dataContent = "<p>The calendar opens slowly</p>";
        FeedbackManager.addFeedbackNew(feedback);
        TestSupport.waitFor(() -> TestSupport.greenMail.getReceivedMessagesForDomain(box).length == 1);
        assertEquals(feedback.dataId, TestSupport.greenMail.getReceivedMessagesForDomain(box)[0].getSubject());
    }

    /** Device A saves two notes and edits one; device B, a fresh app of the same user, pulls both with the edit;
     *  A deletes one for good from the trash, and B's next pull removes it. */
    @Test
    public void notesOfOneDeviceReachAnotherAndAFinalDeleteFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13900000005");
        IDataService binder = (IDataService) Robolectric.buildService(DataService.class).create().get().onBind(new Intent(app, DataService.class));
        binder.userLogin(user.userid, user.password);
        NoteDataInfo lake = TestSupport.addNote(null, "Lake", 1500000000000L);
        synced(binder, user.userid, () -> mails(user, lake.dataId) == 1);
        NoteDataInfo hill = TestSupport.addNote(null, "Hill", 1500000001000L);
        lake.dataTitle = "Lake at dusk";
        TestSupport.Await edited = new TestSupport.Await();
        NoteManager.asyncEditNoteData(lake, edited);
        edited.ok();
        synced(binder, user.userid, () -> mails(user, lake.dataId) == 2 && mails(user, hill.dataId) == 1);

        // Device B: the app without its database, signed in again; it pulls as the home screen's pull-down does.
        File database = app.getDatabasePath("mark_" + user.userid + ".db");
        UserInfo again = anotherDevice(user);
        pulled(binder, again.userid, () -> titles().equals(asList("Hill", "Lake at dusk")));

        // B's database stays aside while A, which holds the same notes, deletes Hill for good from the trash.
        File deviceB = new File(app.getCacheDir(), "device-b.db");
        Files.copy(database.toPath(), deviceB.toPath());
        TestSupport.Await trashed = new TestSupport.Await();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<>(asList(hill.dataId)), trashed);
        trashed.ok();
        synced(binder, user.userid, () -> new SyncDao(app, user.userid).findDataByAll().isEmpty());
        TrashManager.deleteTrashData(new ArrayList<>(asList(hill.dataId)));
        synced(binder, user.userid, () -> mails(user, hill.dataId) == 0);

        Files.copy(deviceB.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(asList("Hill", "Lake at dusk"), titles());
        pulled(binder, again.userid, () -> titles().equals(asList("Lake at dusk")));
    }

    /** Another device of the user: the app without its database, signed in again. */
    static UserInfo anotherDevice(UserInfo user) throws Exception {
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("mark_" + user.userid + ".db"));
        UserInfo again = new UserInfo();
        again.loginname = user.loginname;
        again.password = user.password;
        TestSupport.Await login = new TestSupport.Await();
        com.weldario.mark.model.manager.UserManager.login(again, login);
        login.ok();
        com.weldario.mark.model.manager.UserManager.swapUser(again.userid, false);
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** Syncs as the app's timer does, again after each sync has ended, until the condition holds after a sync that
     *  ran (not one skipped because the app's own sync of a saved note ran). */
    static void synced(IDataService binder, String userid, Callable<Boolean> done) throws Exception {
        TestSupport.waitFor(() -> ended(() -> binder.doSyncData(userid)) != 103 && done.call());
    }

    /** Pulls as the home pull-down does, again after each pull and its sync have ended, until the condition holds. */
    static void pulled(IDataService binder, String userid, Callable<Boolean> done) throws Exception {
        TestSupport.waitFor(() -> {
            ended(() -> binder.doPullAndSyncData(userid));
            return done.call();
        });
    }

    /** Asks for the work and waits for the end broadcast of its sync (the last step of a pull and sync), a "data_sync"
     *  with the final status and its message, as the home screen's receiver waits for it; returns that status. */
    private static int ended(Callable<Boolean> request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Integer[] status = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("sync_msg")) status[0] = intent.getIntExtra("sync_status", 0);
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.weldario.mark.service.data_sync"));
        request.call();
        TestSupport.waitFor(() -> status[0] != null);
        app.unregisterReceiver(receiver);
        return status[0];
    }

    static int mails(UserInfo user, String dataId) throws Exception {
        int n = 0;
        for (MimeMessage m : TestSupport.greenMail.getReceivedMessagesForDomain(user.email)) if (dataId.equals(m.getSubject())) n++;
        return n;
    }

    /** The titles of the notes the app lists, sorted. */
    private static List<String> titles() throws Exception {
        TestSupport.Await listed = new TestSupport.Await();
        NoteManager.asyncGetDataByCalendar(false, 0, 0, 0, 0, listed);
        List<String> titles = new ArrayList<>();
        for (Object note : (List<?>) listed.ok()) titles.add(((NoteDataInfo) note).dataTitle);
        Collections.sort(titles);
        return titles;
    }

    private static int countMails(UserInfo user, String folderName) throws Exception {
        Store store = TestSupport.greenMail.getImaps().createStore();
        store.connect(user.email, user.password);
        Folder folder = store.getFolder(folderName);
        int n = folder.exists() ? folder.getMessageCount() : 0;
        store.close();
        return n;
    }

    private static String attachment(MimeMultipart parts, String name) throws Exception {
        for (int i = 0; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            if (name.equals(part.getFileName())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                part.getDataHandler().writeTo(out);
                return out.toString("UTF-8");
            }
        }
        throw new AssertionError("no attachment " + name);
    }
}
