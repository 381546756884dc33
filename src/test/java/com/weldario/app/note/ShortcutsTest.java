/*
 * Puts three notes into the shortcut list and hosts the shortcuts fragment in a bare activity. It
 * then simulates a drag by calling the grid's ItemTouchHelper callback by hand. The callback is
 * read by reflection from the helper attached as the grid's first item decoration. After the drag
 * ends, the order is read back from NoteManager, so the test checks what was stored, not just what
 * the adapter shows.
 */
package com.weldario.app.note;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The shortcuts tab: notes dragged into a new order keep it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * Collects titles in the order NoteManager returns the shortcut list, which is the stored
     * order under test.
     */
    private static List<String> shortcutTitles() {
        List<String> titles = new ArrayList<>();
        for (NoteDataInfo note : NoteManager.getShortcutList()) titles.add(note.dataTitle);
        return titles;
    }

    @Test
    public void draggingAShortcutSavesTheNewOrder() throws Exception {
        String book = addNotebook("Work").dataId;
        List<String> ids = new ArrayList<>();
        for (String title : asList("one", "two", "three")) ids.add(addNote(book, title, 100000L).dataId);
        // Adds the three notes as shortcuts in a single batch, in the order one, two, three.
        NoteManager.addToShortcutBatch(new ArrayList<>(ids));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShortCutFragment shortcuts = new ShortCutFragment();
        // A parent MainFragment with an empty onSelected is set before the shortcut fragment is
        // attached.
        shortcuts.setFragment(new MainFragment() {
            @Override
            public void onSelected() {
            }
        });
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shortcuts).commitNow();
        RecyclerView grid = (RecyclerView) shortcuts.getView().findViewById(R.id.main_recycler_view);
        // Measuring and laying out the grid at 1080x1920 makes it bind view holders. Without a
        // layout, findViewHolderForAdapterPosition finds nothing.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);

        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // Relies on the ItemTouchHelper being the grid's first item decoration, whose private
        // mCallback field holds the drag handling.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callbackField.get(grid.getItemDecorationAt(0));
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // Replays a drag the way ItemTouchHelper would. It selects the first item, moves it onto
        // position 2, then releases it with clearView. The order is read only after the release.
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(grid, first, grid.findViewHolderForAdapterPosition(2));
        drag.clearView(grid, first);
        // Moving "one" from position 0 to position 2 shifts the other two up, giving two, three,
        // one.
        assertEquals(asList("two", "three", "one"), shortcutTitles());
    }
}
