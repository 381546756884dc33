package com.weldario.mark.service;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.worker.TemplateWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExportDataServiceTest {

    /** The export action writes each note into its template page and an index.html that links them. */
    @Test
    public void exportActionWritesNotesAsHtml() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = UserManager.getUserInfo();
        TemplateWorker.loadNoteTemplate(app);
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_1500000000000";
        note.dataCategory = "1001";
        note.dataTitle = "Harbour";
        note.textContent = "<p>Boats at dawn</p>";
        new DataDao(app, user.userid).addData(note);

        Intent intent = new Intent("com.weldario.mark.service.data.export");
        intent.putExtra("userid", user.userid);
        intent.putExtra("method", "all_note");
        ExportDataService service = Robolectric.buildService(ExportDataService.class, intent).create().get();
        service.onHandleIntent(intent);

        File page = new File(FileAccessor.getInstance(user.userid).noteExportPath, note.dataId + "/" + note.dataId + ".html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("Boats at dawn"));
        String index = new String(Files.readAllBytes(new File(FileAccessor.getInstance(user.userid).userExportPath, "index.html").toPath()), "UTF-8");
        assertTrue(index, index.contains(note.dataId + ".html") && index.contains("Harbour"));
        assertNotNull(TestSupport.lastBroadcast("com.weldario.mark.service.export_data", "export_status", 0));
    }
}
