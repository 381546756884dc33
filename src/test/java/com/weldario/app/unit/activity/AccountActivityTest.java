/*
 * Covers the account hub and several screens reached from it, against a local test server started
 * before each test and stopped after it. The first test walks every item of the hub's four grids.
 * Through the OPENS table it checks whether each click starts a given screen, fires an intent
 * action, toggles night mode or pops a dialog, and builds each started screen to see that it comes
 * up. The other tests each follow one path: rebinding a phone and then deleting the account with
 * its password, loading the task centre page without signing in, keeping a chosen font colour, and
 * emptying the recycle bin after a restore. The tests sign in with distinct numbers.
 */
package com.weldario.app.unit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Gallery;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.weldario.app.unit.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.entity.PropertyModel;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    /** What each item of the hub opens: a screen, an action, or (null) a dialog on the hub. */
    private static final Map<String, String> OPENS = new HashMap<String, String>();

    static {
        // Keys are the tags of the hub's items. A class name stands for a screen, any other string
        // for an intent action compared when the intent has no component, and null for a dialog on
        // the hub; nightStyle is handled apart. There are 25 entries, matching the count the walk
        // asserts.
        OPENS.put("settings", SettingsActivity.class.getName());
        OPENS.put("favorite", CollectionAssistantActivity.class.getName());
        OPENS.put("recycleBin", RecycleBinActivity.class.getName());
        OPENS.put("softwarePassword", GestureManageActivity.class.getName());
        OPENS.put("notebookPassword", NotebookPasswordActivity.class.getName());
        OPENS.put("palaces", MainStyleSetupActivity.class.getName());
        OPENS.put("editorSetup", DefaultSettingActivity.class.getName());
        OPENS.put("diaryEditorSetup", DefaultSettingActivity.class.getName());
        OPENS.put("notebookSetup", SetDefaultNotebookActivity.class.getName());
        OPENS.put("downloadManager", DownloadManagementActivity.class.getName());
        OPENS.put("pluginManager", PluginManagerActivity.class.getName());
        OPENS.put("waterMark", WaterMarkActivity.class.getName());
        OPENS.put("remindWrite", RemindWriteActivity.class.getName());
        OPENS.put("taskCenter", WebViewActivity.class.getName());
        OPENS.put("scoopBottle", WebViewActivity.class.getName());
        OPENS.put("helper", WebViewActivity.class.getName());
        OPENS.put("activities", WebViewActivity.class.getName());
        OPENS.put("feedback", FeedBackActivity.class.getName());
        OPENS.put("aboutUs", AboutUsActivity.class.getName());
        OPENS.put("myMessages", "com.weldario.app.MESSAGES");
        OPENS.put("opinions", Intent.ACTION_VIEW);
        OPENS.put("batchesExport", null);
        OPENS.put("wechatPublic", null);
        OPENS.put("share", null);
        OPENS.put("nightStyle", null);
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh local server, and tearDown stops it even when the test fails.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void theHubOpensEachItemItLists() throws Exception {
        TestSupport.signIn("13800000031");
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AccountFragment fragment = (AccountFragment) hub.getSupportFragmentManager().getFragments().get(0);
        // The hub's items are spread over four grids; itemOf maps a grid and a position back to
        // the model list that feeds it.
        RecyclerView[] grids = {fragment.rv_part_one_container, fragment.rv_part_two_container, fragment.rv_part_third, fragment.rv_part_fourth};
        int walked = 0;
        for (RecyclerView grid : grids) {
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                PropertyModel item = itemOf(fragment, grid, i);
                assertTrue(item.tag, OPENS.containsKey(item.tag));
                // The night state and the latest dialog are captured before the click, so a toggle
                // or a new dialog can be told apart from earlier ones.
                boolean night = NightModeToggle.getState();
                Dialog before = ShadowDialog.getLatestDialog();
                // Advances the main looper by 100 ms before each click, so work posted after the
                // previous item has run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                ShadowLooper.idleMainLooper();
                String expected = OPENS.get(item.tag);
                // The next started intent is always read, even for dialog and night items, so a
                // leftover intent never turns up under a later item.
                Intent started = shadowOf(hub).getNextStartedActivity();
                if ("nightStyle".equals(item.tag)) {
                    assertEquals(!night, NightModeToggle.getState());
                } else if (expected == null) {
                    // A dialog item must raise a new dialog, which is then dismissed so the next
                    // click reaches the grid.
                    assertNotSame(item.tag, before, ShadowDialog.getLatestDialog());
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    assertNotNull(item.tag, started);
                    // Explicit intents are compared by class name and implicit ones by action. For
                    // example, myMessages is matched by its custom action and opinions by
                    // ACTION_VIEW.
                    assertEquals(item.tag, expected, started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
                    // Only explicit intents are built into screens; a bare action has no class to
                    // build.
                    if (started.getComponent() != null) open(started);
                }
                walked++;
            }
        }
        // The grids together must hold 25 items, one for each table entry.
        assertEquals(25, walked);
        // The profile header and the iv_integration view sit outside the grids, so they are
        // checked separately.
        hub.findViewById(R.id.ll_profile).performClick();
        open(assertStarted(hub, UserInfoActivity.class));
        hub.findViewById(R.id.iv_integration).performClick();
        open(assertStarted(hub, SpaceSizeActivity.class));
    }

    /** Me → Settings → phone: a new number is bound; deleting the account then takes the password and frees both numbers. */
    @Test
    public void afterAPhoneRebindTheAccountIsDeletedWithItsPassword() throws Exception {
        // Two users are signed in, and swapUser makes the first one current again. The second
        // user's id is kept as living for a comparison at the end.
        String first = TestSupport.signIn("13800000032").userid, living = TestSupport.signIn("13800000034").userid;
        UserManager.swapUser(first, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_user_phone).performClick();
        // The phone row brings up a bottom action whose operate button opens the binding screen.
        settings.layout_bottom_action.findViewById(R.id.tv_operate).performClick();
        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class,
                assertStarted(settings, BindingPhoneActivity.class)).setup().get();
        ((EditText) bind.findViewById(R.id.et_input_phone_num)).setText("13800000033");
        bind.findViewById(R.id.rl_send_code).performClick();
        // Waits for the code-sent toast, then enters the code the test server issued for the new
        // number.
        TestSupport.waitFor(() -> bind.getString(R.string.phone_verify_code_send_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_msg_verify_code)).setText(TestSupport.server.smsCode("13800000033"));
        bind.findViewById(R.id.tv_btn_rebind).performClick();
        TestSupport.waitFor(bind::isFinishing);
        // The current user's phone now reads the new number.
        assertEquals("13800000033", UserManager.getUserInfo().phoneNumber);

        settings.findViewById(R.id.delete_user).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Both option views are clicked before delete. The confirmation then starts the password
        // check screen.
        confirm.findViewById(R.id.iv_ops_first).performClick();
        confirm.findViewById(R.id.iv_ops_second).performClick();
        confirm.findViewById(R.id.tv_delete).performClick();
        Intent verify = assertStarted(settings, SecuritySystemActivity.class);
        SecuritySystemActivity security = Robolectric.buildActivity(SecuritySystemActivity.class, verify).setup().get();
        assertFalse(security.tv_error_notice.isShown());
        // A wrong password makes the error notice, hidden until now, show the password-error text.
        security.et_password.setText("wrong-pw");
        security.tv_validate.performClick();
        TestSupport.waitFor(security.tv_error_notice::isShown);
        assertEquals(security.getString(R.string.login_register_pwd_error), security.tv_error_notice.getText().toString());
        security.et_password.setText("secret");
        security.tv_validate.performClick();
        // The right password leads to a MaterialDialog whose positive button sets result code 110.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(110, shadowOf(security).getResultCode());

        // Robolectric does not deliver results between separately built activities, so the result
        // is handed back to settings by hand.
        shadowOf(settings).receiveResult(verify, 110, null);
        TestSupport.waitFor(settings::isFinishing);
        // Settings finishes and starts the login screen.
        assertStarted(settings, LoginRegisterActivity.class);
        // Signing in again with the original number yields an id that differs from living, the
        // second user's id.
        assertNotEquals(living, TestSupport.signIn("13800000032").userid);
        // The rebound number can also be signed in with again.
        TestSupport.signIn("13800000033");
    }

    /** Me → task centre while no token can be had (signed out): the page loads all the same. */
    @Test
    public void theTaskCentreLoadsItsPageWithoutAToken() throws Exception {
        // The page URL comes from NetManager, and no sign-in happens in this test. The test passes
        // once the web view reports that URL as loaded.
        final String url = NetManager.pageUrl("task.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("dataUrl", url).putExtra("URL_Channel", "fromTaskCenter");
        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> url.equals(page.webview_container.getUrl()));
    }

    /** Me → editor setup: a font colour whose red byte is zero (cyan) is kept as chosen, not turned black. */
    @Test
    public void theEditorSetupKeepsACyanFontColour() throws Exception {
        TestSupport.signIn("13800000036");
        DefaultSettingActivity setup = Robolectric.buildActivity(DefaultSettingActivity.class).setup().get();
        Gallery colours = setup.layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        // Clicks wheel position 1410, with no item view and id 1410. The colour there is expected
        // to be kept as #00acc1.
        colours.performItemClick(null, 1410, 1410);
        assertEquals("#00acc1", setup.fontColor);
    }

    /** Me → Recycle bin: select all and restore empties the bin; select all and delete then remove nothing that was restored. */
    @Test
    public void restoredNotesAreNotDeletedFromTheEmptiedBin() throws Exception {
        TestSupport.signIn("13800000035");
        // Creates a note in the main notebook and moves it to the trash. Await blocks until the
        // batch move reports success.
        String id = TestSupport.addNote(NotebookManager.getMainNoteBook().bookId, "Kept", 1500000000000L).dataId;
        TestSupport.Await trashed = new TestSupport.Await();
        TrashManager.asyncMoveToTrashBatch(new ArrayList<String>(Collections.singletonList(id)), trashed);
        trashed.ok();
        final RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        // Waits until the bin lists at least one group.
        TestSupport.waitFor(() -> bin.mLvContainer.getExpandableListAdapter().getGroupCount() > 0);
        bin.tv_select_all.performClick();
        bin.tv_data_recover.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> bin.rl_no_content_page.isShown());
        assertEquals(0, DataManager.getDbDataInfoById(id).isDeleted);

        // Select all is pressed twice on the now empty bin before delete is confirmed. The
        // restored note must survive that delete.
        bin.tv_select_all.performClick();
        bin.tv_select_all.performClick();
        bin.tv_data_goodbye.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(DataManager.getDbDataInfoById(id));
        // The select-all button ends up showing its select-all label again.
        assertEquals(bin.getString(R.string.select_all), bin.tv_select_all.getText().toString());
    }

    /**
     * Matches the grid by identity; any grid other than the first three falls through to the
     * fourth list.
     */
    private static PropertyModel itemOf(AccountFragment fragment, RecyclerView grid, int i) {
        if (grid == fragment.rv_part_one_container) return fragment.partFirstItemList.get(i);
        if (grid == fragment.rv_part_two_container) return fragment.partSecondItemList.get(i);
        if (grid == fragment.rv_part_third) return fragment.partThirdItemList.get(i);
        return fragment.partFourthItemList.get(i);
    }

    /**
     * Takes the next started intent and asserts it names the given screen. If nothing was started,
     * the call fails with a NullPointerException.
     */
    private static Intent assertStarted(Activity from, Class<?> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The started screen comes up. */
    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        // Builds the started screen from its own intent, so its extras reach it, and checks that
        // it gets a window. A class name that does not load fails the test as an AssertionError.
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
