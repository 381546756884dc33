/*
 * Tests the copied-link prompt that MainActivity raises when it gains window focus. prompt puts
 * text on the clipboard, builds the home screen, fires the focus change and picks out a shown
 * dialog that holds the collection content view. For a signed-in user against the local test
 * server, a link shared from a note is offered and saved with a toast. Its MD5 is kept in
 * preferences so the same link is not offered again, and the page is then pulled through
 * DataService so its viewer shows the page text. The device user gets no prompt, but the link's
 * MD5 is still stored.
 */
package com.weldario.mark.app.compoment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.service.DataService;
import com.weldario.mark.service.IDataService;
import com.weldario.mark.service.manager.ApplicationResourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prompt to save a copied link, shown when a screen gets the focus. */
@RunWith(RobolectricTestRunner.class)
public class CollectUrlUtilsTest {

    @After
    public void tearDown() {
        // Stops what TestSupport started, so each case begins without it.
        TestSupport.stop();
    }

    /** Copies the text, focuses the home screen and returns the prompt it shows, if any. */
    private static Dialog prompt(String copied) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", copied));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onWindowFocusChanged(true);
        Dialog found = null;
        // Every dialog shown so far in the test is scanned. The last one still showing with the
        // content view wins, and null means no prompt appeared.
        for (Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.collection_tv_content) != null) found = dialog;
        }
        return found;
    }

    /** Saved from the prompt, the page is mailed in by the server, pulled, and its viewer shows the page's text. */
    @Test
    public void aCopiedLinkIsOfferedOnceSavedAndPulledWithItsPage() throws Exception {
        TestSupport.startServer();
        UserInfo user = TestSupport.signIn("13800000401");
        NoteDataInfo shared = new NoteDataInfo();
        shared.dataId = "1001_1500000000002";
        shared.dataTitle = "Recipes";
        shared.dataDescribe = "Bake the bread for forty minutes";
        // The call fills shared.shareUrl, which is used below as the copied link.
        assertTrue(NetManager.shareUrl(user, shared));

        // The link is wrapped in other text, yet the prompt must show only the URL.
        Dialog offer = prompt("See " + shared.shareUrl);
        assertEquals(shared.shareUrl, ((TextView) offer.findViewById(R.id.collection_tv_content)).getText().toString());
        offer.findViewById(R.id.collection_tv_ok).performClick();
        assertFalse(offer.isShowing());
        String saved = RuntimeEnvironment.getApplication().getString(R.string.favorite_dialog_title_success);
        // Saving is not finished when the click returns, so the test waits for the success toast.
        TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(user, 0);
        // The newest change since version 0 is the saved favourite, in category "1006".
        assertEquals("1006", changes.get(changes.size() - 1).getCategoryIdBydataId());
        assertEquals(CommUtils.md5(shared.shareUrl), CommUtils.getPreference("spCollectUrlMD5"));

        offer.dismiss();
        // Copying the same link again, with its MD5 already stored, brings no prompt.
        assertNull(prompt("See " + shared.shareUrl));

        // The service is bound directly and cast to its interface so the test can sign in and
        // pull.
        IDataService service = (IDataService) Robolectric.buildService(DataService.class).create().get()
                .onBind(new Intent(RuntimeEnvironment.getApplication(), DataService.class));
        service.userLogin(user.userid, user.password);
        service.doPullData(user.userid);
        // Waits for a data_pull broadcast carrying pull_status 200 before opening the pulled
        // favourite.
        TestSupport.waitFor(() -> TestSupport.lastBroadcast("com.weldario.mark.service.data_pull", "pull_status", 200) != null);
        String favourite = changes.get(changes.size() - 1).dataId;
        ApplicationResourceManager.getInstance().loadDefaultResource(); // as the splash does
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoteViewFragmentActivity.class)
                .putExtra("dataId", favourite).putStringArrayListExtra("dataIds", new ArrayList<>(Collections.singletonList(favourite)));
        WebView page = Robolectric.buildActivity(NoteViewFragmentActivity.class, open).setup().get().findViewById(R.id.diary_view_container);
        // The page content loads asynchronously, so the test waits for the WebView's first
        // loadDataWithBaseURL.
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bake the bread for forty minutes"));
    }

    @Test
    public void theDeviceUserIsNotAskedButTheLinkIsNoted() {
        // The device user is not prompted, yet the link's MD5 is still recorded.
        assertNull(prompt("http://127.0.0.1/page"));
        assertEquals(CommUtils.md5("http://127.0.0.1/page"), CommUtils.getPreference("spCollectUrlMD5"));
    }
}
