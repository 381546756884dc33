/*
 * Tests the theme gallery with no active network. setUp clears the network info and deletes the
 * themes folder. Each test then installs themes by writing a folder holding an info.json and a
 * paper page. With installed themes, the gallery lists them from disk. With an empty themes
 * folder, it shows its network error view. Results are awaited by polling, since the gallery fills
 * in after setup.
 */
package com.weldario.app.note;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The theme gallery offline: the installed themes from their info.json, or the no-network page. */
@RunWith(RobolectricTestRunner.class)
public class ThemeGalleryTest {

    @Before
    public void setUp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the gallery is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Every test starts with no themes on disk.
        delete(new File(ResourceManager.THEME_PATH));
    }

    /**
     * Removes depth first, children before parents, because File.delete fails on a non-empty
     * folder. listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /**
     * Lays out themeId/info.json and themeId/paper/index.html. The id, name, paper and order are
     * pasted into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private static void install(String themeId, String name, String paper, int order) throws IOException {
        File theme = new File(ResourceManager.THEME_PATH, themeId);
        new File(theme, paper).mkdirs();
        try (FileWriter info = new FileWriter(new File(theme, "info.json"))) {
            info.write("{\"theme_id\":\"" + themeId + "\",\"theme_name\":\"" + name + "\",\"theme_desc\":\"about " + name
                    + "\",\"letter_paper\":\"" + paper + "\",\"order\":" + order + "}");
        }
        new File(theme, paper + "/index.html").createNewFile();
    }

    @Test
    public void offlineTheInstalledThemesAreListedReadyToUse() throws Exception {
        install("TodoTheme", "To-do", "TodoOne", 1);
        install("DiaryTheme", "Diary", "DiaryOne", 2);
        final ThemeSelectActivity gallery = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        // Polls until both the wheel adapter and the title text are set.
        waitFor(() -> gallery.gl_wheel_template.getAdapter() != null && gallery.tv_template_title.length() > 0);
        assertEquals(2, gallery.gl_wheel_template.getAdapter().getCount());
        // The title shows Diary, the theme given the higher order of the two. An installed theme
        // offers Use now instead of Download.
        assertEquals("Diary", gallery.tv_template_title.getText().toString());
        assertEquals("Use now", gallery.tv_template_down.getText().toString());
    }

    @Test
    public void offlineWithoutThemesTheNetworkErrorShows() throws Exception {
        // The folder exists but is empty, so there is nothing installed to list.
        new File(ResourceManager.THEME_PATH).mkdirs();
        final ThemeSelectActivity gallery = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        final View error = gallery.findViewById(R.id.rl_net_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
