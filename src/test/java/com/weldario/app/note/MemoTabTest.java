/*
 * Robolectric test of the memo tab on the home screen, covering the plain tap and the password
 * prompt. showGrid starts MainActivity and finds MemoFragment among the child fragments of the
 * fragment in ll_main_base_fragment. It then waits for the adapter to fill and lays out the
 * RecyclerView, so that tiles have view holders. tapNotebook finds a tile by notebook name, clicks
 * it and returns the intent the home activity started. Each test adds a notebook before calling
 * showGrid, so the notebook is there when the grid loads.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's memo tab: the notebook grid, a tap opens the notebook's notes or asks its password. */
@RunWith(RobolectricTestRunner.class)
public class MemoTabTest {
    private MainActivity host;
    private MemoFragment memo;

    @Before
    public void setUp() {
        // dataConnection is static and survives between tests; clearing it here lets the assertion
        // in showGrid prove that this start bound it again.
        MainFragment.dataConnection = null;
    }

    /** Starts the home screen and finds its memo tab, as the program shows it after the start. */
    private RecyclerView showGrid() throws Exception {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull("home binds the data service for the lists' sync", MainFragment.dataConnection);
        Fragment home = host.getSupportFragmentManager().findFragmentById(com.weldario.mark.app.R.id.ll_main_base_fragment);
        // Keeps the last MemoFragment found; if there is none, memo stays null and the
        // findViewById call below throws.
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof MemoFragment) memo = (MemoFragment) tab;
        }
        final RecyclerView grid = (RecyclerView) memo.getView().findViewById(R.id.rv_container);
        // The condition needs at least two items, so the grid has loaded past a single tile before
        // it is searched.
        waitFor(() -> memo.mAdapter.getItemCount() > 1);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private Intent tapNotebook(RecyclerView grid, String name) {
        // Adapter positions are used as grid positions, so the first notebook whose bookname
        // matches is the tile clicked. Its ll_root child takes the click.
        for (int i = 0; i < memo.mAdapter.getItemCount(); i++) {
            NoteBookInfo book = (NoteBookInfo) memo.mAdapter.getBookInfo().get(i);
            if (name.equals(book.bookname)) {
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_root).performClick();
                return shadowOf(host).getNextStartedActivity();
            }
        }
        // Reached only when no notebook has that name.
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void tappingANotebookOpensItsNotes() throws Exception {
        NoteBookInfo travel = addNotebook("Travel");
        Intent opened = tapNotebook(showGrid(), "Travel");
        assertEquals(NoteListActivity.class.getName(), opened.getComponent().getClassName());
        // Compares by dataId, not by object, because the extra is read back through
        // getSerializableExtra.
        assertEquals(travel.dataId, ((NoteBookInfo) opened.getSerializableExtra("DataInfo")).dataId);
    }

    @Test
    public void aLockedNotebookAsksForThePasswordFirst() throws Exception {
        NoteBookInfo diary = addNotebook("Diary");
        // A notebook password is set before the notebook is locked.
        NotebookManager.setPassword("123456");
        NotebookManager.setNoteBookLocked(diary, true);
        Intent opened = tapNotebook(showGrid(), "Diary");
        assertEquals(SetNotebookPasswordActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 tells a missing "type" extra apart from the expected 3.
        assertEquals(3, opened.getIntExtra("type", 0));
    }
}
