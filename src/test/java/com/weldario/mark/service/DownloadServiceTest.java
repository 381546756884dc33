/*
 * One Robolectric test that drives DownloadService by hand. A download of the server's Grid
 * template is broadcast, and every queued service start that has an action is fed to
 * onHandleIntent. The test then checks the unpacked template files and a final progress broadcast
 * of 100.
 */
package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.worker.TemplateWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** A template from the server's catalogue is downloaded and unpacked where the editors read it. */
    @Test
    public void templateAndThemeZipsAreDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        TemplateWorker.broadcastDownloadTemplate(app, NetManager.getTemplateByName("Grid"));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Drains the queue of started services and skips starts without an action. A handled
        // intent may queue more starts, and the loop picks those up too.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getAction() != null) service.onHandleIntent(started);
        }

        // The zip is unpacked into TEMPLATE_PATH/Grid, where both index.html and info.json are
        // expected.
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Grid/index.html").exists());
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Grid/info.json").exists());
        // The last template progress broadcast is expected to report 100.
        assertNotNull(TestSupport.lastBroadcast("com.weldario.mark.app.download_progress_template", "progress_template", 100));
    }
}
