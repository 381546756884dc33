/*
 * Drives the favourites tab of the main screen under Robolectric and checks how its notebook rows
 * behave when clicked, dragged, edited and deleted. setUp stores a "favorite" notebook holding one
 * favourite, starts MainActivity, turns its pager to the second page and picks the recycler out of
 * the CollectFragment found among the HomeFragment's children. It then waits until that notebook
 * and the unclassified one both show as rows. Each test finds its rows through book(), reads
 * started intents with TestSupport.nextStarted and polls asynchronous outcomes with
 * TestSupport.waitFor.
 */
package com.weldario.mark.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCollectAdapter;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperViewHolder;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CollectActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The favourites tab: its books listed, one opened with its favourites, deleting books. */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    /**
     * Notebook made in setUp. Its bookId is read only after NotebookManager.addNotebook has run,
     * and the later tests check that id.
     */
    private NoteBookInfo trips;
    /**
     * Data id returned when the favourite was stored. It is compared with the opened note's extra
     * and looked up again after the book is deleted.
     */
    private String lisbon;
    /**
     * Recycler of the CollectFragment, set by the loop in setUp. It stays null if no such fragment
     * is attached, and book() would then fail.
     */
    private RecyclerView books;

    @Before
    public void setUp() throws Exception {
        // Seeds the default favourite notebook under a fixed id, which the delete test expects to
        // survive.
        NotebookManager.initDefaultNotebook("1010_1470585600008", 0, "favorite");
        trips = new NoteBookInfo();
        trips.bookname = "Trips";
        trips.ntype = "favorite";
        // Added before the favourite is built, so the favourite can take this notebook's bookId.
        NotebookManager.addNotebook(trips);
        FavoriteInfo favorite = new FavoriteInfo();
        favorite.dataTitle = "Lisbon";
        favorite.url = "http://127.0.0.1/lisbon";
        favorite.notebookId = trips.bookId;
        lisbon = FavoriteManager.editFavoriteDelay(favorite);

        // setup() runs the activity through create, start and resume, so the pager and its
        // fragments exist before they are looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The favourites list lives in a child fragment of the HomeFragment. The loop keeps the
        // view of whichever child is a CollectFragment.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_main_base_fragment);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof CollectFragment) books = fragment.getView().findViewById(R.id.rv_container);
        }
        // Rows are bound asynchronously. The drag test needs the unclassified row's position, so
        // setUp waits for both rows.
        TestSupport.waitFor(() -> book("Trips") != null && book(RuntimeEnvironment.getApplication().getString(R.string.unclassified)) != null);
    }

    /**
     * Scans only the views currently attached to the recycler and matches the notebook name
     * exactly. It returns null for a row that is off screen or has been removed, and the delete
     * test relies on that.
     */
    private RecyclerView.ViewHolder book(String name) {
        for (int i = 0; i < books.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = books.getChildViewHolder(books.getChildAt(i));
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.tv_notebook_name)).getText().toString())) return holder;
        }
        return null;
    }

    @Test
    public void aBookOpensWithItsFavourites() throws Exception {
        book("Trips").itemView.findViewById(R.id.ll_root).performClick();
        // The started intent names an action, not a class. Resolving it through the package
        // manager shows that CollectActivity is the screen that answers it.
        Intent open = TestSupport.nextStarted();
        assertEquals("com.weldario.app.CollectionList", open.getAction());
        assertEquals(CollectActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // Builds CollectActivity from the captured intent, as the system would when launching it.
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        ListView list = collect.findViewById(R.id.main_listview);
        // The adapter fills asynchronously. A count of 1 means only the Lisbon favourite was
        // loaded.
        TestSupport.waitFor(() -> collect.collectListViewAdapter.getCount() == 1);
        // The title is the notebook name followed by its item count, so one favourite in "Trips"
        // gives "Trips(1)".
        assertEquals("Trips(1)", ((TextView) collect.findViewById(R.id.tv_main_title)).getText().toString());
        // Clicks position 0 with no item view, which is enough for the list's item-click listener.
        list.performItemClick(null, 0, 0);
        Intent note = TestSupport.nextStarted();
        assertEquals(NoteViewFragmentActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(lisbon, note.getStringExtra("dataId"));
    }

    @Test
    public void aDraggedBookKeepsItsNewPlace() throws Exception {
        // Replays a drag by hand: onItemMove with the two adapter positions, then onItemClear, as
        // a touch helper does when the finger lifts. If the unclassified row sits at 0, Trips
        // moves to 0 and its id must end up at index 0 of the stored "favorite" order.
        RecyclerView.ViewHolder dragged = book("Trips");
        int to = book(RuntimeEnvironment.getApplication().getString(R.string.unclassified)).getAdapterPosition();
        ((NotebookCollectAdapter) books.getAdapter()).onItemMove(dragged.getAdapterPosition(), to);
        ((ItemTouchHelperViewHolder) dragged).onItemClear();
        TestSupport.waitFor(() -> NotebookManager.getNotebookOrder("favorite").indexOf(trips.bookId) == to);
    }

    @Test
    public void aBookIsEditedTheDefaultOneKeptAndAnotherDeleted() throws Exception {
        book("Trips").itemView.findViewById(R.id.tv_edit_float_btn).performClick();
        Intent edit = TestSupport.nextStarted();
        assertEquals(NotebookActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("favorite", edit.getStringExtra("nType"));

        // The latest dialog before any delete click, possibly null. Later comparisons use it to
        // tell whether a new dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting the default unclassified book shows only a toast. The same latest dialog
        // afterwards proves no confirmation was opened.
        book(RuntimeEnvironment.getApplication().getString(R.string.unclassified)).itemView.findViewById(R.id.iv_delete_notebook).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.def_collect_not_allow_del), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        book("Trips").itemView.findViewById(R.id.iv_delete_notebook).performClick();
        // Deleting a user notebook instead opens a new confirmation dialog, and its positive
        // button carries out the delete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the list asynchronously. After that the notebook record is gone, its
        // favourite is marked deleted and the seeded default book still exists.
        TestSupport.waitFor(() -> book("Trips") == null);
        assertNull(NotebookManager.getNoteBookInfo(trips.bookId));
        TestSupport.waitFor(() -> DataManager.getDbDataInfoById(lisbon).isDeleted == 1);
        assertNotNull(NotebookManager.getNoteBookInfo("1010_1470585600008"));
    }
}
