/*
 * Sends ACTION_SEND intents to the share target and checks where it routes them. share builds the
 * intent, asserts the target finishes at once and returns the screen it started. A text holding a
 * shared link reaches the web page with its save button, and that save shows up as the newest
 * change on the stub server. Plain text or a picture reaches the note editor as a new note. Only
 * the link test needs a server, so it starts one itself, and tearDown's stop does nothing harmful
 * when none was started.
 */
package com.weldario.mark.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share target: a shared link to the page with "save", other text or a picture to the editor. */
@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    private static Intent share(String type, String text, Uri stream) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, stream);
        // The share target only routes, so it must already be finishing right after setup.
        assertTrue(Robolectric.buildActivity(CommonShareActivity.class, send).setup().get().isFinishing());
        return TestSupport.nextStarted();
    }

    @Test
    public void aSharedLinkOpensThePageWhoseSaveAddsAFavourite() throws Exception {
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13800000301");
        NoteDataInfo shared = new NoteDataInfo();
        shared.dataId = "1001_1500000000001";
        shared.dataTitle = "Walks";
        assertTrue(NetManager.shareUrl(user, shared));

        // The link sits after other words, so the target has to find it inside the text.
        Intent open = share("text/plain", "Worth reading " + shared.shareUrl, null);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The channel extra marks where the page was opened from.
        assertEquals("CommonShare", open.getStringExtra("URL_Channel"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // Waits for the WebView to load the shared link before its controls are checked.
        TestSupport.waitFor(() -> shared.shareUrl.equals(page.webview_container.getUrl()));
        // A page opened this way gets no location interface.
        assertNull(shadowOf(page.webview_container).getJavascriptInterface("GetLocation"));
        assertEquals(View.VISIBLE, page.tv_save.getVisibility());
        page.tv_save.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.favorite_dialog_title_success),
                ((TextView) done.findViewById(R.id.tv_dialog_title)).getText().toString());
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(user, 0);
        // After the save, the newest change on the server carries category id 1006.
        assertEquals("1006", changes.get(changes.size() - 1).getCategoryIdBydataId());
    }

    @Test
    public void sharedTextOrAPictureOpensTheNoteEditor() {
        Intent text = share("text/plain", "Buy bread", null);
        assertEquals(WebEditorActivity.class.getName(), text.getComponent().getClassName());
        assertTrue(text.getBooleanExtra("isNew", false));
        assertEquals("Buy bread", text.getStringExtra(Intent.EXTRA_TEXT));

        Uri picture = Uri.parse("content://media/external/images/media/7");
        Intent image = share("image/png", null, picture);
        assertEquals(WebEditorActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("image/*", image.getType());
        // The picture's content URI is passed through unchanged.
        assertEquals(picture, image.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
