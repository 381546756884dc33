/*
 * Drives the notebook editor twice. First it runs in create mode and saves a notebook named in its
 * text field. Then it runs in edit mode on the saved record and renames it by leaving through the
 * back button. A cover file is written before each test so the new notebook has a built-in cover
 * to record. findBook scans every notebook by name, so the rename is checked by finding the new
 * name under the same dataId.
 */
package com.weldario.app.note;

import android.content.Intent;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A notebook created with a name and a built-in cover, then renamed. */
@RunWith(RobolectricTestRunner.class)
public class NotebookEditTest {

    @Before
    public void setUp() throws Exception {
        // Writes a three-byte cover_1.png into the cover folder. The bytes are not a real image;
        // the test only checks that this file name ends up as the new notebook's cover.
        File covers = new File(ResourceManager.NOTEBOOK_COVER_PATH);
        covers.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(covers, "cover_1.png"))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * Linear search over all notebooks that returns the first one with an equal name, or null when
     * none matches. A failed save therefore surfaces as a NullPointerException on the next field
     * read.
     */
    private NoteBookInfo findBook(String name) {
        for (NoteBookInfo book : NotebookManager.getNotebookListAll()) {
            if (name.equals(book.bookname)) return book;
        }
        return null;
    }

    @Test
    public void aNewNotebookIsSavedWithItsCoverAndCanBeRenamed() {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class).putExtra("isNew", true);
        NotebookActivity add = Robolectric.buildActivity(NotebookActivity.class, create).setup().get();
        add.et_notebook_name.setText("Recipes");
        add.findViewById(R.id.tv_diary_book_save).performClick();
        assertTrue(add.isFinishing());
        // Saving a new notebook is expected to finish the editor with result code 120.
        assertEquals(120, shadowOf(add).getResultCode());
        NoteBookInfo saved = findBook("Recipes");
        assertEquals("cover_1.png", saved.coverInfo.fileInfo.filename);

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class)
                .putExtra("isNew", false).putExtra("DataInfo", saved);
        NotebookActivity editor = Robolectric.buildActivity(NotebookActivity.class, edit).setup().get();
        assertEquals("Recipes", editor.et_notebook_name.getText().toString());
        editor.et_notebook_name.setText("Cooking");
        // The rename is saved by leaving through the back button, not a save button. Finding the
        // same dataId under the new name shows the record was updated rather than a second one
        // added.
        editor.findViewById(R.id.iv_back).performClick();
        assertEquals(saved.dataId, findBook("Cooking").dataId);
    }
}
