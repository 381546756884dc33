/*
 * Shows one saved diary entry inside a WebView, merged into an HTML template picked from the
 * folders under ResourceManager.TEMPLATE_PATH, and lets the user switch, download or delete
 * templates and share the entry as a link or a picture. onCreate re-reads the entry by dataId and
 * asks NoteManager for its note info. Only after NOTE_INIT_OK arrives does
 * processMainHandleMessage build the views, wire the listeners and install the page-finished hook
 * that closes the loading dialog. addNewTemplate is the shared rendering path: initView, a grid
 * tap and a finished download all end in it, and it sets mDoc and mTemplateName, which the share
 * preview reads. The grid dialog, the download dialog and the default checkbox share
 * DEFAULT_TEMPLATE, checkPosition and isDowning.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.TempalteGridAdapter;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.mark.app.compoment.DownLoadTemplate;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.webeditor.view.WaveView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DiaryViewActivity extends BaseActivity {

    /**
     * Message codes. NOTE_INIT_OK is posted with sendMainHandlerMessage and handled in
     * processMainHandleMessage, which also switches on 10 and 11, so it must stay distinct from
     * those two. GET_ALL_TEMPLATE_FINSH goes to the local handler created in onCreate.
     */
    private static final int NOTE_INIT_OK = 31;
    private static final int GET_ALL_TEMPLATE_FINSH = 119;
    private static final int GET_USERINFO_FINSH = 120;
    /**
     * Full template page including the capture scripts bugPrePicScript and footerPreScript.
     * addNewTemplate sets it and the share chooser passes it on as shareDoc, while the WebView
     * itself gets the copy serialized before those two scripts were added.
     */
    private String mDoc;
    private MaterialDialog mLoadingDialog;
    DiaryTagView tv_tagView;
    ImageView iv_back, iv_big_pic_share,iv_big_pic_edit;
    private ImageView iv_template_select;
    DiaryViewer diary_container;
    private PopupWindow pop;
    /**
     * Entry being shown. It stays null when the re-read in onCreate finds nothing, and then
     * NOTE_INIT_OK skips all view setup.
     */
    DataInfo dataInfo;
    // 模板文件的名称
    private String mTemplateName;
    Button iv_play;
    private boolean isShowDel;
    private Handler handler;
    private ArrayList<TemplateInfo> templateList;
    /**
     * Grid index of the last tapped template, left unchanged while a download runs, and -1 until
     * the first tap. The download completion reads it to choose which template to apply, so it
     * must still point at the downloading cell.
     */
    private int checkPosition = -1;
    /**
     * Template that the default checkbox writes into the profile and the note. addNewTemplate
     * fills it from the profile's templateId, or from the template just rendered when that id is
     * empty or "NO".
     */
    private String DEFAULT_TEMPLATE = "";
    private String bugPicScript = "<script src=\"file://"+ResourceManager.SCRIPT_PATH+"/jquery-1.11.3.min.js\"></script>\n"+
            "<script src=\"file://"+ResourceManager.MAGIC_PATH+File.separator+"LightBox2/js/underscore-min.js\"></script>\n"+
            "<script src=\"file://"+ResourceManager.MAGIC_PATH+File.separator+"LightBox2/js/pinchzoom-min.js\"></script>\n";
    /**
     * Body script added only to mDoc, after the WebView copy has already been serialized, so only
     * the shared document carries it.
     */
    private String bugPrePicScript = "<script src=\"file://"+ResourceManager.SCRIPT_PATH+"/yinji_common.js\"></script>\n";

    /**
     * Lightbox stylesheet appended to the template head on every render.
     */
    private String bugPicLink = "<link rel=\"stylesheet\" href=\"file://"+ResourceManager.MAGIC_PATH+File.separator+"LightBox2/css/lightbox1_1.css\" media=\"screen\"/>";
    /**
     * Appended at the end of the body. It loads lightbox and, once the DOM is ready, attaches a
     * PinchZoom to every image inside div.lb-container.
     */
    private String footerScript = "\n<script src=\"file://"+ResourceManager.MAGIC_PATH+File.separator+"LightBox2/js/lightbox-2.8.2.min.js\"></script>\n"+
            "<script type=\"text/javascript\">$(function () {" +
            "$(\"div.lb-container img\").each(function(){" +
                "new RTP.PinchZoom($(this),{});" +
            "});" +
    "})</script>";
    /**
     * Appended only to mDoc. It calls jietubegin() and makes the element with id
     * yinji_defoult_logo inline when the template contains one.
     */
    private String footerPreScript = "\n<script type=\"text/javascript\">jietubegin();if(document.getElementById(\"yinji_defoult_logo\")){\n"+
            "  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n}</script>";

    private TempalteGridAdapter tempalteGridAdapter;
    private ImageView iv_grid_pic_bg;
    private WaveView wave_view;
    private ProgressBar progress;
    private GridView gridView;
    private boolean isHasTemplateMark;
    MediaPlayer mediaPlayer;
    /**
     * template_version read from the last parsed info.json. A value of "2" makes addNewTemplate
     * leave the date and time slots as the template wrote them. The field keeps its earlier value
     * when a later info.json is missing or fails to parse.
     */
    private String mNewTemplateVersion;
    /**
     * Holds the template's createTime as yinji_js_timestamp and loads js/share_common.js. The path
     * resolves inside the template folder because that folder is the page's base URL.
     */
    private String footerNewTemplateVersionScript;
    /**
     * Fallback template, rendered when the entry names no template or the named folder is gone.
     */
    private String firstTemplateName = "TheOne";
    /**
     * True from the start of a template download until its completion callback. While it is true,
     * grid taps only show a toast and leave checkPosition alone.
     */
    private boolean isDowning = false;
    // 0wx,1fc,2sina
    private final int WECHAT = 0;
    private final int FRIEND_CIRCLE = 1;
    private final int SINA = 2;
    /**
     * Absolute path of the JPEG that picShare last wrote. The share call on the UI thread reads
     * it.
     */
    String path;
    AlertDialog processbar;
    Picture snapShot;
    Bitmap bmp;
    Bitmap thumbBmp;
    private DownLoadTemplate downLoadTemplate;
    private CheckBox cb_set_default;
    private Dialog dialog;
    private Dialog linkOrPicDialog;
    /**
     * Static, so it outlives the activity unless onDestroy clears it. selectTemplate replaces it
     * on each call, and longPressDel, a grid tap and the download completion close it.
     */
    public static AlertDialog dialogTemplate;
    private ProgressDialog mLoadTemplateDialog;
    /**
     * Profile of the logged-in user, wrapped as a DataInfo. Its metaDataProfileInfo.templateId
     * holds the default template or "NO". initView sets it, and it must be set before
     * addNewTemplate runs, because addNewTemplate reads it first.
     */
    private DataInfo mUserInfo;
    private boolean isBtnPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog opened next stays up until the WebView's onPageFinished hook or a
        // failed note load closes it.
        super.onCreate(savedInstanceState);

        // 点击进入时loading模板
        showLoadTemplateDialog();

        setContentView(R.layout.fragment_diary_view);
        // One player is reused by every PlayAudio call from page script and released in onDestroy.
        mediaPlayer = new MediaPlayer();
        // The passed entry is used only for its dataId; a fresh copy is read from DataManager. If
        // nothing comes back, dataInfo stays null and is handed to asyncGetNoteInfo as null.
        DataInfo data = (DataInfo) getIntent().getSerializableExtra("dataInfo");
        //按 dataId 重新读取 dataInfo
        ArrayList<String> dataIdList = new ArrayList<>();
        dataIdList.add(data.dataId);
        ArrayList<DataInfo> dataInfos = DataManager.getDataById(dataIdList);
        if (dataInfos != null && dataInfos.size() > 0) {
            dataInfo = dataInfos.get(0);
        }

        // Bound to the main looper so that the template list, fetched on a background runnable,
        // reaches selectTemplate on the UI thread. A null list is ignored.
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case GET_ALL_TEMPLATE_FINSH:
                        templateList = (ArrayList<TemplateInfo>) msg.obj;
                        if (templateList != null) {
                            selectTemplate(templateList);
                        }
                        break;
                }
            }
        };

        // 获取noteinfo成功后再初始化界面
        NoteManager.asyncGetNoteInfo(new NoteManager.ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                // Only the exact string "OK" as the first argument counts as success. Any other
                // value shows a load-failure toast and closes the loading dialog on the UI thread,
                // and the screen is then never built.
                if ("OK".equals(msg[0])) {
                    sendMainHandlerMessage(NOTE_INIT_OK, null);
                } else {
                    CommUtils.showToast("日记加载失败，请重试");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadTemplateDialog();
                        }
                    });
                }
            }
        }, dataInfo);
    }

    /**
     * 加载模板的进度窗
     */
    private void showLoadTemplateDialog() {
        // Not cancelable, so the user waits until the page finishes or the note load fails.
        mLoadTemplateDialog = new ProgressDialog(this);
        mLoadTemplateDialog.setCancelable(false);
        mLoadTemplateDialog.setMessage("模板加载中...");
        mLoadTemplateDialog.show();
    }

    /**
     * Clears the field after dismissing, so a second call finds nothing to do. Both the
     * page-finished hook and the failure path call it.
     */
    public void dismissLoadTemplateDialog() {
        if (mLoadTemplateDialog != null && mLoadTemplateDialog.isShowing()) {
            mLoadTemplateDialog.dismiss();
            mLoadTemplateDialog = null;
        }
    }

    /**
     * Must run after NOTE_INIT_OK and only with a non-null dataInfo. It finds the views, loads the
     * profile into mUserInfo and renders the first template, and initDiaryEventListener depends on
     * the views it finds.
     */
    private void initView() {
        tv_tagView = (DiaryTagView) findViewById(R.id.tv_tagView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);
        iv_big_pic_edit = (ImageView) findViewById(R.id.iv_big_pic_edit);
        diary_container = (DiaryViewer) findViewById(R.id.diary_container);
        iv_template_select = (ImageView) findViewById(R.id.iv_template_select);
        diary_container.setDrawingCacheEnabled(true);

        // 从profile中获得最后一次选择的默认模板
        UserManager.getInstance();
        // mUserInfo has to be ready before the addNewTemplate calls below, which read its
        // templateId to settle DEFAULT_TEMPLATE.
        mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getUserInfo().userid));

        // Whether this folder exists decides between the entry's own template and
        // firstTemplateName.
        File fileTemplate = new File(ResourceManager.TEMPLATE_PATH+File.separator+dataInfo.metaDataNewNoteInfo.templateName);


        // Three cases. A named template whose folder exists is rendered. A named template whose
        // folder is missing shows a toast saying a template is invalid, then falls back to
        // firstTemplateName. An empty or null name falls back without a toast.
        if (dataInfo.metaDataNewNoteInfo.templateName != null
                && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty()&&fileTemplate.exists()) {
            addNewTemplate(dataInfo.metaDataNewNoteInfo.templateName);
        } else if (dataInfo.metaDataNewNoteInfo.templateName != null
                && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty()&& !fileTemplate.exists()) {
            ToastUtil.makeText(this, "有模板已失效请重新下载");
            addNewTemplate(firstTemplateName);
        }  else {
            addNewTemplate(firstTemplateName);
        }
        tv_tagView.setCurrType(DiaryTagView.TYPE_SHOW);
        tv_tagView.setTagNames(dataInfo.dataTags);

        // Exposed to page script under the name "PlayAudio". Its method receives an image's audio
        // source URL.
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
        // Registered after addNewTemplate has started loading. Page script must use the name
        // "PlayAudio" to reach it.
        diary_container.addJavascriptInterface(new PlayAudio(), "PlayAudio");
    }

    /**
     * Back sets result code 500 and raises the static reload flag before finishing, the same as
     * the back icon. Every key, back included, still goes on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(500);
            DiaryListController.should_load_data_again = true;
            finish();
        }
        return super.onKeyDown(keyCode, e);
    }

    /**
     * Wires the header icons, so it needs the views that initView found.
     */
    protected void initDiaryEventListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(500);
                DiaryListController.should_load_data_again = true;
                finish();
            }
        });
        iv_big_pic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens YJEditActivity with isNew false and closes this screen, so returning from
                // the editor does not land back here.
                Intent intent = new Intent(DiaryViewActivity.this,YJEditActivity.class);
                intent.putExtra("dataInfo",dataInfo);
                intent.putExtra("isNew",false);
                startActivity(intent);
                finish();
            }
        });
        iv_big_pic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a network and a stored username that UserManager.isDidUser does
                // not match. Only then does the link-or-picture chooser open; otherwise a string
                // resource toast explains why.
                if (!CommUtils.isNetAvailable(DiaryViewActivity.this)) {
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
            public void onClick(View view) {
                // 如果有网络，继续查询最新模板列表，如果没网络，使用本地所有模板
                if (!CommUtils.isNetAvailable(DiaryViewActivity.this)) {
                    ArrayList<TemplateInfo> nativeTemplateList = getAllNativeTemplateList();
                    if (nativeTemplateList != null) {
                        selectTemplate(nativeTemplateList);
                    }
                } else {
                    // The remote list is fetched only while templateList is null. Once the handler
                    // stores it, later taps reuse it without a new request.
                    if (templateList == null) {
                        // NetManager.getTemplate runs off the UI thread, and its list returns
                        // through handler as GET_ALL_TEMPLATE_FINSH. An IOException leaves
                        // templateList null and shows a network toast on the UI thread.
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
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast("网络君不在,请稍后再试");
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        selectTemplate(templateList);
                    }
                }
            }
        });
    }

    /**
     * Both choices open PreviewPictureActivity with the same entry, template name and mDoc and
     * differ only in the "from" extra, "pic" or "link". mDoc and mTemplateName are whatever the
     * last full addNewTemplate render set. The outside area only closes the dialog.
     */
    private void chooseLinkOrPicShare() {
        linkOrPicDialog = new Dialog(this,R.style.fullandTransDialog);
        View view = getLayoutInflater().inflate(R.layout.pic_or_link_share, null);
        LinearLayout share_pic = (LinearLayout) view.findViewById(R.id.share_pic);
        LinearLayout share_link = (LinearLayout) view.findViewById(R.id.share_link);
        linkOrPicDialog.setContentView(view);
        share_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiaryViewActivity.this, PreviewPictureActivity.class);
                intent.putExtra("shareDataInfo",dataInfo);
                intent.putExtra("shareTemplate",mTemplateName);
                intent.putExtra("shareDoc",mDoc);
                intent.putExtra("from","pic");
                startActivity(intent);
                linkOrPicDialog.dismiss();
            }
        });
        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiaryViewActivity.this, PreviewPictureActivity.class);
                intent.putExtra("shareDataInfo",dataInfo);
                intent.putExtra("shareTemplate",mTemplateName);
                intent.putExtra("shareDoc",mDoc);
                intent.putExtra("from","link");
                startActivity(intent);
                linkOrPicDialog.dismiss();
            }
        });
        view.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkOrPicDialog.dismiss();
            }
        });
        linkOrPicDialog.show();
    }

    /**
     * Picks the reminder icon path as a relative path, which resolves against the template-folder
     * base URL. remindTime 0 gives "". isAddSystemAlarm 0 gives remind_true.png and -1 gives
     * remind_false.png; any other value also gives "". An empty result makes addNewTemplate remove
     * the remind_status image.
     */
    private String showRemind(){
        String path = "";
        if (dataInfo.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
            if(dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm==0){
                path = "images"+File.separator+"remind_true.png";
            }
            if(dataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm==-1){
                path = "images"+File.separator+"remind_false.png";
            }
        }else{
            path = "";
        }
        return path;
    }

    /**
     * 选择分享平台
     */
    private void chooseSharePlatform() {
        // The popup listener sends three share items to chooseLinkOrPic with WECHAT, FRIEND_CIRCLE
        // or SINA, and sends the friends item to ChooseFriendsActivity. Every tap, including ids
        // that match no case, dismisses the popup afterwards.
        pop = showContentShareWindow(this, findViewById(R.id.ll_parent_view), new View.OnClickListener() {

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
                        Intent it = new Intent(DiaryViewActivity.this,ChooseFriendsActivity.class);
                        // The entry reaches the next screen through a static field, not through
                        // the intent.
                        Storage.sharedinfo = dataInfo;
                        startActivity(it);
                        break;
                    default:
                        break;
                }
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * Uses the same chooser layout as chooseLinkOrPicShare but shares in place. The picture choice
     * shows a spinner in processbar and starts picShare, whose UI-thread step dismisses it. The
     * link choice goes to linkShare.
     */
    private void chooseLinkOrPic(final int platform) {
        dialog = new Dialog(this,R.style.fullandTransDialog);
        View view = getLayoutInflater().inflate(R.layout.pic_or_link_share, null);
        LinearLayout share_pic = (LinearLayout) view.findViewById(R.id.share_pic);
        LinearLayout share_link = (LinearLayout) view.findViewById(R.id.share_link);
        dialog.setContentView(view);
        share_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // processbar has to exist before picShare starts, because picShare's final UI step
                // dismisses it.
                processbar = new AlertDialog.Builder(DiaryViewActivity.this).create();
                processbar.show();
                View dialogView = LayoutInflater.from(DiaryViewActivity.this)
                        .inflate(R.layout.circle_loading, null);
                processbar.getWindow().setContentView(dialogView);
                picShare(platform);
                dialog.dismiss();
            }
        });
        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkShare(platform);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds one TemplateInfo per named folder from its info.json: template_nick_name becomes
     * templateName and template_name becomes protocol_name. Folders without info.json, or whose
     * JSON lacks either key, are skipped. An empty name list gives an empty list, not null.
     */
    private ArrayList<TemplateInfo> getAllSDTemplate(ArrayList<String> sdTemplateNameList) {
        ArrayList<TemplateInfo> nativeTemplateList = new ArrayList<TemplateInfo>();

        for (String temName : sdTemplateNameList) {
            File downTemplated = new File(ResourceManager.TEMPLATE_PATH + File.separator + temName + File.separator + "info.json");
            if (downTemplated.exists()) {
                String info = FileUtils.getJsonFromSD(downTemplated);
                try {
                    TemplateInfo templateInfo = new TemplateInfo();
                    JSONObject jsonObject = new JSONObject(info);
                    templateInfo.templateName = jsonObject.getString("template_nick_name");
                    templateInfo.protocol_name = jsonObject.getString("template_name");
                    nativeTemplateList.add(templateInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return nativeTemplateList;
    }

    /**
     * 选择模板
     *
     * @param templateInfos
     */
    private void selectTemplate(final ArrayList<TemplateInfo> templateInfos) {
        // Creates a new full-screen dialog on every call and stores it in the static
        // dialogTemplate. isShowDel is reset here, so the item-click listener below is attached on
        // every call.
        isShowDel =false;
        dialogTemplate = new AlertDialog.Builder(this,R.style.Dialog_Fullscreen)
                .create();
        View templateView = LayoutInflater.from(this)
                .inflate(R.layout.diary_template_selector, null);

        gridView = (GridView) templateView.findViewById(R.id.gv_template);
        cb_set_default = (CheckBox) templateView.findViewById(R.id.cb_set_default);
        // Checking the box writes DEFAULT_TEMPLATE to both the profile and the current note, but
        // only when it is not empty. Unchecking stores "NO" in the profile, so the next
        // addNewTemplate treats the template it renders as the default. Alpha shows the state: 1
        // when checked, 0.5 when unchecked.
        cb_set_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(!DEFAULT_TEMPLATE.isEmpty()){
                        cb_set_default.setAlpha(1f);
                        mUserInfo.metaDataProfileInfo.templateId = DEFAULT_TEMPLATE;
                        dataInfo.metaDataNewNoteInfo.templateName = DEFAULT_TEMPLATE;
                        ProfileManager.editProfile(mUserInfo);
                        NoteManager.editNoteTemplate(dataInfo);
                    }
                } else {
                    cb_set_default.setAlpha(0.5f);
                    mUserInfo.metaDataProfileInfo.templateId = "NO";
                    ProfileManager.editProfile(mUserInfo);

                }
            }
        });
        // protocol_name of every locally installed template, used below to test whether the
        // entry's template is installed.
        final ArrayList<String> list = new ArrayList<>();
        for (TemplateInfo templateInfo:getAllNativeTemplateList()){
            list.add(templateInfo.protocol_name);
        }
        isHasTemplateMark = false;
        // The current template gets the highlighting adapter only when the entry names one, that
        // name occurs in the printed form of the local list, and the local list is not longer than
        // templateInfos. If any test fails, or no item in templateInfos has that protocol_name,
        // the grid gets a plain adapter.
        if (dataInfo.metaDataNewNoteInfo.templateName != null
                && !dataInfo.metaDataNewNoteInfo.templateName.isEmpty()
               &&list.toString().contains(dataInfo.metaDataNewNoteInfo.templateName)
                &&list.size()<=templateInfos.size()) {
            for (int i = 0; i < templateInfos.size(); i++) {
                if (dataInfo.metaDataNewNoteInfo.templateName.equals(templateInfos.get(i).protocol_name)) {
                    // There is no break, so when several items share the protocol_name the last
                    // matching index is highlighted.
                    gridView.setAdapter(new TempalteGridAdapter(this, templateInfos, i,gridView));
                    isHasTemplateMark = true;
                }
            }
            if (!isHasTemplateMark) {
                tempalteGridAdapter = new TempalteGridAdapter(this, templateInfos,gridView);
                gridView.setAdapter(tempalteGridAdapter);
            }
        } else {
            tempalteGridAdapter = new TempalteGridAdapter(this, templateInfos,gridView);
            gridView.setAdapter(tempalteGridAdapter);
        }

        // Long press offers deletion only for a template whose folder exists locally. Returning
        // true stops the press from also firing the item-click listener.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TemplateInfo templateInfo = templateInfos.get(position);
                iv_grid_pic_bg = (ImageView) view.findViewById(R.id.iv_grid_pic_bg);
                final File file = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateInfo.protocol_name);
                if (file.exists()) {
                   longPressDel(file,iv_grid_pic_bg);
                }
                return true;
            }
        });
        if (!isShowDel) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // checkPosition is frozen during a download so that the completion callback
                    // still applies the item being downloaded.
                    if (!isDowning) checkPosition = position;
                    TemplateInfo templateInfo = templateInfos.get(position);
                    final File file = new File(ResourceManager.TEMPLATE_PATH + File.separator
                            + templateInfo.protocol_name + File.separator + "info.json");
                    if(isDowning){
                        CommUtils.showToast("当前正在下载，请稍后...");
                    }else
                    if (file.exists()) {
                        Log.e("lange", "id:" + "点击之前：" + id);
                        if (dialogTemplate != null && dialogTemplate.isShowing()) {
                            dialogTemplate.dismiss();
                        }
                        if (cb_set_default.isChecked()) {
                            mUserInfo.metaDataProfileInfo.templateId = templateInfo.protocol_name;
                            ProfileManager.editProfile(mUserInfo);
                        }
                        addNewTemplate(templateInfo.protocol_name);
                        dataInfo.metaDataNewNoteInfo.templateName = templateInfo.protocol_name;
                        NoteManager.editNoteTemplate(dataInfo);
                        gridView.setAdapter(new TempalteGridAdapter(DiaryViewActivity.this, templateInfos, position,gridView));
                    } else {
                        // For a template that is not installed, having no network only shows a
                        // toast. Otherwise the tapped cell's wave, progress and background views
                        // are kept in fields for the download dialog to animate. A
                        // DownLoadTemplate is prepared, but nothing downloads until the user
                        // confirms.
                        if (!CommUtils.isNetAvailable(DiaryViewActivity.this)) {
                            toast("网络君不在,请稍后再试");
                            return;
                        } else {
                            wave_view = (WaveView) view.findViewById(R.id.wave_view);
                            progress = (ProgressBar) view.findViewById(R.id.progress);
                            iv_grid_pic_bg = (ImageView)view.findViewById(R.id.iv_grid_pic_bg);
                            downLoadTemplate = new DownLoadTemplate(DiaryViewActivity.this, templateInfo,wave_view,progress);
                            showDownloadTemplateDialog(templateInfos);
                        }
                    }
                }
            });
        }

        dialogTemplate.setView(templateView);
        dialogTemplate.show();
    }

    /**
     * On confirmation the whole template folder is deleted. When offline and the grid dialog is
     * showing, the dialog is closed; in every other case the cell's background image is made
     * visible again. isShowDel is set as soon as the dialog opens, before any choice is made.
     */
    private void longPressDel(final File file, final ImageView iv_grid_pic_bg){
        new MaterialDialog.Builder(this)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        FileUtils.deleteFileDirectory(file);
                        CommUtils.showToast("删除成功");
                        if (!CommUtils.isNetAvailable(DiaryViewActivity.this)
                                && dialogTemplate!=null&&dialogTemplate.isShowing()) {
                            dialogTemplate.dismiss();
                        } else {
                            iv_grid_pic_bg.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .show();
        isShowDel = true;
    }


    // 直接判断本地模板文件有多少个，都解析一下
    private ArrayList<TemplateInfo> getAllNativeTemplateList() {
        // Only directories count; plain files in TEMPLATE_PATH are ignored. A missing or
        // unreadable directory makes listFiles return null, which gives an empty list.
        ArrayList<String> sdTemplateNameList = new ArrayList<>();

        File file = new File(ResourceManager.TEMPLATE_PATH);
        File[] files = file.listFiles();
        if (files != null) {
            for(int i = 0;i<files.length;i++){
                if(files[i].isDirectory()){
                    sdTemplateNameList.add(files[i].getName());
                }
            }
        }
      return getAllSDTemplate(sdTemplateNameList);
    }

    /**
     * 新版模板加载
     *
     * @param templateName
     */
    private void addNewTemplate(String templateName) {
        // Settles DEFAULT_TEMPLATE. With no profile default, or "NO", the template now being
        // rendered becomes the default. A profile default whose folder exists wins. A profile
        // default whose folder is gone leaves DEFAULT_TEMPLATE as it was. templateId must not be
        // null here.
        String default_template = mUserInfo.metaDataProfileInfo.templateId;
        File defaultTemplate = new File(ResourceManager.TEMPLATE_PATH + File.separator + default_template);
        if (default_template.isEmpty()||default_template.equals("NO")) {
            DEFAULT_TEMPLATE  = templateName;
        }else{
            if(defaultTemplate.exists()){
                DEFAULT_TEMPLATE = default_template;
            }
        }

        // index.html in the template folder is the page skeleton; the entry's fullContent is
        // merged into it.
        String tempPath = ResourceManager.getInstance().TEMPLATE_PATH + File.separator + templateName + File.separator + "index.html";

        String result = dataInfo.fullContent;
        Document newDoc = null;

        File file = new File(tempPath);
        String picPath = "file://"+ ResourceManager.TEMPLATE_PATH+File.separator+templateName+File.separator+"thumbnail.jpg";
        if(!new File(picPath).exists()){
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add(picPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        }

        // info.json supplies template_version and createTime. A JSON error leaves
        // mNewTemplateVersion and footerNewTemplateVersionScript with their values from an earlier
        // call.
        File json = new File(ResourceManager.TEMPLATE_PATH + File.separator + templateName + File.separator + "info.json");
        if (json.exists()) {
            String info = FileUtils.getJsonFromSD(json);
            try {
                JSONObject jsonObject = new JSONObject(info);
                mNewTemplateVersion = jsonObject.getString("template_version");
                footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n"+
                        "var yinji_js_timestamp = \""+jsonObject.getString("createTime")+"\";\n"+
                        "</script>\n"+
                        "<script type=\"text/javascript\" src=\"js/share_common.js\"></script>\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without index.html, the raw entry HTML is shown with no base URL and the missing page's
        // URL is handed to checkLoadFileList. mDoc and mTemplateName are not updated in this
        // branch.
        if (!file.exists()) {

            diary_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            ArrayList<String> loadFileList = new ArrayList<>();
            loadFileList.add("file://" + tempPath);
            ResourceManager.getInstance().checkLoadFileList(loadFileList);
        } else {
            try {
                // A read failure leaves newDoc null. Then nothing is loaded and the previous page
                // stays on screen.
                newDoc = Jsoup.parse(file, "UTF-8", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Document oriDoc = Jsoup.parse(result);
            if (newDoc != null) {
                // Each slot is looked up by id and may be missing; a template gets only the slots
                // it declares filled.
                Element div = newDoc.getElementById("template_content");
                Element div_y = newDoc.getElementById("template_year");
                Element div_m = newDoc.getElementById("template_month");
                Element div_d = newDoc.getElementById("template_day");
                Element div_m_d = newDoc.getElementById("template_month_day");
                Element div_eng_m = newDoc.getElementById("template_eng_month");
                Element div_china_y = newDoc.getElementById("template_chinese_year");
                Element div_chinese_m = newDoc.getElementById("template_chinese_month");
                Element div_chinese_d = newDoc.getElementById("template_chinese_day");
                Element div_chinese_m_d = newDoc.getElementById("template_chinese_month_day");

                Element div_n_year = newDoc.getElementById("template_n_year");
                Element div_n_month = newDoc.getElementById("template_n_month");
                Element div_n_day = newDoc.getElementById("template_n_day");
                Element div_n_y = newDoc.getElementById("template_n_month_day");

                Element div_w = newDoc.getElementById("template_week");
                Element div_w_n = newDoc.getElementById("template_week_num");
                Element div_eng_w = newDoc.getElementById("template_eng_week");
                Element div_hour = newDoc.getElementById("template_hour");
                Element div_minute = newDoc.getElementById("template_minute");
                Element div_t = newDoc.getElementById("template_hour_minute");
                Element img_remind = newDoc.getElementById("remind_status");

                // createTime is formatted as yyyy/MM/dd HH:mm, split at the space, then at ':' and
                // '/'. For a time part of 09:45, hour is "09" and minute is "45". Month and day
                // keep their leading zeros, which getEngMonth relies on.
                String year_date_time = CommUtils.paserTimeToYMD(dataInfo.createTime, "yyyy/MM/dd HH:mm");
                String year_date = year_date_time.split(" ")[0];
                String time  = year_date_time.split(" ")[1];
                String hour = time.split(":")[0];
                String minute = time.split(":")[1];
                String arr[] = year_date.split("/");
                String year = arr[0];
                String month = arr[1];
                String day = arr[2];

                // Text from ChineseDateUtil.oneDay for the same day. It is later split at 月, and
                // its second part is read only when the template has template_n_day.
                String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year),
                        Integer.parseInt(month), Integer.parseInt(day));
                String weekDay = CommUtils.getWeekOfDate(dataInfo.createTime);

                // The entry body is parsed again on its own so its images and font tags can be
                // rewritten before it goes into template_content.
                Document body = Jsoup.parseBodyFragment(oriDoc.body().toString());
                // Images with an audiosrc get class play_audio. Other images whose file exists are
                // decoded and measured. Below 50 pixels in either dimension they get class imgT;
                // otherwise they are wrapped in a data-lightbox link to the file so the lightbox
                // script can open them. A decoding error leaves the image as it was.
                for (Element element:body.getElementsByTag("img")){
                    if(!element.attr("audiosrc").isEmpty()){
                        element.attr("class","play_audio");
                    }else{
                        String img = element.attr("src");
                        img = img.replace("file://","");
                        if(new File(img).exists()){
                            try {
                                Bitmap bitmap = CommUtils.getBitmapTo2(img);
                                if(bitmap!=null){
                                    if(bitmap.getHeight()<50||bitmap.getWidth()<50){
                                        element.attr("class","imgT");
                                    }else{
                                        element.wrap("<a href=\"file://" + img + "\" data-lightbox=\"example-set\"></a>");
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        };
                    }
                }
                // Only a style attribute that is exactly font-size:18px is removed; other inline
                // styles stay.
                for(Element element:body.getElementsByTag("font")) {
                    String font_tag = element.attr("style");
                    if (!font_tag.isEmpty()&&font_tag.equals("font-size:18px")) {
                        element.removeAttr("style");
                    }
                }

                // This runs before doc is serialized below, so the reminder icon change also
                // reaches the WebView copy.
                String path = showRemind();
                if(img_remind!=null){
                    if(!path.isEmpty()){
                        img_remind.attr("src",path);
                    }else{
                        img_remind.remove();
                    }
                }
                if (div != null) {
                    div.html(body.toString());
                }

                // Templates with version "2" keep their date slots as authored. Every other
                // version, including a missing one, gets them filled.
                if (!"2".equals(mNewTemplateVersion)) {
                    if (div_y != null) {
                        div_y.html(year);
                    }
                    // Year converted by CommUtils.getChinese, followed by 年.
                    if(div_china_y!=null){
                        div_china_y.html(CommUtils.getChinese(year)+"年");
                    }

                    if (div_m_d != null) {
                        div_m_d.html(month +"/"+day);
                    }
                    // The 日 suffix is added only when the converted day is a single character;
                    // longer results are written unchanged.
                    if (div_chinese_m_d != null) {
                        String m = CommUtils.getChineseDate(month);
                        String  d = CommUtils.getChineseDate(day);
                        if(d.length()>1){
                            div_chinese_m_d.html(m+"月"+d);
                        }else{
                            div_chinese_m_d.html(m+"月"+d+"日");
                        }
                    }
                    if (div_d != null) {
                        div_d.html(day);
                    }
                    if(div_chinese_d!=null){
                        if(CommUtils.getChineseDate(day).length()>1){
                            div_chinese_d.html(CommUtils.getChineseDate(day));
                        }else{
                            div_chinese_d.html(CommUtils.getChineseDate(day)+"日");
                        }
                    }
                    if (div_m != null) {
                        div_m.html(month);
                    }
                    if(div_chinese_m!=null){
                        div_chinese_m.html(CommUtils.getChineseDate(month)+"月");
                    }
                    if(div_n_y != null){
                        div_n_y.html(chineseDate);
                    }
                    // d[0] is the text before the first 月 and gets 月 added back for
                    // template_n_month; d[1] is the text after it and goes to template_n_day.
                    String d[] = chineseDate.split("月");
                    if(div_n_year!=null){
                        div_n_year.html(CommUtils.getChinese(year)+"年");
                    }
                    if (div_n_month!=null){
                        div_n_month.html(d[0]+"月");
                    }
                    if (div_n_day!=null){
                        div_n_day.html(d[1]);
                    }

                    if (div_w != null) {
                        div_w.html(weekDay);
                    }

                    // Takes the third character of the week text; for 星期三 that is 三.
                    if (div_w_n != null) {
                        div_w_n.html(weekDay.substring(2, 3));
                    }
                    // month is the two-digit string, so "03" becomes "Mar" through getEngMonth.
                    if(div_eng_m!=null){
                    String eng_m =  getEngMonth(month);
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

                    // Matches only when weekDay equals one of cn_weeks exactly; otherwise the slot
                    // is set to empty text.
                    if (div_eng_w != null) {
                        String eng_w = getEngWeekDay(weekDay);
                        div_eng_w.html(eng_w);
                    }
                }

                // The head gets the lightbox stylesheet. For a font other than "default" it also
                // gets an @font-face loading FONT_PATH/fontName.ttf, applied to div.box div.mess
                // div.text. fontName must not be null.
                Element element = newDoc.head();
                element.append(bugPicLink);
                String fontName = dataInfo.metaDataNewNoteInfo.fontName;
                if (!fontName.isEmpty()&&!fontName.equals("default")) {
                    element.append("<style type=\"text/css\">\n@font-face {font-family: '" + fontName + "';src: url('file://" + ResourceManager.FONT_PATH + File.separator + fontName + ".ttf');font-weight: normal;font-style: normal;}\ndiv.box div.mess div.text {font-family: '" + fontName + "';}\n</style>\n");
                }
                // bugPicScript goes first in the body so that jQuery is defined before
                // footerScript runs at the end.
                newDoc.body().prepend(bugPicScript);
                newDoc.body().append(footerScript);

                if(footerNewTemplateVersionScript!=null&&!footerNewTemplateVersionScript.isEmpty()){
                    newDoc.append(footerNewTemplateVersionScript);
                }
                // Snapshot for the WebView, taken before the capture scripts are added. mDoc below
                // is the same page plus bugPrePicScript and footerPreScript.
                String doc = newDoc.toString();
                newDoc.body().prepend(bugPrePicScript);
                newDoc.body().append(footerPreScript);

                mDoc = newDoc.toString();
                mTemplateName = templateName;

                // One fixed dataId bypasses the template: its raw HTML is both shown and stored in
                // mDoc.
                if("1001_1438963200000".equals(dataInfo.dataId)){
                    mDoc = result;
                    diary_container.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                }else{
                    // Using the template folder as the base URL lets relative paths such as
                    // js/share_common.js and images/remind_true.png resolve inside it.
                    diary_container.loadDataWithBaseURL("file://" + ResourceManager.getInstance().TEMPLATE_PATH + File.separator + templateName + File.separator, doc, "text/html", "utf-8", null);
                }
            }

        }

    }

    // ""月"以前的数字
    private String []cn_months ={"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * Index-matched to cn_months: entry i here is the abbreviation for entry i there.
     */
    private String []eng_months ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Returns the abbreviation at the index of the first cn_months entry contained in month, so
     * "03" gives "Mar". A single-digit "3" matches nothing and gives an empty string.
     */
    private String getEngMonth(String month){
        String eng ="";
        for(int i = 0;i<cn_months.length;i++){
            if(month.contains(cn_months[i])){
                eng = eng_months[i];
                break;
            }
        }
        return eng;
    }

    /**
     * Index i in cn_weeks pairs with index i in eng_weeks.
     */
    private String []cn_weeks = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
    private String []eng_weeks = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
    /**
     * Exact match only; any other text, including null-free variants with extra characters, gives
     * an empty string.
     */
    private String getEngWeekDay(String weekDay) {
        String eng = "";
        for(int i = 0;i<cn_weeks.length;i++){
            if(weekDay.equals(cn_weeks[i])){
                eng = eng_weeks[i];
                break;
            }
        }
        return eng;
    }


    /**
     * 下载模板框
     */
    private void showDownloadTemplateDialog(final ArrayList<TemplateInfo> templateInfos) {
        // Confirms the download prepared in selectTemplate. Confirming rechecks the network, sets
        // isDowning and swaps the cell's background for the wave and progress views. The negative
        // button and cancel do nothing, and downLoadTemplate is then left unstarted.
        new MaterialDialog.Builder(this).title(R.string.no_template_file_title)
                .content(getResources().getString(R.string.no_template_file_content))
                .positiveText("下载")
                .negativeText("算了")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (!CommUtils.isNetAvailable(DiaryViewActivity.this)) {
                            toast(R.string.net_unavailable);
                        } else {
                            isDowning = true;
                            wave_view.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.VISIBLE);
                            iv_grid_pic_bg.setVisibility(View.GONE);
                            // On completion it clears isDowning, hides the progress views,
                            // highlights checkPosition with a new adapter, saves that template on
                            // the note and renders it. It also stores the template as the profile
                            // default when the box is checked, then closes the grid dialog.
                            downLoadTemplate.downloadTemplate(new DownLoadTemplate.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete() {
                                    isDowning = false;
                                    wave_view.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);

                                    gridView.setAdapter(new TempalteGridAdapter(DiaryViewActivity.this, templateInfos, checkPosition,gridView));
                                    dataInfo.metaDataNewNoteInfo.templateName = templateInfos.get(checkPosition).protocol_name;
                                    NoteManager.editNoteTemplate(dataInfo);
                                    addNewTemplate(templateInfos.get(checkPosition).protocol_name);

                                    if (cb_set_default.isChecked()) {
                                    mUserInfo.metaDataProfileInfo.templateId = templateInfos.get(checkPosition).protocol_name;
                                    ProfileManager.editProfile(mUserInfo);

                                    }
                                    if(dialogTemplate!=null&&dialogTemplate.isShowing()){
                                        dialogTemplate.dismiss();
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
     *  图片分享方法
     */
    private void picShare(final int platform) {
        // capturePicture runs on the calling UI thread. Drawing, saving and cropping run on a new
        // thread, and only the final share call returns to the UI thread.
        snapShot = diary_container.capturePicture();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // RGB_565 takes two bytes per pixel. If even that allocation fails, a toast
                    // says the picture is too large and nothing is saved.
                    bmp = Bitmap.createBitmap(snapShot.getWidth(),
                            snapShot.getHeight(), Bitmap.Config.RGB_565);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DiaryViewActivity.this,"图片太大，无法分享",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Canvas canvas = new Canvas(bmp);
                snapShot.draw(canvas);
                //添加水印
                Bitmap watermark = BitmapFactory.decodeResource(getResources(),R.drawable.watermark);
                int screenWidth = snapShot.getWidth();
                float targetWatermarkerWidth = (float)screenWidth/2;
                float sampleSize = targetWatermarkerWidth/(float)watermark.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(sampleSize,sampleSize);
                Bitmap dstbmp = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);
                int markWidth = dstbmp.getWidth();
                int markHeight = dstbmp.getHeight();
                canvas.drawBitmap(dstbmp,0,snapShot.getHeight()-dstbmp.getHeight(),new Paint());

                watermark.recycle();

                // The image is saved only when external storage is mounted, into a fixed folder at
                // JPEG quality 100. Otherwise the thread ends without sharing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    String fileName = sdCardDir.getAbsolutePath() + File.separator + "YinJiNote";
                    File file = new File(fileName
                            + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file is named by dataId, so sharing the same entry again overwrites the
                    // earlier image.
                    File f = new File(file, dataInfo.dataId + ".jpg");
                    path = f.getAbsolutePath();
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap sharedpic = bmp;
                    Bitmap generateBitmap;
                    // The thumbnail source is a square taken from the top. A 1080x3000 capture
                    // gives its top 1080x1080, while a capture wider than it is tall is kept
                    // whole.
                    if (sharedpic.getWidth() <= sharedpic.getHeight()) {
                        generateBitmap = Bitmap.createBitmap(sharedpic, 0, 0,
                                sharedpic.getWidth(), sharedpic.getWidth());
                    } else {
                        generateBitmap = Bitmap.createBitmap(sharedpic, 0, 0,
                                sharedpic.getWidth(), sharedpic.getHeight());
                    }
                    // bmp is recycled only after the JPEG is written and the crop is taken. The
                    // crop is recycled once the thumbnail exists.
                    bmp.recycle();
                    thumbBmp = BitmapProcessor.resizeImage(generateBitmap, 150);

                    if (!generateBitmap.isRecycled()) {
                        generateBitmap.recycle();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processbar.dismiss();
                            // The literals 0, 1 and 2 match WECHAT, FRIEND_CIRCLE and SINA. Only
                            // the first uses thumbBmp and recycles it afterwards. The second
                            // passes only the file path and the third passes the entry.
                            switch (platform) {
                                case 0:
                                    ShareContentUtils.sharePictoFriend(DiaryViewActivity.this, thumbBmp, path);
                                    if (!thumbBmp.isRecycled()) {
                                        thumbBmp.recycle();
                                    }
                                    break;
                                case 1:
                                    ShareContentUtils.sharePictoFriendCircle(DiaryViewActivity.this, null, path);
                                    break;
                                case 2:
                                    ShareContentUtils.shareContentToSINA(DiaryViewActivity.this, dataInfo, "from_pic");
                                    break;
                                default:
                                    break;
                            }

                            if (pop != null) {
                                pop.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * 底部pop显示内容分享
     *
     * @param activity
     * @param parentView
     * @param listener
     * @return
     */
    private PopupWindow showContentShareWindow(final Activity activity, View parentView,
                                               View.OnClickListener listener) {
        // Dims the whole window to alpha 0.5 while the popup is up; the dismiss listener sets it
        // back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        View view = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_content_share, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the focusable popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // 新浪，微信，朋友圈，短信，印记好友
        view.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_message_share).setOnClickListener(listener);
        view.findViewById(R.id.to_yinji_friends).setOnClickListener(listener);
        // Cancel only dismisses. Every other item, the message one included, goes to the caller's
        // listener.
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        return popupWindow;
    }

    /**
     * 分享网络链接
     * @param platform
     */
    private void linkShare(final int platform) {
        // A stored shareUrl skips the network. Otherwise NetManager.shareUrl runs in an AsyncTask
        // behind a progress dialog, and share runs only when it returns true.
        if(dataInfo.shareUrl!=null&&dataInfo.shareUrl.length()>0){
            share(platform);
        }else{
            new AsyncTask<Object,Object,Object>(){
                UserInfo user;
                @Override
                protected void onPreExecute(){
                    showLoadingDialog();
                }
                @Override
                protected Object doInBackground(Object... params) {
                    Boolean b;
                    try{
                        UserManager.getInstance();
                        user = UserManager.getUserInfo();
                         b = NetManager.shareUrl(user, dataInfo);
                    }catch(IOException e){
                        // The exception message is stored on the user object so that onPostExecute
                        // can show it as a toast.
                        user.errorMsg = e.getMessage();
                        b = false;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Object o){
                    dismissLoadingDialog();
                    if((Boolean)o){
                        share(platform);
                    }else{
                        toast(user.errorMsg);
                    }
                }
            }.execute(0);
        }
    }

    /**
     * 分享某个平台
     * @param platform
     */
    private void share(int platform) {
        // Link sharing tags every call with "from_diary", while picture sharing to SINA uses
        // "from_pic".
        switch (platform) {
            case WECHAT:
                ShareContentUtils.ShareContent(DiaryViewActivity.this, ShareContentUtils.ShareType.WEIX, dataInfo, "from_diary");
                break;
            case FRIEND_CIRCLE:
                ShareContentUtils.ShareContent(DiaryViewActivity.this, ShareContentUtils.ShareType.FRIEND, dataInfo, "from_diary");
                break;
            case SINA:
                ShareContentUtils.shareContentToSINA(DiaryViewActivity.this, dataInfo, "from_diary");
                break;
            default:
                break;
        }
    }
    private void showLoadingDialog(){
        // Indeterminate progress dialog, used only around the share-URL request.
        mLoadingDialog = new MaterialDialog.Builder(this)
                .title("请稍后")
                .content("正在处理中....")
                .progress(true,0)
                .show();
    }

    private void dismissLoadingDialog(){
        if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialogTemplate is static, so it is closed and cleared here to drop its reference to this
        // activity. The shared MediaPlayer is released as well.
        if(dialogTemplate!=null&&dialogTemplate.isShowing()){
            dialogTemplate.dismiss();
        }
        dialogTemplate = null;
        mediaPlayer.release();
    }
    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Code 10 just finishes, 11 opens the editor the same way as the edit icon, and
        // NOTE_INIT_OK builds the screen.
        switch (msg.what) {
            case 10:
                finish();
                break;
            case 11:
                Intent intent = new Intent(DiaryViewActivity.this,YJEditActivity.class);
                intent.putExtra("dataInfo",dataInfo);
                intent.putExtra("isNew",false);
                startActivity(intent);
                finish();
                break;
            case NOTE_INIT_OK:

                // With a null entry nothing is built, and only the loading dialog is closed.
                if(dataInfo!=null){
                    initView();
                    initDiaryEventListener();

                    // Installed after initView has already started loading, so it catches that
                    // first page. Later pages, such as template switches, find the dialog field
                    // already cleared.
                    diary_container.setWebViewClient(new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // 页面加载完成后关闭模板加载框
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    dismissLoadTemplateDialog();
                                }
                            }).start();
                        }
                    });
                } else {
                    dismissLoadTemplateDialog();
                }

                break;
            default:
                break;
        }
    }
}
