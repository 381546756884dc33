package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.OSSManager;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.database.NewUserDao;
import com.weldario.mark.service.manager.MailManager;
import com.weldario.stubserver.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.search.SubjectTerm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the service tests: one mail server (GreenMail), app server stand-in and OSS folder on loopback, and users on them. */
public final class ServiceTestEnv {
    public static GreenMail greenMail;
    public static AppServer appServer;
    private static String base;
    private static File dir;
    private static int phones;

    public static synchronized Application start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        CommUtils.initUitls(app);
        ServiceContextUtils.initUitls(app);
        if (appServer == null) {
            greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS)}));
            greenMail.start();
            dir = Files.createTempDirectory("service-test").toFile();
            appServer = new AppServer(0, new File(dir, "server"));
            base = appServer.start();
        }
        MailConfig.init("cn");
        MailConfig.smtpPort = greenMail.getSmtps().getPort();
        MailConfig.imapPort = greenMail.getImaps().getPort();
        NetManager.init(base);
        OSSManager.init("file:" + new File(dir, "oss"), "notes-test");
        return app;
    }

    /** Signs a new user up on the server by SMS code, gives it its mailbox and stores it as this phone's user. */
    public static UserInfo newUser() throws IOException {
        UserInfo user = new UserInfo();
        user.phoneNumber = String.format("1390000%04d", ++phones);
        user.password = "pw" + phones;
        NetManager.sendRegisterPhoneNumber(user);
        assertTrue(NetManager.phoneCheckAndRegister(user, appServer.smsCode(user.phoneNumber)));
        greenMail.setUser(user.email, user.email, user.password);
        new NewUserDao(CommUtils.getContext(), user.userid).updateUser(user);
        return user;
    }

    /** What the mail server does with a data mail that reaches INBOX: files it under the data's folder. */
    public static void fileMail(UserInfo user, String dataId) throws Exception {
        Store store = greenMail.getImaps().createStore();
        store.connect(user.email, user.password);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        Folder folder = store.getFolder(MailManager.convertMailPath(dataId));
        if (!folder.exists()) folder.create(Folder.HOLDS_MESSAGES);
        Message[] found = inbox.search(new SubjectTerm(dataId));
        inbox.copyMessages(found, folder);
        for (Message m : found) m.setFlag(Flags.Flag.DELETED, true);
        inbox.close(true);
        store.close();
    }

    public static int countMails(UserInfo user, String folderName) throws Exception {
        Store store = greenMail.getImaps().createStore();
        store.connect(user.email, user.password);
        Folder folder = store.getFolder(folderName);
        int n = folder.exists() ? folder.getMessageCount() : 0;
        store.close();
        return n;
    }

    /** Runs the main looper until the condition holds (the service works on its own threads). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The last broadcast sent with this action, or null. */
    public static Intent lastBroadcast(String action, String extra, int value) {
        Intent found = null;
        for (Intent i : new java.util.ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (action.equals(i.getAction()) && (extra == null || i.getIntExtra(extra, Integer.MIN_VALUE) == value)) found = i;
        }
        return found;
    }
}
