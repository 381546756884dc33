/*
 * Robolectric tests for UserManager's account flow against the server at base. They cover
 * registration by SMS code, password login, reuse of a saved token, switching between the device
 * user and a signed-in user, and moving an account left by an older version onto a newly
 * registered one. register is the shared step: it walks the full sign-up and checks on the way
 * that a wrong code is refused. The assertions read state from stored preferences and from
 * broadcasts recorded by TestSupport.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.TestSupport.Await;
import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    private static final String PHONE = "13800000011";
    /**
     * URL of the server started in setUp, used below to post a login from a second client.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        base = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /**
     * Requests the SMS code, checks that a wrong code fails, then registers with the code the
     * server holds for PHONE. The success callback is expected to hand back the same UserInfo
     * object.
     */
    private UserInfo register() throws InterruptedException {
        UserInfo user = new UserInfo();
        user.phoneNumber = PHONE;
        user.password = CommUtils.md5("secret");
        Await sent = new Await();
        UserManager.sendRegisterPhoneNumber(user, sent);
        sent.ok();
        Await wrongCode = new Await();
        UserManager.phoneCheckAndRegister(user, "wrong", wrongCode);
        wrongCode.failed();
        Await registered = new Await();
        UserManager.phoneCheckAndRegister(user, TestSupport.server.smsCode(PHONE), registered);
        assertEquals(user, registered.ok());
        return user;
    }

    /**
     * Builds a login request for PHONE, hashing the password with md5 as register does, so only
     * login("secret") matches the registered account.
     */
    private UserInfo login(String password) {
        UserInfo user = new UserInfo();
        user.loginname = PHONE;
        user.password = CommUtils.md5(password);
        return user;
    }

    @Test
    public void registerLogInAndLogInAgainWithSavedToken() throws Exception {
        UserInfo registered = register();
        UserInfo refused = login("wrong");
        Await failed = new Await();
        UserManager.login(refused, failed);
        // A refused login returns the UserInfo through the failure path with a non-empty errorMsg.
        assertFalse(((UserInfo) failed.failed()).errorMsg.isEmpty());

        UserInfo user = login("secret");
        Await loggedIn = new Await();
        UserManager.login(user, loggedIn);
        loggedIn.ok();
        // A successful login fills userid in the object passed in, and it matches the registered
        // account.
        assertEquals(registered.userid, user.userid);
        // After swapping to the user, a token is kept in preferences under token_ followed by the
        // userid.
        UserManager.swapUser(user.userid, false);
        assertFalse(CommUtils.getPreference("token_" + user.userid, "").isEmpty());

        Await again = new Await();
        // With the saved token, fetching the user's info succeeds without a new login.
        UserManager.getUserInfo(UserManager.getUserInfo(), again);
        assertEquals(registered.userid, ((UserInfo) again.ok()).userid);

        // A second login for the same account, posted straight to the server from another
        // connection.
        HttpURLConnection other = (HttpURLConnection) new URL(base).openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("a=login&loginname=" + PHONE + "&password=" + CommUtils.md5("secret")).getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());
        Await stale = new Await();
        UserManager.getUserInfo(UserManager.getUserInfo(), stale);
        // After the other login, the token this client saved is expected to be refused.
        stale.failed();
    }

    @Test
    public void switchesBetweenDeviceUserAndSignedInUser() throws Exception {
        // Before anyone signs in, the current user is the device user, whose userid is the device
        // id.
        String device = UserManager.getUserInfo().userid;
        assertEquals(CommUtils.getDeviceId(), device);
        assertTrue(UserManager.isDidUser());
        assertFalse(UserManager.isLogin());

        UserInfo user = register();
        UserManager.swapUser(user.userid, false);
        assertTrue(UserManager.isLogin());
        assertEquals(user.userid, UserManager.getUserInfo().userid);
        assertEquals(PHONE, UserManager.getUserInfo().phoneNumber);
        // The swap is announced by a SWAP_USER broadcast whose SwapUserInfo goes from the device
        // user to the new user.
        SwapUserInfo swap = (SwapUserInfo) TestSupport.lastBroadcast("com.weldario.mark.app.service.SWAP_USER", null, 0)
                .getSerializableExtra("swapUserInfo");
        assertEquals(device, swap.fromUser);
        assertEquals(user.userid, swap.toUser);
        // A user swapped in right after registration needs no info update.
        assertFalse(UserManager.isNeedUpdateUserInfo());

        // Swapping to the device id brings the device user back.
        UserManager.swapUser(CommUtils.getDeviceId(), false);
        assertTrue(UserManager.isDidUser());
        assertEquals(device, UserManager.getUserInfo().userid);
    }

    @Test
    public void signedInUserFromAnOlderVersionMustLogInAgainAndMovesData() throws Exception {
        UserInfo old = new UserInfo();
        old.userid = "old-account";
        // Writing only the userid preference sets up the state an older version left behind:
        // isLogin is true, but the user info must be updated.
        CommUtils.savePreference("userid", old.userid);
        assertTrue(UserManager.isLogin());
        assertTrue(UserManager.isNeedUpdateUserInfo());

        UserInfo user = register();
        // The freshly registered user is also reported as needing an update; swapUserToUserId is
        // the step that moves across to it.
        assertTrue(UserManager.isNeedUpdateUserInfo(user));
        UserManager.swapUserToUserId(user);
        SwapUserInfo swap = (SwapUserInfo) TestSupport.lastBroadcast("com.weldario.mark.app.service.SWAP_USER", null, 0)
                .getSerializableExtra("swapUserInfo");
        // The broadcast names the old account as the source and marks the target as newly
        // registered.
        assertTrue(swap.isToUserNewReg);
        assertEquals("old-account", swap.fromUser);
        // After the swap, no update is needed.
        assertFalse(UserManager.isNeedUpdateUserInfo());
    }
}
