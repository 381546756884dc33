package com.weldario.app.note;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.PreviewPictureActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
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

import static com.weldario.app.note.NoteTestSupport.addNote;
import static com.weldario.app.note.NoteTestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A note opened in the viewer, swiped to the next one, the "more" panel's actions and a picture share. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewerTest {
    private NoteDataInfo first, second;

    @Before
    public void setUp() throws Exception {
        NoteBookInfo book = NoteTestSupport.addNotebook("Work");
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

        viewer.iv_note_view_more.performClick();
        viewer.info_set_desktop.performClick();
        assertEquals(second.dataId, CommUtils.getPreference("desktop_data_id"));

        viewer.iv_note_view_share.performClick();
        viewer.findViewById(R.id.tv_save_pic).performClick();
        Intent preview = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("pic_save", preview.getStringExtra("tag"));
        assertEquals(second.dataId, ((BaseDataInfo) preview.getSerializableExtra("shareDataInfo")).dataId);
    }
}
