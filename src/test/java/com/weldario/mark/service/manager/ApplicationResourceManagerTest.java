/*
 * Checks that loadDefaultResource unpacks the bundled templates, the theme, the collection
 * template and the script into the ResourceManager paths.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationResourceManagerTest {

    /** At first start the bundled scripts, templates and themes are unpacked where the editors read them. */
    @Test
    public void firstStartInstallsDefaultTemplates() throws Exception {
        // Deletes all four directories first, so files left by an earlier run cannot make the
        // exists checks pass.
        for (String dir : new String[]{ResourceManager.TEMPLATE_PATH, ResourceManager.THEME_PATH,
                ResourceManager.COLLECTION_TEMPLATE_PATH, ResourceManager.SCRIPT_PATH}) {
            FileUtils.deleteFile(dir);
        }
        assertTrue(ApplicationResourceManager.getInstance().loadDefaultResource());

        // Each of the three templates must have its own index.html.
        for (String template : new String[]{"TheWhite", "TheOne", "TheClassic"}) {
            assertTrue(template, new File(ResourceManager.TEMPLATE_PATH, template + "/index.html").exists());
        }
        assertTrue(new File(ResourceManager.THEME_PATH, "DiaryTheme/theme.js").exists());
        assertTrue(new File(ResourceManager.COLLECTION_TEMPLATE_PATH, "TheFavorite/index.html").exists());
        assertTrue(new File(ResourceManager.SCRIPT_PATH, "jquery-1.11.3.min.js").exists());
    }
}
