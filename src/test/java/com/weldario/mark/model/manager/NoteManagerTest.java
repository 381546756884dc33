/*
 * Drives NoteManager, TrashManager, DraftManager and SyncManager through their asynchronous calls.
 * Each call takes a TestSupport.Await; its ok() returns the delivered result and its failed() the
 * failure message. The tests cover a note's whole cycle (add, edit, list by notebook, tag and
 * date, trash, restore), restoring a note deleted for good, sync queuing after a meta update, how
 * draft ids are reused, shortcut order, and a yearly countdown set on 29 February. ids() reduces
 * result lists to their dataIds so lists can be compared directly.
 */
package com.weldario.mark.model.manager;

import android.content.Intent;

import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.TestSupport.Await;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SyncInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteManagerTest {

    /**
     * Accepts any list of BaseDataInfo results. A non-list result or a wrong element type fails
     * with a ClassCastException.
     */
    static ArrayList<String> ids(Object list) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Object info : (List<?>) list) ids.add(((BaseDataInfo) info).dataId);
        return ids;
    }

    @Test
    public void noteSavedEditedListedTrashedAndRestored() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Trip";
        note.dataTags.add("travel");
        note.createTime = 1500000000000L;
        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        String id = (String) added.ok();
        // Adding a note broadcasts a build request naming the new id and the current user id.
        Intent build = TestSupport.lastBroadcast("com.weldario.mark.app.service.BUILD_DATA", null, 0);
        assertEquals(id, build.getStringExtra("dataId"));
        assertEquals(UserManager.getUserInfo().userid, build.getStringExtra("userid"));

        note.dataTitle = "Trip home";
        Await edited = new Await();
        NoteManager.asyncEditNoteData(note, edited);
        // The edit reuses the same note object and must answer with the id the add produced.
        assertEquals(id, edited.ok());
        assertEquals("Trip home", NoteManager.getNoteDataInfoById(id).dataTitle);

        // The note was added without a notebook and is expected to be listed under the main
        // notebook.
        String book = NotebookManager.getMainNoteBook().bookId;
        Await byBook = new Await();
        NoteManager.asyncGetDataByNoteBook(byBook, book, 0, 10, "title");
        assertEquals(Collections.singletonList(id), ids(byBook.ok()));
        Await byTag = new Await();
        NoteManager.asyncGetDataByTag(true, "travel", 0, 10, byTag);
        assertEquals(Collections.singletonList(id), ids(byTag.ok()));
        Await byDate = new Await();
        // The window runs from one second before to one second after createTime 1500000000000, so
        // the note is inside it. The next window starts one second after and ends a day (86400000
        // ms) later, so it finds nothing.
        NoteManager.asyncGetDataByCalendar(true, 0, 0, 1499999999000L, 1500000001000L, byDate);
        assertEquals(Collections.singletonList(id), ids(byDate.ok()));
        Await otherDay = new Await();
        NoteManager.asyncGetDataByCalendar(true, 0, 0, 1500000001000L, 1500086400000L, otherDay);
        assertTrue(ids(otherDay.ok()).isEmpty());

        Await trashed = new Await();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Collections.singletonList(id)), trashed);
        trashed.ok();
        assertEquals(id, TrashManager.getTrashDataList().get(0).dataId);
        Await emptyBook = new Await();
        NoteManager.asyncGetDataByNoteBook(emptyBook, book, 0, 10, "createtime");
        // A trashed note no longer appears in its notebook's listing.
        assertTrue(ids(emptyBook.ok()).isEmpty());

        Await restored = new Await();
        TrashManager.asyncRecoverTrashData(new ArrayList<String>(Collections.singletonList(id)), restored);
        restored.ok();
        assertTrue(TrashManager.getTrashDataList().isEmpty());
        Await again = new Await();
        NoteManager.asyncGetDataByNoteBook(again, book, 0, 10, "createtime");
        assertEquals(Collections.singletonList(id), ids(again.ok()));
    }

    @Test
    public void restoringANoteDeletedForGoodMeanwhileAnswers() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Old";
        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        ArrayList<String> ids = new ArrayList<String>(Collections.singletonList((String) added.ok()));
        Await trashed = new Await();
        TrashManager.asyncMoveToTrashBatch(ids, trashed);
        trashed.ok();
        // Deleting from the trash removes the note for good. Restoring it afterwards must report
        // the failure text "操作失败" rather than stay silent.
        TrashManager.deleteTrashData(ids);
        Await restored = new Await();
        TrashManager.asyncRecoverTrashData(ids, restored);
        assertEquals("操作失败", restored.failed());
    }

    @Test
    public void metaUpdateQueuesSyncRowAndAsksForSync() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Pinned";
        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        String id = (String) added.ok();
        // A plain add queues no sync row.
        assertTrue(SyncManager.getSyncDataList().isEmpty());

        note.isTop = 1;
        NoteManager.asyncUpdateNote(note);
        // The update is asynchronous. Afterwards there is one sync row for the note with operate
        // "2005", and a manual sync broadcast for its id.
        TestSupport.waitFor(() -> !SyncManager.getSyncDataList().isEmpty());
        SyncInfo row = SyncManager.getSyncDataList().get(0);
        assertEquals(id, row.dataId);
        assertEquals("2005", row.operate);
        assertEquals(id, TestSupport.lastBroadcast("com.weldario.mark.app.service.MANUAL_SYNC_DATA", null, 0).getStringExtra("dataId"));
        assertEquals(1, NoteManager.getNoteDataInfoById(id).isTop);
    }

    @Test
    public void draftKeepsItsIdWhenAddedAndCopyGetsNewId() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Draft";
        // Auto-saving stores the note only as a draft but already gives it a dataId, so no saved
        // note exists under that id yet.
        NoteManager.autoSaveNote(note);
        String draftId = note.dataId;
        assertFalse(draftId.isEmpty());
        assertEquals(null, NoteManager.getNoteDataInfoById(draftId));

        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        // Adding the auto-saved note keeps the draft's id and removes the draft.
        assertEquals(draftId, added.ok());
        assertEquals(null, DraftManager.getDraftDataById(draftId));

        Await copied = new Await();
        // Adding the same object a second time creates a copy under a new id.
        NoteManager.asyncAddNoteData(note, copied);
        assertFalse(draftId.equals(copied.ok()));
    }

    @Test
    public void shortcutsKeepOrderAndSkipTrashedNotes() throws Exception {
        ArrayList<String> noteIds = new ArrayList<String>();
        for (String title : new String[]{"a", "b"}) {
            NoteDataInfo note = new NoteDataInfo();
            note.dataTitle = title;
            Await added = new Await();
            NoteManager.asyncAddNoteData(note, added);
            noteIds.add((String) added.ok());
            // Ids in these tests end in a millisecond time, so the pause keeps the two notes
            // apart.
            Thread.sleep(2);
        }
        NoteManager.addToShortcutBatch(new ArrayList<String>(Collections.singletonList(noteIds.get(1))));
        // b is already a shortcut. Adding both leaves b in its earlier place and adds only a,
        // giving the order b, a.
        NoteManager.addToShortcutBatch(noteIds);
        assertEquals(Arrays.asList(noteIds.get(1), noteIds.get(0)), ids(NoteManager.getShortcutList()));

        Await trashed = new Await();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Collections.singletonList(noteIds.get(1))), trashed);
        trashed.ok();
        // Trashing b drops it from the shortcut list while a remains.
        assertEquals(Collections.singletonList(noteIds.get(0)), ids(NoteManager.getShortcutList()));
    }

    @Test
    public void yearlyCountdownOnLeapDayCountsToTheNextTwentyNinthOfFebruary() throws Exception {
        // The countdown content nests JSON as strings: the event's "value" holds a map whose entry
        // "0" is the date object, and that date repeats every year.
        JSONObject date = new JSONObject().put("date", "2024年02月29日").put("repeat", "yearrepeat");
        JSONObject event = new JSONObject().put("value", new JSONObject().put("0", date.toString()).toString());
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Birthday";
        note.ntype = "CountDownTheme";
        note.dataContent = new JSONObject().put("yinji_title", "Birthday").put("yinji_event", event.toString()).toString();
        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        added.ok();

        Await byBook = new Await();
        NoteManager.asyncGetDataByNoteBook(byBook, NotebookManager.getMainNoteBook().bookId, 0, 10, "createtime");
        // Listing the notebook turns the countdown note into a JsonDataInfo. Its countDownDate is
        // a millisecond time held as a string.
        JsonDataInfo card = (JsonDataInfo) ((List<?>) byBook.ok()).get(0);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(Long.parseLong((String) card.jsonDescription.get("countDownDate")));
        assertEquals(Calendar.FEBRUARY, target.get(Calendar.MONTH));
        assertEquals(29, target.get(Calendar.DAY_OF_MONTH));
        // The next 29 February must be the target, and it must lie less than 4 × 366 days
        // (126489600000 ms) ahead.
        assertTrue(target.getTimeInMillis() - System.currentTimeMillis() < 4 * 366 * 86400000L);
    }
}
