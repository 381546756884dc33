/*
 * Builds and drives the voice panel under a web editor, which records audio to a file, sends
 * speech to a recognition plugin, or does both, and inserts the outcome into the page through
 * HtmlManager. The constructor inflates the panel, then wires its buttons, the chronometer, a
 * MediaPlayer and two JavaScript bridges so the page can play and pause inserted clips. Tapping
 * the record icon starts and stops a MediaRecorder writing an .aac file. Holding the translation
 * icon for 250 ms starts plugin listening into a .wav path, and releasing stops it. The flags
 * isRecord, isTranslate, isStarting and isDismiss are shared by these handlers and decide what
 * gets inserted and which taps are ignored.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.VoiceBean;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.pluginlib.PluginSpeechListener;
import com.weldario.webeditor.R;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.WaterWaveView;
import com.google.gson.Gson;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音、语音转文字
 */
public class LayoutRecordManager {
    private View layout_record/* 软键盘底部布局 */;

    private LayoutManager layoutManager;

    private WaterWaveView waterview;
    private DiaryWriteViewer diaryWriteViewer;
    private HtmlManager htmlManager;
    private LinearLayout ll_record_text;
    private TextView tv_record_tip/* 录音布局下方提示文字 */;
    private RelativeLayout rl_record;
    private ImageView iv_record/* 录音图标 */;
    private Chronometer chronometer/* 录音计时器 */;
    private RelativeLayout rl_translation;
    private ImageView iv_translation/* 语音转文字图标 */;
    private TextView tv_translation_tip/* 语音转文字下面提示文字 */;
    private ImageView iv_text/* 切换说话布局与录音布局 */;
    private ImageView iv_yuyin/* 是否选择是否发送语音(即是否保存录音文件) */;
    private PluginSpeech pluginSpeech;
    private MediaRecorder mRecorder;
    private String voicePathName;
    private MediaPlayer mediaPlayer;
    /**
     * 震动
     */
    private Vibrator vibrator;
    /**
     * Cleared only by recognizer error code 10118 and set again one second later by the error
     * timer; while false, a press on the translation icon is refused.
     */
    private boolean isDismiss = true;
    /**
     * isRecord keeps the audio file with the text, and isTranslate selects the speech panel over
     * the plain record panel. Each click handler flips its own flag only while the other flag is
     * on, so neither handler leaves both off.
     */
    private boolean isRecord = true, isTranslate = true;
    /**
     * True while a MediaRecorder session runs; both toggle icons ignore clicks during it.
     */
    private boolean isStarting = false;
    private ImageButton rb_record, rb_board;
    private Activity mActivity;

    /**
     * The steps run in a fixed order: initView must fill the view fields before the only-save
     * layout, the listeners and the audio bridges use them.
     */
    LayoutRecordManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.htmlManager = layoutManager.htmlManager;
        this.mActivity = layoutManager.mActivity;
        this.rb_record = layoutManager.rb_record;
        this.rb_board = layoutManager.rb_board;
        this.diaryWriteViewer = layoutManager.diaryWriteViewer;
        vibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
        initView();
        if (layoutManager.isOnlySaveRecord) {
            initOnlySaveLayoutRecord();
        }
        initAudioListener();
        initListener();
    }

    private void initView() {
        layout_record = LayoutInflater.from(mActivity).inflate(R.layout.layout_record, null);
        iv_record = layout_record.findViewById(R.id.iv_record);
        iv_translation = layout_record.findViewById(R.id.iv_translation);
        rl_record = layout_record.findViewById(R.id.rl_record);
        rl_translation = layout_record.findViewById(R.id.rl_translation);
        chronometer = layout_record.findViewById(R.id.chronometer);
        tv_record_tip = layout_record.findViewById(R.id.tv_record_tip);
        tv_translation_tip = layout_record.findViewById(R.id.tv_translation_tip);
        waterview = layout_record.findViewById(R.id.waterview);
        ll_record_text = layout_record.findViewById(R.id.ll_record_text);
        iv_text = layout_record.findViewById(R.id.iv_text);
        iv_yuyin = layout_record.findViewById(R.id.iv_yuyin);
    }

    /**
     * Hides the toggle row and the translation panel and shows only the record panel, so this mode
     * can only record audio.
     */
    private void initOnlySaveLayoutRecord() {
        ll_record_text.setVisibility(View.GONE);
        waterview.setWaveColor(Color.parseColor("#f16868"));
        rl_translation.setVisibility(View.GONE);
        rl_record.setVisibility(View.VISIBLE);
    }

    /**
     * One MediaPlayer is shared by every clip the page plays. When playback finishes, HtmlManager
     * is told so the page can update the clip.
     */
    private void initAudioListener() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                htmlManager.completionPlay();
            }
        });

        /*播放语音，暂停播放语音*/
        if (diaryWriteViewer != null) {
            diaryWriteViewer.addJavascriptInterface(new PlayAudio(), "playAudio");
            diaryWriteViewer.addJavascriptInterface(new StopAudio(), "stopAudio");
        }
    }

    private void initListener() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                // The listener runs after the text is drawn, so the format is set one second ahead.
                long next = SystemClock.elapsedRealtime() - c.getBase() + 1000;
                // 36000000 ms is ten hours and 3600000 ms is one hour. For example, at 59:59
                // elapsed, next is 3600000, so the format becomes "0%s" and the next tick shows
                // "01:00:00" rather than "1:00:00".
                if (next >= 36000000L) {
                    c.setFormat("%s");
                } else if (next >= 3600000L) {
                    c.setFormat("0%s");
                }
            }
        });
        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap ends the session and inserts an audio icon with the file path and
                // empty text, since plain recording produces no transcript.
                if (isStarting) {
                    waterview.setStart(false);
                    isStarting = false;
                    tv_record_tip.setText(mActivity.getResources().getString(R.string.click_start_record));
                    stopRecord();
                    chronometer.stop();
                    htmlManager.insertVoiceIcon("file://" + voicePathName, "");
                } else {
                    waterview.setStart(true);
                    isStarting = true;
                    tv_record_tip.setText(mActivity.getResources().getString(R.string.recording));
                    // A new file name is built from the current millisecond time on every start,
                    // so each recording gets its own file in the app's files directory.
                    voicePathName = ResourceManager.FILES_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + ".aac";
                    startRecord();
                    // startRecord sets mRecorder to null when setup fails, so the UI is put back
                    // to idle and the chronometer is never started.
                    if (mRecorder == null) {
                        waterview.setStart(false);
                        isStarting = false;
                        tv_record_tip.setText(mActivity.getResources().getString(R.string.click_start_record));
                        return;
                    }
                    chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
                    // The base was set just above, so this value is 0 and the first format is
                    // "00:%s", which shows as "00:00:00" at the start.
                    int hour = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
                    chronometer.setFormat("0" + String.valueOf(hour) + ":%s");
                    chronometer.start();//开始计时
                }
            }
        });

        iv_translation.setOnTouchListener(new MyMicOnTouchListener());

        iv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarting) return;
                // While isRecord is off, turning off isTranslate would leave nothing to save, so a
                // toast is shown and the state stays as it is.
                if (isRecord) {
                    if (isTranslate) {
                        isTranslate = false;
                        iv_text.setImageResource(R.mipmap.icon_record_unselect);
                        waterview.setWaveColor(Color.parseColor("#f16868"));
                        rl_record.setVisibility(View.VISIBLE);
                        rl_translation.setVisibility(View.GONE);
                        ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.voice_change_text_close));
                    } else {
                        isTranslate = true;
                        iv_text.setImageResource(R.mipmap.icon_record_select);
                        waterview.setWaveColor(Color.parseColor("#afdafe"));
                        rl_record.setVisibility(View.GONE);
                        rl_translation.setVisibility(View.VISIBLE);
                        ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.voice_change_text_open));
                        // Resetting the base here stops the next recording from showing time left
                        // over from an earlier session.
                        chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
                    }
                } else {
                    ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.less_save_one_selection));
                }
            }
        });

        iv_yuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarting) return;
                // This mirrors the iv_text handler: audio saving can be turned off only while
                // translation is on.
                if (isTranslate) {
                    if (isRecord) {
                        isRecord = false;
                        iv_yuyin.setImageResource(R.mipmap.icon_record_unselect);
                    } else {
                        isRecord = true;
                        iv_yuyin.setImageResource(R.mipmap.icon_record_select);
                    }
                } else {
                    ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.less_save_one_selection));
                }
            }
        });
    }

    /**
     * Turns off audio saving and locks the voice toggle by hand. Unlike the click handlers, this
     * sets isRecord false whatever isTranslate holds.
     */
    public void setOnlyText() {
        isRecord = false;
        iv_yuyin.setImageResource(R.mipmap.icon_record_unselect);
        iv_yuyin.setClickable(false);
        ll_record_text.setVisibility(View.GONE);
    }

    /**
     * Must be called before translation can work. Until then listen() does nothing, and a press
     * only vibrates.
     */
    public void initPluginSpeech() {
        pluginSpeech = PluginResource.getInstance().getPluginSpeech();
    }

    public void setOnRecordClick() {
        // With no tag on rb_record the record panel is shown and the other panels are hidden.
        // Otherwise the keyboard comes back if the editor has focus, or the bottom area is hidden.
        if (rb_record.getTag() == null) {
            layoutManager.hideOthers(rb_record);
            layoutManager.showLayout(rb_record, layout_record, R.mipmap.btn_tape_activation);
        } else {
            layoutManager.hideOthersSaveKeyboard(rb_board);
            if (LayoutManager.webIsFocus) {//编辑器是否获取焦点
                EditorUtils.showKeyBoard(diaryWriteViewer);
            } else {
                layoutManager.hideBottom();
            }
        }
    }

    /**
     * 是否只保存语音转成的文本
     */
    private boolean isOnlyTranslation() {
        // In this state the transcript is inserted with no audio path, and network errors insert
        // nothing.
        return isTranslate && !isRecord;
    }

    private void listen() {
        MyRecognizerListener recognizerListener = new MyRecognizerListener();
        if (pluginSpeech != null) {
            waterview.setStart(true);
            tv_translation_tip.setText(mActivity.getResources().getString(R.string.listening));
            // voicePathName is the .wav path set by the touch timer just before this call, so the
            // plugin gets both the output file and the current network state.
            pluginSpeech.startListening(mActivity, recognizerListener, voicePathName, CommUtils.hasInternet());
        }
    }

    /**
     * Joins the first candidate word "w" of each "ws" entry. For example, two entries whose first
     * words are "hel" and "lo" give "hello", and an empty ws list gives an empty string.
     */
    public String parseJson(String json) {
        Gson gson = new Gson();
        VoiceBean voiceBean = gson.fromJson(json, VoiceBean.class);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < voiceBean.ws.size(); i++) {
            sb.append(voiceBean.ws.get(i).cw.get(0).w);
        }
        return sb.toString();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // MediaRecorder needs its calls in this order: audio source, then output format, then file
        // and encoder, then prepare before start. Changing the order makes setup throw.
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(voicePathName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            CommUtils.showToast(mActivity.getResources().getString(R.string.record_no_normal));
        }
    }

    /**
     * 结束录音
     */
    private void stopRecord() {
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
        // example after a very short tap. The catch still releases the recorder so it does not
        // keep the microphone.
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            CommUtils.showToast(mActivity.getResources().getString(R.string.record_no_normal));
        }
    }

    /**
     * Used for the two network error codes. With only-translation on nothing can be saved, so the
     * user is just told. Otherwise the .wav path is inserted as an audio icon with no text.
     */
    private void onErrorChangeNetStaus(String mess) {
        tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
        if (isOnlyTranslation()) {
            ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.little_net_not_change_text));
        } else {
            ToastUtil.makeText(mActivity, mess);
            htmlManager.insertVoiceIcon("file://" + voicePathName, "");
        }
    }

    /**
     * A single listener object collects the partial results of one listen() call.
     */
    class MyRecognizerListener implements PluginSpeechListener {
        StringBuilder sb = null;

        public void onBeginOfSpeech() {
            CommLog.e("abc", "开始说话");
        }

        public void onEndOfSpeech() {
            CommLog.e("abc", "结束说话");
        }

        /**
         * The plugin may send a result in several parts. Each part is parsed and appended, and
         * only the part marked isLast inserts the combined text and starts a fresh builder for the
         * next session.
         */
        public void onResult(String result, boolean isLast) {
            CommLog.e("onResult", "onResult");
            if (sb == null) {
                sb = new StringBuilder();
            }
            String text = parseJson(result);
            sb.append(text);
            if (isLast) {
                CommLog.e("onResult", sb.toString());
                if (isOnlyTranslation()) {
                    htmlManager.insertVoiceIcon("", sb.toString());
                } else {
                    htmlManager.insertVoiceIcon("file://" + voicePathName, sb.toString());
                }
                tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
                sb = new StringBuilder();
            }
        }

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
            CommLog.e("abc", arg0 + ":音量大小");
        }

        public void onError(int arg0) {
            CommLog.e("onError", "onError");
            // Each handled code shows its own message. Code 10118 also clears isDismiss. Every
            // other code only gets the delayed reset below.
            switch (arg0) {
                case 20002:
                    onErrorChangeNetStaus(mActivity.getResources().getString(R.string.little_net_save_record));
                    break;
                case 10114:
                    onErrorChangeNetStaus(mActivity.getResources().getString(R.string.no_net_save_record));
                    break;
                case 20006:
                    CommUtils.showToast(mActivity.getResources().getString(R.string.please_to_safe_open_permission));
                    break;
                case 10118:
                    isDismiss = false;
                    tv_translation_tip.setText(mActivity.getResources().getString(R.string.no_listen_voice));
                    break;
                default:
                    break;
            }

            // A new Timer is made for each error. After one second it posts to the UI thread,
            // because views may only be changed there, sets isDismiss back and restores the idle
            // tip.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isDismiss = true;
                            tv_translation_tip.setText(mActivity.getResources().getString(R.string.click_start_speak));
                        }
                    });
                }
            }, 1000);
        }

        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            CommLog.d("onEvent", "onEvent");
        }
    }

    /**
     * The microphone is used only while the icon is held. flag links the press to the delayed
     * start, so a release before the delay ends stops listening from starting.
     */
    private class MyMicOnTouchListener implements View.OnTouchListener {
        Timer timer;
        Boolean flag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    CommLog.e("tag", "按下了！！！！！！！！！");
                    // Returning false on ACTION_DOWN means this listener gets no more events for
                    // that gesture, so the matching UP path does not run.
                    if (!CommUtils.isHasVoicePermission(mActivity)) {
                        CommUtils.showToast(mActivity.getResources().getString(R.string.please_to_safe_open_permission));
                        return false;
                    }
                    if (!isDismiss) {
                        return false;
                    }
                    flag = true;
                    // With repeat index -1 the pattern runs once: wait 250 ms, then vibrate for 50
                    // ms, so the buzz comes about when listening starts.
                    long[] pattern = {250, 50};// 停止 开启
                    vibrator.vibrate(pattern, -1);
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // flag is false if ACTION_UP or ACTION_CANCEL came first. The
                                    // timer is cancelled too, but a task that already started
                                    // still reaches this check.
                                    if (!flag) {
                                        return;
                                    }
                                    voicePathName = ResourceManager.FILES_ABSOLUTE_PATH + File
                                            .separator + System.currentTimeMillis() + ".wav";
                                    listen();
                                    flag = false;
                                }
                            });
                        }
                    }, 250);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    CommLog.e("tag", "抬起了！！！！！！！！！");
                    String cpuName = PluginManager.getPhoneCPU();
                    waterview.setStart(false);
                    waterview.resetWave();
                    // The plugin file is looked up in the app's private plugin_opt directory under
                    // the CPU name plus the plugin suffix. A missing file only shows a toast, and
                    // the stop steps still run.
                    String path = mActivity.getDir("plugin_opt", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + cpuName + PluginManager.PLUGIN_LAST_NAME;
                    File file = new File(path);
                    if (!file.exists()) {
                        CommUtils.showToast(mActivity.getResources().getString(R.string.please_go_plugin_manager_load));
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    flag = false;
                    vibrator.cancel();
                    if (pluginSpeech != null) {
                        // Stopping lets the plugin send its last result to
                        // MyRecognizerListener.onResult, which then inserts the text.
                        pluginSpeech.stopListening();//暂停语音转文字
                    }
                    break;
                }
            }
            // Handled gestures return true so that the later UP or CANCEL events reach this
            // listener.
            return true;
        }
    }

    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String path) {
            String filePath = path.replace("file://", "");
            try {
                // reset returns the shared player to its idle state, which setDataSource needs, so
                // a new clip can replace the one playing.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class StopAudio {
        @JavascriptInterface
        public void stopAudio() {
            CommLog.e("aaa", "停止播放");
            try {
                // pause throws IllegalStateException when the player is not prepared, for example
                // if nothing has played yet. That case is caught and only logged.
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
