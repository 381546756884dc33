/*
 * Shows one stored feedback or system note read-only in a web view and plays its audio clips. On
 * each resume, the note id and tag are read from the activity intent, a new MediaPlayer is made
 * and DataManager looks up the note. A found note sends NOTE_INIT_OK, which loads the TheClassic
 * template. When the page finishes loading, script calls push in the note's HTML and font. The
 * page then calls back through playAudio and stopAudio, which drive the shared MediaPlayer until
 * onDestroy releases it.
 */
package com.weldario.app.unit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;

public class FeedBackViewFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    /**
     * Set from the intent's tag extra; initView uses it to decide whether and how the page is
     * loaded.
     */
    private String mTag = "";
    private WebViewLoadHelper webViewLoadHelper;
    private String templateName = "TheClassic";
    private ImageView iv_back;
    /**
     * Shared by the JavaScript callbacks and the completion listener, and replaced on every
     * resume.
     */
    private MediaPlayer mediaPlayer;
    private static final int NOTE_INIT_OK = 33;
    private NoteDataInfo noteDataInfo;
    private DiaryViewer feedback_container;
    private View view_divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        feedback_container = (DiaryViewer) view.findViewById(R.id.feedback_container);
        feedback_container.setDrawingCacheEnabled(false);
        webViewLoadHelper = new WebViewLoadHelper(activity, feedback_container);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        view_divider = view.findViewById(R.id.view_divider);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.feedback);
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroy() {
        // Releases the player's native resources when the fragment goes away; nulling it marks it
        // as gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void initData() {
        String noteId = activity.getIntent().getStringExtra("dataId");
        mTag = activity.getIntent().getStringExtra("tag");
        // The previous player is released before a new one is created. initAudioListener runs
        // again afterwards because the listener belonged to the old instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        noteDataInfo = (NoteDataInfo) DataManager.getDataInfoById(noteId);
        if (null != noteDataInfo) {
            sendMainHandlerMessage(NOTE_INIT_OK,null);
        } else {
            // When no note is found, only a toast appears; NOTE_INIT_OK is not sent, so no
            // template is loaded.
            CommUtils.showToast(activity.getString(R.string.feedback_failed));
        }
        initAudioListener();
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case NOTE_INIT_OK:
                initView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            activity.onBackPressed();
        } else if (id == R.id.feedback_add) {
            Intent feedBackIntent = new Intent(activity, FeedBackAddActivity.class);
            activity.startActivity(feedBackIntent);
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void refresh() {

    }

    private void initView() {
        // Only the tags "system" and "feedback" load the page, and "system" also hides the
        // divider. Any other or missing tag leaves the viewer blank.
        if (!TextUtils.isEmpty(mTag) && mTag.equals("system")) {
            view_divider.setVisibility(View.GONE);
            webViewLoadHelper.loadLookNoteTemplateDoc(noteDataInfo, templateName, false);
        } else if(!TextUtils.isEmpty(mTag) && mTag.equals("feedback")) {
            webViewLoadHelper.loadLookNoteTemplateDoc(noteDataInfo, templateName, false);
        }
    }

    /**
     * 音播放监听
     */
    private void initAudioListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a clip ends, the page's stopvideo script runs so that the page matches the
                // stopped player.
                feedback_container.loadUrl("javascript:zss_editor.stopvideo()");
            }
        });
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        feedback_container.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
            @Override
            public void loadFinish() {
                // Runs after the template page has finished loading. The content passes through
                // CommUtils.formatHtml and is then placed between single quotes in a javascript:
                // URL.
                String content = noteDataInfo.dataContent;
                content = CommUtils.formatHtml(content);
                if (noteDataInfo instanceof NoteDataInfo) {
                    feedback_container.loadUrl("javascript:zss_editor.setHTML('" + content + "')");
                    feedback_container.loadUrl("javascript:zss_editor.setFontFaMily('" + noteDataInfo.fontName + "')");
                }
            }
        });

        class PlayAudio {
            @JavascriptInterface
            public void playAudio(String src){
                src = src.replace("file://","");
                try {
                    // reset drops any clip in progress so a new source can be set, and prepare
                    // blocks until the clip is ready. Any failure is printed and nothing plays.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(src);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        feedback_container.addJavascriptInterface(new PlayAudio(), "playAudio");
        class StopAudio {
            @JavascriptInterface
            public void stopAudio(){
                CommLog.e("aaa", "停止播放");
                try {
                    // Pausing keeps the player's position, and the next playAudio resets it
                    // anyway.
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        feedback_container.addJavascriptInterface(new StopAudio(), "stopAudio");
    }

}
