/*
 * Displays one diary record inside a pager activity. Text records (category "1001") are shown in a
 * web view: the note's HTML is merged into a locally stored HTML template, and the template's date
 * and time placeholders are filled. Any other record gets a picture layout with a date header, an
 * address and tags. The host must call setInfo and setContext before the view is created.
 * onCreateView then loads the note through NoteManager, and on success builds the page with
 * addNewTemplate and wires the buttons. Template changes go through the selectTemplate grid
 * dialog, which applies an installed template or downloads a missing one. Sharing either hands the
 * prepared HTML (mDoc) to a preview activity or screenshots the web view.
 */
package com.weldario.mark.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.ChooseFriendsActivity;
import com.weldario.mark.app.activity.DiaryViewWithViewPagerActivity;
import com.weldario.mark.app.activity.PreviewPictureActivity;
import com.weldario.mark.app.activity.YJEditActivity;
import com.weldario.mark.app.adapter.TempalteGridAdapter;
import com.weldario.mark.app.compoment.DownLoadTemplate;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.webeditor.view.WaveView;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Two separate fields hold the host: activity (set by setInfo) and diaryViewWithViewPagerActivity
 * (set by setContext). Both are read during view creation, so both setters must run before the
 * fragment's view is built.
 */
public class DiaryViewFragment extends Fragment {
    private DataInfo dataInfo;
    private DiaryViewWithViewPagerActivity activity;
    private DiaryTagView tagView;
    private ImageView iv_back;
    private DiaryViewer diary_container;
    private ImageView iv_big_pic_share;
    private ImageView iv_template_select;
    private ImageView iv_big_pic_edit;
    private ImageView iv_main_list_pic_big;
    private TextView tv_item_year_nongli, tv_item_date, tv_item_week_time, tv_item_address;
    /**
     * Message code that the background template fetch in chooseTemplate posts to handler, so the
     * fetched list is shown from the main thread.
     */
    private static final int GET_ALL_TEMPLATE_FINSH = 0x77;
    /**
     * Created in onCreateView only when dataInfo is non-null, and bound to the host's main looper;
     * chooseTemplate posts to it from a worker thread.
     */
    private Handler handler;
    /**
     * Template list fetched from the network. Once it is set, chooseTemplate reuses it instead of
     * fetching again, as long as the fragment lives.
     */
    private ArrayList<TemplateInfo> templateList;
    private GridView gridView;
    private CheckBox cb_set_default;
    /**
     * Grid index of the last template tapped while no download was running; -1 until the first
     * tap. The download-complete callback reads it to decide which template to apply, and the
     * isDowning guard keeps it from changing mid-download.
     */
    private int checkPosition = -1;
    private FrameLayout fl_progressbar;
    private ImageView iv_grid_pic_bg;
    private TextView tv_tempalte_name;
    private boolean isShowDel;
    /**
     * Template name that the "set default" checkbox writes into the profile and the note.
     * addNewTemplate fills it; while it is still empty, checking the box changes nothing.
     */
    private String DEFAULT_TEMPLATE = "";
    Dialog dialog;
    private Dialog linkOrPicDialog;
    /**
     * Tag view of the text-diary layout; tagView is the one bound by the photo layout.
     */
    private DiaryTagView tv_tagView;
    /**
     * True from the start of a template download until its completion callback. While it is set,
     * taps on the grid only show a "please wait" toast and leave checkPosition unchanged.
     */
    private boolean isDowning = false;
    private TextView capture_screen;
    private PopupWindow pop;
    /**
     * Downloader and the progress views of the grid cell last chosen for download.
     * showDownloadTemplateDialog toggles these views when the download starts and when it ends.
     */
    private DownLoadTemplate downLoadTemplate;
    private ProgressBar progress;
    private WaveView wave_view;
    /**
     * jQuery, underscore and pinch-zoom scripts loaded from local resource folders. addNewTemplate
     * prepends them to the template body, so they are loaded before footerScript, which uses $ and
     * RTP.PinchZoom.
     */
    private String bugPicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n"
            + "<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/underscore-min.js\"></script>\n"
            + "<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/pinchzoom-min.js\"></script>\n";
    /**
     * Extra common script prepended only to the share copy of the page (mDoc), after the displayed
     * copy has already been serialized.
     */
    private String bugPrePicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/yinji_common.js\"></script>\n";
    /**
     * Lightbox stylesheet appended to the template head, so it is in both the displayed and the
     * shared copy.
     */
    private String bugPicLink = "<link rel=\"stylesheet\" href=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/css/lightbox1_1.css\" media=\"screen\"/>";

    /**
     * Loads lightbox, then on DOM ready attaches a PinchZoom instance to every image inside a
     * lightbox container. It depends on jQuery from bugPicScript being earlier in the body.
     */
    private String footerScript = "\n<script src=\"file://" + ResourceManager.MAGIC_PATH + File.separator + "LightBox2/js/lightbox-2.8.2.min.js\"></script>\n" +
        "<script type=\"text/javascript\">" +
        "$(function () {" +
        "$(\"div.lb-container img\").each(function(){" +
        "new RTP.PinchZoom($(this),{});" +
        "});" +
        "})" +
   "</script>";
    /**
     * Appended only to the share copy. It calls the page's jietubegin() on load and makes the
     * element with id yinji_defoult_logo inline-visible when the page has one.
     */
    private String footerPreScript = "\n" +
            "<script type=\"text/javascript\">" +"" +
            "jietubegin();" +
            "if(document.getElementById(\"yinji_defoult_logo\")){\n" +
            "  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n" +
            "}" +
            "</script>";

    /**
     * Must be called before onCreateView. A null dataInfo makes onCreateView return an empty
     * placeholder view; activity is used for dialogs, inflating and the host's loading-dialog
     * dismissal.
     */
    public void setInfo(DataInfo dataInfo, DiaryViewWithViewPagerActivity activity) {
        this.dataInfo = dataInfo;
        this.activity = activity;
    }

    /**
     * One player per fragment. Every PlayAudio call from the page reuses it through reset(); it is
     * released in onDestroy, and also before a new one is made when the view is recreated.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Releases the player left from an earlier view of this fragment before replacing it, so
        // recreating the view does not keep two native players alive.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Without setInfo data there is nothing to render, so an empty View built on the host
        // activity is returned.
        if (dataInfo == null) {
            v = new View(activity);
        } else {
            String catgry = dataInfo.dataCategory;

            // Uses diaryViewWithViewPagerActivity's main looper, so setContext must already have
            // been called. Messages sent from the template fetch thread are handled here on the UI
            // thread, where the picker dialog can be built.
            handler = new Handler(diaryViewWithViewPagerActivity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case GET_ALL_TEMPLATE_FINSH:
                            // Caches the fetched list so later template-button taps skip the
                            // network. A null list leaves the picker closed.
                            templateList = (ArrayList<TemplateInfo>) msg.obj;
                            if (templateList != null) {
                                selectTemplate(templateList);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            // Category "1001" selects the web-view diary layout; every other value, including an
            // unknown one, falls through to the picture layout.
            if (catgry.equals("1001")) {  //1001 文字记录
                v = inflater.inflate(R.layout.fragment_diary_view, container, false);
                final View view = v;
                // The note body is loaded asynchronously. Views in this layout stay unbound and
                // the buttons have no listeners until the callback reports "OK" in msg[0]. The UI
                // setup is then posted to the main thread, because the callback may not run there.
                // Any other result only shows a failure toast.
                NoteManager.asyncGetNoteInfo(new NoteManager.ICallBackManager() {
                    @Override
                    public void onSuccess(final Object... msg) {
                        if ("OK".equals(msg[0])) {
                            diaryViewWithViewPagerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initDiaryView(view);
                                    initDiaryEventListener();
                                }
                            });
                        } else {
                            CommUtils.showToast("日记加载失败，请重试");
                        }
                    }
                }, dataInfo);
            } else {  //1002 图片记录
                // Picture records need no extra loading, so their views and listeners are set up
                // right away.
                v = inflater.inflate(R.layout.act_photo_view, container, false);

                initPhotoView(v);
                initPhotoEventListener();
            }
        }
        return v;
    }

    /**
     * The current user's profile wrapped as a DataInfo. Its metaDataProfileInfo.templateId holds
     * the default template name, "NO", or an empty string, and addNewTemplate reads it, so it must
     * be set first.
     */
    private DataInfo mUserInfo;
    /**
     * template_version read from the chosen template's info.json. The value "2" makes
     * addNewTemplate skip filling the date and time placeholders.
     */
    private String mNewTemplateVersion;
    /**
     * Script block built from info.json's createTime. If a later template's info.json is missing
     * or unreadable, the value from the previous template stays in place.
     */
    private String footerNewTemplateVersionScript;

    private void initDiaryView(View v) {
        tv_tagView = (DiaryTagView) v.findViewById(R.id.tv_tagView);
        iv_back = (ImageView) v.findViewById(R.id.iv_back);
        iv_big_pic_share = (ImageView) v.findViewById(R.id.iv_big_pic_share);
        iv_big_pic_edit = (ImageView) v.findViewById(R.id.iv_big_pic_edit);
        diary_container = (DiaryViewer) v.findViewById(R.id.diary_container);
        capture_screen = (TextView) v.findViewById(R.id.capture_screen);
        iv_template_select = (ImageView) v.findViewById(R.id.iv_template_select);

        // Must run before any addNewTemplate call, because addNewTemplate reads templateId from
        // this profile.
        mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid));
        tv_tagView.setCurrType(DiaryTagView.TYPE_SHOW);
        tv_tagView.setTagNames(dataInfo.dataTags);
        // The File is built even when templateName is null or empty, but it is only checked in the
        // branches that require a non-empty name.
        final File fileTemplate = new File(ResourceManager.TEMPLATE_PATH + File.separator + dataInfo.metaDataNewNoteInfo.templateName);
        // Three cases. If the note names a template whose folder exists, that template is used. If
        // the folder is gone, a one-time tip is shown and firstTemplateName is rendered without
        // changing the saved name. If the note names no template, firstTemplateName is used as
        // well.
        if (dataInfo.metaDataNewNoteInfo.templateName != null && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty() && fileTemplate.exists()) {
            addNewTemplate(dataInfo.metaDataNewNoteInfo.templateName);
        } else if (dataInfo.metaDataNewNoteInfo.templateName != null && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty() && (!fileTemplate.exists())) {
           //删除了模版,默认模板显示日记,不保存路径
            if(DiaryViewWithViewPagerActivity.isShowTempalteTip){
                ToastUtil.makeText(activity, "当前模板已失效请重新下载");
            }
            addNewTemplate(firstTemplateName);
        } else {
            addNewTemplate(firstTemplateName);
        }
        //只提示一次
        DiaryViewWithViewPagerActivity.isShowTempalteTip = false;

        class PlayAudio {
            @JavascriptInterface
            public void playAudio(String src) {
                String s = src.replace("file://", "");
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(s);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        diary_container.addJavascriptInterface(new PlayAudio(), "PlayAudio");
        // When the page has finished loading, the host's template-loading dialog is dismissed
        // through a separate thread.
        diary_container.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoadTemplateDialog();
                    }
                }).start();
            }
        });
    }
    private String templatePath = ResourceManager.getInstance().TEMPLATE_PATH + File.separator + "TheOne" + File.separator + "index.html";
    /**
     * Fallback template folder, used when the note has no template name or its folder no longer
     * exists.
     */
    private String firstTemplateName="TheOne";
    /**
     * 显示日记提醒图标
     *
     * @return 提醒图标路径
     */
    private String showRemind() {
        // Returns a path relative to the template folder, because the page's base URL is that
        // folder. remindTime 0 gives "". When a time is set, isAddSystemAlarm 0 picks
        // remind_true.png, -1 picks remind_false.png, and any other value also gives "". An empty
        // result makes addNewTemplate remove the remind_status image.
        String path = "";
        if (dataInfo.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
            if (dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) {
                path = "images" + File.separator + "remind_true.png";
            }
            if (dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == -1) {
                path = "images" + File.separator + "remind_false.png";
            }
        } else {
            path = "";
        }
        return path;
    }

    /**
     * 保存图片到sd卡
     */
    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // Writes the bitmap as a PNG at quality 100 to /sdcard/<bitName>.png, creating the file
        // first.
        File f = new File("/sdcard/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取屏幕
     */
    private Bitmap captureScreen(DiaryViewer mWebView) {
        // The bitmap height is the content height times the current scale, and its width is the
        // view width. For example, content 1200 high at scale 1.5 gives a 1800-pixel-high
        // ARGB_8888 bitmap, which the whole view is drawn into.
        Bitmap bitmap;
        float i = mWebView.getScale();// 获取缩放的比例
        int h = (int) (mWebView.getContentHeight() * i);
        bitmap = Bitmap.createBitmap(mWebView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        mWebView.draw(c);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.toByteArray();
        return bitmap;
    }

    /**
     * 读取文件内容为字符串
     */
    private String getHtmlString(String urlString) {
        // Reads the file one byte at a time into a growing buffer and decodes it as UTF-8. A
        // missing file, or any exception while reading, returns the empty string.
        String res = "";
        try {
            File file = new File(urlString);
            if (file.exists()) {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(urlString));
                ByteArrayBuffer baf = new ByteArrayBuffer(500);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // 指定编码以避免中文乱码
                res = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            }
        } catch (Exception e1) {
        }
        return res;
    }

    private String getJsonString(String urlString) {
        // Same byte-by-byte UTF-8 read as getHtmlString: a missing file or any exception gives "".
        String res = "";
        try {
            File file = new File(urlString);
            if (file.exists()) {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(urlString));
                ByteArrayBuffer baf = new ByteArrayBuffer(500);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // 指定编码以避免中文乱码
                res = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            }
        } catch (Exception e1) {
        }
        return res;
    }

    /**
     * Binds the picture layout, shows the record's text and tags, then lets initData load the
     * image and fill the date header.
     */
    private void initPhotoView(View v) {
        tagView = (DiaryTagView) v.findViewById(R.id.tv_tagView);
        iv_back = (ImageView) v.findViewById(R.id.iv_back);
        iv_big_pic_share = (ImageView) v.findViewById(R.id.iv_big_pic_share);
        iv_big_pic_edit = (ImageView) v.findViewById(R.id.iv_big_pic_edit);

        tv_item_year_nongli = (TextView) v.findViewById(R.id.tv_item_year_nongli);
        tv_item_week_time = (TextView) v.findViewById(R.id.tv_item_week_time);
        tv_item_address = (TextView) v.findViewById(R.id.tv_item_address);
        tv_item_date = (TextView) v.findViewById(R.id.tv_item_date);
        iv_main_list_pic_big = (ImageView) v.findViewById(R.id.iv_main_list_pic_big);
        ScreenUtils.getScreenHeight(diaryViewWithViewPagerActivity);
        TextView photoContent=(TextView)v.findViewById(R.id.act_photo_content_tv);
        photoContent.setText(dataInfo.fullContent);

        tagView.setCurrType(DiaryTagView.TYPE_SHOW);
        tagView.setTagNames(dataInfo.dataTags);

        initData();
    }

    /**
     * Must be called before onCreateView. The handler's looper, toasts, network checks and
     * finish() all use this activity.
     */
    public void setContext(DiaryViewWithViewPagerActivity diaryViewWithViewPagerActivity) {
        this.diaryViewWithViewPagerActivity = diaryViewWithViewPagerActivity;
    }

    private Activity diaryViewWithViewPagerActivity;

    /**
     * Back finishes the host. Edit has no action for picture records. Share needs a network and a
     * stored username for which UserManager.isDidUser is false; otherwise a toast explains why
     * sharing is refused.
     */
    protected void initPhotoEventListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaryViewWithViewPagerActivity.finish();
            }
        });
        iv_big_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_big_pic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.isNetAvailable(diaryViewWithViewPagerActivity)) {
                    toast(R.string.no_net_no_share);
                } else {
                    boolean isDevUser = UserManager.isDidUser(CommUtils.getPreference("username"));
                    if (isDevUser) {
                        toast(R.string.no_login_no_share);
                    } else {
                        openShareDialogFromPhoto();
                    }
                }
            }
        });
    }

    /**
     * Edit passes the note to YJEditActivity with isNew false and then finishes the host, so the
     * viewer is not left behind the editor. Share has the same network and isDidUser checks as the
     * picture layout, and the template button opens the picker.
     */
    protected void initDiaryEventListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaryViewWithViewPagerActivity.finish();
            }
        });
        iv_big_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开编辑界面,将数据传递
                Intent intent = new Intent(diaryViewWithViewPagerActivity, YJEditActivity.class);
                intent.putExtra("dataInfo", dataInfo);
                intent.putExtra("isNew", false);
                startActivity(intent);
                diaryViewWithViewPagerActivity.finish();
            }
        });
        iv_big_pic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.isNetAvailable(diaryViewWithViewPagerActivity)) {
                    toast(R.string.no_net_no_share);
                } else {
                    String username = CommUtils.getPreference("username");
                    boolean isDevUser = UserManager.isDidUser(username);
                    if (isDevUser) {
                        toast(R.string.no_login_no_share);
                    } else {
                        chooseLinkOrPicShare();
                    }
                }
            }
        });
        iv_template_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑模板
                chooseTemplate();
            }

        });
    }

    /**
     * Both options open PreviewPictureActivity with the same extras; only "from" differs ("pic" or
     * "link"). mTemplateName and mDoc are only set when addNewTemplate rendered a template file,
     * and are null before that. Tapping outside the panel just closes the dialog.
     */
    private void chooseLinkOrPicShare() {
        linkOrPicDialog = new Dialog(activity, R.style.fullandTransDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.pic_or_link_share, null);
        LinearLayout share_pic = (LinearLayout) view.findViewById(R.id.share_pic);
        LinearLayout share_link = (LinearLayout) view.findViewById(R.id.share_link);
        linkOrPicDialog.setContentView(view);
        share_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PreviewPictureActivity.class);
                intent.putExtra("shareDataInfo", dataInfo);
                intent.putExtra("shareTemplate", mTemplateName);
                intent.putExtra("shareDoc", mDoc);
                intent.putExtra("from", "pic");
                startActivity(intent);
                linkOrPicDialog.dismiss();
            }
        });
        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PreviewPictureActivity.class);
                intent.putExtra("shareDataInfo", dataInfo);
                intent.putExtra("shareTemplate", mTemplateName);
                intent.putExtra("shareDoc", mDoc);
                intent.putExtra("from", "link");
                startActivity(intent);
                linkOrPicDialog.dismiss();
            }
        });
        view.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkOrPicDialog.dismiss();
            }
        });
        linkOrPicDialog.show();
    }

    //选择模板
    private void chooseTemplate() {
        // Offline, only templates installed on disk are offered. Online, the cached templateList
        // is shown when present; otherwise it is fetched on an AsyncTaskUtils worker and handed to
        // handler, and an IOException becomes a toast posted to the UI thread.
        if (!CommUtils.isNetAvailable(diaryViewWithViewPagerActivity)) {
            ArrayList<TemplateInfo> nativeTemplateList = getAllNativeTemplateList();
            if (nativeTemplateList != null) {
                selectTemplate(nativeTemplateList);
            }
        } else {
            if (templateList != null) {
                selectTemplate(templateList);
            } else {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<TemplateInfo> list = NetManager.getTemplate();
                            Message message = Message.obtain();
                            message.obj = list;
                            message.what = GET_ALL_TEMPLATE_FINSH;
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            diaryViewWithViewPagerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast(R.string.net_unavailable);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Loading dialog opened by the picture-share option in chooseLinkOrPic. picShare dismisses it
     * after saving, and also on its out-of-memory path.
     */
    AlertDialog processbar;

    /**
     * 开始分享
     */
    private void chooseSharePlatform() {
        // The platform buttons lead to the link-or-picture chooser. The friends button stores
        // dataInfo in the static Storage.sharedinfo and opens ChooseFriendsActivity. Every click,
        // including the message button that has no case here, ends by dismissing the popup.
        pop = showContentShareWindow(diaryViewWithViewPagerActivity, diaryViewWithViewPagerActivity.findViewById(R.id.ll_parent_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_catt_weix_share:
                        chooseLinkOrPic(WECHAT);
                        break;
                    case R.id.tv_catt_friend_share:
                        chooseLinkOrPic(FRIEND_CIRCLE);
                        break;
                    case R.id.tv_catt_sina_share:
                        chooseLinkOrPic(SINA);
                        break;
                    case R.id.to_yinji_friends:
                        Intent it = new Intent(activity, ChooseFriendsActivity.class);
                        Storage.sharedinfo =dataInfo;
                        activity.startActivity(it);
                        break;

                }
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * Platform codes passed through chooseLinkOrPic to picShare, linkShare and share.
     */
    private final int WECHAT = 0;
    private final int FRIEND_CIRCLE = 1;
    private final int SINA = 2;

    //此处分享采用链接还是图片 0：微信，1：朋友圈，2：新浪
    private void chooseLinkOrPic(final int platform) {
        // The picture option shows the circle_loading view in processbar before starting picShare,
        // because the capture takes at least half a second. The link option calls linkShare. In
        // both cases the chooser is closed.
        dialog = new Dialog(activity, R.style.fullandTransDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.pic_or_link_share, null);
        LinearLayout share_pic = (LinearLayout) view.findViewById(R.id.share_pic);
        LinearLayout share_link = (LinearLayout) view.findViewById(R.id.share_link);
        dialog.setContentView(view);
        share_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processbar = new AlertDialog.Builder(activity).create();
                processbar.show();
                //这个地方放一个loading图片
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.circle_loading, null);
                processbar.getWindow().setContentView(dialogView);
                picShare(platform);
                dialog.dismiss();
            }
        });
        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkShare(platform);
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
     * 返回系统中的模板
     *
     * @param sdTemplateNameList 模板名
     */
    private ArrayList<TemplateInfo> getAllSDTemplate(ArrayList<String> sdTemplateNameList) {
        // Reads info.json from each named folder. templateName gets the display nick name and
        // protocol_name gets the real name, which is the folder name used in every path. Folders
        // without info.json are skipped, and malformed JSON skips that entry after logging.
        ArrayList<TemplateInfo> nativeTemplateList = new ArrayList<>();
        for (String temName : sdTemplateNameList) {
            File downTemplated = new File(ResourceManager.TEMPLATE_PATH + File.separator + temName + File.separator + "info.json");
            if (downTemplated.exists()) {  //存在模板情况下才显示
                String info = FileUtils.getJsonFromSD(downTemplated);
                try {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject jsonObject = new JSONObject(info);
                    templateInfo.templateName = jsonObject.getString("template_nick_name");  //nick name
                    templateInfo.protocol_name = jsonObject.getString("template_name");   //real name

                    nativeTemplateList.add(templateInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return nativeTemplateList;
    }

    /**
     * Whether the note's current template was found in the list shown by selectTemplate, so the
     * grid can highlight it.
     */
    private boolean isHasTemplateMark;
    private TempalteGridAdapter tempalteGridAdapter;

    /**
     * Static, so it is shared by every instance of this fragment. Another page's onDestroy or
     * longPressDel can therefore dismiss a picker opened here;
     * DiaryViewFragment.this.dialogTemplate names this same static field.
     */
    public static AlertDialog dialogTemplate;

    private void selectTemplate(final ArrayList<TemplateInfo> templateInfos) {
        isShowDel = false;
        // A new full-screen picker and grid are built on every call.
        this.dialogTemplate = new AlertDialog.Builder(activity, R.style.Dialog_Fullscreen).create();
        View templateView = LayoutInflater.from(activity).inflate(R.layout.diary_template_selector, null);
        gridView = (GridView) templateView.findViewById(R.id.gv_template);
        cb_set_default = (CheckBox) templateView.findViewById(R.id.cb_set_default);
        // Checking the box makes DEFAULT_TEMPLATE both the profile default and this note's
        // template, and saves both. Unchecking stores "NO" as the profile default, which
        // addNewTemplate treats the same as having no default.
        cb_set_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!DEFAULT_TEMPLATE.isEmpty()) {
                        cb_set_default.setAlpha(1);
                        mUserInfo.metaDataProfileInfo.templateId = DEFAULT_TEMPLATE;
                        dataInfo.metaDataNewNoteInfo.templateName = DEFAULT_TEMPLATE;
                        ProfileManager.editProfile(mUserInfo);
                        NoteManager.editNoteTemplate(dataInfo);
                    }
                } else {
                    cb_set_default.setAlpha(0.5F);
                    mUserInfo.metaDataProfileInfo.templateId = "NO";
                    ProfileManager.editProfile(mUserInfo);
                }
            }
        });


        // Real names of the templates installed on disk, used only for the highlight test below.
        ArrayList<String> list = new ArrayList<>();
        ArrayList<TemplateInfo> nativeTemplateList = getAllNativeTemplateList();
        for (TemplateInfo templateInfo : nativeTemplateList) {
            list.add(templateInfo.protocol_name);
        }
        isHasTemplateMark = false;
        // The highlight is attempted only when the note names a template, that name occurs in the
        // string form of the installed list (a substring test on text like "[TheOne, Ink]"), and
        // no more templates are installed than are offered.
        if (dataInfo.metaDataNewNoteInfo.templateName != null && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty() && list.toString().contains(dataInfo.metaDataNewNoteInfo.templateName)
                && list.size() <= templateInfos.size()) {

            // Each entry whose protocol_name equals the note's template gets an adapter with that
            // index preselected; if none matches, the adapter is built with nothing preselected.
            for (int i = 0; i < templateInfos.size(); i++) {
                if (dataInfo.metaDataNewNoteInfo.templateName.equals(templateInfos.get(i).protocol_name)) {
                    gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, i, gridView));
                    isHasTemplateMark = true;
                }
            }
            if (!isHasTemplateMark) {
                tempalteGridAdapter = new TempalteGridAdapter(activity, templateInfos, gridView);
                gridView.setAdapter(tempalteGridAdapter);
            }
        } else {
            tempalteGridAdapter = new TempalteGridAdapter(activity, templateInfos, gridView);
            gridView.setAdapter(tempalteGridAdapter);
        }

        // Long-press deletion is only offered for templates whose folder exists. Returning true
        // consumes the press, so no click follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TemplateInfo templateInfo = templateInfos.get(position);
                iv_grid_pic_bg = (ImageView) view.findViewById(R.id.iv_grid_pic_bg);
                tv_tempalte_name = (TextView) view.findViewById(R.id.tv_tempalte_name);

                final File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name);
                if (file.exists()) {  //长按删除模板
                    longPressDel(file, iv_grid_pic_bg, tv_tempalte_name);
                }
                return true;
            }
        });

        if (isShowDel == false) {
            // Tapping an installed template (one whose info.json exists) closes the picker,
            // updates the profile default if the box is checked, re-renders the page, saves the
            // choice on the note and refreshes the grid selection. A template that is not
            // installed needs a network. The downloader is then bound to the tapped cell's wave,
            // progress and thumbnail views before confirmation is asked.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!isDowning) {
                        checkPosition = position;
                    }
                    final TemplateInfo templateInfo = templateInfos.get(position);
                    File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name + File.separator + "info.json");
                    if (isDowning) {
                        CommUtils.showToast("当前正在下载，请稍后...");

                    } else if (file.exists()) {
                        if (DiaryViewFragment.this.dialogTemplate != null && DiaryViewFragment.this.dialogTemplate.isShowing()) {
                            DiaryViewFragment.this.dialogTemplate.dismiss();
                        }
                        if (cb_set_default.isChecked()) {
                            mUserInfo.metaDataProfileInfo.templateId = templateInfo.protocol_name;
                            ProfileManager.editProfile(mUserInfo);
                        }
                        addNewTemplate(templateInfo.protocol_name);
                        dataInfo.metaDataNewNoteInfo.templateName = templateInfo.protocol_name;
                        NoteManager.editNoteTemplate(dataInfo);
                        gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, position, gridView));
                    } else {  //弹出下载
                        if (!CommUtils.isNetAvailable(diaryViewWithViewPagerActivity)) {
                            toast("网络君不在,请稍后再试");
                        } else {
                            wave_view = (WaveView) view.findViewById(R.id.wave_view);
                            progress = (ProgressBar) view.findViewById(R.id.progress);
                            iv_grid_pic_bg = (ImageView) view.findViewById(R.id.iv_grid_pic_bg);
                            downLoadTemplate = new DownLoadTemplate(activity, templateInfo, wave_view, progress);
                            showDownloadTemplateDialog(templateInfos);
                        }
                    }
                }
            });
        }
        // The view is attached only after all listeners are set, then the dialog is shown.
        DiaryViewFragment.this.dialogTemplate.setView(templateView);
        DiaryViewFragment.this.dialogTemplate.show();
    }

    /**
     * 长按删除模板
     */
    private void longPressDel(final File file, final ImageView iv_grid_pic_bg, final TextView tv_tempalte_name) {
        // On confirmation, the whole template folder is deleted. Offline, the open picker is
        // closed, because its list came from the disk. Otherwise the cell is restyled as not
        // downloaded: the overlay image is shown and the name becomes italic monospace at 0.6
        // alpha.
        new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        FileUtils.deleteFileDirectory(file);   //file 是绝对路径
                        CommUtils.showToast("删除成功");
                        if (!CommUtils.isNetAvailable(diaryViewWithViewPagerActivity)
                                && DiaryViewFragment.dialogTemplate != null && DiaryViewFragment.dialogTemplate.isShowing()) {   //本地数据
                            DiaryViewFragment.dialogTemplate.dismiss();
                        } else {
                            iv_grid_pic_bg.setVisibility(View.VISIBLE);
                            tv_tempalte_name.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);//设置字体
                            tv_tempalte_name.setAlpha(0.6F);
                        }
                    }
                })
                .show();
        // Set as soon as the confirmation is shown, before the user answers.
        isShowDel = true;
    }

    /**
     * 返回本地已有的模板
     */
    private ArrayList<TemplateInfo> getAllNativeTemplateList() {
        // TEMPLATE_PATH must be a readable directory, because listFiles returns null otherwise and
        // the loop iterates the result directly. Only subdirectories count as templates, and
        // getAllSDTemplate drops those without info.json.
        ArrayList<String> sdTemplateNameList = new ArrayList<String>();
        File file = new File(ResourceManager.TEMPLATE_PATH); //String 为根目录路径
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) sdTemplateNameList.add(f.getName());
        }
        ArrayList<TemplateInfo> nativeTemplateList = getAllSDTemplate(sdTemplateNameList);
        return nativeTemplateList;
    }

    /**
     * 选择下载后的模板
     *
     * @param templateName 模板名
     */
    private void addNewTemplate(String templateName) {
        // Renders the note with the named template and keeps a share copy of the result.
        String doc;

        // DEFAULT_TEMPLATE becomes this templateName when the profile has no default or "NO". It
        // becomes the profile default when that template's folder exists. If that folder is
        // missing, DEFAULT_TEMPLATE keeps its previous value.
        String default_template = mUserInfo.metaDataProfileInfo.templateId;
        File defaultTemplate = new File(ResourceManager.TEMPLATE_PATH + File.separator + default_template);
        if (default_template.isEmpty() || default_template.equals("NO")) {
            DEFAULT_TEMPLATE = templateName;
        } else {
            if (defaultTemplate.exists()) {
                DEFAULT_TEMPLATE = default_template;
            }
        }

        ResourceManager.getInstance();
        final String templatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "index.html";

        String result = dataInfo.fullContent;

        Document newDoc = null;
        Document oriDoc;

        File file = new File(templatePath);
        //检查缩略图
        String picPath = "file://" + ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "thumbnail.jpg";
        File filePicPath = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "thumbnail.jpg");
        if (!filePicPath.exists()) {   //下载缩略图
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add(picPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        }

        /*
         * 读取template_version字段 (判定不同的javascript版本)
         */

        File json = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "info.json");
        // info.json supplies template_version and createTime. createTime becomes
        // yinji_js_timestamp, and share_common.js is referenced relative to the page's base URL. A
        // missing key throws JSONException, which is logged, and both fields keep their earlier
        // values.
        if (json.exists()) {
            String info = FileUtils.getJsonFromSD(json);
            try {
                JSONObject jsonObject = new JSONObject(info);
                mNewTemplateVersion = jsonObject.getString("template_version");
                footerNewTemplateVersionScript ="\n<script type=\"text/javascript\">\n" +
                        "var yinji_js_timestamp = \"" +jsonObject.getString("createTime")+ "\";\n" +
                        "</script>\n" +
                        "<script type=\"text/javascript\" src=\"js/share_common.js\"></script>\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Without index.html, the raw note HTML is shown with no base URL and the template file is
        // queued for loading. mDoc and mTemplateName are left unchanged on this path.
        if (!file.exists()) {  //模板不存在,使用默认样式
            diary_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);

            ArrayList<String> tempURL = new ArrayList<>();
            tempURL.add("file://" + templatePath);
            ResourceManager.getInstance().checkLoadFileList(tempURL);

        } else {   //模板存在使用json数据进行处理
            try {
                // If the template cannot be read, newDoc stays null and nothing new is loaded into
                // the viewer.
                newDoc = Jsoup.parse(file, "UTF-8", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            oriDoc = Jsoup.parse(result);
            if (newDoc != null) {
                // Placeholders are found by element id. A template may omit any of them; a missing
                // one is null and is skipped below.
                Element div = newDoc.getElementById("template_content");
                Element div_y = newDoc.getElementById("template_year");
                Element div_m = newDoc.getElementById("template_month");
                Element div_d = newDoc.getElementById("template_day");
                Element div_m_d = newDoc.getElementById("template_month_day");  //拼版
                Element div_eng_m = newDoc.getElementById("template_eng_month");

                Element div_china_y = newDoc.getElementById("template_chinese_year");
                Element div_chinese_m = newDoc.getElementById("template_chinese_month");
                Element div_chinese_d = newDoc.getElementById("template_chinese_day");
                Element div_chinese_m_d = newDoc.getElementById("template_chinese_month_day"); //拼版


                Element div_n_year = newDoc.getElementById("template_n_year");
                Element div_n_month = newDoc.getElementById("template_n_month");
                Element div_n_day = newDoc.getElementById("template_n_day");

                Element div_n_y = newDoc.getElementById("template_n_month_day"); //拼版

                Element div_w = newDoc.getElementById("template_week");
                Element div_w_n = newDoc.getElementById("template_week_num");
                Element div_eng_w = newDoc.getElementById("template_eng_week");

                Element div_hour = newDoc.getElementById("template_hour");
                Element div_minute = newDoc.getElementById("template_minute");
                Element div_t = newDoc.getElementById("template_hour_minute");
                Element img_remind = newDoc.getElementById("remind_status");

                // The creation time is formatted as "yyyy/MM/dd HH:mm". Splitting on the space,
                // then on "/" and ":", gives year, month, day, hour and minute, with month, day,
                // hour and minute as zero-padded two-digit strings that getEngMonth relies on.
                String year_date_time = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy/MM/dd HH:mm");
                String year_date = year_date_time.split(" ")[0];
                String time = year_date_time.split(" ")[1];
                String hour = time.split(":")[0];
                String minute = time.split(":")[1];

                String[] arr = year_date.split("/");
                String year = arr[0];
                String month = arr[1];
                String day = arr[2];
                String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                String weekDay = CommUtils.getWeekOfDate(dataInfo.createTime);
                // The original body is re-parsed as a separate fragment, and only that copy is
                // edited before it is inserted into the template.
                Document body = Jsoup.parseBodyFragment(oriDoc.body().toString());
                // An image with an audiosrc attribute gets class play_audio and no link. For other
                // images whose local file exists, a bitmap under 50 pixels in either dimension
                // (for example 40×300) gets class imgT; larger ones are wrapped in a data-lightbox
                // anchor to their own file. Images whose file is missing are left as they are.
                for (Element element : body.getElementsByTag("img")) {
                    //如果是录音,添加图片播放
                    if (!element.attr("audiosrc").isEmpty()) {
                        element.attr("class", "play_audio");
                        continue;
                    }
                    String img = element.attr("src");
                    img = img.replace("file://", "");
                    if (new File(img).exists()) {
                        try {
                            Bitmap bitmap = CommUtils.getBitmapTo2(img);
                            if (bitmap != null) {
                                if (bitmap.getHeight() < 50 || bitmap.getWidth() < 50) {   //如果图片小于50的话,则取消超链
                                    element.attr("class", "imgT");
                                } else {
                                    element.wrap("<a href=\"file://" + img + "\" data-lightbox=\"example-set\"></a>");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                //处理原有字体大小
                for (Element element : body.getElementsByTag("font")) {
                    String font_tag = element.attr("style");
                    if (!font_tag.isEmpty() && font_tag.equals("font-size:18px")) {
                        element.removeAttr("style");
                    }
                }

                String path=showRemind();
                if(img_remind!=null){
                    if(!path.isEmpty()){
                        img_remind.attr("src",path);
                    }else{
                        img_remind.remove();
                    }
                }

                // The processed note body replaces the contents of template_content, when the
                // template has that element.
                if (div != null) {
                    div.html(body.toString());
                }

                // Templates whose template_version is "2" get none of these date and time fields
                // filled here. Any other value, or no value, fills each placeholder present.
                if (!"2".equals(mNewTemplateVersion)) {
                    if (div_y != null) {
                        div_y.html(year);
                    }
                    if (div_china_y != null) {
                        div_china_y.html(CommUtils.getChinese(year) + "年");
                    }

                    if (div_m_d != null) {
                        div_m_d.html(month + "/" + day);
                    }

                    // The Chinese month and day are joined with "月". "日" is appended only when the
                    // day's Chinese form is a single character; the day-only placeholder below
                    // follows the same rule.
                    if (div_chinese_m_d != null) {
                        String m = CommUtils.getChineseDate(month);
                        String d = CommUtils.getChineseDate(day);
                        if (d.length() > 1) {
                            div_chinese_m_d.html(m + "月" + d);
                        } else {
                            div_chinese_m_d.html(m + "月" + d + "日");
                        }
                    }

                    if (div_d != null) {
                        div_d.html(day);
                    }
                    if (div_chinese_d != null) {
                        if (CommUtils.getChineseDate(day).length() > 1) {
                            div_chinese_d.html(CommUtils.getChineseDate(day));
                        } else {
                            div_chinese_d.html(CommUtils.getChineseDate(day) + "日");
                        }
                    }

                    if (div_m != null) {
                        div_m.html(month);
                    }
                    if (div_chinese_m != null) {
                        div_chinese_m.html(CommUtils.getChineseDate(month) + "月");
                    }

                    if (div_n_y != null) {
                        div_n_y.html(chineseDate);
                    }
                    // The Chinese date is split on "月" into month and day parts, so div_n_day
                    // needs chineseDate to contain "月".
                    String[] datas = chineseDate.split("月");
                    if (div_n_year != null) {
                        div_n_year.html(CommUtils.getChinese(year) + "年");
                    }
                    if (div_n_month != null) {
                        div_n_month.html(datas[0] + "月");
                    }
                    if (div_n_day != null) {
                        div_n_day.html(datas[1]);
                    }

                    if (div_w != null) {
                        div_w.html(weekDay);
                    }
                    if (div_w_n != null) {
                        // Takes the third character of the weekday, for example "三" from "星期三".
                        div_w_n.html(weekDay.substring(2, 3));
                    }

                    if (div_eng_m != null) {
                        String eng_m = getEngMonth(month);
                        div_eng_m.html(eng_m);
                    }

                    if (div_t != null) {
                        div_t.html(time);
                    }
                    if (div_hour != null) {
                        div_hour.html(hour);
                    }
                    if (div_minute != null) {
                        div_minute.html(minute);
                    }
                    if (div_eng_w != null) {
                        String eng_w = getEngWeekDay(weekDay);
                        div_eng_w.html(eng_w);
                    }
                }

                // The lightbox stylesheet goes into the head. A fontName other than empty or
                // "default" adds an @font-face that loads FONT_PATH/<fontName>.ttf and applies it
                // to "div.box div.mess div.text".
                Element element = newDoc.head();
                element.append(bugPicLink);
                String fontName = dataInfo.metaDataNewNoteInfo.fontName;
                if (!fontName.isEmpty() && !fontName.equals("default")) {
                    element.append("<style type=\"text/css\">\n" +
                            "@font-face {" +
                            "font-family: '" + fontName + "';" +
                            "src: url('file://" + ResourceManager.FONT_PATH + File.separator + fontName + ".ttf');" +
                            "font-weight: normal;" +
                            "font-style: normal;" +
                            "}\n" +
                            "div.box div.mess div.text {" +
                            "font-family: '" + fontName + "';" +
                            "}\n" +
                            "</style>\n");
                }


                // The libraries are prepended and footerScript is appended, so jQuery and
                // pinch-zoom are loaded before the footer code that calls them.
                newDoc.body().prepend(bugPicScript);
                newDoc.body().append(footerScript);

                // The version script is appended to the document itself, after the body, for
                // templates whose info.json supplied it.
                if (footerNewTemplateVersionScript!=null&&!footerNewTemplateVersionScript.isEmpty()){
                    newDoc.append(footerNewTemplateVersionScript);
                }

                // The displayed page is serialized first. The share copy mDoc is serialized after
                // adding yinji_common.js and footerPreScript, so it is the displayed page plus
                // those two scripts.
                doc = newDoc.toString();
                newDoc.body().prepend(bugPrePicScript);
                newDoc.body().append(footerPreScript);

                mDoc=newDoc.toString();
                //将模板存起来,用于分享
                mTemplateName = templateName;

                // For this one dataId, no template is applied: the raw note HTML is both displayed
                // and used as the share copy.
                if ("1001_1438963200000".equals(dataInfo.dataId)) {
                    //使用用户数据
                    mDoc = result;
                    diary_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                } else {
                    // The base URL is the template folder with a trailing separator, so relative
                    // references such as js/share_common.js and images/remind_true.png resolve
                    // inside that folder.
                    diary_container.loadDataWithBaseURL("file://" + ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator, doc, "text/html", "utf-8", null);
                }
            }
        }
    }

    /**
     * 将数字月份转换为英文月份
     *
     * @param s  月份
     */
    private String cn_months[]= {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * getEngMonth returns the entry at the index of the first cn_months value that s contains, so
     * a zero-padded month such as "08" gives "Aug". Input matching no entry gives "".
     */
    private String eng_months[] ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    private String getEngMonth(String s) {
        String res="";
        for(int i=0;i<cn_months.length;i++){
            if(s.contains(cn_months[i])){
                res=eng_months[i];
                break;
            }
        }
        return res;
    }

    /**
     * 将中文的周转换为英文的周
     */

    private String cn_weeks[]={"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
    /**
     * getEngWeekDay needs an exact match against cn_weeks, so "星期三" gives "Wednesday" and any
     * other text gives "".
     */
    private String eng_weeks[]={"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
    private String getEngWeekDay(String cnWeek) {
        String res="";
        for(int i=0;i<cn_weeks.length;i++){
            if(cnWeek.equals(cn_weeks[i])){
                res=eng_weeks[i];
                break;
            }
        }
        return res;
    }

    /**
     * 下载模板对话框管理
     */
    private void showDownloadTemplateDialog(final ArrayList<TemplateInfo> templateInfos) {
        // On confirmation, the network is checked again, isDowning is set, and the cell's
        // thumbnail is replaced by the wave and progress views. On completion, the flag is
        // cleared, the grid is rebuilt with checkPosition selected, the template is saved on the
        // note and rendered, the profile default is updated if the box is checked, and the picker
        // is closed. Declining or cancelling changes nothing.
        new MaterialDialog.Builder(activity)
                .title(R.string.no_template_file_title)
                .content(activity.getResources().getString(R.string.no_template_file_content))
                .positiveText("下载")
                .negativeText("算了")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (!CommUtils.isNetAvailable(activity)) {
                            toast(R.string.net_unavailable);
                        } else {
                            isDowning = true;
                            wave_view.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.VISIBLE);
                            iv_grid_pic_bg.setVisibility(View.GONE);
                            downLoadTemplate.downloadTemplate(new DownLoadTemplate.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    isDowning = false;
                                    wave_view.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);
                                    gridView.setAdapter(new TempalteGridAdapter(activity, templateInfos, checkPosition, gridView));
                                    //保存当前的编辑模板
                                    dataInfo.metaDataNewNoteInfo.templateName = templateInfos.get(checkPosition).protocol_name;
                                    NoteManager.editNoteTemplate(dataInfo);
                                    addNewTemplate(templateInfos.get(checkPosition).protocol_name);
                                    if (cb_set_default.isChecked()) {
                                        mUserInfo.metaDataProfileInfo.templateId = templateInfos.get(checkPosition).protocol_name;
                                        ProfileManager.editProfile(mUserInfo);
                                    }
                                    if (DiaryViewFragment.this.dialogTemplate != null && DiaryViewFragment.this.dialogTemplate.isShowing()) {
                                        DiaryViewFragment.this.dialogTemplate.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * Shared between the threads of picShare: snapShot is captured on the UI thread, then bmp is
     * drawn and saved on a worker.
     */
    Bitmap bmp;
    Picture snapShot;

    private void picShare(final int platform) {
        // Runs in stages. The page's jietubegin() is called, a worker waits 500 ms, the Picture is
        // captured on the UI thread, and another worker rasterizes it. The web view is not paused
        // during this.
        diary_container.setDrawingCacheEnabled(true);
        diary_container.loadUrl("javascript:jietubegin()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snapShot = diary_container.capturePicture();
                        diary_container.getMeasuredHeight();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // RGB_565 uses two bytes per pixel, so a 1080×6000 page needs
                                    // about 13 MB. An OutOfMemoryError shows a "too large" toast,
                                    // closes the loading dialog and ends the share.
                                    bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.RGB_565);
                                } catch (OutOfMemoryError e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                Toast.makeText(activity, "图片太大，无法分享", Toast.LENGTH_SHORT).show();
                                                if (processbar != null && processbar.isShowing()) {
                                                    processbar.dismiss();
                                                }

                                        }
                                    });
                                    e.printStackTrace();
                                    return;
                                }
                                Canvas canvas = new Canvas(bmp);
                                snapShot.draw(canvas);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Calls jietuend() once the snapshot has been drawn into
                                        // bmp.
                                        diary_container.loadUrl("javascript:jietuend()");
                                    }
                                });
                                Bitmap watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark);
                                int width = snapShot.getWidth();
                                // The watermark is scaled uniformly to half the page width. For
                                // example, a 1080-wide page and a 300-wide watermark give a factor
                                // of 1.8, so it becomes 540 wide. It is drawn at the left edge,
                                // flush with the bottom.
                                float mWaterMarkerWith = width / 2.0F;
                                float xSize = mWaterMarkerWith / watermark.getWidth();
                                Matrix matrix = new Matrix();
                                matrix.postScale(xSize, xSize);
                                Bitmap dstbmp = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);
                                canvas.drawBitmap(dstbmp, 0, snapShot.getHeight() - dstbmp.getHeight(), new Paint());
                                watermark.recycle();
                                // Only when external storage is mounted is the image saved as
                                // YinJiNote/<dataId>.jpg at JPEG quality 100. Its path goes into
                                // path, and the platform share then runs on the UI thread.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
                                    String fileName = sdCardDir.getAbsolutePath() + File.separator + "YinJiNote";
                                    File file = new File(fileName+ File.separator);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    File f = new File(file, dataInfo.dataId + ".jpg");
                                    path = f.getAbsolutePath();
                                    try {
                                        f.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(f);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            processbar.dismiss();
                                            switch (platform) {
                                                case WECHAT:
                                                    ShareContentUtils.sharePictoFriend(activity, bmp, path);
                                                    break;
                                                case FRIEND_CIRCLE:
                                                    ShareContentUtils.sharePictoFriendCircle(activity, null, path);
                                                    break;
                                                case SINA:
                                                    ShareContentUtils.shareContentToSINA(diaryViewWithViewPagerActivity, dataInfo, "from_pic");
                                                    break;
                                            }
                                            if (pop != null && pop.isShowing()) {
                                                pop.dismiss();
                                            }
                                        }
                                    });

                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
        diary_container.setDrawingCacheEnabled(false);
    }

    /**
     * Absolute path of the last image saved by picShare; the platform dispatch reads it.
     */
    String path;

    //透明度调整
    private PopupWindow showContentShareWindow(final Activity activity, View parentView, View.OnClickListener listener) {

        // Dims the whole activity window to 0.5 alpha while the popup is shown; the dismiss
        // listener restores 1.0.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_content_share, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 显示窗口（底部）
        popupWindow.showAtLocation(parentView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });

        view.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_message_share).setOnClickListener(listener);
        view.findViewById(R.id.to_yinji_friends).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    //链接分享
    @SuppressWarnings("unchecked")
    private void linkShare(final int platform) {
        // A note that already has a shareUrl is shared directly. Otherwise NetManager.shareUrl
        // runs in an AsyncTask behind a loading dialog. A false result or an IOException shows the
        // user's errorMsg instead of sharing.
        if (dataInfo.shareUrl != null && dataInfo.shareUrl.length() > 0) {  //有链接,表示已经分享过
            share(platform);

        } else {   //没有分享链接则先获取分享Url再分享
            new AsyncTask<Object, Object, Object>() {
                private UserInfo user;

                @Override
                protected void onPreExecute() {
                    showLoadingDialog();
                }

                @Override
                protected Object doInBackground(Object... params) {

                    boolean b;
                    try {
                        user = UserManager.getInstance().getUserInfo();
                        b = NetManager.shareUrl(user, dataInfo);
                    } catch (IOException e) {
                        b = false;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Object o) {
                    dismissLoadingDialog();
                    if ((Boolean) o) {
                        share(platform);
                    } else {
                        toast(user.errorMsg);
                    }
                }
            }.execute(0);
        }
    }

    /**
     * Both overloads show a short toast on diaryViewWithViewPagerActivity, so they need setContext
     * to have run.
     */
    public void toast(int message) {
        Toast.makeText(diaryViewWithViewPagerActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(diaryViewWithViewPagerActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Bitmap handed back by the image loader; onDestroy recycles it.
     */
    Bitmap recycleBmp;

    protected void initData() {
        String imagePath = dataInfo.metaDataPictureInfo.comPicturePath;
        // The string concatenation turns a null gpsLocationInfo into the text "null".
        String address = "" + dataInfo.metaDataPictureInfo.gpsLocationInfo;
        long createTime = dataInfo.createTime;

        // The picture is loaded asynchronously from the local comPicturePath. Only a successful
        // load stores the bitmap, so that onDestroy can recycle it.
        ImageLoader.getInstance().displayImage("file://" + imagePath, iv_main_list_pic_big, AppApplication.getInstance().getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                recycleBmp = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        adaptPicHeadByCreateTime(createTime, address);
        // The tag row is shown only when the record has at least one tag.
        if (dataInfo.dataTags.size() > 0) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setTagNames(dataInfo.dataTags);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据创建时间来界定头部其它数据的显示
     *
     * @param createTimeL 创建时间
     */
    private void adaptPicHeadByCreateTime(long createTimeL, String address) {
        // Uses the same "yyyy/MM/dd HH:mm" split as addNewTemplate. It fills year with the Chinese
        // date, month/day, weekday with time, and the address.
        String year_date_time = CommUtils.paserTimeToYMD(createTimeL, "yyyy/MM/dd HH:mm");
        String year_date = year_date_time.split(" ")[0];
        String time = year_date_time.split(" ")[1];
        String[] arr = year_date.split("/");
        String year = arr[0];
        String month = arr[1];
        String day = arr[2];
        String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        String weekDay = CommUtils.getWeekOfDate(createTimeL);
        tv_item_year_nongli.setText(year + " " + chineseDate);
        tv_item_date.setText(month + "/" + day);
        tv_item_week_time.setText(weekDay + " " + time);
        tv_item_address.setText(address);
    }

    /**
     * 根据平台分享
     */
    private void share(int platform) {
        // Link sharing per platform code, marked with the "from_diary" source; an unknown code
        // does nothing.
        switch (platform) {
            case WECHAT:
                ShareContentUtils.ShareContent(diaryViewWithViewPagerActivity, ShareContentUtils.ShareType.WEIX, dataInfo, "from_diary");
                break;
            case FRIEND_CIRCLE:
                ShareContentUtils.ShareContent(diaryViewWithViewPagerActivity, ShareContentUtils.ShareType.FRIEND, dataInfo, "from_diary");
                break;
            case SINA:
                ShareContentUtils.shareContentToSINA(diaryViewWithViewPagerActivity, dataInfo, "from_diary");
                break;
        }
    }

    /**
     * 从相片界面打开分享对话框
     */
    private void openShareDialogFromPhoto() {
        // The popup is dismissed before dispatching. Each platform share is marked "from_photo",
        // and buttons without a case only close the popup.
        pop = ShareContentUtils.showContentShareWindow(true, diaryViewWithViewPagerActivity, diaryViewWithViewPagerActivity.findViewById(R.id.ll_parent_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                switch (v.getId()) {
                    case R.id.tv_catt_weix_share:
                        ShareContentUtils.ShareContent(diaryViewWithViewPagerActivity, ShareContentUtils.ShareType.WEIX, dataInfo, "from_photo");
                        break;
                    case R.id.tv_catt_friend_share:
                        ShareContentUtils.ShareContent(diaryViewWithViewPagerActivity, ShareContentUtils.ShareType.FRIEND, dataInfo, "from_photo");
                        break;
                    case R.id.tv_catt_sina_share:
                        ShareContentUtils.shareContentToSINA(diaryViewWithViewPagerActivity, dataInfo, "from_photo");
                        break;
                }
            }
        });
    }


    /***********
     * 弹出请稍后对话框
     *************/
    private MaterialDialog mLoadingDialog;

    /**
     * Indeterminate progress dialog shown during the share-link request.
     */
    private void showLoadingDialog() {
        mLoadingDialog = new MaterialDialog.Builder(diaryViewWithViewPagerActivity).title("请稍后")
                .content("正在处理中....").progress(true, 0).show();
    }

    /**
     * Clears the reference after dismissing, so a later show creates a new dialog.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    //模板数据
    private String mTemplateName;
    /**
     * Set together by addNewTemplate when a template file was rendered, and passed to
     * PreviewPictureActivity for sharing.
     */
    private String mDoc;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Re-arms the one-time "template expired" tip for the next time the viewer is opened.
        DiaryViewWithViewPagerActivity.isShowTempalteTip = true;
        // The image-loader bitmap is recycled only if it has not been recycled already.
        if (recycleBmp != null && !recycleBmp.isRecycled()) {
            recycleBmp.recycle();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Closes the static picker if it is still showing, whichever page opened it.
        if (DiaryViewFragment.this.dialogTemplate != null && DiaryViewFragment.this.dialogTemplate.isShowing()) {
            DiaryViewFragment.this.dialogTemplate.dismiss();
        }
    }
}
