/*
 * Runs a WebView-based diary editor: the Builder collects the views and flags, and the constructor
 * creates the html, layout, record, colour/size and emoji helpers, registers three JavaScript
 * bridges on the DiaryWriteViewer and makes this object the toolbar listener. Callers then run
 * initLoadTemplate, which reads settings and loads the template page. When the page finishes,
 * webViewTemplateLoadComplate pushes the title, time and html into it and inserts shared text or
 * images. Toolbar callbacks open panels or the photo picker, and onActivityResult feeds picked or
 * edited images and template choices back into the page. JavaScript callbacks update mHtml,
 * mTitle, the word count and toolbar visibility, so these fields are shared between setup and page
 * callbacks.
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
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.webeditor.R;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Description : 编辑Manager类操作控制流程类
 */
public class EditorManager implements ToolbarListener.YjToolbarListener {

    /**
     * 所有布局管理类
     */
    // html数据处理管理
    public HtmlManager htmlManager;
    // 界面布局处理管理
    public LayoutManager layoutManager;
    // 语音处理管理
    public LayoutRecordManager layoutRecordManager;
    // 字体颜色、大小处理管理
    public LayoutColorAndSizeManager layoutColorAndSizeManager;
    //Emoji表情处理管理
    public LayoutEmojiManager layoutEmojiManager;
    // 模板处理管理
    public TemplateSelectLayoutManager templateSelectLayout;


    /**
     * Used for resources, the content resolver, startActivityForResult and runOnUiThread, so it
     * must stay the live editor Activity.
     */
    private Activity mActivity;
    //操作日记view
    private DiaryWriteViewer diary_view;
    //要选择的图片
    private ArrayList<String> mediaList = new ArrayList<String>();
    //日记是否是新建
    private boolean isNew = true;
    //日记编辑内容
    private String mHtml = "";
    //日记标题
    private String mTitle;
    /**
     * mState and mTitleHeight go with mTitle to htmlManager.loadTitleValue each time the page
     * finishes loading.
     */
    private String mState;
    private String mTitleHeight;
    /**
     * The constructor overwrites this with the Builder's createTime, which stays 0 unless
     * setCreatTime is called.
     */
    private long mCreateTime = System.currentTimeMillis();
    //用户设置的一些字段，系统标题等
    private SettingInfo settingInfo;
    //字数统计
    private TextView textCountView;
    //当前的模板
    private String currentTemplateName = "";
    //判断是否是第一次写日记
    private boolean isFirst = true;
    //日记顶部工具栏容器
    private View rootView;
    //日记上方的确认按钮
    private TextView tv_note_save;
    //是否是从分享进行保存，如果是直接判断一次
    public boolean isSaveTextFromShare = false;
    /**
     * Read in webViewTemplateLoadComplate; when true, the image is taken from the Activity's own
     * launch intent.
     */
    public boolean isSaveImageFromShare = false;
    public boolean isSaveMoreImageFromShare = false;
    // 加载html资源帮助类
    private WebViewLoadHelper webViewLoadHelper;

    /**
     * Builder.isNew defaults to false while the manager's field defaults to true; the constructor
     * copies the Builder value, so a new diary must call isNew(true).
     */
    public static final class Builder {
        private Activity mActivity;
        private DiaryWriteViewer diary_view;
        private Boolean isNew = false;
        private String mHtml = "";
        private String mTitle;
        private String mState;
        private String mTitleHeight;
        /**
         * Required: the constructor passes it to registerToolbar, which calls setToolbarListener
         * on it, so a null toolbar throws NullPointerException.
         */
        private HorizontalYJToolbar yj_web_toolbar;
        //顶部工具栏，是否展示操作按钮
        private LinearLayout toolbarContainer;
        /**
         * Only forwarded to LayoutManager, as are iv_change_template, isOnlySaveRecord and
         * systemThemeValue.
         */
        private LinearLayout view_bottom;
        private TextView tv_note_save;
        private long createTime;
        private ImageView iv_change_template;
        private int systemThemeValue;
        //仅仅保留录音功能
        private boolean isOnlySaveRecord;

        public Builder(Activity acteditor, DiaryWriteViewer diary_view) {
            this.mActivity = acteditor;
            this.diary_view = diary_view;
        }

        public Builder isNew(boolean val) {
            isNew = val;
            return this;
        }

        public Builder registerToolbar(HorizontalYJToolbar yj_web_toolbar) {
            this.yj_web_toolbar = yj_web_toolbar;
            return this;
        }

        /**
         * 设置TOP上的视图
         */
        public Builder setToolbarContainer(LinearLayout yjToolbar) {
            this.toolbarContainer = yjToolbar;
            return this;
        }

        public Builder withBottomView(LinearLayout view_bottom) {
            this.view_bottom = view_bottom;
            return this;
        }

        public Builder withTemplateChangeButton(ImageView iv_change_template) {
            this.iv_change_template = iv_change_template;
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

        public Builder setNoteSave(TextView tv) {
            this.tv_note_save = tv;
            return this;
        }

        public Builder setSystemThemeValue(int themevalue) {
            this.systemThemeValue = themevalue;
            return this;
        }

        /**
         * Title, state and title height are stored together because loadTitleValue takes all
         * three.
         */
        public Builder setDataTitle(String title, String state, String titleHeight) {
            this.mTitle = title;
            this.mState = state;
            this.mTitleHeight = titleHeight;
            return this;
        }

        public Builder setCreatTime(long createtime) {
            this.createTime = createtime;
            return this;
        }

        public EditorManager build() {
            return new EditorManager(this);
        }
    }

    /**
     * Order matters: HtmlManager is built first because LayoutManager takes it, and the record,
     * colour/size and emoji managers take the LayoutManager. The bridges are registered before any
     * page loads. Content shown on page finish comes from this object's mHtml and mTitle fields,
     * set through setHtml and setDataTitle.
     */
    private EditorManager(Builder builder) {
        this.mActivity = builder.mActivity;
        this.diary_view = builder.diary_view;
        this.isNew = builder.isNew;
        this.tv_note_save = builder.tv_note_save;
        this.mCreateTime = builder.createTime;
        this.rootView = builder.toolbarContainer;
        this.htmlManager = new HtmlManager(this.diary_view);
        this.layoutManager = new LayoutManager
                .Builder(mActivity, diary_view, htmlManager)
                .viewbottom(builder.view_bottom)
                .imageviewChangeTemplate(builder.iv_change_template)
                .setOnlySaveRecord(builder.isOnlySaveRecord)
                .setSystemThemeValue(builder.systemThemeValue)
                .build();
        this.layoutRecordManager = new LayoutRecordManager(layoutManager);
        this.layoutColorAndSizeManager = new LayoutColorAndSizeManager(layoutManager);
        this.layoutEmojiManager = new LayoutEmojiManager(layoutManager);
        webViewLoadHelper = new WebViewLoadHelper(mActivity, diary_view);
        initWriteViewer();
        registerToolbar(builder.yj_web_toolbar);
    }

    /**
     * 初始化编辑器
     */
    private void initWriteViewer() {
        // Each object is exposed to page JavaScript under the quoted name. Its
        // @JavascriptInterface methods run on a WebView background thread, which is why the bridge
        // classes below switch to the UI thread before touching views.
        this.diary_view.addJavascriptInterface(new ChangePic(), "changePic");
        this.diary_view.addJavascriptInterface(new GetHtmlChangeTemplate(), "getHtmlChangeTemplate");
        this.diary_view.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
        // Every finished page load goes through webViewTemplateLoadComplate, including reloads
        // after a template change.
        this.diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
            @Override
            public void onPageFinished() {
                webViewTemplateLoadComplate();
            }
        });

    }

    /**
     * 在页面完全加载后：1.加载标题和内容，2.焦点在标题还是内容
     */
    private void webViewTemplateLoadComplate() {
        //页面初加载完毕
        htmlManager.loadTitleValue(mActivity, mTitle, mState, mTitleHeight);
        //判断是否新建
        if (isFirst && isNew) {
            //显示键盘
            EditorUtils.showKeyBoard(diary_view);
            // Clearing isFirst limits the keyboard to the first load of a new diary; template
            // reloads do not reopen it.
            isFirst = false;
        }
        //设置时间
        setTime(mCreateTime);
        // mHtml is whatever setHtml or getHtmlChangeTemplate stored last; it is formatted before
        // being handed to the page.
        String html = CommUtils.formatHtml(mHtml);
        htmlManager.loadHtml(html);
        // Existing diaries scroll to the end of their content; new ones stay at the top.
        if (!isNew) {
            //滚动到结尾
            htmlManager.scrollToEnd();
        }
        //初始状态，焦点到输入框内
        htmlManager.focusEditor();
        //获取当前编辑框的字体样式，也就是初始化时获取一次
        layoutColorAndSizeManager.initFontName();
        // Shared content is inserted after the diary html has loaded, so it lands in the loaded
        // document rather than being replaced by it.
        if (isSaveImageFromShare) {
            handleSendImage(mActivity.getIntent());
        }
        if (isSaveTextFromShare) {
            handleSendText(mActivity.getIntent());
        }
        // The save button appears only once the page has loaded and been filled.
        if (tv_note_save != null) {
            tv_note_save.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化语音插件
     */
    public void initVoice() {
        this.layoutRecordManager.initPluginSpeech();

    }

    /**
     * 读取设置并加载编辑模板
     */
    public void initLoadTemplate(String templateName) {
        // The argument is used unless this is a new diary and settings name a non-empty default
        // template, in which case the default wins.
        this.currentTemplateName = templateName;
        // only getsetting once 在此处初始化settingInfo
        this.settingInfo = SettingManager.getInstance("").getAllSetting();
        // The helper gets the new-diary flag and settings before loadNoteTemplateWrite runs.
        // settingInfo is also read later by getHtmlChangeTemplate, so this method must run first.
        webViewLoadHelper.setIsNewCreate(isNew);
        webViewLoadHelper.setSettingInfo(settingInfo);
        // Default font size, colour and family from settings are applied only to new diaries.
        if (isNew) {
            //避免在每次进入编辑器，都去重新设置样式
            this.layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize, settingInfo.fontColor, settingInfo.fontFamily);
            //获取到默认设置的模板
            if (!TextUtils.isEmpty(settingInfo.templateName)) {
                this.currentTemplateName = settingInfo.templateName;
            }
        }
        this.layoutColorAndSizeManager.initColorAndSize();
        //加载html并且传参数
        loadWriteTemplate(currentTemplateName);
    }

    /**
     * 处理分享过来的图片，拷贝到本地目录后插入编辑器
     */
    private void handleSendImage(Intent intent) {
        // Every failure in this method, such as a failed query or copy, is caught below and only
        // printed, so the image is silently not inserted.
        try {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri == null) {
                return;
            }

            // Asks the provider for the file-system path column of the shared image.
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = mActivity.getContentResolver().query(imageUri, proj, null, null, null);
            String path;
            // 按照传入的Uri查询相应的路径
            if (cursor == null) {
                // Without a cursor, the Uri's own path is used as the file path.
                path = imageUri.getPath();
            } else {
                try {
                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    // 按照传入的Uri的路径获取流媒体的路径
                    path = cursor.getString(cursor.getColumnIndex(proj[0]));
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }
            }
            CommLog.e("webeditor", "图片：" + path);
            if (path == null || path.isEmpty()) {
                return;
            }
            // The canonical form resolves symbolic links and ".." segments, so the data-directory
            // check compares real locations.
            File source = new File(path).getCanonicalFile();
            // Files that resolve inside the app's private data directory are not copied or
            // inserted.
            if (isInAppDataDir(source)) {
                return;
            }
            ArrayList<String> srcs = new ArrayList<String>();
            //将图片通过拷贝的方式放到我们的目录下
            long time = System.currentTimeMillis();
            String sourceName = source.getName();
            // Takes everything from the last dot, e.g. "IMG_1.jpg" gives ".jpg". A name without a
            // dot makes lastIndexOf return -1, substring throws, and the catch skips the image.
            String extensionName = sourceName.substring(sourceName.lastIndexOf("."));

            // The copy is named by the current millisecond time plus the extension, e.g.
            // fileDir/12345.jpg.
            String extensionName2 = GlobalFileAccessor.getInstance().fileDir + File.separator + time + extensionName;
            // GIF files are copied with a file-channel copy; other images go through
            // copyFileToFile, which also receives the Activity.
            if (extensionName.equalsIgnoreCase(".gif")) {
                EditorUtils.fileChannelCopy(source, new File(extensionName2));
            } else {
                EditorUtils.copyFileToFile(mActivity, source, new File(extensionName2));
            }
            // A one-element list is passed so shared images use the same addMediaList path as
            // multi-select.
            srcs.add(extensionName2);
            htmlManager.addMediaList(srcs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断文件是否位于应用私有数据目录内
     */
    private boolean isInAppDataDir(File file) throws IOException {
        // Appending the separator before startsWith stops a sibling such as /d/app2 from matching
        // /d/app, while /d/app/files/a.jpg matches.
        String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * 处理分享过来的文字数据，插入编辑器
     */
    private void handleSendText(Intent intent) {

        // The shared title is only logged; only the text reaches the editor.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);

        CommLog.e("webeditor", "sharedText:" + sharedText);
        CommLog.e("webeditor", "sharedTitle" + sharedTitle);

        // Intents without EXTRA_TEXT insert nothing.
        if (sharedText != null) {
            htmlManager.insertText(sharedText);
        }
    }


    /**
     * 外部数据接口
     */
    public String getTemplateName() {
        // Reflects the latest change from initLoadTemplate, the template-picker callback or the
        // template activity result.
        return currentTemplateName;
    }

    /**
     * 手动保存html内容
     */
    public void getHtml() {
        // Delegates entirely to HtmlManager.
        htmlManager.getHtml();
    }

    /**
     * 回显过程保存html内容
     */
    public void getHtmlForEditor() {
        htmlManager.getHtmlForEditor();
    }

    /**
     * 设置html内容
     * mHtml 设置html内容
     */
    public void setHtml(String mHtml) {
        // Only stores the html; it reaches the page on the next page-finished load.
        this.mHtml = mHtml;
    }


    /**
     * 加载日记html
     */
    public void loadWriteTemplate(String this_templateName) {
        webViewLoadHelper.loadNoteTemplateWrite(this_templateName);
    }

    /**
     * 获取当前编辑框的样式
     */
    public String getSizeAndColorStyle() {
        // A null style from the helper is reported as an empty string.
        return webViewLoadHelper.getSizeAndColorStyle() != null ?
                webViewLoadHelper.getSizeAndColorStyle() : "";
    }

    /**
     * 设置当前编辑框的样式
     */
    public void setSizeAndColorStyle(String sizeAndColorStyle) {
        // The given value is stored only if the helper already has a non-null style; otherwise ""
        // is stored and the argument is dropped.
        if (webViewLoadHelper.getSizeAndColorStyle() != null) {
            webViewLoadHelper.setSizeAndColorStyle(sizeAndColorStyle);
        } else {
            webViewLoadHelper.setSizeAndColorStyle("");
        }
    }

    public void setTypeFace(String family) {
        if (layoutColorAndSizeManager != null) {
            this.layoutColorAndSizeManager.setTypeFace(family);
        }
    }

    public String getTypeFaceName() {
        String ret = "";
        if (layoutColorAndSizeManager != null) {
            ret = this.layoutColorAndSizeManager.typeFaceName;
        }
        return ret;
    }

    /**
     * The action code is ignored by all of these toolbar callbacks.
     */
    @Override
    public void showSelectSizeAndColor(int action) {
        this.layoutColorAndSizeManager.setOnColorAndSizeClick();
    }

    @Override
    public void showSelectTemplate(int action) {

    }

    @Override
    public void showSelectPic(int action) {
        // Open bottom panels are hidden first when the keyboard is closed, using LayoutManager's
        // static flags.
        if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
            this.layoutManager.hideAllLayout();
        }

        Intent intent = new Intent(mActivity, PhotoMutiSelectActivity.class);
        // The current theme is passed so the picker matches the editor's theme.
        intent.putExtra("systemTheme", this.layoutManager.mSysCurrentTheme);
        // The picker reports back through onActivityResult with RESULT_CODE_ITEMS and this request
        // code.
        mActivity.startActivityForResult(intent, EditorConst.MediaAction.PICK_PICTURE.requestCode());

    }

    @Override
    public void showSelectRecord(int action) {
        this.layoutRecordManager.setOnRecordClick();
    }

    @Override
    public void showBoardKey(int action) {
        this.layoutManager.setOnBoardClick();
    }

    @Override
    public void showSelectEmoj(int action) {
        this.layoutEmojiManager.setOnEmojiClick();
    }

    /**
     * 注册工具栏监听
     *
     * @param yj_web_toolbar 工具栏
     */
    private void registerToolbar(ToolbarListener yj_web_toolbar) {
        // Typed as ToolbarListener, so the HorizontalYJToolbar from the Builder is accepted here.
        yj_web_toolbar.setToolbarListener(this);
    }

    /**
     * 初始化模板选择布局
     */
    public void setTemplateLayout(View templateLayout) {
        // Uses currentTemplateName as it is at call time, so call this after initLoadTemplate for
        // the picker to show the loaded template.
        this.templateSelectLayout = new TemplateSelectLayoutManager
                .Builder(mActivity, false)
                .setTemplateName(currentTemplateName)
                .setTemplateLayout(templateLayout)
                .setSystemThemeValue(layoutManager.mSysCurrentTheme)
                .build();
        this.templateSelectLayout.initTemplateFragment();
        // Only the one-argument callback acts: it records a non-null template name and asks
        // HtmlManager for the page html. The two-argument form does nothing.
        this.templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String text) {
                if (text != null) {
                    currentTemplateName = text;
                }
                htmlManager.getHtmlAndroid();
            }

            @Override
            public void changeTemplate(String val, String templatename) {

            }
        });
    }

    /**
     * 统一处理Activity返回结果
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the result was handled. Any RESULT_OK result, including
        // CAPTURE_PICTURE, and any RESULT_CODE_ITEMS result with data count as handled even if no
        // branch body runs.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EditorConst.MediaAction.CAPTURE_PICTURE.requestCode()) {

            } else if (requestCode == 1003 && data != null) {
                String original = data.getStringExtra("image-source-file");
                String picSrcEdit = data.getStringExtra("image-dest-file");
                final String previous = "file://" + original;
                final String newSrc = "file://" + picSrcEdit;
                htmlManager.reloadImg(previous, newSrc);
            }
        } else if (resultCode == PhotoMutiSelectActivity.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == EditorConst.MediaAction.PICK_PICTURE.requestCode()) {
                // Unchecked raw cast of the picker's serialized selection.
                ArrayList mSelectedImage = (ArrayList) data.getSerializableExtra("extra_result_items");
                if (mediaList != null) {
                    //每次点击图片多选必须要清空一下，原因是默认待被选择的mediaList中会有原先选择的图片
                    mediaList.clear();
                    //加入多选图片在mediaList
                    mediaList = EditorUtils.getImagePathListAndCopyFile(mActivity, mSelectedImage);
                    // EditorUtils copies the picked files before the returned list is inserted
                    // into the page.
                    htmlManager.addMediaList(mediaList);
                }
                // The bottom panels are hidden after a multi-select result.
                layoutManager.hideAllLayout();


            }
        } else if (requestCode == 1120 && data != null) {
            // This branch does not check resultCode. Without a template layout the result is
            // reported as not handled.
            if (this.templateSelectLayout == null) {
                return false;
            }
            // A missing extra becomes "" so later code never sees a null template name.
            currentTemplateName = data.getStringExtra("template_save_name");
            if (currentTemplateName == null) {
                currentTemplateName = "";
            }
            // The picker is updated to the saved template before the page html is requested again.
            this.templateSelectLayout.setSomeSetName(currentTemplateName);
            this.templateSelectLayout.initTemplateFragment();
            htmlManager.getHtmlAndroid();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 实时统计字数
     */
    public void newestDataCount(TextView tv_text_count) {
        // The TextView must be set before the page's countAllData callback arrives, since that
        // callback writes into textCountView.
        this.textCountView = tv_text_count;
        htmlManager.countAll();
    }


    /**
     * 设置创建时间
     */
    public void setTime(long mCreateTime) {
        // Negative times are ignored; zero and positive values are stored and pushed to the page.
        if (mCreateTime < 0) return;
        this.mCreateTime = mCreateTime;
        htmlManager.reloadTime(mCreateTime);
    }

    /**
     * 设置创建时间
     */
    public void setCreateTime(long mCreateTime) {
        // Unlike setTime, this only stores the value; the page shows it at the next page-finished
        // load.
        this.mCreateTime = mCreateTime;
    }


    /**
     * 设置标题数据
     */
    public void setDataTitle(String mTitle, String mState, String mTitleHeight) {
        // Stored only; loadTitleValue uses these values at the next page-finished load.
        this.mTitle = mTitle;
        this.mState = mState;
        this.mTitleHeight = mTitleHeight;
    }

    /**
     * 更改日记的编辑UI
     */
    private void setEditorToolbarUIChange() {
        // Shows the toolbar container when it is GONE or INVISIBLE; a null container is left
        // alone.
        if (rootView != null && (rootView.getVisibility() == View.GONE || rootView.getVisibility() == View.INVISIBLE)) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 实时统计字数类
     */
    class CountPageData {
        /**
         * Expects at least three comma-separated values, e.g. "10,2,1" fills note_text_count with
         * "10", "2" and "1". Fewer values throw ArrayIndexOutOfBoundsException.
         */
        @JavascriptInterface
        public void countAllData(final String str) {
            String[] countInfo = str.split(",");
            final String text = mActivity.getResources().getString(R.string.note_text_count, countInfo[0], countInfo[1], countInfo[2]);
            // Waits 100 ms on a worker thread, then sets the text on the UI thread, since views
            // may only change there.
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(100);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textCountView.setText(text);
                        }
                    });
                }
            });
        }

        /**
         * 标题失去焦点时保存标题并显示工具栏
         *
         * @param data 标题
         */
        @JavascriptInterface
        public void saveTitleOnBlur(String data) {
            // The stored title is used by the next loadTitleValue call, so it survives a template
            // reload.
            mTitle = data;
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEditorToolbarUIChange();
                        }
                    });
                }
            });
        }

        /**
         * 获取当前点击
         *
         * @param who 是title还是diary_content
         */
        @JavascriptInterface
        public void getTouchFocusObj(final String who) {
            // "title" hides the toolbar container and any other value shows it. A null container
            // or null value throws NullPointerException inside the try, and that exception is only
            // printed.
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (who.equals("title")) {
                                    rootView.setVisibility(View.GONE);
                                } else {
                                    rootView.setVisibility(View.VISIBLE);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            });
        }
    }

    /**
     * 改变模板，获取android源码的js回调java
     */
    class GetHtmlChangeTemplate {

        /**
         * Takes the page's current html and title, stores them, then reloads currentTemplateName
         * so the page-finished handler renders them in that template.
         */
        @JavascriptInterface
        public void getHtmlChangeTemplate(String html, String title) {
            //html为空时不处理
            if (html == null) {
                return;
            }
            //更新后的数据库中的内容赋值给html,判断是否需要去除自定义样式
            if (layoutColorAndSizeManager != null && layoutColorAndSizeManager.isClearStyle) {
                // The flag is reset first so styles are cleared once. Defaults are reapplied from
                // settingInfo, which needs initLoadTemplate to have run, before custom styles are
                // stripped from the html.
                layoutColorAndSizeManager.isClearStyle = false;

                layoutColorAndSizeManager.setFirstDefaultSet(settingInfo.fontSize, settingInfo.fontColor, settingInfo.fontFamily);
                layoutColorAndSizeManager.initColorAndSize();
                layoutColorAndSizeManager.setTypeFace(settingInfo.fontFamily);
                mHtml = layoutColorAndSizeManager.clearStyle(html);
            } else {
                mHtml = html;
            }
            mTitle = title;
            //拿到android端的html直接渲染至另外一个模板
            loadWriteTemplate(currentTemplateName);
        }
    }

    /**
     * 处理模板内容中的图片
     */
    class ChangePic {

        @JavascriptInterface
        public void changePic(String src) {
            String path = src.replace("file://", "");
            htmlManager.cropPic(mActivity, path, 0, 0, "diary");
        }
    }
}
