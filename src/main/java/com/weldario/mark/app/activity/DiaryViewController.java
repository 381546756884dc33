/*
 * Shows one note in a WebView with its tags, plays the audio clips embedded in its HTML and
 * handles the back, edit and share buttons. Clicks are mapped to message codes (10 back, 11 edit,
 * 12 share) and posted to the main handler, where only 12 has a case here. All audio goes through
 * the activity's single MediaPlayer: a JavaScript bridge plays one clip by path, while the play
 * button collects every audiosrc from img tags and chains them through completion callbacks using
 * firstIndex. Sharing checks the network and login state, then opens the share window at once if
 * the note has a shareUrl, or first requests one in an AsyncTask.
 */
package com.weldario.mark.app.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DiaryViewController extends BaseController {

    /**
     * Kept so the share window's own click handler can dismiss it.
     */
    PopupWindow pop;
    private DiaryViewActivity activity;
    /**
     * 保存的所有录音文件的路径的集合；
     */
    private ArrayList<String> audios;
    /**
     * 当前播放的录音文件在集合中的下标；
     */
    private int firstIndex;
    /**
     * 单个录音播放结束后，接口回调中返回的该录音文件路径；
     */
    String finalSrc;

    /**
     * onDestroy recycles any bitmaps collected here.
     */
    List<Bitmap> bitmapContainer = new ArrayList<>();

    public DiaryViewController(BaseActivity act) {
        super(act);
    }


    @Override
    public void onClick(View v) {
        // An unmatched id leaves what at -1, which is still posted and has no case in
        // processMainHandleMessage.
        int what = -1;
        switch (v.getId()) {
            case R.id.iv_back:
                what = 10;
                break;
            case R.id.iv_big_pic_share:
                what = 12;
                MobclickAgent.onEvent(activity, "点击分享按纽");
                break;
            case R.id.iv_big_pic_edit:
                what = 11;
                MobclickAgent.onEvent(activity, "点击编辑按纽");
                break;
        }

        sendMainHandlerMessage(what, null);
    }

    @Override
    protected void initView() {
        activity = (DiaryViewActivity) currAct;
        activity.tv_tagView.setCurrType(DiaryTagView.TYPE_SHOW);
        activity.tv_tagView.setTagNames(activity.dataInfo.dataTags);

        // JavaScript must be on for the page's script to reach the bridge registered below under
        // the name "PlayAudio".
        activity.diary_container.getSettings().setJavaScriptEnabled(true);
        class PlayAudio {
            /**
             * Only methods with this annotation can be called from page JavaScript on Android 4.2
             * and later.
             */
            @JavascriptInterface
            public void playAudio(String src) {
                // Bridge calls arrive on a WebView background thread; locking the controller
                // serializes them with playAllAudio, which is synchronized on the same object.
                synchronized (DiaryViewController.this) {
                    String final1st = src.replace("file://", "");
                    try {
                        // reset lets the shared player take a new source even while another clip
                        // is playing or has finished.
                        activity.mediaPlayer.reset();
                        activity.mediaPlayer.setDataSource(final1st);
                        activity.mediaPlayer.prepare();
                        activity.mediaPlayer.start();
                        final String finalSrc1 = final1st;
                        // When the clip ends, its path is stored in finalSrc and onStop() is
                        // called.
                        activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                finalSrc = finalSrc1;
                                onStop();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        activity.diary_container.addJavascriptInterface(new PlayAudio(), "PlayAudio");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        activity.iv_back.setOnClickListener(this);
        activity.iv_big_pic_edit.setOnClickListener(this);
        activity.iv_big_pic_share.setOnClickListener(this);

        initListener();
    }

    private void initListener() {
        activity.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press restarts at the first clip and reparses fullContent, so the list
                // matches the note's current content.
                firstIndex = 0;
                audios = getAudioSrc(activity.dataInfo.fullContent);
                if (audios.size() == 0) return;
                playAllAudio();
            }
        });

    }

    public synchronized void playAllAudio() {
        try {
            activity.mediaPlayer.reset();
            activity.mediaPlayer.setDataSource(audios.get(firstIndex));
            // prepare() is synchronous and blocks the caller until the clip is ready.
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
            //播放完成监听；
            activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // Each completion advances the index and recurses; with 3 clips, indexes 0, 1
                    // and 2 play, then firstIndex reaches 3 and the chain stops.
                    firstIndex++;
                    if (firstIndex < audios.size()) {
                        playAllAudio();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取DataContent中所有的audiosrc的集合；
     */
    public ArrayList<String> getAudioSrc(String dataContent) {
        String img_tag = null;
        ArrayList<String> list_paths = new ArrayList<String>();
        Document document = Jsoup.parse(dataContent);
        Elements links = document.getElementsByTag("img");
        for (int i = 0; i < links.size(); i++) {
            Element img = links.get(i);
            // Jsoup's attr returns an empty string when the attribute is missing, so the isEmpty
            // check skips images without audio.
            img_tag = img.attr("audiosrc");
            if (!img_tag.isEmpty()) {
                img_tag = img_tag.replace("file://", "");
                list_paths.add(img_tag);
            }
        }
        return list_paths;
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 12:
                if (!CommUtils.isNetAvailable(activity)) {
                    activity.toast(R.string.no_net_no_share);
                    break;
                }
                String username = CommUtils.getPreference("username");
                // A true result is treated as not logged in: the login-required toast is shown and
                // sharing stops.
                boolean initialize = UserManager.isDidUser(username);
                if (initialize) {
                    activity.toast(R.string.no_login_no_share);
                    return;
                }
                // An existing share URL is reused without a network request.
                if (activity.dataInfo.shareUrl != null && activity.dataInfo.shareUrl.length() > 0) {
                    openShareDialog();
                    return;
                }
                new AsyncTask<Object, Object, Object>() {
                    UserInfo user;

                    protected void onPreExecute() {
                        showLoadingDialog();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        boolean result = false;
                        try {
                            UserManager.getInstance();
                            // user is assigned before the request so the catch block can store the
                            // error message on it.
                            user = UserManager.getUserInfo();
                            // An IOException leaves result false and puts its message in
                            // user.errorMsg, which onPostExecute shows.
                            result = NetManager.shareUrl(user, activity.dataInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                            user.errorMsg = e.getMessage();
                        }
                        return result;
                    }

                    // Runs on the UI thread; result is the Boolean returned by doInBackground.
                    protected void onPostExecute(Object result) {
                        dismissLoadingDialog();
                        if ((Boolean) result) {
                            openShareDialog();
                        } else {
                            activity.toast(user.errorMsg);
                        }
                    }
                }.execute(0);
                break;
        }
    }

    /**
     * 加载框
     */
    private MaterialDialog mLoadingDialog;

    private void showLoadingDialog() {
        mLoadingDialog = new MaterialDialog.Builder(activity)
                .title("请稍后")
                .content("正在处理中....")
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog() {
        // The field is cleared only when the dialog was still showing.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }

    private void openShareDialog() {
        // The window is anchored to ll_parent_view; its handler dismisses the popup first, then
        // shares by the clicked button's id, passing "from_diary" in both cases.
        pop = ShareContentUtils.showContentShareWindow(true, activity, activity.findViewById(R.id.ll_parent_view), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pop != null) {
                    pop.dismiss();
                }
                switch (view.getId()) {
                    case R.id.tv_catt_weix_share:
                        String from_diary1 = "from_diary";
                        ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.WEIX, activity.dataInfo, from_diary1);
                        break;

                    case R.id.tv_catt_friend_share:

                        String from_diary2 = "from_diary";
                        ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.FRIEND, activity.dataInfo, from_diary2);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommLog.e("mark", "DiaryView->onDestroy() 释放内存");

        // Bitmaps that are not already recycled are recycled, the list is dropped, and a garbage
        // collection and finalization pass are then requested.
        if (bitmapContainer != null) {
            for (Bitmap bit : bitmapContainer) {
                if (bit != null) {
                    if (!bit.isRecycled()) {
                        bit.recycle();
                    }
                }
            }

            bitmapContainer = null;
        }

        System.gc();
        System.runFinalization();
    }
}
