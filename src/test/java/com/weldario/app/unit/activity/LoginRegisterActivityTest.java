/*
 * Exercises sign-up, password login, password recovery and the three social sign-in buttons
 * through the real login and recovery screens, with a server started before each test and stopped
 * after it. The helpers type into fields by id and click with a main-looper idle, so handlers
 * posted by a click run before the next step. Registration and recovery read the SMS code the
 * server recorded for the phone. waitForFinish both waits for a screen to close and checks that it
 * started the main action. UserManager is the shared state: swapUser with the device id logs the
 * user out between steps, as the isLogin assertions confirm.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    /**
     * Every test uses this phone as the account's login name.
     */
    static final String PHONE = "13800000021";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    private static void type(LoginRegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(LoginRegisterActivity activity, int id) {
        // The click runs synchronously, and the idle also runs any messages it posted to the main
        // looper.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Registers PHONE with the SMS code the stub server sent, through the registration page. */
    private static void registerByPhone(String password) throws Exception {
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Switches the login page into registration mode before the registration fields are
        // filled.
        click(activity, R.id.tv_register_or_login);
        type(activity, R.id.et_user_phone, PHONE);
        click(activity, R.id.rl_send_code);
        // The code is sent asynchronously, so the test polls the server until it has recorded one
        // for this phone.
        TestSupport.waitFor(() -> TestSupport.server.smsCode(PHONE) != null);
        type(activity, R.id.et_verify_code, TestSupport.server.smsCode(PHONE));
        type(activity, R.id.et_set_pwd, password);
        // Ticks the terms-of-service box, which comes before the register click.
        click(activity, R.id.iv_terms_of_service_state);
        click(activity, R.id.tv_register);
        waitForFinish(activity);
    }

    private static void waitForFinish(final LoginRegisterActivity activity) throws Exception {
        // Finishing can follow a network reply, so this polls instead of idling once.
        TestSupport.waitFor(activity::isFinishing);
        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // started; a successful screen must have started the main action.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(YinjiApplication.getmMainAction(), main.getAction());
    }

    private static LoginRegisterActivity logIn(String password) {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(activity, R.id.et_username, PHONE);
        type(activity, R.id.et_pwd, password);
        // Returns without waiting, so the caller decides whether to expect success through
        // waitForFinish or an error message.
        click(activity, R.id.tv_login);
        return activity;
    }

    @Test
    public void registerByPhoneThenLogInByPassword() throws Exception {
        registerByPhone("secret1");
        assertTrue(UserManager.isLogin());
        // Kept to prove that the later password login reaches the same account.
        String userid = UserManager.getInstance().getUserInfo().userid;

        // Logs out locally so the password login starts from a signed-out state.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        assertFalse(UserManager.isLogin());
        waitForFinish(logIn("secret1"));
        assertEquals(userid, UserManager.getInstance().getUserInfo().userid);
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        // signIn followed by swapUser leaves an account for PHONE while nobody is logged in.
        TestSupport.signIn(PHONE);
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        final LoginRegisterActivity activity = logIn("wrong-pw");
        final TextView notice = (TextView) activity.findViewById(R.id.tv_msg_notices);
        // The error arrives asynchronously; the test waits for the notice line to show with text,
        // then expects the screen still open and nobody logged in.
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE && notice.getText().length() > 0);
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void recoverThePasswordByPhone() throws Exception {
        TestSupport.signIn(PHONE);
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        final ReFindPasswordActivity activity = Robolectric.buildActivity(ReFindPasswordActivity.class,
                new Intent().putExtra("openState", "phoneReFind")).setup().get();
        ((EditText) activity.findViewById(R.id.et_re_find_phone_number)).setText(PHONE);
        activity.findViewById(R.id.rl_re_find_send_code).performClick();
        final TextView notice = (TextView) activity.findViewById(R.id.tv_msg_notices);
        // A notice that mentions the phone shows the code was sent, so the server's recorded code
        // is read only after that.
        TestSupport.waitFor(() -> notice.getText().toString().contains(PHONE));
        ((EditText) activity.findViewById(R.id.et_re_find_code)).setText(TestSupport.server.smsCode(PHONE));
        ((EditText) activity.findViewById(R.id.et_re_set_pwd)).setText("secret2");
        activity.findViewById(R.id.tv_submit).performClick();
        // A successful reset finishes the screen and leaves the user logged in; a fresh login then
        // proves the new password.
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(UserManager.isLogin());
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        waitForFinish(logIn("secret2"));
    }

    @Test
    public void socialSignInsReachTheirStandInsAndComeBack() throws Exception {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        for (int id : new int[]{R.id.login_wx, R.id.login_qq, R.id.login_wb}) {
            // Resetting the toast count for each button makes every check see only that button's
            // toast.
            ShadowToast.reset();
            click(activity, id);
            assertTrue(ShadowToast.shownToastCount() > 0);
            assertFalse(activity.isFinishing());
            // Each button must leave the login page in place with its login button still shown.
            assertTrue(activity.findViewById(R.id.tv_login).isShown());
        }
    }
}
