/*
 * Robolectric tests for TemplateManager and related managers, each run against the server
 * TestSupport starts in setUp and stops in tearDown. They cover the theme list when online and
 * when offline, theme template lookups before and after the server stops, restoring a deleted
 * template every time it is requested, and adding a shared note to favourites. getThemeList is
 * read through themeIds, so assertions check the order of the list as well as its contents.
 */
package com.weldario.mark.model.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.TestSupport.Await;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.ThemeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Theme lists and favourites, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @Before
    public void setUp() throws IOException {
        // Each test gets its own server, which tearDown stops, so no test's server outlives it.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /**
     * Keeps theme ids in the order getThemeList returns them, so list equality checks ordering
     * too.
     */
    private static ArrayList<String> themeIds(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        for (ThemeInfo theme : TemplateManager.getThemeList(context)) ids.add(theme.theme_id);
        return ids;
    }

    @Test
    public void themeListComesFromServerOnlineAndFromInfoJsonOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the theme folder first so only the folders written below exist locally.
        FileUtils.deleteFile(ResourceManager.THEME_PATH);
        String[][] themes = {{"sea", "2"}, {"hill", "5"}};
        for (String[] theme : themes) {
            File folder = new File(ResourceManager.THEME_PATH, theme[0]);
            folder.mkdirs();
            // Each theme folder gets an info.json with its id and order: sea has order 2 and hill
            // has order 5.
            FileUtils.saveContentToFile("{\"theme_id\":\"" + theme[0] + "\",\"order\":" + theme[1] + "}", new File(folder, "info.json"));
        }
        // A folder with no info.json; the offline assertion lists only hill and sea, so this
        // folder is expected to be skipped.
        new File(ResourceManager.THEME_PATH, "empty").mkdirs();
        // While a network is active, the list comes from the server, whose first theme is travel,
        // and not from the local folders.
        assertEquals("travel", themeIds(context).get(0));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline to the manager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the list is built from the info.json files, and hill (order 5) is expected
        // before sea (order 2).
        assertEquals(Arrays.asList("hill", "sea"), themeIds(context));
    }

    @Test
    public void themeTemplatesAnswerEvenWhenTheServerFails() throws Exception {
        Await listed = new Await();
        TemplateManager.asyncGetTemplateListByThemeId("travel", listed);
        // The server's travel theme is expected to have exactly one template.
        assertEquals(1, ((ArrayList<?>) listed.ok()).size());
        // Once the server is stopped, the same request must reach the failure callback with the
        // message below rather than never answering.
        TestSupport.server.stop();
        Await failed = new Await();
        TemplateManager.asyncGetTemplateListByThemeId("travel", failed);
        assertEquals("加载失败", failed.failed());
    }

    @Test
    public void missingTemplateIsRestoredEachTimeItIsAskedFor() {
        File index = new File(ResourceManager.TEMPLATE_PATH, "TheWhite/index.html");
        ArrayList<String> wanted = new ArrayList<String>(Arrays.asList("file://" + index.getAbsolutePath()));
        // Twelve rounds show that the template is restored on every request, not just the first
        // one.
        for (int i = 0; i < 12; i++) {
            // Deleting the parent removes the whole TheWhite template folder along with
            // index.html.
            FileUtils.deleteFile(index.getParent());
            assertTrue(ResourceManager.getInstance().checkLoadFileList(wanted));
            assertTrue("ask " + i, index.exists());
        }
    }

    @Test
    public void favouriteAddedByUrlIsListed() throws Exception {
        TestSupport.signIn("13800000021");
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_1500000000000";
        note.dataTitle = "Trip";
        Await shared = new Await();
        // Sharing fills note.shareUrl, which addFavorite uses next.
        DataManager.shareUrl(UserManager.getUserInfo(), note, shared);
        shared.ok();
        Await added = new Await();
        FavoriteManager.addFavorite(note.shareUrl, "web", added);
        assertEquals("ok", added.ok());
        // Checking out changes from 0 lists the new favourite first, with category 1006.
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(UserManager.getUserInfo(), 0);
        assertEquals("1006", changes.get(0).getCategoryIdBydataId());

        Await refused = new Await();
        // A share url the server does not know must end in the failure callback.
        FavoriteManager.addFavorite(note.shareUrl + "-missing", "web", refused);
        refused.failed();
    }
}
