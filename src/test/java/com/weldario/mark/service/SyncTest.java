package com.weldario.mark.service;

import android.app.Application;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.DataDao;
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

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        TestSupport.startMail();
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
        TestSupport.fileMail(user, data.dataId);
        assertEquals(1, countMails(user, folder));
        BaseWorker.broadcastDeleteData(user.userid, data.dataId);
        TestSupport.waitFor(() -> countMails(user, folder) == 0);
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
