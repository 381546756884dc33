/*
 * Checks the multi-picture picker in story mode, using a three-row gallery provider registered
 * under "media". The intent carries the story theme extras and a maxSelect of 2. The test taps all
 * three pictures and then Done. The picker must then start the theme editor with only two items,
 * pass the themeName through, and finish itself.
 */
package com.weldario.multiphoto;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.weldario.mark.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoMutiSelectActivityTest {

    /** The device's gallery: three pictures. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The three rows come back in order a, b, c, matching grid positions 0 to 2.
            for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"}) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void storyPicturesGoToTheThemeEditorWithinTheLimit() {
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent story = new Intent(RuntimeEnvironment.getApplication(), PhotoMutiSelectActivity.class)
                .putExtra("baseThemeName", "PictureStoryTheme").putExtra("themeName", "PictureStoryOne")
                .putExtra("isStory", true).putExtra("moreSelect", true).putExtra("maxSelect", 2);
        PhotoMutiSelectActivity picker = Robolectric.buildActivity(PhotoMutiSelectActivity.class, story).setup().get();
        // Idling fills the grid from the query before children are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        picker.findViewById(R.id.tv_photo_done).performClick();

        // The picker hands the picked items on by starting the theme editor.
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.weldario.app.EDITTHEME", editor.getAction());
        assertEquals("PictureStoryOne", editor.getStringExtra("themeName"));
        ArrayList<?> items = (ArrayList<?>) editor.getSerializableExtra("extra_result_items");
        assertEquals(2, items.size());
        // The items keep tap order. With a size of 2 and b.jpg second, c.jpg was not added.
        assertEquals("/sdcard/DCIM/b.jpg", ((ImageItem) items.get(1)).path);
        // The picker finishes after handing off, so Back does not return to it.
        assertTrue(picker.isFinishing());
    }
}
