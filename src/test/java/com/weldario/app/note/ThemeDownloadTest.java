/*
 * Runs against the local test server started through TestSupport. The theme gallery loads the
 * server's theme list, and a tap on the first theme queues service starts. Robolectric only
 * records those starts, so the test runs each download service by hand. It then polls the main
 * looper until the success mark shows. Finally it builds the preview activity from the intent the
 * gallery started and checks which local page it loads, then stops the server.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebTemplateBrowseActivity;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.service.DownloadService;
import com.weldario.mark.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The theme gallery online: the server's themes are listed; a tap downloads one, then its preview shows the theme's page. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    @Test
    public void aServerThemeIsDownloadedAndPreviewed() throws Exception {
        TestSupport.startServer();
        final ThemeSelectActivity gallery = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        // The title text fills in once the server list has arrived, so the test polls until then.
        waitFor(() -> gallery.tv_template_title.length() > 0);
        assertEquals("Travel", gallery.tv_template_title.getText().toString());
        // A theme not yet on disk offers Download.
        assertEquals("Download", gallery.tv_template_down.getText().toString());

        gallery.gl_wheel_template.performItemClick(gallery.gl_wheel_template.getSelectedView(), 0, 0);
        // Drains every service start the application recorded. Only intents with an action are fed
        // to a fresh DownloadService, each one created and started once.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getAction() != null) Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        }
        waitFor(() -> {
            // Each poll advances the main looper clock by 200 ms, so delayed posts from the
            // download get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return gallery.view_down_success_bg.getVisibility() == View.VISIBLE;
        });
        // After the download, the same button offers to use the theme.
        assertEquals("Use now", gallery.tv_template_down.getText().toString());
        WebTemplateBrowseActivity preview = Robolectric.buildActivity(WebTemplateBrowseActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) preview.findViewById(R.id.dwv_template_view)).getLastLoadDataWithBaseURL().baseUrl;
        // The preview loads its page with a base URL inside the themes folder, at the travel
        // theme's TravelDay paper, so relative files resolve against the downloaded copy.
        assertEquals("file://" + ResourceManager.THEME_PATH + "/travel/TravelDay/", page);
        TestSupport.stop();
    }
}
