/*
 * Robolectric tests of NoteListActivity, opened with a notebook, a tag or a day in the intent.
 * setUp stores three notes in "Work" and one in "Other"; the notes are b at 100000, a at 300000
 * and c at 200000, and b and c carry "red". open builds the activity and waits until its isGetData
 * flag clears. layout runs the main looper briefly and then lays out the grid, so view holders
 * exist before they are clicked. titles reads the adapter's titles in order and skips slots that
 * hold no data. The tests check the orders, the selection count, the trash, the load-more footer
 * and the sync call on pull to refresh.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.IDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The note list of one notebook, tag or day: sorting, select mode to the trash, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
    private NoteBookInfo book;

    @Before
    public void setUp() throws Exception {
        book = addNotebook("Work");
        // The trailing "red" is the tag that the tag filter later matches.
        addNote(book.dataId, "b", 100000L, "red");
        addNote(book.dataId, "a", 300000L);
        addNote(book.dataId, "c", 200000L, "red");
        // This note is the newest of all and sits in another notebook, so a list that ignored the
        // notebook would show x first.
        addNote(addNotebook("Other").dataId, "x", 400000L);
    }

    private NoteListActivity open(Intent intent) throws Exception {
        final NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        // isGetData is still true while the first load runs, so the lists are read only after it
        // ends.
        waitFor(() -> !list.isGetData);
        return list;
    }

    private static void layout(RecyclerView grid) {
        // Idling 50 ms lets updates posted to the main looper reach the adapter before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
    }

    private static List<String> titles(NoteListActivity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.mainRecycleViewAdapter.getItemCount(); i++) {
            BaseDataInfo info = list.mainRecycleViewAdapter.getDataInfo(i);
            // A position with no data info, such as the footer slot, adds nothing, so the list
            // holds only note titles.
            if (info != null) titles.add(info.dataTitle);
        }
        return titles;
    }

    @Test
    public void aNotebookListsItsNotesNewestFirstAndSortsByTitle() throws Exception {
        final NoteListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("DataInfo", book));
        // The title shows the notebook name and its three notes; x in "Other" is not counted.
        assertEquals("Work(3)", list.tv_main_title.getText().toString());
        // Newest first by time: a at 300000, then c at 200000, then b at 100000.
        assertEquals(asList("a", "c", "b"), titles(list));
        list.tv_sort_title.performClick();
        // The re-sort is not immediate, so the test waits until a and b are the first two titles
        // before checking the whole order.
        waitFor(() -> titles(list).get(0).equals("a") && titles(list).get(1).equals("b"));
        assertEquals(asList("a", "b", "c"), titles(list));
    }

    @Test
    public void aTagOrADayListsOnlyItsNotes() throws Exception {
        Intent byTag = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class).putExtra("tag", "red");
        // Only b and c carry "red", listed newest first as c then b.
        assertEquals(asList("c", "b"), titles(open(byTag)));
        Intent byDay = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("timeMillisFromCalendar", 250000L);
        // Opened with the time 250000, the list shows c and b but not a (300000) or x (400000).
        assertEquals(asList("c", "b"), titles(open(byDay)));
    }

    @Test
    public void notesPickedInSelectModeGoToTheTrash() throws Exception {
        final NoteListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("DataInfo", book));
        RecyclerView grid = list.main_recycler_view;
        layout(grid);
        // A long-press on position 0 (a) starts select mode, and the click on position 2 (b) adds
        // a second note. Each layout rebinds the rows so the next holder exists.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        layout(grid);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(grid);
        assertEquals("2 selected", list.tv_select_count.getText().toString());
        list.iv_main_all_delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> titles(list).size() == 1);
        assertEquals(asList("c"), titles(list));
        // Both picked notes, a and b, are now in the trash, and only c is left in the list.
        assertEquals(2, TrashManager.getTrashDataList().size());
    }

    @Test
    public void theLoadMoreFooterLeavesTheGridWhenTakenAway() throws Exception {
        final NoteListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("DataInfo", book));
        RecyclerView grid = list.main_recycler_view;
        // setFooterView2 with mLoadMoreView puts that view into the grid; passing null below takes
        // it away again.
        list.mainRecycleViewAdapter.setFooterView2(list.mLoadMoreView);
        layout(grid);
        assertEquals(grid, list.mLoadMoreView.getParent());
        list.mainRecycleViewAdapter.setFooterView2(null);
        layout(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(grid);
        // After the footer is removed and the looper has idled for 1 s, the grid holds just the
        // three note rows, still in newest-first order.
        assertEquals(3, grid.getChildCount());
        assertEquals(asList("a", "c", "b"), titles(list));
    }

    @Test
    public void pullToRefreshSyncsThroughTheHomeConnection() throws Exception {
        final List<String> synced = new ArrayList<>();
        // The home screen's static connection is replaced, and its binder becomes a dynamic proxy.
        // The proxy records the first argument of every doPullAndSyncData call and returns TRUE
        // for boolean methods and null for any other method.
        MainFragment.dataConnection = new DataCheckConnectionNote(UserManager.getUserInfo(), null);
        MainFragment.dataConnection.dataBinder = (IDataService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IDataService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("doPullAndSyncData")) synced.add((String) args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        final NoteListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("DataInfo", book));
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and the refresh is started by hand.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait below ends only once the activity turns it off
        // after the sync.
        list.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.swipeRefreshLayout)).onRefresh();
        waitFor(() -> !list.swipeRefreshLayout.isRefreshing());
        // Exactly one sync call is expected, made with the signed-in user's id.
        assertEquals(asList(UserManager.getUserInfo().userid), synced);
    }
}

