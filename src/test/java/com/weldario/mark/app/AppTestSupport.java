package com.weldario.mark.app;

import android.content.Intent;
import android.os.Looper;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stubserver.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the app tests share: the stub server on loopback, a signed-in account, the main looper. */
public final class AppTestSupport {
    public static AppServer server;
    public static File content;

    private AppTestSupport() {
    }

    public static String startServer() throws IOException {
        content = Files.createTempDirectory("appserver").toFile();
        server = new AppServer(0, content);
        String base = server.start();
        NetManager.init(base);
        return base;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Registers the phone number on the server, signs in as the login screen does and swaps to it. */
    public static UserInfo signIn(String phone) throws Exception {
        UserInfo user = new UserInfo();
        user.phoneNumber = phone;
        user.password = CommUtils.md5("secret");
        assertTrue(NetManager.sendRegisterPhoneNumber(user));
        assertTrue(NetManager.phoneCheckAndRegister(user, server.smsCode(phone)));
        final UserInfo login = new UserInfo();
        login.loginname = phone;
        login.password = user.password;
        final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
        UserManager.login(login, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                done.set(true);
            }

            @Override
            public void onFailed(Object... result) {
                done.set(false);
            }
        });
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
        UserManager.swapUser(login.userid, false);
        return UserManager.getUserInfo();
    }

    /** Runs the main looper, which background tasks answer on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
