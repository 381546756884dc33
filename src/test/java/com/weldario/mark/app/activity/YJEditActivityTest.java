package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Looper;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YJEditActivityTest {

    @Test
    public void savedNoteOpensInTheLiveViewer() {
        YJEditActivity editor = Robolectric.buildActivity(YJEditActivity.class, new Intent().putExtra("isNew", true))
                .setup().get();
        editor.listViewManager.loadHtmlContent("<p>Picnic by the river</p>");
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(NoteViewFragmentActivity.class.getName(), view.getComponent().getClassName());
        NoteDataInfo note = NoteManager.getNoteDataInfoById(view.getStringExtra("dataId"));
        assertEquals("1001", note.dataCategory);
        assertTrue(note.dataContent, note.dataContent.contains("Picnic by the river"));
        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, view).setup().get();
        assertEquals(note.dataId, viewer.mDataInfo.dataId);
    }
}
