/*
 * Launches the app from its launcher under Robolectric with native graphics, follows each screen
 * the app starts, and records each one as a PNG and a text dump under target/start. The server
 * starts once for the class, and its address is published as the "app.server" system property
 * before any test runs. follow resolves the launcher intent, then builds, settles and saves each
 * activity before taking the next started intent in this package, for at most five screens. save
 * numbers its files through the shot counter, drawing the window and any showing dialog the
 * activity owns, while collect walks the visible view tree for its text.
 */
package com.weldario.mark.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B test -Dtest=ProgramStart): runs the app from its launcher with the
 * stub server on loopback, follows each screen the start opens, and leaves a PNG and the visible
 * text of each in target/start/. Once as installed (the device user, permissions granted), once
 * signed out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private static final File OUT = new File("target/start");
    /**
     * JUnit creates a new instance for each test method, so numbering restarts at 01 in each run;
     * the run name inside each file name keeps the runs apart.
     */
    private int shot;

    @BeforeClass
    public static void startServer() throws IOException {
        // Published before any test builds an activity.
        System.setProperty("app.server", TestSupport.startServer());
        OUT.mkdirs();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stop();
    }

    @Test
    public void asInstalled() throws Exception {
        Activity last = follow("installed");
        // The pager is optional; when it is present, page 1 is captured as an extra shot.
        if (last.findViewById(R.id.view_pager) != null) {
            ((ViewPager) last.findViewById(R.id.view_pager)).setCurrentItem(1);
            settle();
            save(last, "installed-favourites");
        }
    }

    @Test
    public void signedOut() throws Exception {
        // Clears the stored user id before the launch.
        CommUtils.savePreference("userid", "");
        follow("signed-out");
    }

    /** Launches the manifest's launcher and each screen it starts in turn; returns the last one. */
    private Activity follow(String run) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Granted up front so the permission checks for these two pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = null;
        // Stops when a screen starts nothing further or after five screens, so a chain of
        // redirects cannot run on without end.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing answers " + intent, target);
            // The resolved class is built with the very intent that started it, so its extras
            // reach the screen.
            activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            settle();
            save(activity, run + "-" + activity.getClass().getSimpleName());
            intent = shadowOf(app).getNextStartedActivity();
            // Intents aimed at another package are skipped, while an intent with no package is
            // kept and resolved in the next hop.
            while (intent != null && intent.getPackage() != null && !intent.getPackage().equals(app.getPackageName())) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Each round advances the main looper clock by 200 ms, then sleeps 50 ms of real time
            // so other threads can post their results; 20 rounds cover 4 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Writes NN-name.png of the window (and of any dialog over it) and NN-name.txt of its text. */
    private void save(Activity activity, String name) throws IOException {
        // For example, a third save named "installed-favourites" gives the base
        // "03-installed-favourites".
        String base = String.format("%02d-%s", ++shot, name);
        StringBuilder text = new StringBuilder();
        draw(activity.getWindow().getDecorView(), new File(OUT, base + ".png"));
        collect(activity.getWindow().getDecorView(), text);
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and owned by this activity are captured; their files get
            // -dialog1, -dialog2 and so on, and their text follows a "[dialog]" line.
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                draw(dialog.getWindow().getDecorView(), new File(OUT, base + "-dialog" + (++n) + ".png"));
                text.append("[dialog]\n");
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        Files.write(new File(OUT, base + ".txt").toPath(), text.toString().getBytes("UTF-8"));
    }

    private static void draw(View root, File file) throws IOException {
        // A window that was never laid out has zero size and cannot back a bitmap, so it first
        // gets a fixed 480x800 layout.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        // Returning here also skips the whole subtree, because the recursion below is never
        // reached.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            text.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            // Goes depth-first in child order, so the dump follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
