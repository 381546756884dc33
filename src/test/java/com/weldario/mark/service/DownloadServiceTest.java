package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.worker.TemplateWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadServiceTest {

    /** A template and a theme from the server's catalogue are downloaded and unpacked where the editors read them. */
    @Test
    public void templateAndThemeZipsAreDownloadedAndInstalled() throws Exception {
        Application app = ServiceTestEnv.start();
        TemplateWorker.broadcastDownloadTemplate(app, NetManager.getTemplateByName("Grid"));
        ThemeInfo theme = NetManager.getThemeList().get(0);
        TemplateWorker.broadcastDownloadTheme(app, theme);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.onHandleIntent(started);
        }

        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Grid/index.html").exists());
        assertTrue(new File(ResourceManager.TEMPLATE_PATH, "Grid/info.json").exists());
        assertTrue(new File(ResourceManager.THEME_PATH, theme.theme_id + "/" + theme.letter_paper + "/index.html").exists());
        assertNotNull(ServiceTestEnv.lastBroadcast("com.weldario.mark.app.download_progress_template", "progress_template", 100));
    }
}
