/*
 * Robolectric tests of a favourite's marks. Before each test a favourite is saved through
 * FavoriteManager, and marks are tied to it through contentId. The tests check that the mark list
 * counts and opens marks, that editing a stored mark keeps its friend list, and that the title
 * edit screen writes the new title back through DataManager.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.CollectTitleEditActivity;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.MarkDataManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A favourite's marks listed and opened, and the favourite's title edited. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteMarksTest {
    /**
     * Rebuilt and stored anew before each test.
     */
    private FavoriteInfo favourite;

    @Before
    public void setUp() {
        favourite = new FavoriteInfo();
        // The id joins the category and createTime set below with an underscore.
        favourite.dataId = "1006_500";
        favourite.dataCategory = "1006";
        favourite.dataTitle = "An article";
        favourite.createTime = 500L;
        FavoriteManager.editFavoriteDelay(favourite);
    }

    private void addMark(String passage, long time) {
        MarkDataInfo mark = new MarkDataInfo();
        // contentId is what ties each mark to the favourite.
        mark.contentId = favourite.dataId;
        mark.dataTitle = passage;
        // Each mark gets a distinct describe text, so a row's text identifies its mark.
        mark.dataDescribe = "my thought on " + passage;
        mark.createTime = time;
        MarkDataManager.addMarkData(mark);
    }

    @Test
    public void theMarkListShowsTheFavouritesMarksAndOpensOne() throws Exception {
        addMark("first passage", 600L);
        addMark("second passage", 700L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMarkListActivity.class)
                .putExtra("dataId", favourite.dataId);
        final CollectMarkListActivity list = Robolectric.buildActivity(CollectMarkListActivity.class, intent).setup().get();
        final TextView title = (TextView) list.findViewById(R.id.tv_title);
        // The marks load asynchronously; the title reaches "Marks (2)" once both are counted.
        waitFor(() -> title.getText().toString().equals("Marks (2)"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_mark);
        // Rows are bound only after layout.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // The row's text is read before the click, so the test assumes no order and compares
        // against whichever mark comes first.
        TextView firstRow = (TextView) rows.getChildAt(0).findViewById(R.id.tv_mark_content);
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MarkViewActivity.class.getName(), opened.getComponent().getClassName());
        // The opened mark arrives as a serializable extra under "markinfo".
        MarkDataInfo mark = (MarkDataInfo) opened.getSerializableExtra("markinfo");
        assertEquals(firstRow.getText().toString(), mark.dataDescribe);
        assertEquals(favourite.dataId, mark.contentId);
    }

    /** A mark opened and saved again keeps the friend list it was stored with. */
    @Test
    public void anEditedMarkKeepsItsFriendList() {
        MarkDataInfo mark = new MarkDataInfo();
        mark.contentId = favourite.dataId;
        mark.dataDescribe = "shared thought";
        mark.fromFriendList.add("ann@example.com");
        MarkDataManager.addMarkData(mark);
        String userid = UserManager.getUserInfo().userid;
        // The mark is read back from the current user's mark table, taking the first row for the
        // favourite's id.
        MarkDataInfo opened = DBManager.getMarkDataDAO(RuntimeEnvironment.getApplication(), userid).findDataByDataId(favourite.dataId).get(0);
        opened.dataDescribe = "edited thought";
        MarkDataManager.editMarkData(opened);
        MarkDataInfo saved = DBManager.getMarkDataDAO(RuntimeEnvironment.getApplication(), userid).findDataByDataId(favourite.dataId).get(0);
        assertEquals("edited thought", saved.dataDescribe);
        // After the edit, the stored friend list must still hold the one entry it had.
        assertEquals(java.util.Arrays.asList("ann@example.com"), saved.fromFriendList);
    }

    @Test
    public void theTitleEditSavesTheNewTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectTitleEditActivity.class)
                .putExtra("favoriteInfo", favourite);
        CollectTitleEditActivity edit = Robolectric.buildActivity(CollectTitleEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Better title");
        edit.findViewById(R.id.tv_title_save).performClick();
        // Checked right after the click with no wait, so the save must be written before
        // performClick returns.
        assertEquals("Better title", DataManager.getDataInfoById(favourite.dataId).dataTitle);
    }
}
