package com.weldario.app.note;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** A note opened in the viewer, swiped to the next one, its "more" panel acting on the shown note. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewerTest {
    private NoteDataInfo first, second;

    @Before
    public void setUp() throws Exception {
        NoteBookInfo book = addNotebook("Work");
        first = addNote(book.dataId, "first", 100000L);
        second = addNote(book.dataId, "second", 200000L);
    }

    @Test
    public void swipingMovesToTheNextNoteAndTheMorePanelActsOnIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteViewFragmentActivity.class)
                .putExtra("dataId", first.dataId)
                .putStringArrayListExtra("dataIds", new ArrayList<>(asList(first.dataId, second.dataId)));
        final NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, intent).setup().get();
        assertEquals(first.dataId, viewer.mDataInfo.dataId);

        ((ViewPager) viewer.findViewById(R.id.ll_fragment_note_viewpager)).setCurrentItem(1);
        waitFor(() -> second.dataId.equals(viewer.mDataInfo.dataId));

        viewer.iv_note_view_more.performClick();
        viewer.info_set_top.performClick();
        waitFor(() -> NoteManager.getNoteDataInfoById(second.dataId).isTop == 1);
        assertEquals(0, NoteManager.getNoteDataInfoById(first.dataId).isTop);
    }
}
