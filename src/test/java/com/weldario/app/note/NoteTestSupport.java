package com.weldario.app.note;

import android.os.Looper;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Data and main-looper helpers shared by the note screens' tests. */
public final class NoteTestSupport {
    private static int noteCount;

    /** Runs the main looper until the condition holds; the managers answer from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A notebook's id comes from the clock, so two are never added in the same millisecond. */
    public static NoteBookInfo addNotebook(String name) throws Exception {
        NoteBookInfo book = new NoteBookInfo();
        book.bookname = name;
        NotebookManager.addNotebook(book);
        Thread.sleep(2);
        return book;
    }

    /** Saves a note as the editors do; its preset id keeps notes added in one millisecond apart. */
    public static NoteDataInfo addNote(String notebookId, String title, long createTime, String... tags) throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_" + (1000 + ++noteCount);
        note.notebookId = notebookId;
        note.dataTitle = title;
        note.dataDescribe = title + " text";
        note.dataContent = "<p>" + title + " text</p>";
        note.createTime = createTime;
        note.dataTags = Arrays.asList(tags);
        final CountDownLatch saved = new CountDownLatch(1);
        NoteManager.asyncAddNoteData(note, new ICallBack() {
            @Override
            public void onSuccess(Object... result) {
                saved.countDown();
            }

            @Override
            public void onFailed(Object... result) {
            }
        });
        assertTrue("note not saved", saved.await(10, TimeUnit.SECONDS));
        return note;
    }
}
