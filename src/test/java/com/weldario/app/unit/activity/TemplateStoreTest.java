/*
 * Checks the template store: listing templates from the server, downloading a free one and
 * applying it, and refusing a locked one. openDetail finds a template by protocol_name in the
 * grid's adapter, clicks its tile and builds the detail screen from the intent the store started,
 * after checking that the passed list and index point at that same template. Installation is seen
 * on disk under ResourceManager.TEMPLATE_PATH, and the chosen template comes back through the
 * store's result.
 */
package com.weldario.app.unit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.weldario.app.unit.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.downloadmanager.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateStoreTest {

    /** Taps the store's tile of the template and opens the detail screen it starts. */
    @SuppressWarnings("unchecked")
    private static TemplateDetailActivity openDetail(TemplateSelectActivity store, String protocolName) {
        GridView grid = (GridView) store.findViewById(R.id.gv_template);
        // A linear search over the adapter, in which the first entry with a matching protocol name
        // wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (protocolName.equals(((TemplateInfo) grid.getAdapter().getItem(i)).protocol_name)) {
                // A fresh view from getView is clicked, so the click handling has to sit on each
                // tile view and not on the grid.
                grid.getAdapter().getView(i, null, grid).performClick();
                Intent detail = shadowOf(store).getNextStartedActivity();
                ArrayList<TemplateInfo> list = (ArrayList<TemplateInfo>) detail.getSerializableExtra("list");
                // A missing "index" extra yields -1, and list.get then throws, which fails the
                // test as well.
                assertEquals(protocolName, list.get(detail.getIntExtra("index", -1)).protocol_name);
                return Robolectric.buildActivity(TemplateDetailActivity.class, detail).setup().get();
            }
        }
        // Reached only when no tile has this protocol name.
        throw new AssertionError(protocolName + " is not listed");
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void listDownloadOneAndLockedStaysLocked() throws Exception {
        TestSupport.signIn("13800000061");
        final TemplateSelectActivity store = Robolectric.buildActivity(TemplateSelectActivity.class).setup().get();
        final GridView grid = (GridView) store.findViewById(R.id.gv_template);
        // The grid fills asynchronously after the server answers.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);

        final TemplateDetailActivity grid_ = openDetail(store, "Grid");
        grid_.findViewById(R.id.rl_template_down).performClick();
        final File installed = new File(ResourceManager.TEMPLATE_PATH + File.separator + "Grid", "info.json");
        // The download runs in the background, and the appearing file marks the template as
        // installed.
        TestSupport.waitFor(installed::exists);
        // On an installed template the same button applies it: the store finishes with result code
        // 1120 and the template's name.
        grid_.findViewById(R.id.rl_template_down).performClick();
        assertTrue(store.isFinishing());
        assertEquals(1120, shadowOf(store).getResultCode());
        assertEquals("Grid", shadowOf(store).getResultIntent().getStringExtra("template_save_name"));

        // A new store instance is opened because the first one has finished.
        TemplateSelectActivity again = Robolectric.buildActivity(TemplateSelectActivity.class).setup().get();
        final GridView grid2 = (GridView) again.findViewById(R.id.gv_template);
        TestSupport.waitFor(() -> grid2.getAdapter().getCount() > 0);
        TemplateDetailActivity starry = openDetail(again, "Starry");
        starry.findViewById(R.id.rl_template_down).performClick();
        // Idling lets the work posted by the click show the unlock dialog.
        ShadowLooper.idleMainLooper();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertNotNull(unlock);
        assertTrue(unlock.isShowing());
        // Without unlocking, nothing is installed and the detail screen stays open.
        assertFalse(new File(ResourceManager.TEMPLATE_PATH + File.separator + "Starry", "info.json").exists());
        assertFalse(starry.isFinishing());
    }
}
