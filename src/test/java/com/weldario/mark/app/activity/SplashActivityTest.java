/*
 * Covers start-up: the application's init starts DataService, and the splash screen chooses its
 * next screen from the current user. runSplash builds the splash and either pre-grants the two
 * permissions or answers its permission request with a denial. It then advances the main looper
 * two seconds and returns the activity that was started. adAsked reads the Robolectric log, which
 * setUp clears, so each test sees only its own lines.
 */
package com.weldario.mark.app.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the application's init, then the splash moving on by who the user is. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The runner's application for the current test, fetched fresh in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    /** Fades in, passes the permission step, and returns the screen it started. */
    private Intent runSplash(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (!grant) {
            // Without the permissions, the splash's first started activity is the permission
            // request. Taking it here lets the later getNextStartedActivity return the next
            // screen.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
            // -1 is PackageManager.PERMISSION_DENIED, so the splash goes on as after a refusal.
            // The result is sent with request code 1001.
            splash.get().onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        }
        // Two seconds of looper time let the fade and any posted navigation run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(splash.get().isFinishing());
        return next;
    }

    /**
     * True only if some log line reads exactly "no ad". The device-user case expects one such
     * line, and the VIP case expects none.
     */
    private static boolean adAsked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("no ad".equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void withNoUserTheAppStartsItsServiceAndTheSplashOpensLogin() {
        assertTrue(app instanceof AppApplication);
        // The application, already created by the runner, has started DataService as its first
        // service.
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An empty stored userid leaves no signed-in user, so the splash opens login with the
        // normal flag set to true.
        CommUtils.savePreference("userid", "");
        Intent next = runSplash(false);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("normal", false));
    }

    @Test
    public void theDeviceUserGetsNoAdAndGoesHome() {
        // No one signs in during this test, so the current user is the device user.
        assertTrue(UserManager.isDidUser());
        Intent next = runSplash(true);
        assertEquals("com.weldario.app.Main", next.getAction());
        assertEquals(app.getPackageName(), next.getPackage());
        assertTrue(adAsked());
    }

    @Test
    public void aSignedInVipSkipsTheAdRequest() {
        // Switches to a named user, marks it VIP and saves the change before the splash reads it.
        UserManager.swapUser("vip-user", false);
        UserInfo user = UserManager.getUserInfo();
        user.isVip = 1;
        UserManager.modifyUserInfo(user);
        Intent next = runSplash(true);
        assertEquals("com.weldario.app.Main", next.getAction());
        assertFalse(adAsked());
    }

    @Test
    public void theSplashStoppedByThePermissionDialogMovesOnOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(app).getNextStartedActivity();
        // The splash is stopped before the denial arrives, as when the permission dialog covers
        // it. After it resumes, exactly one Main start must follow; the final null check proves
        // there is no second one.
        splash.pause().stop();
        splash.get().onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        splash.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("com.weldario.app.Main", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
