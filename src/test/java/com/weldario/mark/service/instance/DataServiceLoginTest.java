/*
 * Checks that logging a user in through the in-process DataService binder sets up that user's
 * UserInstance, and that destroying the service asks for a restart. The test starts the test
 * server, signs a user in, builds and binds the service, logs in, inspects the instance, then
 * destroys the service. tearDown calls TestSupport.stop after each test.
 */
package com.weldario.mark.service.instance;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.DataService;
import com.weldario.mark.service.IDataService;
import com.weldario.mark.service.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DataServiceLoginTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** DataService bound in the app's own process; userLogin starts the user's worker thread and 2-minute timer. */
    @Test
    public void boundInProcessLoginStartsWorkerAndTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13900000004");
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create();
        // The cast holds only because onBind returns an object that implements IDataService
        // directly, as it does when the service runs in the test's own process.
        IDataService binder = (IDataService) controller.get().onBind(new Intent(app, DataService.class));

        assertTrue(binder.userLogin(user.userid, user.password));
        UserInstance instance = UserManager.getInstance().getUserInstance(user.userid);
        assertEquals(user.email, instance.userInfo.email);
        assertTrue(instance.isActive);
        assertTrue(instance.subTaskThread.isAlive());
        // A true result from cancel() shows the task was still scheduled. Cancelling it also keeps
        // it from firing later in the run.
        assertTrue("timer task scheduled", instance.pullTask.cancel());

        // Clears the intents recorded during create and login, so the next started service can
        // only come from destroy.
        shadowOf(app).clearStartedServices();
        controller.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("weldario.mark.service", restart.getAction());
        assertEquals(app.getPackageName(), restart.getPackage());
    }
}
