/*
 * Connects a WebView rich-text editor (DiaryWriteViewer) with native Android pickers, croppers,
 * the toolbar and the bottom-panel layout helpers. The constructor takes its views and flags from
 * the nested Builder, creates the helpers around one web view, registers six JavaScript bridges on
 * it and hooks page-finished so the stored HTML, date and focus are pushed into each loaded page.
 * Page callbacks and toolbar clicks start picker or crop activities, and onActivityResult sends
 * the chosen files into the page through htmlManager. Theme names, the picked point mX/mY, the
 * pending HTML and the add-picture flag are fields shared between bridge callbacks and UI-thread
 * code. initLoadTemplate is expected after construction, to pick the theme and load the first
 * page.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.compoment.IWebTemplateEditor;
import com.weldario.webeditor.compoment.MyAsyncTask;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Serves as the listener for the toolbar registered in the constructor, so toolbar buttons arrive
 * at the show* methods below.
 */
public class EditorThemeManager implements ToolbarListener.YjToolbarListener, IWebTemplateEditor {

    private Activity mActivity;
    private DiaryWriteViewer diary_view;
    public String mBaseThemeName = "";        //基础样式的名称 基础的样式可以共用
    public String mThemeName = "";            //模板的名称 不同的模板，css可能不一样
    /**
     * Holds the paths from the last single-picture pick; onActivityResult clears it and then
     * replaces it with the copied file list.
     */
    private ArrayList<String> mediaList = new ArrayList<>();
    /**
     * Request code for the system gallery pick started in selectImage, matched again in
     * onActivityResult.
     */
    private static int SELECT_IMAGE = 100311;
    /**
     * Decides whether new-entry font and template defaults apply in initLoadTemplate, and whether
     * the page scrolls to the end after loading.
     */
    private boolean isNew = true;
    /**
     * HTML injected into the page on every load; the GetHtml bridge overwrites it before a
     * template reload, so content carries over to the new template.
     */
    private String mHtml = "";
    private TextView textCountView;
    public LayoutManager layoutManager;
    public LayoutRecordManager layoutRecordManager;
    public LayoutColorAndSizeManager layoutColorAndSizeManager;
    public LayoutEmojiManager layoutEmojiManager;
    public HtmlManager htmlManager;
    private WebViewLoadHelper webViewLoadHelper;
    public TemplateSelectLayoutManager templateSelectLayout;
    /**
     * The constructor overwrites this with the builder value, which is 0 when setCreatTime was
     * never called.
     */
    private long mCreateTime = System.currentTimeMillis();
    /**
     * Point sent from the page as fractions, scaled by 100 and truncated, e.g. "0.257" becomes 25;
     * it is reused when the gallery result is cropped.
     */
    private int mX = 0;
    private int mY = 0;
    /**
     * Set by SelectPic for the add-pictures point and cleared by the next countAllData call, which
     * then opens the multi-picker instead of updating the counter.
     */
    private boolean isClickAddPic = false;
    /**
     * Passed to cj_editor.setInitList before init, only for PictureStoryTheme.
     */
    private String imagePathString;
    private SettingInfo settingInfo;
    /**
     * May be null; made visible once a page has finished loading.
     */
    private TextView tv_note_save;

    /**
     * Bridge exposed to the page as "cropPic"; crops an existing picture in "cut" mode at the
     * given point.
     */
    class CropPic {
        @JavascriptInterface
        public void cropPic(String picUrl, String otherAlign, String otherAlign1) {
            // For example, "0.5" gives 50.0 and mX becomes 50; text that is not a number makes
            // parseDouble throw.
            double ddx = Double.parseDouble(otherAlign) * 100;
            double ddy = Double.parseDouble(otherAlign1) * 100;
            mX = (int) ddx;
            mY = (int) ddy;
            // A file URL is reduced to a plain path; any other value is taken as relative to the
            // current theme folder, giving THEME_PATH/base/theme/picUrl.
            if (picUrl.startsWith("file")) {
                picUrl = picUrl.replace("file://", "");
            } else {
                picUrl = ResourceManager.THEME_PATH + File.separator + mBaseThemeName + File.separator + mThemeName + File.separator + picUrl;
            }
            htmlManager.cropPic(mActivity, picUrl, mX, mY, "cut");
        }
    }

    /**
     * Bridge exposed as "selectPic"; stores the tapped point and opens the gallery, except for the
     * add-pictures case below.
     */
    class SelectPic {
        @JavascriptInterface
        public void selectPic(String x, String y) {
            double dx = Double.parseDouble(x) * 100;
            double dy = Double.parseDouble(y) * 100;
            mX = (int) dx;
            mY = (int) dy;
            // In PictureStoryTheme a point that truncates to (0,0) means "add pictures"; any
            // fraction under 0.01 counts, e.g. "0.004" gives 0.4 and then 0.
            if ("PictureStoryTheme".equals(mBaseThemeName)) {
                if (mX == 0 && mY == 0) {
                    isClickAddPic = true;
                    // Bridge methods are not called on the UI thread, so loadUrl is posted there;
                    // the recount result reaches countAllData with isClickAddPic already set.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            diary_view.loadUrl("javascript:cj_editor.countAll()");
                        }
                    });
                    return;
                }
            }
            // The stored mX/mY are used later when the gallery result is cropped in
            // onActivityResult.
            selectImage();
        }
    }

    class ChangePic {
        @JavascriptInterface
        public void changePic(String picPath) {
            String picPathString = picPath.replace("file://", "");
            htmlManager.cropPic(mActivity, picPathString, 0, 0, "diary");
        }
    }

    /**
     * Bridge exposed as "getHtmlChangeTemplate"; completes a template switch started by
     * getHTMLAndroid.
     */
    class GetHtml {
        @JavascriptInterface
        public void getHtmlChangeTemplate(final String html, String theme) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On null the old template stays and a toast is shown; otherwise the HTML is
                    // kept and the page reloads with the theme names set before the request, and
                    // onPageFinished then injects it.
                    if (html == null) {
                        CommUtils.showToast(mActivity.getResources().getString(R.string.template_load_failure));
                    } else {
                        mHtml = html;
                        loadWriteTemplate(mBaseThemeName, mThemeName);
                    }
                }
            });
        }
    }

    /**
     * Bridge exposed as "GetHtmlPageData"; str must be comma separated with at least two fields
     * for the picture branch and three for the counter text.
     */
    class CountPageData {
        @JavascriptInterface
        public void countAllData(final String str) {
            final String[] details = str.split(",");
            if (isClickAddPic) {
                isClickAddPic = false;
                // details[1] is taken as the number of pictures already placed; e.g. a maximum of
                // 9 and "120,3,5" give 6 free slots. If getMaxPicSize returns -1 the result is
                // negative, and the picker then opens with no maxSelect limit.
                int selectLesstNum = getMaxPicSize() - Integer.parseInt(details[1]);
                if (selectLesstNum == 0) { //表示图片已经选满
                    CommUtils.showToast( mActivity.getResources().getString(R.string.pic_get_target_fifty));
                } else {
                    selectStoryImage(selectLesstNum);
                }
            } else {
                final String display = mActivity.getResources().getString(R.string.note_text_count, details[0], details[1], details[2]);
                // The counter text is built at once but set about 100 ms later: a background task
                // sleeps and then posts to the UI thread. textCountView must have been set by
                // newestDataCount.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(100);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textCountView.setText(display);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Bridge exposed as "HideBottom"; closes every bottom panel on the UI thread.
     */
    class HideBottom {
        @JavascriptInterface
        public void hideBottom() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager.hideAllLayout();
                }
            });
        }
    }

    /**
     * Order matters: htmlManager must exist before the LayoutManager builder uses it, and the
     * record, color/size and emoji managers all wrap that layoutManager. The bridges are
     * registered before any page loads. The builder's toolbar must be non-null, since
     * registerToolbar calls it directly.
     */
    public EditorThemeManager(Builder builder) {
        this.mActivity = builder.mActivity;
        this.isNew = builder.isNew;
        this.diary_view = builder.diary_view;
        this.imagePathString = builder.imagePathString;
        this.mHtml = builder.mHtml;
        tv_note_save = builder.tv_note_save;
        mCreateTime = builder.createTime;
        htmlManager = new HtmlManager(diary_view);
        layoutManager = new LayoutManager.Builder(mActivity, diary_view, htmlManager).viewbottom(builder.view_bottom).imageviewChangeTemplate(builder.iv_change_template).toolbarContainerParent(builder.toolbarContainer).setYjWebToolbar(builder.yj_web_toolbar).hideToolbarContainer().setOnlySaveRecord(builder.isOnlySaveRecord).setSystemThemeValue(builder.systemThemeValue).build();
        layoutRecordManager = new LayoutRecordManager(layoutManager);
        layoutColorAndSizeManager = new LayoutColorAndSizeManager(layoutManager);
        layoutEmojiManager = new LayoutEmojiManager(layoutManager);
        webViewLoadHelper = new WebViewLoadHelper(mActivity, diary_view);
        initWriteViewer();
        registerToolbar(builder.yj_web_toolbar);
    }

    private void initWriteViewer() {
        // The second argument of each call is the object name the page's script uses to reach that
        // bridge.
        diary_view.addJavascriptInterface(new SelectPic(), "selectPic");
        diary_view.addJavascriptInterface(new ChangePic(), "changePic");
        diary_view.addJavascriptInterface(new CropPic(), "cropPic");
        diary_view.addJavascriptInterface(new GetHtml(), "getHtmlChangeTemplate");
        diary_view.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
        diary_view.addJavascriptInterface(new HideBottom(), "HideBottom");
        // Runs after every page load, including the reloads done for template switches.
        diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
            @Override
            public void onPageFinished() {
                if (mHtml != null) {
                    CommLog.e("editor", "加载完成");
                    // The formatted HTML is placed inside a single-quoted JavaScript string; for
                    // PictureStoryTheme the initial image list is sent before init.
                    String html=CommUtils.formatThemeHtml(mHtml);
                    if ("PictureStoryTheme".equals(mBaseThemeName)  && imagePathString != null) {
                        diary_view.loadUrl("javascript:cj_editor.setInitList('" + imagePathString + "');");
                    }
                    diary_view.loadUrl("javascript:cj_editor.init('" + html + "','android')");
                }
                // Each load pushes the date; an existing entry then scrolls to the end, the editor
                // gets focus and the font name is applied.
                setTime( mCreateTime);
                if (!isNew) {
                    scrollToEnd();
                }
                htmlManager.focusEditor();
                layoutColorAndSizeManager.initFontName();
                if(tv_note_save!=null){
                    tv_note_save.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    public void initVoice() {
        layoutRecordManager.initPluginSpeech();
    }

    /**
     * Stores the names, loads the settings saved for the base theme and passes them to the load
     * helper. For a new entry the saved font size, color and family become defaults. Only under
     * DiaryTheme, a non-empty saved templateName replaces the given one: passing "A" with "B"
     * saved loads "B".
     */
    public void initLoadTemplate(String mBaseThemeName, String mThemeName) {
        this.mBaseThemeName = mBaseThemeName;
        this.mThemeName = mThemeName;
        settingInfo = SettingManager.getInstance(mBaseThemeName).getAllSetting();
        webViewLoadHelper.setIsNewCreate(isNew);
        webViewLoadHelper.setSettingInfo(settingInfo);
        if (isNew) {
            //如果是新建
            layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize, settingInfo.fontColor, settingInfo.fontFamily);
            if (!TextUtils.isEmpty(settingInfo.templateName)) {
                if (mBaseThemeName.equals("DiaryTheme")) {
                    this.mThemeName = settingInfo.templateName;
                }
            }
        }
        // Colors and sizes are set up before the template loads.
        layoutColorAndSizeManager.initColorAndSize();
        loadWriteTemplate(this.mBaseThemeName, this.mThemeName);
    }

    public void setTypeFace(String typeFaceName) {
        layoutColorAndSizeManager.setTypeFace(typeFaceName);
    }

    public String getTypeFaceName() {
        return layoutColorAndSizeManager.typeFaceName;
    }

    //选择图片
    private void selectImage() {
        CropImageActivity.crop_need_back = true;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(i, SELECT_IMAGE);

    }

    @Override
    public void showSelectTemplate(int type) {
    }

    //通过反射从宿主应用的控制器读取最多可选图片数，失败时返回-1
    @Override
    public int getMaxPicSize() {
        String name = mActivity.getPackageName();
        if (!name.equals("")) {
            try {
                // The host app must provide <package>.controller.WebTemplateEditorController with
                // a public no-argument constructor and a getMaxPicSize method that returns an
                // Integer; any failure is printed and the method falls through to -1.
                Class<?> controller = Class.forName(name + ".controller.WebTemplateEditorController");
                Object object = controller.newInstance();
                Method start = controller.getMethod("getMaxPicSize");
                return (Integer) start.invoke(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Opens the multi-select picker in the current system theme; maxSelect is added only for a
     * positive limit. Results return under PICK_MORE_PICTURE.
     */
    private void selectStoryImage(int targetSize) {
        Intent moreSelectIntent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        moreSelectIntent.putExtra("moreSelect", true);
        moreSelectIntent.putExtra("systemTheme", layoutManager.mSysCurrentTheme);
        if (targetSize > 0) {
            moreSelectIntent.putExtra("maxSelect", targetSize);
        }
        mActivity.startActivityForResult(moreSelectIntent, EditorConst.MediaAction.PICK_MORE_PICTURE.requestCode());
    }

    /**
     * The target view is stored before the recount is requested, because countAllData writes into
     * it.
     */
    public void newestDataCount(TextView textView) {
        textCountView = textView;
        diary_view.loadUrl("javascript:cj_editor.countAll()");
    }


    @Override
    public void showSelectSizeAndColor(int type) {
        layoutColorAndSizeManager.setOnColorAndSizeClick();
    }

    @Override
    public void showSelectRecord(int type) {
        layoutRecordManager.setOnRecordClick();
    }

    @Override
    public void showSelectPic(int type) {
        // Bottom panels are closed only when the keyboard is down and a panel is showing; both are
        // static flags on LayoutManager.
        if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
            layoutManager.hideAllLayout();
        }
        Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        mActivity.startActivityForResult(intent, EditorConst.MediaAction.PICK_PICTURE.requestCode());
    }

    @Override
    public void showBoardKey(int type) {
        layoutManager.setOnBoardClick();
    }

    @Override
    public void showSelectEmoj(int type) {
        layoutEmojiManager.setOnEmojiClick();
    }

    /**
     * The extra 'change' argument marks a template switch; the GetHtml bridge finishes that flow
     * by reloading with the returned HTML.
     */
    public void getHTMLAndroid() {
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync','change')");
    }

    /**
     * 同步获取编辑器中的内容
     */
    public void getHtmlForEditor() {
        diary_view.loadUrl("javascript:cj_editor.getHTML('sync')");
    }

    /**
     * 视图滚动到最后一行
     */
    public void scrollToEnd() {
        diary_view.loadUrl("javascript:zss_editor.scrollToEnd()");
    }

    public void setHtml(String initHtml) {
        this.mHtml = initHtml;
    }

    /**
     * The "text only" recording mode depends on the current field mBaseThemeName, not the
     * parameter; the page itself is loaded with the parameters.
     */
    public void loadWriteTemplate(String mBaseThemeName, String mThemeName) {
        String[] surpportTheme = {"PictureStoryTheme", "IndesignTheme"};
        for (int i = 0; i < surpportTheme.length; i++) {
            if (surpportTheme[i].equals(this.mBaseThemeName)) {
                layoutRecordManager.setOnlyText();
                break;
            }
        }
        webViewLoadHelper.loadThemeWrite(mBaseThemeName, mThemeName);
    }

    /**
     * The argument is stored only when the helper already holds a non-null style; otherwise an
     * empty string is stored.
     */
    public void setSizeAndColorStyle(String style) {
        if (webViewLoadHelper.getSizeAndColorStyle() != null) {
            webViewLoadHelper.setSizeAndColorStyle(style);
        } else {
            webViewLoadHelper.setSizeAndColorStyle("");
        }
    }

    public String getSizeAndColorStyle() {
        // Returns an empty string instead of null.
        return webViewLoadHelper.getSizeAndColorStyle() != null ? webViewLoadHelper.getSizeAndColorStyle() : "";
    }


    /**
     * Gathers views and flags for the constructor; the web view and toolbar must be set, while
     * createTime defaults to 0 and systemThemeValue to 0.
     */
    public static final class Builder {

        private Activity mActivity;
        private DiaryWriteViewer diary_view;
        private HorizontalYJToolbar yj_web_toolbar;
        private View toolbarContainer;
        private LinearLayout view_bottom;
        private ImageView iv_change_template;
        /**
         * Boxed, with a default of false, and unboxed in the constructor, so a new entry has to be
         * marked with isNew(true).
         */
        private Boolean isNew = false;
        private String mHtml = "";
        private String mTitle;
        private String mTitleHeight;
        private String mState;
        private boolean isOnlySaveRecord;
        private String imagePathString;
        private int systemThemeValue;
        private long createTime;
        private TextView tv_note_save;

        public Builder(Activity activity, DiaryWriteViewer webview) {
            this.mActivity = activity;
            this.diary_view = webview;
        }

        public Builder isNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder registerToolbar(HorizontalYJToolbar toolbar) {
            this.yj_web_toolbar = toolbar;
            return this;
        }

        public Builder setToolbarContainer(View toolbar) {
            this.toolbarContainer = toolbar;
            return this;
        }

        public Builder withBottomView(LinearLayout view) {
            this.view_bottom = view;
            return this;
        }

        public Builder withTemplateChangeButton(ImageView iv) {
            this.iv_change_template = iv;
            return this;
        }

        public Builder setHtml(String html) {
            this.mHtml = html;
            return this;
        }

        public Builder setOnlySaveRecord(boolean isOnlySaveRecord) {
            this.isOnlySaveRecord = isOnlySaveRecord;
            return this;
        }

        public Builder setNoteSave(TextView tv_note_save) {
            this.tv_note_save = tv_note_save;
            return this;
        }


        public Builder setImagePathString(String imagePathString) {
            this.imagePathString = imagePathString;
            return this;
        }

        public Builder setSystemThemeValue(int systemThemeValue) {
            this.systemThemeValue = systemThemeValue;
            return this;
        }

        public Builder setCreatTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setDataTitle(String title, String state, String titleHeight) {
            mTitle = title;
            mState = state;
            mTitleHeight = titleHeight;
            return this;
        }

        /**
         * Each build creates a new manager, which registers its bridges on the given web view.
         */
        public EditorThemeManager build() {
            return new EditorThemeManager(this);
        }
    }

    /**
     * Connects toolbar button callbacks to the show* methods of this object.
     */
    private void registerToolbar(HorizontalYJToolbar yj_web_toolbar) {
        yj_web_toolbar.setToolbarListener(this);
    }

    public void setTemplateLayout(View commContainer) {
        // A new selector is built from the current names on each call, so it must run after
        // initLoadTemplate for those names to be set.
        templateSelectLayout = new TemplateSelectLayoutManager.Builder(mActivity, true)
                .setBaseThemeName(mBaseThemeName)
                .setTemplateName(mThemeName)
                .setTemplateLayout(commContainer)
                .setSystemThemeValue(layoutManager.mSysCurrentTheme).build();
        //每次都要初始化
        templateSelectLayout.initTemplateFragment();
        templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String mModelString) {

            }

            // Changes only the names that are non-null, then asks the page for its HTML so the
            // content carries over to the new template.
            @Override
            public void changeTemplate(String baseThemeString, String names) {
                if (baseThemeString != null) {
                    mBaseThemeName = baseThemeString;
                }
                if (names != null) {
                    mThemeName = names;
                }
                getHTMLAndroid();
            }
        });
    }

    /**
     * Returns true when the result was handled. A RESULT_OK result always returns from the first
     * branch, so the multi-pick, single-pick and template-switch branches below only run for other
     * result codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && null != data) {

                Uri uri = data.getData();

                if (uri == null) {
                    return false;
                }

                String res;
                // The file path is read from the DATA column; with no cursor the URI path is used,
                // and no row or no column gives null.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = mActivity.getContentResolver().query(uri, proj, null,
                        null, null);
                if (cursor == null) {
                    res = uri.getPath();
                } else {
                    int colum_index = cursor.getColumnIndex(proj[0]);
                    res = cursor.moveToFirst() && colum_index >= 0 ? cursor.getString(colum_index) : null;
                }
                // The cursor is closed before giving up, so nothing is copied or cropped.
                if (res == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                }
                // The picked image is copied into the app file folder as <current millis>.png, and
                // that copy is cropped at the stored mX/mY in "cut" mode.
                String dataName = System.currentTimeMillis() + ".png";
                String topath = GlobalFileAccessor.getInstance().fileDir + File.separator + dataName;
                File tofile = new File(topath);
                if (!tofile.exists()) {
                    try {
                        tofile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File formfile = new File(res);
                FileUtils.fileChannelCopy(formfile, tofile);
                if (cursor != null) {
                    cursor.close();
                }
                htmlManager.cropPic(mActivity, topath, mX, mY, "cut");
                layoutManager.hideAllLayout();
            } else if (requestCode == 10013) {
                if (data != null) {
                    String newResult = data.getStringExtra("image-dest-file");
                    htmlManager.addPic(newResult);
                }
            } else if (requestCode == 1003) {
                if (data != null) {
                    String srcPath = data.getStringExtra("image-source-file");
                    String destPath = data.getStringExtra("image-dest-file");
                    String toLoadS = "file://" + srcPath;
                    String srcNew = "file://" + destPath;
                    diary_view.loadUrl("javascript:zss_editor.img_tool_reload('" + toLoadS + "','" + srcNew + "')");
                }
            }
            return true;
        } else if (resultCode == CropImageActivity.RESULT_PICK_AGAIN) {
            selectImage();
            htmlManager.copyExit();
        }
        // The selected items are handed to MyAsyncTask on a new cached thread pool, and its result
        // string is inserted through addMorePic. This returns true even when nothing was selected.
        if (requestCode == EditorConst.MediaAction.PICK_MORE_PICTURE.requestCode() && data != null) {
            ArrayList mSelected = (ArrayList) data.getSerializableExtra("extra_result_items");
            if (mediaList != null) {
                mediaList.clear();
                if (mSelected != null) {
                    MyAsyncTask myAsyncTask = new MyAsyncTask(mActivity);
                    myAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new ArrayList[]{mSelected});
                    myAsyncTask.setListener(new MyAsyncTask.PostExecuteListener() {
                        @Override
                        public void postExecuteExe(String str) {
                            htmlManager.addMorePic(str);
                        }
                    });
                }
                return true;
            }
        } else if (resultCode == PhotoMutiSelectActivity.RESULT_CODE_ITEMS && data != null) {
            //单张选择
            if (requestCode == EditorConst.MediaAction.PICK_PICTURE.requestCode()) {
                ArrayList mSelected = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (mediaList != null) {
                    mediaList.clear();
                    mediaList = EditorUtils.getImagePathListAndCopyFile(mActivity, mSelected);
                    htmlManager.addMediaList(mediaList);
                    layoutManager.hideAllLayout();
                    return true;
                }
            }
        }
        // Request 1121 sets the theme names, resets the selector and requests the HTML;
        // templateSelectLayout must already exist from setTemplateLayout.
        if (requestCode == 1121 && data != null) { //模板切换
            String mBaseTheme = data.getStringExtra("mBaseTheme");
            String mThemeName = data.getStringExtra("mThemeName");
            if (mBaseTheme != null) {
                this.mBaseThemeName = mBaseTheme;
            }
            if (mThemeName != null) {
                this.mThemeName = mThemeName;
            }
            templateSelectLayout.setSomeSetName(mBaseThemeName, this.mThemeName);
            templateSelectLayout.initTemplateFragment();
            getHTMLAndroid();
            return true;
        }
        // When the user cancels, copyExit is called and the result counts as handled.
        if (resultCode == Activity.RESULT_CANCELED) {
            htmlManager.copyExit();
            return true;
        }
        return false;
    }

    /**
     * Negative values are ignored; any other value is stored and passed to cj_editor.setDate as a
     * bare number literal.
     */
    public void setTime(long date) {
        if (date < 0) return;
        mCreateTime = date;
        diary_view.loadUrl("javascript:cj_editor.setDate(" + date + ")");
    }
}
