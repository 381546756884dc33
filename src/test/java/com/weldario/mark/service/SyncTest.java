package com.weldario.mark.service;

import android.app.Application;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.mark.service.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncTest {

    /** A note saved on the phone is queued, mailed (JSON attached, picture in OSS) to the user's box; its delete removes the mail. */
    @Test
    public void savedNoteIsMailedAndDeleteRemovesTheMail() throws Exception {
        Application app = ServiceTestEnv.start();
        final UserInfo user = ServiceTestEnv.newUser();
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
        ServiceTestEnv.await("the note's mail", new Callable<Boolean>() {
            public Boolean call() {
                return ServiceTestEnv.greenMail.getReceivedMessagesForDomain(user.email).length == 1;
            }
        });
        MimeMessage mail = ServiceTestEnv.greenMail.getReceivedMessagesForDomain(user.email)[0];
        assertEquals(data.dataId, mail.getSubject());
        String json = attachment((MimeMultipart) mail.getContent(), data.dataId + ".json").replace("\\/", "/");
        String ossDir = json.replaceAll("(?s).*\"oss://notes-test/([^\"]*)\".*", "$1");
        assertTrue(json, OSSManager.getInstance().listObjects(ossDir).containsKey(ossDir + "lake.png"));
        assertNotNull(ServiceTestEnv.lastBroadcast("com.weldario.mark.service.data_sync", "sync_status", 103));

        final String folder = MailManager.convertMailPath(data.dataId);
        ServiceTestEnv.fileMail(user, data.dataId);
        assertEquals(1, ServiceTestEnv.countMails(user, folder));
        BaseWorker.broadcastDeleteData(user.userid, data.dataId);
        ServiceTestEnv.await("the mail's removal", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ServiceTestEnv.countMails(user, folder) == 0;
            }
        });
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
