/*
 * Robolectric tests of NoteViewFragmentActivity showing two notes of one notebook. setUp adds
 * "Work" with first at 100000 and second at 200000. open passes the chosen dataId and both ids, in
 * that order, as the swipe list. confirm presses the positive button of the latest MaterialDialog,
 * and turnWheel drives one NumberPicker of the change-time panel. The tests cover the more panel
 * on the note shown after a swipe (top, shortcut, time), the picture pager reached through the
 * page's script interface, moving, tagging and deleting, and a template change followed by a copy.
 */
package com.weldario.app.note;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.view.TagsEditText;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.service.manager.ApplicationResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note opened in the viewer, swiped to the next one, its "more" panel acting on the shown note. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewerTest {
    private NoteBookInfo book;
    private NoteDataInfo first, second;

    @Before
    public void setUp() throws Exception {
        book = addNotebook("Work");
        first = addNote(book.dataId, "first", 100000L);
        second = addNote(book.dataId, "second", 200000L);
    }

    private NoteViewFragmentActivity open(NoteDataInfo note) {
        // The id list order sets the pager pages: first is page 0 and second is page 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteViewFragmentActivity.class)
                .putExtra("dataId", note.dataId)
                .putStringArrayListExtra("dataIds", new ArrayList<>(asList(first.dataId, second.dataId)));
        return Robolectric.buildActivity(NoteViewFragmentActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the latest dialog is not a MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Turns one wheel of the date or time picker shown in the change-time panel. */
    private static void turnWheel(NoteViewFragmentActivity viewer, int index, int value) {
        // The last child of ll_picker_time is the picker shown most recently, and index picks the
        // wheel inside it.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) viewer.ll_picker_time.getChildAt(viewer.ll_picker_time.getChildCount() - 1)).getChildAt(index);
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // by hand with the old and new values.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void swipingMovesToTheNextNoteAndTheMorePanelActsOnIt() throws Exception {
        final NoteViewFragmentActivity viewer = open(first);
        assertEquals(first.dataId, viewer.mDataInfo.dataId);

        ((ViewPager) viewer.findViewById(R.id.ll_fragment_note_viewpager)).setCurrentItem(1);
        waitFor(() -> second.dataId.equals(viewer.mDataInfo.dataId));

        viewer.iv_note_view_more.performClick();
        viewer.info_set_top.performClick();
        waitFor(() -> NoteManager.getNoteDataInfoById(second.dataId).isTop == 1);
        // Only the shown note, second, was set on top; first keeps 0.
        assertEquals(0, NoteManager.getNoteDataInfoById(first.dataId).isTop);

        viewer.iv_note_view_more.performClick();
        viewer.info_send_short_cut.performClick();
        confirm();
        assertEquals(second.dataId, NoteManager.getShortcutList().get(0).dataId);

        viewer.iv_note_view_more.performClick();
        viewer.info_note_time.performClick();
        viewer.tv_pick_time.performClick();
        // Wheel 1 of the time picker is set to 30 and wheel 0 of the date picker to 2001.
        turnWheel(viewer, 1, 30);
        viewer.tv_pick_date.performClick();
        turnWheel(viewer, 0, 2001);
        viewer.iv_save_create_time.performClick();
        // The expected time starts from second's createTime of 200000 in the default time zone.
        // Only its year becomes 2001 and its minute 30, and every other field stays as it was.
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(200000L);
        expected.set(Calendar.YEAR, 2001);
        expected.set(Calendar.MINUTE, 30);
        waitFor(() -> NoteManager.getNoteDataInfoById(second.dataId).createTime == expected.getTimeInMillis());
    }

    @Test
    public void aTappedPictureOpensInThePictureViewer() throws Exception {
        NoteViewFragmentActivity viewer = open(first);
        // Gets the object the page registered under "LookBigPic" and calls lookBigPic by
        // reflection, as the page's script would.
        Object page = shadowOf((WebView) viewer.findViewById(R.id.diary_view_container)).getJavascriptInterface("LookBigPic");
        Method look = page.getClass().getMethod("lookBigPic", String.class, String.class);
        look.setAccessible(true);
        String a = "file://" + File.createTempFile("pic", ".png"), b = "file://" + File.createTempFile("pic", ".png");
        Files.write(new File(b.substring(7)).toPath(), "picture".getBytes());
        // The first argument is the tapped picture b, and the second lists a then b, so the pager
        // shows b as "2/2".
        look.invoke(page, b, a + "," + b);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pager = ShadowDialog.getLatestDialog();
        TextView index = (TextView) pager.findViewById(R.id.tv_img_current_index);
        assertEquals("2/2", index.getText().toString());

        // a long-press opens the Save/Cancel panel; Save copies the shown picture to YinJiNote
        pager.findViewById(R.id.zoomimageview).performLongClick();
        // Idling 400 ms lets the Save/Cancel panel finish appearing, so it is shown with a height
        // above 0.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        View panel = pager.findViewById(R.id.layout_pic_look);
        assertTrue(panel.isShown() && panel.getHeight() > 0);
        GlobalFileAccessor.getInstance().sdPath = "/sdcard/"; // set up with no storage mounted; a device has it
        pager.findViewById(R.id.tv_pic_save).performClick();
        // Only names of the form yinji_<digits>.jpg count; the saved copy must hold b's bytes.
        File[] saved = new File(ResourceManager.YINJINOTE_PATH).listFiles((dir, name) -> name.matches("yinji_\\d+\\.jpg"));
        assertEquals("picture", new String(Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void theNoteIsMovedTaggedAndDeleted() throws Exception {
        NoteBookInfo other = addNotebook("Home");
        final NoteViewFragmentActivity viewer = open(first);

        viewer.iv_note_view_add_notebook.performClick();
        final InfoAddNoteBookActivity picker = Robolectric.buildActivity(InfoAddNoteBookActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        final ListView books = (ListView) picker.findViewById(R.id.lv_notebook_name);
        waitFor(() -> books.getAdapter() != null);
        // Each adapter item is compared with the target notebook's dataId. The matching row is
        // built with getView and clicked to pick that notebook.
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if (other.dataId.equals(books.getAdapter().getItem(i))) books.getAdapter().getView(i, null, books).performClick();
        }
        picker.findViewById(R.id.tv_notebook_save).performClick();
        // The picker finishes after the save, and only then is the note's notebook read back.
        waitFor(picker::isFinishing);
        assertEquals(other.dataId, NoteManager.getNoteDataInfoById(first.dataId).notebookId);

        viewer.iv_note_view_add_tag.performClick();
        InfoAddTagActivity tags = Robolectric.buildActivity(InfoAddTagActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        ((TagsEditText) tags.findViewById(R.id.tagsEditText)).setText("urgent");
        tags.findViewById(R.id.tv_tag_save).performClick();
        // The single tag typed into TagsEditText is saved as the note's only tag.
        assertEquals(asList("urgent"), NoteManager.getNoteDataInfoById(first.dataId).dataTags);

        viewer.iv_note_view_more.performClick();
        viewer.info_delete.performClick();
        confirm();
        // Confirming the delete closes the viewer, and the note becomes the first entry in the
        // trash.
        waitFor(viewer::isFinishing);
        assertEquals(first.dataId, TrashManager.getTrashDataList().get(0).dataId);
    }

    @Test
    public void theNoteIsCopiedAndGetsAnotherTemplate() throws Exception {
        // Default resources are loaded so the template grid has entries, and entry 1 is the
        // template picked.
        ApplicationResourceManager.getInstance().loadDefaultResource();
        final NoteViewFragmentActivity viewer = open(second);

        viewer.iv_change_template.performClick();
        GridView grid = (GridView) viewer.noteViewFragmentInitAnimator.layout_edit_template.findViewById(com.weldario.webeditor.R.id.grid);
        String template = ((TemplateInfo) grid.getAdapter().getItem(1)).protocol_name;
        // performItemClick takes position 1 and id 1 with no view, selecting the same entry whose
        // protocol_name was read above.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> template.equals(NoteManager.getNoteDataInfoById(second.dataId).templateName));

        viewer.iv_note_view_more.performClick();
        viewer.info_copy_note.performClick();
        WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        // The save click alone does not finish the editor. The test answers through the "getHtml"
        // interface, as the page's script would, with the HTML, the title "second" and an empty
        // third argument.
        editor.findViewById(R.id.tv_note_save).performClick();
        Object page = shadowOf(editor.dwv_diary_view).getJavascriptInterface("getHtml");
        Method save = page.getClass().getMethod("showSourceAllData", String.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(page, "<p>second text</p>", "second", "");
        waitFor(editor::isFinishing);
        // The editor starts a viewer for the new note, and the copy's id is read from that intent.
        Intent shown = shadowOf(editor).getNextStartedActivity();
        NoteDataInfo copy = NoteManager.getNoteDataInfoById(shown.getStringExtra("dataId"));
        assertNotEquals(second.dataId, copy.dataId);
        // The copy keeps the source notebook, the title and the template picked earlier, but gets
        // its own dataId.
        assertEquals(asList(book.dataId, "second", template), asList(copy.notebookId, copy.dataTitle, copy.templateName));
        assertEquals(copy.dataId, Robolectric.buildActivity(NoteViewFragmentActivity.class, shown).setup().get().mDataInfo.dataId);
        assertTrue(viewer.isFinishing());
    }
}
