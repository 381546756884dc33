/*
 * Displays one note, passed in as a DataInfo intent extra, in a DiaryViewer web view, and lets the
 * user share it as a picture or as a link. onCreate starts an asynchronous NoteManager load. Its
 * callback posts NOTE_INIT_OK to the main handler, which runs initView on the UI thread. initView
 * chooses how to render from the "tag" extra: "system" loads the raw HTML, while "feedback" merges
 * the content into a local HTML template with addTemplate. Picture sharing captures the viewer on
 * a worker thread and hands a saved JPEG and a thumbnail to a popup through the shared fields
 * path, thumbBmp, pop and isBtnPressed. Link sharing first makes sure a share URL exists.
 */
package com.weldario.mark.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.BitmapProcessor;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FeedBackViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code posted by the note-load callback; processMainHandleMessage maps it to initView,
     * so no view is bound until the note info has loaded.
     */
    private static final int NOTE_INIT_OK = 0x21;
    private ImageView iv_back;//返回按钮
    private ImageView iv_feedback_system_share;
    private PopupWindow pop;
    /**
     * One player is reused for every audio clip tapped in the page: it is created in onCreate,
     * reset for each clip by PlayAudio and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private DiaryViewer feedback_container; //日记显示容器
    /**
     * Value of the "tag" intent extra; initView renders only for "system" or "feedback", so any
     * other non-empty value leaves the viewer blank.
     */
    private String mTag;
    private DataInfo dataInfo;
    private AlertDialog processbar;
    /**
     * Thumbnail built by picShare for the share popup; the popup's dismiss listener frees it
     * through recycle() unless isBtnPressed was set.
     */
    Bitmap thumbBmp;
    /**
     * Absolute path of the JPEG written by picShare; it is set on the worker thread before the
     * popup that reads it is posted to the UI thread.
     */
    String path;
    ByteArrayOutputStream baos;
    Bitmap bmp;
    /**
     * Captured on the UI thread in picShare before the worker thread draws it, so the worker never
     * touches the web view itself.
     */
    Picture snapShot;
    private Dialog dialog;
    /**
     * Set true only by the first share button of the picture popup, which keeps thumbBmp alive
     * after dismissal for that share; every dismissal resets it to false.
     */
    private boolean isBtnPressed;

    //jQuery及缩放脚本路径
    private String bugPicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n"
            + "<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/underscore-min.js\"></script>\n"
            + "<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/pinchzoom-min.js\"></script>\n";
    //Lightbox2样式路径
    private String bugPicLink = "<link rel=\"stylesheet\" href=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/css/lightbox1_1.css\" media=\"screen\"/>";

    //Lightbox2脚本路径
    private String footerScript = "\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/lightbox-2.8.2.min.js\"></script>\n"
            + "<script type=\"text/javascript\">$(function () {$(\"div.lb-container img\").each(function(){new RTP.PinchZoom($(this),{});});})</script>";
    /**
     * Progress dialog shown while the share URL is requested; dismissLoadingDialog nulls it, so a
     * second dismiss does nothing.
     */
    private MaterialDialog mLoadingDialog;
    /**
     * Template page read by addTemplate; its folder, with a trailing separator, is also the base
     * URL in initView so relative references inside the template resolve to local files.
     */
    private String templatePath = ResourceManager.getInstance().TEMPLATE_PATH + File.separator + "TheOne" + File.separator + "index.html";

    private View view_divider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_view);

        mediaPlayer = new MediaPlayer();

        // Both extras are needed later: dataInfo by rendering and sharing, mTag by initView to
        // choose a rendering mode.
        this.dataInfo = (DataInfo) getIntent().getSerializableExtra("dataInfo");
        this.mTag = getIntent().getStringExtra("tag");
        // The callback does no UI work itself; it only posts NOTE_INIT_OK through the main
        // handler, so initView runs on the UI thread.
        NoteManager.asyncGetNoteInfo(new NoteManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                // Only a first value equal to "OK" counts as success; anything else shows a
                // load-failure toast and the viewer stays empty.
                if ("OK".equals(msg[0])) {
                    sendMainHandlerMessage(NOTE_INIT_OK, null);
                } else {
                    CommUtils.showToast("反馈加载失败，请重试");
                }
            }
        }, dataInfo);

    }

    /**
     * Binds the views, loads the content in the mode chosen by mTag, then wires the listeners; it
     * runs once, when NOTE_INIT_OK arrives.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        feedback_container = (DiaryViewer) findViewById(R.id.feedback_container);
        feedback_container.setDrawingCacheEnabled(false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_feedback_system_share = (ImageView) findViewById(R.id.iv_feedback_system_share);
        view_divider = findViewById(R.id.view_divider);

        //显示的日记内容
        String result = "";
        result = dataInfo.fullContent;
        UserManager.getInstance();
        String s = "file://" + FileAccessor.getInstance(UserManager.getUserInfo().username).cacheDir.getAbsolutePath() + File.separator + dataInfo.dataId + File.separator;

        // System mode shows the share button, hides the divider and loads fullContent unchanged
        // with a null base URL.
        if (!mTag.isEmpty() && mTag.equals("system")) {
            iv_feedback_system_share.setVisibility(View.VISIBLE);

            view_divider.setVisibility(View.GONE);
            final String finalResult = result;
            // On any reported load error, the client shows a toast saying a network connection is
            // needed, then reloads the same HTML string from memory.
            feedback_container.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Toast.makeText(FeedBackViewActivity.this, "需要网络君才能使用哦", Toast.LENGTH_SHORT).show();

                    feedback_container.loadDataWithBaseURL(null, finalResult, "text/html", "utf-8", null);
                }
            });

            feedback_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);

        } else if (!mTag.isEmpty() && mTag.equals("feedback")) {
            //套用模板显示反馈内容，模板不可用时直接显示原文
            String doc = addTemplate();
            // An empty result means the template file was missing (its download has just been
            // queued) or failed to parse, so the untemplated content is shown instead.
            if (doc.isEmpty()) {
                feedback_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            } else {
                // The base URL is the template's folder, so the template's relative CSS and image
                // paths load from disk.
                feedback_container.loadDataWithBaseURL("file://" + ResourceManager.getInstance().TEMPLATE_PATH + File.separator + "TheOne" + File.separator, doc, "text/html", "utf-8", null);
            }

        }
        this.initListener();

    }

    /**
     * Parses the template file and the note's HTML with Jsoup, rewrites the note's images and font
     * tags, and fills the template's content and date slots. It then injects the lightbox
     * stylesheet and scripts and returns the page, or "" when the template is missing or cannot be
     * read.
     */
    private String addTemplate() {
        String result = dataInfo.fullContent;
        if (result == null) result = "";
        Document newDoc = null;
        File file = new File(templatePath);
        String s = "";
        if (!file.exists()) {
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add("file://" + templatePath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
            return "";
        } else {
            try {
                // An IOException leaves newDoc null, so the block below is skipped and "" is
                // returned.
                newDoc = Jsoup.parse(file, "UTF-8", "");
            } catch (IOException e) {
                e.printStackTrace();
            }

            Document oriDoc = Jsoup.parse(result);

            if (newDoc != null) {
                //根据ID找到template里对应的tag
                Element div = newDoc.getElementById("template_content");
                Element div_y = newDoc.getElementById("template_year");
                Element div_d = newDoc.getElementById("template_month_day");
                Element div_n_y = newDoc.getElementById("template_n_month_day");
                Element div_w = newDoc.getElementById("template_week");
                Element div_t = newDoc.getElementById("template_hour_minute");
                newDoc.getElementById("remind_status");

                // The "yyyy/MM/dd HH:mm" pattern is split at the space into date and time, and the
                // date is then split at "/" into year, month and day.
                String year_date_time = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy/MM/dd HH:mm");
                String year_date = year_date_time.split(" ")[0];
                String time = year_date_time.split(" ")[1];

                String[] arr = year_date.split("/");
                String year = arr[0];
                String month = arr[1];
                String day = arr[2];
                // MM and dd keep their leading zeros in the displayed month/day, while
                // Integer.parseInt drops them before the lunar-date lookup in
                // ChineseDateUtil.oneDay.
                String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                String weekDay = CommUtils.getWeekOfDate(dataInfo.createTime);

                // The note's body is serialized and reparsed as a fragment, so the edits below
                // work on a separate document whose text later fills the template's content
                // element.
                Document body = Jsoup.parseBodyFragment(oriDoc.body().toString());
                for (Element element : body.getElementsByTag("img")) {
                    // An img carrying an audiosrc attribute is an audio placeholder: it gets the
                    // play_audio class and is never wrapped for the lightbox.
                    if (!element.attr("audiosrc").isEmpty()) {
                        element.attr("class", "play_audio");
                        continue;
                    }
                    String img = element.attr("src");
                    img = img.replace("file://", "");
                    if (new File(img).exists()) {
                        // The whole image is decoded only to read its size; if decoding returns
                        // null, the tag is left unchanged.
                        Bitmap bitmap = BitmapFactory.decodeFile(img);
                        if (bitmap != null) {
                            // Example: a 40x300 image has width under 50, so it gets class imgT
                            // and stays inline. A 60x60 image is wrapped in an anchor with
                            // data-lightbox "example-set", so all wrapped images form one gallery.
                            if (bitmap.getHeight() < 50 || bitmap.getWidth() < 50) {
                                element.attr("class", "imgT");
                                continue;
                            }
                            element.wrap("<a href=\"file://" + img + "\" data-lightbox=\"example-set\"></a>");
                        }

                    }
                }

                for (Element element : body.getElementsByTag("font")) {
                    String font_tag = element.attr("style");
                    // Only the exact string "font-size:18px" is removed; a value with a space or
                    // with extra declarations is kept.
                    if (!font_tag.isEmpty() && font_tag.equals("font-size:18px")) {
                        element.removeAttr("style");
                    }
                }

                div.html(body.toString());

                div_y.html(year);
                div_d.html(month + "/" + day);
                div_n_y.html(chineseDate);
                div_w.html(weekDay);
                div_t.html(time);

                // The stylesheet goes in the head. jQuery, underscore and pinch-zoom are prepended
                // to the body so they load before the content, and lightbox plus the init snippet
                // come last. On DOM ready, the snippet attaches PinchZoom to each img inside
                // div.lb-container.
                Element head = newDoc.head();
                head.append(bugPicLink);
                newDoc.body().prepend(bugPicScript);
                newDoc.body().append(footerScript);

                s = newDoc.toString();
            }

        }
        return s;
    }

    class PlayAudio {
        @JavascriptInterface
        public void playAudio(String src) {
            String s = src.replace("file://", "");
            try {
                // reset comes first so a player that is playing or has finished can take a new
                // source. prepare is synchronous and blocks the calling thread, and any failure,
                // such as a bad path or format, is only logged.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(s);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_feedback_system_share.setOnClickListener(this);

        feedback_container.addJavascriptInterface(new PlayAudio(), "PlayAudio");
    }

    /**
     * Only NOTE_INIT_OK is acted on; every other code is left to the base class.
     */
    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case NOTE_INIT_OK:
                initView();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //结束当前
                finish();
                break;
            case R.id.iv_feedback_system_share:
                // Sharing needs a network connection and a stored username for which
                // UserManager.isDidUser returns false; otherwise a toast is shown and nothing
                // opens.
                if (!CommUtils.isNetAvailable(this)) {
                    toast(R.string.no_net_no_share);
                    break;
                }

                String username = CommUtils.getPreference("username");
                boolean isDevUser = UserManager.isDidUser(username);
                if (isDevUser) {
                    toast(R.string.no_login_no_share);
                    break;
                }

                popupPicOrLinkWindow();
                break;
        }
    }

    /**
     * Full-screen transparent dialog offering picture or link sharing; each choice dismisses the
     * dialog, and so does a tap on the "outside" view.
     */
    private void popupPicOrLinkWindow() {
        dialog = new Dialog(this, R.style.fullandTransDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.pic_or_link_share, null);

        LinearLayout share_pic = (LinearLayout) view.findViewById(R.id.share_pic);
        LinearLayout share_link = (LinearLayout) view.findViewById(R.id.share_link);
        dialog.setContentView(view);

        share_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog goes up before picShare starts its worker thread. Each of
                // picShare's handled outcomes (bitmap too large, save failure, no storage,
                // success) dismisses it.
                processbar = new AlertDialog.Builder(FeedBackViewActivity.this).create();
                processbar.show();
                View dialogView = LayoutInflater.from(FeedBackViewActivity.this).inflate(R.layout.circle_loading, null);
                processbar.getWindow().setContentView(dialogView);

                picShare();
                dialog.dismiss();
            }
        });

        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkShare();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Captures the page on the UI thread, then draws it, saves a JPEG and builds the thumbnail on
     * a new thread, and finally posts the share popup back to the UI thread.
     */
    private void picShare() {
        snapShot = feedback_container.capturePicture();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // RGB_565 uses 2 bytes per pixel, so a 1080x8000 snapshot needs about 17 MB
                    // instead of about 35 MB with ARGB_8888; an OutOfMemoryError ends the share
                    // with a toast.
                    bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processbar.dismiss();
                            Toast.makeText(FeedBackViewActivity.this, "图片太大，无法分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                Canvas canvas = new Canvas(bmp);
                snapShot.draw(canvas);

                //bmp缓存到本地
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    String fileName = sdCardDir.getAbsolutePath() + File.separator
                            + "YinJiNote";
                    File file = new File(fileName + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // The file is named by dataId, so sharing the same note again overwrites the
                    // earlier JPEG.
                    File f = new File(file, dataInfo.dataId + ".jpg");
                    path = f.getAbsolutePath();

                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    FileOutputStream out;
                    boolean saved = false;
                    try {
                        out = new FileOutputStream(f);
                        // saved becomes true only if compress reports success and flush and close
                        // throw nothing; otherwise the share stops here.
                        boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        saved = compressed;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!saved) {
                        bmp.recycle();
                        dismissProcessbarOnUi();
                        return;
                    }

                    Bitmap sharedpic = bmp;

                    Bitmap generateBitmap;
                    // The thumbnail source is the top square of a tall or square snapshot
                    // (1080x5000 becomes 1080x1080 from the top-left); a wider-than-tall snapshot
                    // is used whole.
                    if (sharedpic.getWidth() <= sharedpic.getHeight()) {
                        generateBitmap = Bitmap.createBitmap(sharedpic, 0, 0, sharedpic.getWidth(), sharedpic.getWidth());
                    } else {
                        generateBitmap = Bitmap.createBitmap(sharedpic, 0, 0, sharedpic.getWidth(), sharedpic.getHeight());
                    }

                    bmp.recycle();
                    //压缩
                    thumbBmp = BitmapProcessor.resizeImage(generateBitmap, 200);
                    generateBitmap.recycle();

                    // The popup must be created on the UI thread. The first button passes thumbBmp
                    // and path, the second passes only path, and the third passes dataInfo tagged
                    // "from_pic".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            processbar.dismiss();
                            //显示分享弹框
                            pop = showContentShareWindow(FeedBackViewActivity.this, findViewById(R.id.ll_parent_view),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_catt_weix_share:
                                                    isBtnPressed = true;
                                                    ShareContentUtils.sharePictoFriend(FeedBackViewActivity.this, thumbBmp, path);
                                                    break;
                                                case R.id.tv_catt_friend_share:
                                                    ShareContentUtils.sharePictoFriendCircle(FeedBackViewActivity.this, null, path);
                                                    break;
                                                case R.id.tv_catt_sina_share:
                                                    ShareContentUtils.shareContentToSINA(FeedBackViewActivity.this, dataInfo, "from_pic");
                                                    break;
                                            }
                                            // pop is assigned from showContentShareWindow's return
                                            // value before any click can occur, so it is set by
                                            // the time this runs.
                                            if (pop != null) {
                                                pop.dismiss();

                                            }
                                        }
                                    }
                            );
                        }
                    });
                } else {
                    bmp.recycle();
                    dismissProcessbarOnUi();
                }
            }
        }).start();
    }

    /**
     * A cached shareUrl opens the share popup at once. Otherwise NetManager.shareUrl is called in
     * the background behind a loading dialog: true opens the popup, false shows user.errorMsg.
     */
    private void linkShare() {
        if (this.dataInfo.shareUrl != null && this.dataInfo.shareUrl.length() > 0) {
            openShareDialog();
        } else {
            new AsyncTask<Object, Object, Object>() {
                UserInfo user;

                @Override
                protected void onPreExecute() {
                    showLoadingDialog();
                }

                @Override
                protected Object doInBackground(Object... params) {
                    boolean b = false;
                    UserInfo u;
                    try {
                        //获取用户信息缓存
                        UserManager.getInstance();
                        u = UserManager.getUserInfo();
                        user = u;
                        b = NetManager.shareUrl(u, dataInfo);
                    } catch (IOException e) {
                        user.errorMsg = e.getMessage();
                        b = false;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Object o) {
                    dismissLoadingDialog();
                    if ((Boolean) o) {
                        openShareDialog();
                    } else {
                        //提示
                        toast(user.errorMsg);
                    }
                }
            }.execute(0);
        }
    }

    /**
     * Uses ShareContentUtils' own popup; the popup is dismissed before the share is dispatched,
     * and every target is tagged "from_diary".
     */
    private void openShareDialog() {
        pop = ShareContentUtils.showContentShareWindow(true, this, findViewById(R.id.ll_parent_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
                switch (v.getId()) {
                    case R.id.tv_catt_weix_share:
                        ShareContentUtils.ShareContent(FeedBackViewActivity.this, ShareContentUtils.ShareType.WEIX, dataInfo, "from_diary");
                        break;
                    case R.id.tv_catt_friend_share:
                        ShareContentUtils.ShareContent(FeedBackViewActivity.this, ShareContentUtils.ShareType.FRIEND, dataInfo, "from_diary");
                        break;
                    case R.id.tv_catt_sina_share:
                        ShareContentUtils.shareContentToSINA(FeedBackViewActivity.this, dataInfo, "from_diary");
                        break;
                }
            }
        });
    }


    /**
     * Dims the activity window to alpha 0.5 while the bottom popup is shown, and its dismiss
     * listener restores 1.0. Focusable plus outside-touchable with a background drawable lets
     * outside taps and the back key close it.
     */
    private PopupWindow showContentShareWindow(final Activity activity, View parentView, View.OnClickListener listener) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_content_share, null);

        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal frees the thumbnail unless the first share button was pressed, then
                // clears the flag for the next popup.
                if (!isBtnPressed) recycle();
                isBtnPressed = false;
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });

        view.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        // The message button shares the caller's listener; the picture popup's listener has no
        // case for it, so a tap there only dismisses the popup.
        view.findViewById(R.id.tv_catt_message_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * The isRecycled check makes repeated calls harmless.
     */
    private void recycle() {
        if (thumbBmp != null && !thumbBmp.isRecycled()) thumbBmp.recycle();
    }

    /**
     * The worker thread uses this because dialogs must be dismissed on the UI thread.
     */
    private void dismissProcessbarOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processbar.dismiss();
            }
        });
    }

    private void showLoadingDialog() {
        mLoadingDialog = new MaterialDialog.Builder(this)
                .title("请稍后")
                .content("正在处理中....")
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * The player is released before the activity is torn down, so it does not stay allocated after
     * the screen closes.
     */
    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
