/*
 * Drives ListViewManager inside a small host Activity. HTML is loaded into rows of a
 * DragSortListView, edited, reordered or extended with pictures, and read back with
 * getHtmlContent. Each test keeps the same order: loadHtmlContent, then flushEdit, then idling the
 * main looper so the list has built its rows before items or children are read. A ContentProvider
 * registered under the "media" authority answers the gallery query with one picture file, which
 * the picker and crop screens then handle.
 */
package com.weldario.mark.yinjieditor.listview;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.yinjieditor.R;
import com.weldario.mark.yinjieditor.content.EditTextContent;
import com.weldario.mark.yinjieditor.content.ImageViewContent;
import com.weldario.mark.yinjieditor.draglistview.DragSortListView;
import com.weldario.mark.yinjieditor.html.ImageTypeSpan;
import com.weldario.mark.yinjieditor.html.VoiceTypeSpan;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.multiphoto.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewManagerTest {

    /** A host screen with the views the list editor looks up, as the diary editors' layouts hold them. */
    public static class Host extends Activity {
        DragSortListView list;
        RelativeLayout edit;
        ImageView mic;
        TextView count;

        /**
         * The views are built in code. capture, delete and faces carry the ids the editor looks
         * up. list, edit, mic and count are handed to the manager directly by setUp.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            edit = new RelativeLayout(this);
            list = new DragSortListView(this);
            edit.addView(list, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Zero height with weight 1 gives the editor area whatever height the toolbar views
            // below it leave.
            root.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            ImageView capture = new ImageView(this);
            capture.setId(R.id.toolbar_image_capture);
            ImageView delete = new ImageView(this);
            delete.setId(R.id.iv_emoj_delete);
            GridView faces = new GridView(this);
            faces.setId(R.id.toolbar_gv_faces);
            mic = new ImageView(this);
            count = new TextView(this);
            for (View v : new View[]{capture, delete, faces, mic, count}) root.addView(v);
            setContentView(root);
        }
    }

    private Host host;
    private ListViewManager manager;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the views exist and are
        // attached before the manager uses them.
        host = Robolectric.buildActivity(Host.class).setup().get();
        // A fresh manager is built for every test, against the new host's list and editor
        // container.
        manager = new ListViewManager(host, Activity.class, host.list, host.edit, host.mic, host.count, null);
    }

    @Test
    public void listEditorEditsReordersAndSavesItems() {
        manager.loadHtmlContent("<div><p>first line</p><p><img src=\"file:///sdcard/pic.jpg\" /></p><p>second</p></div>");
        manager.flushEdit();
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows: the first text paragraph, the picture paragraph and the second text
        // paragraph.
        assertEquals(3, host.list.getCount());

        ((EditTextContent) host.list.getItemAtPosition(0)).itemEditText.append(" edited");

        // long-press the picture row and lift the finger over the first row
        host.list.getOnItemLongClickListener().onItemLongClick(host.list, host.list.getChildAt(1), 1, 1);
        View firstRow = host.list.getChildAt(0);
        // Lifting the finger just below the first row's top drops the long-pressed picture row at
        // position 0, which pushes the text row down.
        host.list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, firstRow.getTop() + 1, 0));

        // The appended " edited" is read back from the EditText at save time, and the picture now
        // leads.
        assertEquals("<div><p><img src=\"file:///sdcard/pic.jpg\" /></p><p>first line edited</p><p>second</p></div>",
                manager.getHtmlContent());
    }

    @Test
    public void colouredTextEmojiAndVoiceSurviveSavingAndReloading() {
        // Two paragraphs. The first has coloured text and an emoji img with imgType and a 70 by 70
        // size. The second has a voice img with an audiosrc.
        String html = "<div><p>a <font color=\"#ff0000\">red</font> word<img src=\"file:///e.png\" imgType=\"emojpicture\" width=\"70\" height=\"70\"></p>"
                + "<p>voice <img src=\"file:///sdcard/weldario/resource/img/btn_luy_a.png\" audiosrc=\"/sdcard/v.aac\"></p></div>";
        manager.loadHtmlContent(html);
        manager.flushEdit();
        shadowOf(Looper.getMainLooper()).idle();
        // Both paragraphs share one text row. The emoji and voice images stay inline as spans
        // instead of becoming picture rows.
        assertEquals(1, host.list.getCount());
        Editable text = ((EditTextContent) host.list.getItemAtPosition(0)).itemEditText.getText();
        // Each inline image is the object replacement character U+FFFC, and the paragraph break
        // becomes a newline.
        assertEquals("a red word\uFFFC\nvoice \uFFFC", text.toString());
        // The first colour span covers exactly "red".
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("red", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
        // The emoji span's size, 70, comes from the width and height attributes.
        assertEquals(70, text.getSpans(0, text.length(), ImageTypeSpan.class)[0].size);
        assertEquals("/sdcard/v.aac", text.getSpans(0, text.length(), VoiceTypeSpan.class)[0].voiceSrc);

        // Saving reproduces the loaded HTML exactly, including the attributes.
        assertEquals(html, manager.getHtmlContent());
    }

    @Test
    public void spacesTypedInANoteSurviveSavingAndReloading() {
        String html = "<div><p>a&nbsp;&nbsp; b</p></div>";
        manager.loadHtmlContent(html);
        manager.flushEdit();
        shadowOf(Looper.getMainLooper()).idle();
        // Two &nbsp; entities plus one plain space show as three spaces, and saving writes the
        // same entities back.
        assertEquals("a   b", ((EditTextContent) host.list.getItemAtPosition(0)).itemEditText.getText().toString());
        assertEquals(html, manager.getHtmlContent());
    }

    /** The device's gallery: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets the path
         * before registering the provider.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding the path. MatrixCursor.addRow needs the row length to match the
            // projection, so this fits a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        /**
         * The write methods do nothing: they return null or 0.
         */
        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void picturePickedAndCroppedComesBackToTheListEditor() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG, the source for the later crop.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getPath();
        // Registers the provider under "media", the MediaStore authority, so gallery queries reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted so that a check for the storage read permission succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        manager.loadHtmlContent("<div><p>text</p></div>");

        // onPickImage starts the picker for a result. The shadow records that intent, so the
        // picker can be built from it.
        manager.onPickImage();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        PhotoMutiSelectActivity picker = Robolectric.buildActivity(PhotoMutiSelectActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(com.weldario.mark.app.R.id.gv_photos);
        // Idling lets the grid fill from the gallery query before a child is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(com.weldario.mark.app.R.id.tv_photo_done).performClick();
        assertEquals(PhotoMutiSelectActivity.RESULT_CODE_ITEMS, shadowOf(picker).getResultCode());
        // onActivityResult returns true once it has handled the picker's request code.
        assertTrue(manager.onActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()));
        manager.flushEdit();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked picture is added as row 1, after the text row. Its url must be a real file on
        // disk.
        String copy = ((ImageViewContent) host.list.getItemAtPosition(1)).getUrl();
        assertTrue(new File(copy).isFile());

        // a tap on the picture shows its tools; the crop tool opens the crop screen
        host.list.performItemClick(host.list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        host.list.getChildAt(1).findViewById(R.id.iv_yj_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        // The crop screen is built as the imageeditor CropImageActivity. The assignment compiles
        // only because that class is a subclass of the multiphoto one.
        CropImageActivity cropper = Robolectric.buildActivity(com.weldario.mark.imageeditor.crop.CropImageActivity.class, crop.intent).setup().get();
        // Saves without moving the crop box.
        cropper.findViewById(com.weldario.mark.app.R.id.tv_crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        manager.onActivityResult(crop.requestCode, Activity.RESULT_OK, result);
        manager.flushEdit();
        shadowOf(Looper.getMainLooper()).idle();

        String cropped = result.getStringExtra("image-dest-file");
        Bitmap out = BitmapFactory.decodeFile(cropped);
        assertEquals(32, out.getWidth());
        // The saved crop is 32 by 24 pixels from the 40 by 30 source, the same 4:3 shape.
        assertEquals(24, out.getHeight());
        // The picture row now points at the cropped file. The saved HTML ends with an empty
        // paragraph and a br after it.
        assertEquals("<div><p>text</p><p><img src=\"file://" + cropped + "\" /></p><p></p><br></div>", manager.getHtmlContent());
    }
}
