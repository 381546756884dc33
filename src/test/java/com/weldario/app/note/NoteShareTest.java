/*
 * Robolectric test of the note viewer's share panel, run with a WebView shadow that reports fixed
 * scroll ranges. The test starts a server, signs a user in, marks external storage as mounted and
 * opens a single-note viewer. It then saves the note as a picture through PreviewPictureActivity
 * and waits for the JPEG in YINJINOTE_PATH. Finally it shares to Sina and checks that the started
 * WBShareActivity carries a shareUrl under the server's share path. The server is stopped only at
 * the end of the test.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.PreviewPictureActivity;
import com.weldario.app.unit.wbapi.WBShareActivity;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's share panel: saved as a picture the page is written to YinJiNote; shared as a link it gets the server's URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteShareTest.PageWebView.class)
public class NoteShareTest {

    /** No web engine runs here, so a page reports the content size that one would lay out. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * The shadow returns a fixed width of 300 and a height of 500 whenever the page's scroll
         * ranges are read.
         */
        @Implementation
        protected int computeHorizontalScrollRange() {
            return 300;
        }

        @Implementation
        protected int computeVerticalScrollRange() {
            return 500;
        }
    }

    @Test
    public void aSignedInUsersNoteIsSavedAsAPictureAndSharedAsALink() throws Exception {
        // The returned base address is used again at the end to build the expected share prefix.
        String base = TestSupport.startServer();
        TestSupport.signIn("13800000010");
        // The storage state is set to mounted before any picture is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        NoteDataInfo note = addNote(addNotebook("Trips").dataId, "lake", 100000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteViewFragmentActivity.class)
                .putExtra("dataId", note.dataId).putStringArrayListExtra("dataIds", new ArrayList<>(asList(note.dataId)));
        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, intent).setup().get();
        viewer.iv_note_view_share.performClick();
        viewer.tv_save_pic.performClick();
        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        preview.diary_save_pic.performClick();
        // The expected name is "yinji_" followed by the note's dataId and ".jpeg".
        final File picture = new File(ResourceManager.YINJINOTE_PATH, "yinji_" + note.dataId + ".jpeg");
        // File.length returns 0 for a missing file, so this waits until the file exists and has
        // content.
        waitFor(() -> picture.length() > 0);

        viewer.iv_note_view_share.performClick();
        viewer.findViewById(R.id.go_to_sina).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the
        // intent that getNextStartedActivity reads next.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), weibo.getComponent().getClassName());
        // A base ending in "index.php" becomes the same prefix ending in "share/", and the
        // shareUrl must start with that prefix.
        assertTrue(((BaseDataInfo) weibo.getSerializableExtra("dataInfo")).shareUrl.startsWith(base.replace("index.php", "share/")));
        TestSupport.stop();
    }
}
