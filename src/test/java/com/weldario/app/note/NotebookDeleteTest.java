/*
 * Checks through the notebook editor that deleting a notebook is refused with a toast while it
 * still holds a note, and goes through after a confirm dialog once it is empty. The edit helper
 * opens the editor on an existing notebook and presses its delete row. Each call therefore leaves
 * either a toast or a dialog behind, and the test reads whichever appeared. Notebooks and notes
 * are seeded through the shared test helpers before any screen is built.
 */
package com.weldario.app.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Deleting a notebook is refused while it holds notes, and done once it is empty. */
@RunWith(RobolectricTestRunner.class)
public class NotebookDeleteTest {

    /**
     * Builds the editor for an existing notebook (isNew false, the notebook passed as DataInfo)
     * through its whole lifecycle and presses delete. The caller then inspects the toast or dialog
     * that results.
     */
    private static NotebookActivity edit(NoteBookInfo book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class)
                .putExtra("isNew", false).putExtra("DataInfo", book);
        NotebookActivity editor = Robolectric.buildActivity(NotebookActivity.class, intent).setup().get();
        editor.findViewById(R.id.ll_del_notebook).performClick();
        return editor;
    }

    @Test
    public void onlyAnEmptyNotebookCanBeDeleted() throws Exception {
        NoteBookInfo full = addNotebook("Full");
        addNote(full.dataId, "kept", 100000L);
        NoteBookInfo empty = addNotebook("Empty");

        edit(full);
        assertEquals("The notebook still holds notes and can't be deleted", ShadowToast.getTextOfLatestToast());
        // When the notebook still holds a note, no confirm dialog may appear at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        final NotebookActivity editor = edit(empty);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the editor is finishing, and only then reads the store.
        waitFor(editor::isFinishing);
        assertNull(NotebookManager.getNoteBookInfo(empty.dataId));
        // The notebook that holds a note is untouched by the other one's deletion.
        assertEquals("Full", NotebookManager.getNoteBookInfo(full.dataId).bookname);
    }
}
