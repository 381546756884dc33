package com.weldario.mark.app;

import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stubserver.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stub server and its mail host on loopback, a signed-in user, the main looper, notes. */
public final class TestSupport {
    public static AppServer server;
    public static File content;
    public static GreenMail greenMail;
    private static int noteCount;

    private TestSupport() {
    }

    /** Starts the app's stub server and its mail host on loopback and points the running app at them. */
    public static String startServer() throws IOException {
        content = Files.createTempDirectory("appserver").toFile();
        server = new AppServer(0, content);
        String base = server.start();
        NetManager.init(base);
        greenMail = server.mailHost();
        MailConfig.smtpPort = greenMail.getSmtps().getPort();
        MailConfig.imapPort = greenMail.getImaps().getPort();
        return base;
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
        greenMail = null;
    }

    /** Registers the phone by SMS code, logs in as the login screen does and swaps to it. */
    public static UserInfo signIn(String phone) throws Exception {
        UserInfo user = new UserInfo();
        user.phoneNumber = user.loginname = phone;
        user.password = CommUtils.md5("secret");
        assertTrue(NetManager.sendRegisterPhoneNumber(user));
        assertTrue(NetManager.phoneCheckAndRegister(user, server.smsCode(phone)));
        Await login = new Await();
        UserManager.login(user, login);
        login.ok();
        UserManager.swapUser(user.userid, false);
        return user;
    }

    /** Runs the main looper, which background work answers on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) break;
            if (System.currentTimeMillis() > end) fail("timed out");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The last broadcast with this action (and, when extra is given, this int value of it), or null. */
    public static Intent lastBroadcast(String action, String extra, int value) {
        Intent found = null;
        for (Intent i : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (action.equals(i.getAction()) && (extra == null || i.getIntExtra(extra, Integer.MIN_VALUE) == value)) found = i;
        }
        return found;
    }

    /** A notebook's id comes from the clock, so two are never added in the same millisecond. */
    public static NoteBookInfo addNotebook(String name) throws Exception {
        NoteBookInfo book = new NoteBookInfo();
        book.bookname = name;
        NotebookManager.addNotebook(book);
        Thread.sleep(2);
        return book;
    }

    /** Saves a note as the editors do; its preset id keeps notes added in one millisecond apart. */
    public static NoteDataInfo addNote(String notebookId, String title, long createTime, String... tags) throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_" + (1000 + ++noteCount);
        note.notebookId = notebookId;
        note.dataTitle = title;
        note.dataDescribe = title + " text";
        note.dataContent = "<p>" + title + " text</p>";
        note.createTime = createTime;
        note.dataTags = Arrays.asList(tags);
        Await saved = new Await();
        NoteManager.asyncAddNoteData(note, saved);
        saved.ok();
        return note;
    }

    /** Waits for the one callback of a model call made on its worker thread. */
    public static class Await implements ICallBack, ICallBackManager {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile boolean success;
        private volatile Object[] result;

        @Override
        public void onSuccess(Object... objects) {
            result = objects;
            success = true;
            latch.countDown();
        }

        @Override
        public void onFailed(Object... objects) {
            result = objects;
            latch.countDown();
        }

        /** First value of a successful call. */
        public Object ok() throws InterruptedException {
            assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
            if (!success) fail("failed: " + (result.length > 0 ? result[0] : ""));
            return result.length > 0 ? result[0] : null;
        }

        /** First value of a failed call. */
        public Object failed() throws InterruptedException {
            assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
            if (success) fail("succeeded");
            return result[0];
        }
    }
}
