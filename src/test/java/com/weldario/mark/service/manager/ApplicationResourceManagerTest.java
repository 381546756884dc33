package com.weldario.mark.service.manager;

import android.content.Intent;

import com.weldario.mark.service.ServiceTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApplicationResourceManagerTest {

    /** At first start the bundled templates and themes are unpacked, and the server's missing theme is sent for download. */
    @Test
    public void firstStartInstallsDefaultTemplates() throws Exception {
        ServiceTestEnv.start();
        assertTrue(ApplicationResourceManager.getInstance().loadDefaultResource());

        for (String template : new String[]{"TheWhite", "TheOne", "TheClassic"}) {
            assertTrue(template, new File(ResourceManager.TEMPLATE_PATH, template + "/index.html").exists());
        }
        assertTrue(new File(ResourceManager.THEME_PATH, "DiaryTheme/theme.js").exists());
        assertTrue(new File(ResourceManager.COLLECTION_TEMPLATE_PATH, "TheFavorite/index.html").exists());
        assertTrue(new File(ResourceManager.SCRIPT_PATH, "jquery-1.11.3.min.js").exists());
        String themeDownload = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.weldario.mark.app.theme.download".equals(started.getAction())) themeDownload = started.getStringExtra("BaseName");
        }
        assertEquals("travel", themeDownload);
    }
}
