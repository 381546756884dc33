/*
 * Robolectric tests for ExportDataService's export action. The first test stores a note for the
 * current user, runs the all_note export directly, and checks the per-note page, the index.html
 * that links it, and the export_data broadcast. The second test starts from AccountFragment: it
 * clicks the batchesExport item, confirms the dialog, runs the service start that click queued,
 * and opens the result in LookExportActivity. It then checks the loaded url and the year-grouped
 * index. Output files are found through FileAccessor's per-user export paths.
 */
package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.LookExportActivity;
import com.weldario.app.unit.entity.PropertyModel;
import com.weldario.app.unit.fragment.AccountFragment;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.mark.service.worker.TemplateWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportDataServiceTest {

    /** The export action writes each note into its template page and an index.html that links them. */
    @Test
    public void exportActionWritesNotesAsHtml() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = UserManager.getUserInfo();
        // Loads the note template that the exported pages are built from.
        TemplateWorker.loadNoteTemplate(app);
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_1500000000000";
        note.dataCategory = "1001";
        note.dataTitle = "Harbour";
        note.textContent = "<p>Boats at dawn</p>";
        // Stores the note in the user's database so the export has something to write.
        new DataDao(app, user.userid).addData(note);

        Intent intent = new Intent("com.weldario.mark.service.data.export");
        intent.putExtra("userid", user.userid);
        // all_note asks for every note belonging to the user named in the userid extra.
        intent.putExtra("method", "all_note");
        ExportDataService service = Robolectric.buildService(ExportDataService.class, intent).create().get();
        service.onHandleIntent(intent);

        // Each note gets its own folder named by dataId, holding dataId.html with the note's
        // content.
        File page = new File(FileAccessor.getInstance(user.userid).noteExportPath, note.dataId + "/" + note.dataId + ".html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("Boats at dawn"));
        String index = new String(Files.readAllBytes(new File(FileAccessor.getInstance(user.userid).userExportPath, "index.html").toPath()), "UTF-8");
        // The index must link the note's page and show its title; the html is the failure message
        // so a mismatch can be read.
        assertTrue(index, index.contains(note.dataId + ".html") && index.contains("Harbour"));
        // An export_status of 0 is what the test expects once the export finishes.
        assertNotNull(TestSupport.lastBroadcast("com.weldario.mark.service.export_data", "export_status", 0));
    }

    /** Batch export from the Me hub: the service's export is rebuilt as a year/month index that LookExportActivity loads. */
    @Test
    public void batchExportFromTheHubOpensInLookExport() throws Exception {
        TestSupport.startServer();
        try {
            UserInfo user = TestSupport.signIn("13800000051");
            ApplicationResourceManager.getInstance().loadDefaultResource();
            // 1589700600000 ms falls in May 2020, which is why the index below is expected to
            // carry a 2020 heading.
            String dataId = TestSupport.addNote(TestSupport.addNotebook("Trips").bookId, "Harbour", 1589700600000L).dataId;
            AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
            // The hub's first fragment is the AccountFragment that holds the four item grids and
            // their item lists.
            AccountFragment fragment = (AccountFragment) hub.getSupportFragmentManager().getFragments().get(0);
            RecyclerView[] grids = {fragment.rv_part_one_container, fragment.rv_part_two_container, fragment.rv_part_third, fragment.rv_part_fourth};
            List<?>[] items = {fragment.partFirstItemList, fragment.partSecondItemList, fragment.partThirdItemList, fragment.partFourthItemList};
            // Lets the grids lay out so findViewHolderForAdapterPosition returns their item views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int g = 0; g < grids.length; g++) {
                // Searches every grid for the item tagged batchesExport and clicks it, so neither
                // its grid nor its position is fixed.
                for (int i = 0; i < items[g].size(); i++) {
                    if ("batchesExport".equals(((PropertyModel) items[g].get(i)).tag)) grids[g].findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
            // Confirms the export dialog, which queues the export service start.
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

            List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            // The export request the click queued is the last service started.
            Intent start = started.get(started.size() - 1);
            assertEquals("com.weldario.mark.service.data.export", start.getAction());
            Robolectric.buildService(ExportDataService.class, start).create().get().onHandleIntent(start);
            // Idling lets the finished export show its result dialog, whose look button opens the
            // viewer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowDialog.getLatestDialog().findViewById(R.id.look).performClick();

            Intent look = shadowOf(hub).getNextStartedActivity();
            WebView viewer = Robolectric.buildActivity(LookExportActivity.class, look).setup().get().findViewById(R.id.diary_export_container);
            File index = new File(FileAccessor.getInstance(user.userid).userExportPath, "index.html");
            // The viewer's WebView is expected to load index.html from the user's export path as a
            // file url.
            assertEquals("file://" + index.getPath(), shadowOf(viewer).getLastLoadedUrl());
            String html = new String(Files.readAllBytes(index.toPath()), "UTF-8");
            // The rebuilt index has a year heading, links the note's page by its title, and shows
            // the signed-in user's loginname.
            assertTrue(html, html.contains("<h1>2020</h1>") && html.contains(dataId + ".html\">Harbour</a>") && html.contains(user.loginname));
        } finally {
            // Stops the server even when an assertion fails.
            TestSupport.stop();
        }
    }
}
