package com.weldario.mark.model.manager;

import android.app.Application;
import android.content.Intent;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SyncInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteManagerTest {

    @Before
    public void setUp() {
        CommUtils.initUitls(RuntimeEnvironment.getApplication());
    }

    static ArrayList<String> ids(Object list) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Object info : (List<?>) list) ids.add(((BaseDataInfo) info).dataId);
        return ids;
    }

    static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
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
        Intent build = lastBroadcast("com.weldario.mark.app.service.BUILD_DATA");
        assertEquals(id, build.getStringExtra("dataId"));
        assertEquals(UserManager.getUserInfo().userid, build.getStringExtra("userid"));

        note.dataTitle = "Trip home";
        Await edited = new Await();
        NoteManager.asyncEditNoteData(note, edited);
        assertEquals(id, edited.ok());
        assertEquals("Trip home", NoteManager.getNoteDataInfoById(id).dataTitle);

        String book = NotebookManager.getMainNoteBook().bookId;
        Await byBook = new Await();
        NoteManager.asyncGetDataByNoteBook(byBook, book, 0, 10, "title");
        assertEquals(Collections.singletonList(id), ids(byBook.ok()));
        Await byTag = new Await();
        NoteManager.asyncGetDataByTag(true, "travel", 0, 10, byTag);
        assertEquals(Collections.singletonList(id), ids(byTag.ok()));
        Await byDate = new Await();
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
    public void metaUpdateQueuesSyncRowAndAsksForSync() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Pinned";
        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        String id = (String) added.ok();
        assertTrue(SyncManager.getSyncDataList().isEmpty());

        note.isTop = 1;
        NoteManager.asyncUpdateNote(note);
        for (int i = 0; i < 100 && SyncManager.getSyncDataList().isEmpty(); i++) Thread.sleep(50);
        SyncInfo row = SyncManager.getSyncDataList().get(0);
        assertEquals(id, row.dataId);
        assertEquals("2005", row.operate);
        assertEquals(id, lastBroadcast("com.weldario.mark.app.service.MANUAL_SYNC_DATA").getStringExtra("dataId"));
        assertEquals(1, NoteManager.getNoteDataInfoById(id).isTop);
    }

    @Test
    public void draftKeepsItsIdWhenAddedAndCopyGetsNewId() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Draft";
        NoteManager.autoSaveNote(note);
        String draftId = note.dataId;
        assertFalse(draftId.isEmpty());
        assertEquals(null, NoteManager.getNoteDataInfoById(draftId));

        Await added = new Await();
        NoteManager.asyncAddNoteData(note, added);
        assertEquals(draftId, added.ok());
        assertEquals(null, DraftManager.getDraftDataById(draftId));

        Await copied = new Await();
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
            Thread.sleep(2);
        }
        NoteManager.addToShortcutBatch(new ArrayList<String>(Collections.singletonList(noteIds.get(1))));
        NoteManager.addToShortcutBatch(noteIds);
        assertEquals(Arrays.asList(noteIds.get(1), noteIds.get(0)), ids(NoteManager.getShortcutList()));

        Await trashed = new Await();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Collections.singletonList(noteIds.get(1))), trashed);
        trashed.ok();
        assertEquals(Collections.singletonList(noteIds.get(0)), ids(NoteManager.getShortcutList()));
    }

    /** Waits for one callback of a model call made on its worker thread. */
    public static class Await implements ICallBack, ICallBackManager {
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile boolean success;
        public volatile Object[] result;

        @Override
        public void onSuccess(Object... objects) {
            result = objects;
            success = true;
            latch.countDown();
        }

        @Override
        public void onFailed(Object... objects) {
            result = objects;
            latch.countDown();
        }

        /** First value of a successful call. */
        public Object ok() throws InterruptedException {
            assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
            if (!success) fail("failed: " + (result.length > 0 ? result[0] : ""));
            return result.length > 0 ? result[0] : null;
        }

        /** First value of a failed call. */
        public Object failed() throws InterruptedException {
            assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
            if (success) fail("succeeded");
            return result[0];
        }
    }
}
