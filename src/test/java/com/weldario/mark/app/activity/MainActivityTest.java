/*
 * Exercises the home screen: the pager's page count, the screen each button opens and its extras,
 * the back key with the theme strip open, and the server notice dialog. Each test gets a fresh
 * stub server, but only the tests that sign in use it. opens taps a view and asserts the class of
 * the next started activity, and home reaches the HomeFragment that holds the theme strip. The
 * notice test writes its JSON and picture into the server's content directory so the server serves
 * them on the next launch, and notice finds the newest notice dialog.
 */
package com.weldario.mark.app.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.HomeFragment;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tabs, the screens its buttons open, leaving it, and the daily notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application whose package info, started activities and broadcasts the tests read
        // through Robolectric shadows.
        app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /**
     * Fails with the expected and actual class names when the tap starts another screen, and on a
     * null intent when it starts nothing.
     */
    private static Intent opens(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static HomeFragment home(MainActivity main) {
        // The fragment lives in the main base container, not in the pager.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_main_base_fragment);
    }

    @Test
    public void twoTabsThenThreeOnceANoteIsAShortcut() {
        // Without a signed-in user, the pager starts with two pages.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        NoteDataInfo note = new NoteDataInfo();
        note.dataTitle = "Pinned";
        // The note becomes a shortcut through the model's delayed-edit wrapper, and the list is
        // made mutable for the batch.
        NoteManager.addToShortcutBatch(new java.util.ArrayList<>(Collections.singletonList(NoteManager.editNoteDataDelay(note))));
        // The page count is re-read only on resume, so the activity is paused and resumed before
        // three pages are expected.
        main.pause().resume();
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void everyButtonOpensItsScreen() throws Exception {
        TestSupport.signIn("13800000101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1, the favourites page, carries the buttons checked below; a condition that is
        // always true just idles the main looper, so posted page setup runs.
        TestSupport.waitFor(() -> true);
        assertEquals("1006", opens(main, R.id.iv_main_tag, InfoTagActivity.class).getStringExtra("data_category"));
        assertEquals("collect", opens(main, R.id.iv_main_calendar, CalendarListViewActivity.class).getStringExtra("from"));
        opens(main, R.id.iv_main_search, SearchActivity.class);
        opens(main, R.id.main_user, AccountActivity.class);
        assertTrue(opens(main, R.id.iv_main_bottle, WebViewActivity.class).getStringExtra("dataUrl").endsWith("/bottle_share/index.php"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_favorite).getVisibility());
        opens(main, R.id.iv_favorite, CollectionAssistantActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_favorite_scan_code).getVisibility());
        opens(main, R.id.iv_favorite_scan_code, CodeScannerActivity.class);
        // opens drained the plain queue, and the same launch is also recorded as a for-result
        // start with this request code.
        assertEquals(10005, shadowOf(main).getNextStartedActivityForResult().requestCode);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        Thread.sleep(1001);
        // Page 0 carries the new-note button and the theme buttons.
        assertTrue(opens(main, R.id.multiple_actions, WebEditorActivity.class).getBooleanExtra("isNew", false));
        main.findViewById(R.id.iv_template).performClick();
        // The template button opens the theme strip, which holds the more-themes and background
        // buttons tapped next.
        assertTrue(home(main).layoutMainTheme.getIsOpenChangeLayout());
        Thread.sleep(1001);
        opens(main, R.id.iv_theme_more, ThemeSelectActivity.class);
        opens(main, R.id.tv_chang_bg, WallPagerActivity.class);
    }

    @Test
    public void backClosesTheThemeStripThenTwoPressesLeave() {
        // The back-key path needs no sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_template).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press closes the theme strip instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home(main).layoutMainTheme.getIsOpenChangeLayout());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press starts nothing, and only the third starts the launcher's home screen.
        assertNull(TestSupport.nextStarted());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(TestSupport.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // Leaving goes through the home intent, so the activity itself is not finished.
        assertFalse(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theServerNoticeShowsUpToItsDailyCount() throws Exception {
        UserInfo user = TestSupport.signIn("13800000102");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(TestSupport.content, "notice.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The notice may be shown once (num 1), and its img names the picture written above.
        Files.write(new File(TestSupport.content, "notice.json").toPath(),
                "{\"notice\":{\"url\":\"http://127.0.0.1/task\",\"img\":\"notice.png\",\"date\":\"2024-05-01\",\"num\":1}}".getBytes("UTF-8"));
        // the installed build (the code shows the notice from version 89 on)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 100;
        // Launching the home screen fetches the notice in the background, and waitFor runs the
        // main looper until the dialog shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> notice() != null);
        Dialog notice = notice();
        Bitmap shown = ((BitmapDrawable) ((ImageView) notice.findViewById(R.id.iv_dialog)).getDrawable()).getBitmap();
        // Checks width, height and one pixel in a single assertion: 40 by 20 and red, as drawn
        // above.
        assertEquals(asList(40, 20, Color.RED), asList(shown.getWidth(), shown.getHeight(), shown.getPixel(5, 5)));
        notice.findViewById(R.id.iv_dialog).performClick();
        assertFalse(notice.isShowing());
        Intent page = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The link gets the version code, the user's id, the account name and a fixed type
        // appended as query parameters.
        assertEquals("http://127.0.0.1/task?versioncode=100&uid=" + user.userid + "&account=" + user.username + "&type=yinji",
                page.getStringExtra("dataUrl"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives a fetch time to finish; with the single allowed showing already used, no new
        // notice dialog appears.
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        // The newest notice dialog is still the first one.
        assertSame(notice, notice());

        // a notice whose picture can't be fetched still shows with its link
        Files.write(new File(TestSupport.content, "notice.json").toPath(),
                "{\"notice\":{\"url\":\"http://127.0.0.1/task\",\"img\":\"gone.png\",\"date\":\"2024-05-02\",\"num\":1}}".getBytes("UTF-8"));
        // A changed date field gives the notice a fresh count.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Compares identity, so a new dialog instance means the changed notice was shown.
        TestSupport.waitFor(() -> notice() != notice);
        notice().findViewById(R.id.iv_dialog).performClick();
        // Only the start of the link is checked, since the query is built as above.
        assertTrue(TestSupport.nextStarted().getStringExtra("dataUrl").startsWith("http://127.0.0.1/task?"));
    }

    /**
     * Returns the last shown dialog that has the notice's image view, so the newest notice, or
     * null when none was shown.
     */
    private static Dialog notice() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.iv_dialog) != null) found = dialog;
        }
        return found;
    }
}
