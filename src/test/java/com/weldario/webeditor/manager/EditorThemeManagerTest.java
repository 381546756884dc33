/*
 * Robolectric tests that write a theme note in WebTemplateEditActivity and follow it through the
 * page, the database and the viewer. Each test opens the editor with base theme and theme extras,
 * lets the page finish loading, clicks save, then plays the page's answer by calling the
 * registered getHtmlJson interface with a JSON string. The saved NoteDataInfo is found through the
 * dataId extra of the activity the editor starts as it finishes. Helpers and the script-recording
 * WebView shadow come from EditorManagerTest, so the recorded scripts are static state shared by
 * both classes.
 */
package com.weldario.webeditor.manager;

import android.content.Intent;
import android.webkit.WebView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.webeditor.view.DiaryWriteViewer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static com.weldario.webeditor.manager.EditorManagerTest.RecordingWebView;
import static com.weldario.webeditor.manager.EditorManagerTest.find;
import static com.weldario.webeditor.manager.EditorManagerTest.finishLoading;
import static com.weldario.webeditor.manager.EditorManagerTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorManagerTest.RecordingWebView.class)
public class EditorThemeManagerTest {

    @Before
    public void setUp() {
        ApplicationResourceManager.getInstance().loadDefaultResource();
        // The list is static and outlives each test, so without clearing it a script from an
        // earlier test could satisfy a contains check here.
        RecordingWebView.scripts.clear();
    }

    @Test
    public void themeNoteEditedAndSavedLandsInTheDatabaseAndShowsInItsTheme() throws Exception {
        // The create time goes to the page unchanged, which is why setDate(1500000000000) is
        // expected below.
        Intent intent = new Intent().putExtra("isNew", true).putExtra("baseThemeName", "DiaryTheme")
                .putExtra("themeName", "DiaryOne").putExtra("createTime", 1500000000000L);
        final WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, intent).setup().get();
        DiaryWriteViewer writer = editor.dwv_template_view;
        // finishLoading waits for the composed page and fires onPageFinished; the init scripts
        // checked below are only looked for after that.
        ShadowWebView.LoadDataWithBaseURL loaded = finishLoading(writer);
        // The base URL is built from the two extras, theme/<baseThemeName>/<themeName>/.
        assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/theme/DiaryTheme/DiaryOne/"));
        assertTrue(loaded.data.contains("new_editer_5_2_5.js") && loaded.data.contains("js/editPage.js")
                && loaded.data.contains("DiaryTheme/theme.js") && loaded.data.contains("id=\"cj_editor_content\""));
        // A new note starts the page with an empty string as its data.
        assertTrue(RecordingWebView.scripts.contains("javascript:cj_editor.init('','android')"));
        assertTrue(RecordingWebView.scripts.contains("javascript:cj_editor.setDate(1500000000000)"));

        editor.findViewById(R.id.tv_note_save).performClick();
        // Saving only asks the page for its content; nothing is stored until the page answers
        // through getHtmlJson.
        assertEquals("javascript:cj_editor.getHTML('sync')", shadowOf(writer).getLastLoadedUrl());
        // Each field is an object with type, attachment and value, while yinji_title and
        // yinji_describe are plain strings; the title "Sea" is what lands in dataTitle.
        String json = "{\"date\":{\"type\":\"date\",\"attachment\":false,\"value\":\"1500000000000\"},\"yinji_title\":\"Sea\","
                + "\"pic\":{\"type\":\"image\",\"attachment\":true,\"value\":\"images/pic_loading.png\"},"
                + "\"text\":{\"type\":\"text\",\"attachment\":false,\"value\":\"Walked by the sea.\"},\"yinji_describe\":\"Walked by the sea.\"}";
        page(writer, "getHtmlJson", "getHtmlJson", json);
        // The activity finishes once the save is done, so the started intent is only read after
        // that.
        TestSupport.waitFor(editor::isFinishing);

        Intent view = shadowOf(editor).getNextStartedActivity();
        NoteDataInfo saved = (NoteDataInfo) DataManager.getDataInfoById(view.getStringExtra("dataId"));
        assertEquals("DiaryTheme", saved.ntype);
        assertEquals("DiaryOne", saved.templateName);
        assertEquals("Sea", saved.dataTitle);
        // Only contains is checked, since the stored content is the JSON kept by the editor (the
        // next test parses it), not the bare text.
        assertTrue(saved.dataContent, saved.dataContent.contains("Walked by the sea."));

        // The intent the editor started is reused as is to open the viewer.
        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, view).setup().get();
        WebView shown = find(viewer.getWindow().getDecorView(), DiaryViewer.class);
        ShadowWebView.LoadDataWithBaseURL look = finishLoading(shown);
        assertTrue(look.data.contains("new_browster.js") && look.data.contains("js/browsedPage.js"));
        boolean handedOn = false;
        for (String script : RecordingWebView.scripts) {
            // The flag becomes true if any recorded init call passes a JSON object holding the
            // saved text.
            handedOn |= script.startsWith("javascript:cj_editor.init('{") && script.contains("Walked by the sea.");
        }
        assertTrue(handedOn);
    }

    @Test
    public void twoEntriesWithTheSameThemeImageBothSaveItsOneAbsolutePath() throws Exception {
        Intent intent = new Intent().putExtra("isNew", true).putExtra("baseThemeName", "DiaryTheme")
                .putExtra("themeName", "DiaryOne").putExtra("createTime", 1500000000000L);
        final WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, intent).setup().get();
        DiaryWriteViewer writer = editor.dwv_template_view;
        finishLoading(writer);

        editor.findViewById(R.id.tv_note_save).performClick();
        // Both image fields name the same relative file, images/sea.png.
        String json = "{\"yinji_title\":\"Sea\","
                + "\"pic1\":{\"type\":\"image\",\"attachment\":true,\"value\":\"images/sea.png\"},"
                + "\"pic2\":{\"type\":\"image\",\"attachment\":true,\"value\":\"images/sea.png\"},\"yinji_describe\":\"Sea\"}";
        page(writer, "getHtmlJson", "getHtmlJson", json);
        TestSupport.waitFor(editor::isFinishing);

        Intent view = shadowOf(editor).getNextStartedActivity();
        NoteDataInfo saved = (NoteDataInfo) DataManager.getDataInfoById(view.getStringExtra("dataId"));
        JSONObject content = new JSONObject(saved.dataContent);
        String path = content.getJSONObject("pic1").getString("value");
        assertEquals(path, content.getJSONObject("pic2").getString("value"));
        assertTrue(path, path.endsWith("/sea.png") && path.lastIndexOf("file://") == 0);
    }
}
