/*
 * Drives export end to end. A note is stored, the settings screen's export entry is tapped and
 * confirmed in its dialog, and the service start that the dialog requests is captured and handed
 * to ExportDataService by hand. The test then waits for the dialog to show its path view before
 * reading index.html from the user's folder, checking that it holds the note text and the user id.
 */
package com.weldario.mark.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.ExportDataService;
import com.weldario.mark.service.manager.ApplicationResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void exportWritesTheNotesIndexPage() throws Exception {
        ApplicationResourceManager.getInstance().loadDefaultResource();
        DataInfo note = new DataInfo();
        note.dataContent = "Harbour walk";
        note.fullContent = "<p>Harbour walk</p>";
        NoteManager.addNote(note);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_export_manager).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();

        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (export.getAction() == null) export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.weldario.mark.service.data.export", export.getAction());
        // Robolectric does not run a started service by itself, so the captured intent is
        // delivered to the service here.
        Robolectric.buildIntentService(ExportDataService.class, export).create().startCommand(0, 1);
        File index = new File(ResourceManager.YINJINOTE_PATH + File.separator
                + UserManager.getUserInfo().userid, "index.html");
        // Polls up to 100 times, each time sleeping 50 ms of real time and advancing the main
        // looper 10 ms, which gives up after about 5 s. The wait ends once the dialog holds a view
        // with id path, and the file is read either way.
        for (int i = 0; i < 100 && dialog.findViewById(R.id.path) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Harbour walk"));
        assertTrue(html, html.contains(UserManager.getUserInfo().userid));
    }
}
