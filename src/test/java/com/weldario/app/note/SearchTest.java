/*
 * Seeds one notebook with two notes before each test, then opens the search screen. searchFor
 * types a keyword and presses the search button. Results land in a view pager whose adapter stays
 * null until a search with real text runs. Its tab titles carry the hit counts for notes,
 * favourites and marks. Results are awaited by polling, because they only appear some time after
 * the click.
 */
package com.weldario.app.note;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.widget.EditText;

import com.weldario.app.note.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search over notes, favourites and marks, with an empty query and a query with no hits. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        String book = addNotebook("Work").dataId;
        addNote(book, "apple pie", 100000L);
        addNote(book, "pear tart", 200000L);
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Types into the search field and clicks search. Nothing is awaited here, so callers idle the
     * looper or poll afterwards.
     */
    private void searchFor(String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void anEmptyQueryAsksForTextAndAQueryWithoutHitsSaysSo() throws Exception {
        searchFor("  ");
        // Running the queued main-thread work lets the toast for a blank query show before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter something to search for", ShadowToast.getTextOfLatestToast());
        // A query of spaces only is turned away before any search, so the pager never gets an
        // adapter.
        assertNull(search.search_pager.getAdapter());

        searchFor("plum");
        waitFor(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        // With no hits the pager still gets an adapter, just one with no pages.
        assertEquals(0, search.search_pager.getAdapter().getCount());
    }

    @Test
    public void hitsAreCountedInTheNotesFavouritesAndMarksTabs() throws Exception {
        searchFor("apple");
        waitFor(() -> search.search_pager.getAdapter() != null);
        PagerAdapter tabs = search.search_pager.getAdapter();
        // Only "apple pie" matches "apple", so the notes tab counts one and "pear tart" is left
        // out.
        assertEquals("Notes(1)", tabs.getPageTitle(0).toString());
        assertEquals("Favourites(0)", tabs.getPageTitle(1).toString());
        assertEquals("Marks(0)", tabs.getPageTitle(2).toString());
    }
}
