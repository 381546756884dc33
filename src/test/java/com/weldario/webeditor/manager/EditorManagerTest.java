package com.weldario.webeditor.manager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.service.DownloadService;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.webeditor.view.DiaryWriteViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorManagerTest.RecordingWebView.class)
public class EditorManagerTest {

    /** Keeps every script the app hands to a page (a WebView runs none here). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            scripts.add(url);
            super.loadUrl(url);
        }
    }

    /** What the page's script does: calls a method of an object the app registered on the WebView. */
    static void page(WebView view, String object, String method, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(object);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError(object + "." + method);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the page finish loading, as the WebView would once it has shown the composed page. */
    static ShadowWebView.LoadDataWithBaseURL finishLoading(final WebView view) throws Exception {
        TestSupport.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        shadowOf(view).getWebViewClient().onPageFinished(view, page.baseUrl);
        return page;
    }

    @Before
    public void setUp() {
        ApplicationResourceManager.getInstance().loadDefaultResource();
        RecordingWebView.scripts.clear();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void plainNoteTypedAndSavedLandsInTheDatabaseAndShowsInTheViewer() throws Exception {
        final WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class,
                new Intent().putExtra("isNew", true)).setup().get();
        DiaryWriteViewer writer = editor.dwv_diary_view;
        ShadowWebView.LoadDataWithBaseURL page = finishLoading(writer);
        assertTrue(page.baseUrl, page.baseUrl.endsWith("/template/TheClassic/"));
        assertTrue(page.data.contains("web_edit_v3.10.js") && page.data.contains("id=\"zss_editor_content\""));
        assertTrue(RecordingWebView.scripts.contains("javascript:zss_editor.setHTML('')"));

        page(writer, "GetHtmlPageData", "saveTitleOnBlur", "My day");
        editor.findViewById(R.id.tv_note_save).performClick();
        assertEquals("javascript:zss_editor.getAndroidAllData()", shadowOf(writer).getLastLoadedUrl());
        page(writer, "getHtml", "showSourceAllData", "Hello <b>web</b> editor", "My day", "");
        TestSupport.waitFor(editor::isFinishing);

        Intent view = shadowOf(editor).getNextStartedActivity();
        NoteDataInfo saved = (NoteDataInfo) DataManager.getDataInfoById(view.getStringExtra("dataId"));
        assertEquals("My day", saved.dataTitle);
        assertEquals("Hello <b>web</b> editor", saved.dataContent);
        assertEquals("TheClassic", saved.templateName);

        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, view).setup().get();
        WebView shown = find(viewer.getWindow().getDecorView(), com.weldario.app.unit.view.DiaryViewer.class);
        assertTrue(finishLoading(shown).data.contains("video_look_v7.js"));
        assertTrue(RecordingWebView.scripts.contains("javascript:zss_editor.setHTML('Hello <b>web</b> editor')"));
    }

    @Test
    public void sharedTextAndTitleWithQuotesAndLineBreaksReachThePageAsWholeStrings() throws Exception {
        WebEditorActivity shared = Robolectric.buildActivity(WebEditorActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "It's\nhere")).setup().get();
        finishLoading(shared.dwv_diary_view);
        assertTrue(RecordingWebView.scripts.contains("javascript:zss_editor.insertText('It\\u0027s\\u000ahere')"));

        NoteDataInfo note = TestSupport.addNote(TestSupport.addNotebook("Work").dataId, "Tom's \"big\" day", System.currentTimeMillis());
        WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class,
                new Intent().putExtra("isNew", false).putExtra("dataInfoId", note.dataId)).setup().get();
        finishLoading(editor.dwv_diary_view);
        assertTrue(RecordingWebView.scripts.stream().anyMatch(s -> s.startsWith("javascript:zss_editor.init_title(")
                && s.contains(",\"Tom\\u0027s \\u0022big\\u0022 day\", ")));
    }

    @Test
    public void timeTabOfAnOldNoteStartsAtItsCreateTime() throws Exception {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -20);
        old.add(Calendar.HOUR_OF_DAY, 12);
        old.set(Calendar.SECOND, 0);
        old.set(Calendar.MILLISECOND, 0);
        NoteDataInfo note = TestSupport.addNote(TestSupport.addNotebook("Work").dataId, "old", old.getTimeInMillis());
        WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class,
                new Intent().putExtra("isNew", false).putExtra("dataInfoId", note.dataId)).setup().get();
        editor.tv_create_time.performClick();
        editor.timeView.findViewById(R.id.tv_pick_time).performClick();
        ViewGroup wheels = (ViewGroup) editor.timeView.findViewById(R.id.ll_picker_time);
        NumberPicker minutes = (NumberPicker) ((ViewGroup) wheels.getChildAt(wheels.getChildCount() - 1)).getChildAt(1);
        minutes.setValue(30);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 30);
        editor.timeView.findViewById(R.id.iv_save_create_time).performClick();
        old.set(Calendar.MINUTE, 30);
        assertEquals(old.getTimeInMillis(), editor.createTime);
    }

    @Test
    public void chosenFontIsFetchedFromTheServerAndUnpackedWhereTheEditorReadsIt() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class,
                new Intent().putExtra("isNew", true)).setup().get();
        finishLoading(editor.dwv_diary_view);
        editor.findViewById(R.id.iv_edit_size_and_color_select).performClick();
        GridView fonts = (GridView) editor.findViewById(com.weldario.webeditor.R.id.grid_font);
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(com.weldario.webeditor.R.id.yes).performClick();

        Intent download = shadowOf(app).getNextStartedService();
        while (download.getAction() == null) download = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        File young = new File(ResourceManager.FONT_PATH, "young.ttf");
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return RecordingWebView.scripts.contains("javascript:zss_editor.setFontFaMily('young')");
        });
        assertTrue(young.length() > 1000);
    }
}
