/*
 * Exercises NotebookManager, TagManager, FavoriteManager and NoteManager on notebooks, tags and
 * archiving. The first test adds, renames, orders, locks and deletes notebooks, including the
 * return codes of password checks. The second counts tag use with trashed notes left out. The
 * third writes data rows straight through the DAO and checks which archive step files each row
 * into which default notebook. Asynchronous steps are followed by waitFor or an Await's ok()
 * before their effects are checked.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.app.TestSupport.Await;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotebookManagerTest {

    @Test
    public void notebookAddedRenamedOrderedLockedAndDeleted() throws Exception {
        // TestSupport.addNotebook stores a notebook with the given name and returns it with its
        // bookId.
        NoteBookInfo work = addNotebook("Work");
        NoteBookInfo home = addNotebook("Home");
        work.bookname = "Office";
        NotebookManager.updateNotebook(work);
        assertEquals("Office", NotebookManager.getNoteBookInfo(work.bookId).bookname);

        // Stores an order for type "" and waits for it to be saved. The listing must then begin
        // with Home, then Work; any other books follow.
        NotebookManager.asyncUpdateNotebookOrder("", new ArrayList<String>(Arrays.asList(home.bookId, work.bookId)));
        waitFor(() -> !NotebookManager.getNotebookOrder("").isEmpty());
        Await list = new Await();
        NotebookManager.asyncGetNotebookListNew("", list);
        ArrayList<String> order = NoteManagerTest.ids(list.ok());
        assertEquals(Arrays.asList(home.bookId, work.bookId), order.subList(0, 2));

        // A password must be set before a notebook can be locked. A locked book reports lock
        // status 1.
        assertTrue(NotebookManager.setPassword("1234"));
        assertTrue(NotebookManager.setNoteBookLocked(work, true));
        assertEquals(1, NotebookManager.getLockStatus(work.bookId));
        // verifyPassword returns 0 on a match, 1 on a wrong code and 2 on an empty one. A wrong
        // code after the right one still gives 1.
        assertEquals(1, NotebookManager.verifyPassword("4321"));
        assertEquals(2, NotebookManager.verifyPassword(""));
        assertEquals(0, NotebookManager.verifyPassword("1234"));
        assertEquals(1, NotebookManager.verifyPassword("0000"));

        NotebookManager.deleteNotebook(work.bookId);
        assertNull(NotebookManager.getNoteBookInfo(work.bookId));
    }

    @Test
    public void tagsAddedAndCountedWithoutTrashedNotes() throws Exception {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            NoteDataInfo note = new NoteDataInfo();
            note.dataTitle = "n" + i;
            // Only the first of the three notes carries "home", and the pauses give the notes
            // distinct ids.
            if (i == 0) note.dataTags.add("home");
            Await added = new Await();
            NoteManager.asyncAddNoteData(note, added);
            ids.add((String) added.ok());
            Thread.sleep(2);
        }
        TagManager.addTag("work");
        TagManager.asyncAddDataTagBatch(ids, new ArrayList<String>(Arrays.asList("work")), new Await());
        // The batch tagging runs asynchronously, so the test waits until the last note carries
        // "work". The stored tag list then holds "work" alone.
        waitFor(() -> DataManager.getDbDataInfoById(ids.get(2)).getTagList().contains("work"));
        assertEquals(Arrays.asList("work"), TagManager.getAllTag());

        Await trashed = new Await();
        // Trashing the third note leaves "work" on two live notes and "home" on one, and the
        // grouped counts must exclude the trashed note.
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(ids.subList(2, 3)), trashed);
        trashed.ok();
        Await groups = new Await();
        TagManager.asyncGetAllSearchGroupTag(null, true, groups);
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (Object tag : (ArrayList<?>) groups.ok()) counts.put(((DataTagInfo) tag).tag_name, ((DataTagInfo) tag).tag_count);
        assertEquals(Integer.valueOf(2), counts.get("work"));
        assertEquals(Integer.valueOf(1), counts.get("home"));
    }

    @Test
    public void archivingFavouritesLeavesNotesWithoutNotebookToTheNoteArchive() throws Exception {
        String user = UserManager.getUserInfo().userid;
        for (String id : new String[]{"1006_1500000000000", "1001_1500000000000"}) {
            DbDataInfo row = new DbDataInfo();
            row.dataId = id;
            // The category is the id's first four characters, so these rows are a "1006" and a
            // "1001" record with no notebook set.
            row.dataCategory = id.substring(0, 4);
            DBManager.getDataDAO(CommUtils.getContext(), user).addData(row);
        }
        // Archiving favourites files only the "1006" row, into the default favourite notebook, and
        // leaves the "1001" row without a notebook.
        FavoriteManager.archiveFavorite();
        waitFor(() -> !DataManager.getDbDataInfoById("1006_1500000000000").notebookId.isEmpty());
        assertEquals("1010_1470585600008", DataManager.getDbDataInfoById("1006_1500000000000").notebookId);
        assertEquals("", DataManager.getDbDataInfoById("1001_1500000000000").notebookId);

        // Archiving notes then files the "1001" row into the default note notebook
        // "1010_1470585600000".
        NoteManager.archiveNote();
        waitFor(() -> !DataManager.getDbDataInfoById("1001_1500000000000").notebookId.isEmpty());
        assertEquals("1010_1470585600000", DataManager.getDbDataInfoById("1001_1500000000000").notebookId);
    }
}
