package com.weldario.app.unit;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stubserver.AppServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;

/**
 * The program's application start (init) for tests of this part, with the stub server on loopback
 * in place of the app's server.
 */
public class UnitTestApplication extends YinjiApplication {
    public static AppServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        try {
            server = new AppServer(0, Files.createTempDirectory("appserver").toFile());
            NetManager.init(server.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }

    /** Registers a phone account on the stub server and switches to it, as the registration page does. */
    public static UserInfo registerAndLogIn(String phone, String password) {
        final UserInfo user = new UserInfo();
        user.phoneNumber = phone;
        user.password = CommUtils.md5(password);
        final Object[] result = new Object[1];
        ICallBack done = new ICallBack() {
            public void onSuccess(Object... objs) {
                result[0] = Boolean.TRUE;
            }

            public void onFailed(Object... objs) {
                result[0] = Boolean.FALSE;
            }
        };
        UserManager.sendRegisterPhoneNumber(user, done);
        waitFor(new Condition() {
            public boolean holds() {
                return result[0] != null;
            }
        });
        result[0] = null;
        UserManager.phoneCheckAndRegister(user, server.smsCode(phone), done);
        waitFor(new Condition() {
            public boolean holds() {
                return result[0] != null;
            }
        });
        if (!Boolean.TRUE.equals(result[0])) throw new AssertionError("registration refused");
        UserManager.getInstance().swapUser(user.userid, false);
        return user;
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (background calls post back to it). */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
