/*
 * Writes two PNG images of different widths into the home background folder and opens the home
 * screen. It follows the home screen's change-background button into the wallpaper grid. The
 * chosen tile is found by its file's index in the grid's cover list, then clicked and saved.
 * Pausing and resuming the home screen lets it pick the background up again. Image width tells the
 * two files apart: 4 for the default and 6 for the chosen one. A second round saves without
 * choosing and expects the same wallpaper.
 */
package com.weldario.app.note;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.model.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's wallpaper: a background chosen in the wallpaper grid and saved shows behind the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG. The .jpg names are only file names;
     * the content is PNG either way.
     */
    private static void picture(String name, int width, int height) throws Exception {
        File file = new File(ResourceManager.INDEX_BACKGROUND_PATH, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theChosenBackgroundShowsOnTheHomeScreen() throws Exception {
        picture("background_default.jpg", 4, 4);
        picture("index_1.jpg", 6, 3);
        // The ActivityController is kept, not just the activity, so the test can pause and resume
        // the home screen later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment homeFragment = home.get().getSupportFragmentManager().findFragmentById(com.weldario.mark.app.R.id.ll_main_base_fragment);
        View background = homeFragment.getView().findViewById(com.weldario.mark.app.R.id.frag_main_bg);
        View change = homeFragment.getView().findViewById(com.weldario.mark.app.R.id.tv_chang_bg);
        change.performClick();

        WallPagerActivity wallpapers = Robolectric.buildActivity(WallPagerActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView grid = wallpapers.recycler_wall_pager;
        // Laying the grid out at 1080x1920 binds its view holders, so a tile can be found by
        // position.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // Grid positions run one ahead of mDiaryCoverList, so the tile is the file's index plus
        // one. If the file were missing, indexOf would return -1 and position 0 would be picked.
        int tile = 1 + wallpapers.mDiaryCoverList.indexOf(new File(ResourceManager.INDEX_BACKGROUND_PATH, "index_1.jpg"));
        grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.iv_diary_cover).performClick();
        wallpapers.tvSave.performClick();

        // Pausing and resuming lets the home screen reload the saved background before its width
        // is checked.
        home.pause().resume();
        // Width 6 means index_1.jpg is shown; the default image is 4 wide.
        assertEquals(6, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());

        // opened again and saved without choosing: the current background, still the one marked, stays
        change.performClick();
        Robolectric.buildActivity(WallPagerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get()
                .tvSave.performClick();
        home.pause().resume();
        assertEquals(6, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
    }
}
