/*
 * Lets the user pick the default diary font, size, color and template, shows them live on a sample
 * template page in a web view, and saves them as editor defaults. onCreate reads the saved
 * settings into fields, builds the font grid and the size and color wheels, and then loads the
 * template HTML. The HTML is loaded after a short delay on the UI thread, with script, style and
 * font tags added to it. When a page finishes loading, the page's JavaScript editor is started and
 * the current choices are applied to it again. The wheels, font grid and template chooser update
 * the same fontSize, fontColor, typeFaceName and theme name fields, and saveSetting writes those
 * fields back.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.HtmlManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 默认设置优化界面
 */
public class DefaultSetNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Web view that shows the template preview; it must exist before HtmlManager wraps it in
     * onCreate.
     */
    private DiaryWriteViewer diary_view_setting;
    private ImageButton ib_size_and_color;
    private ImageButton ib_template_select;

    /**
     * Inflated in initView but only used to hide its alignment row; the panel that is actually
     * shown is layout_font_size_and_color.
     */
    private View layout_size_and_color;
    private View layout_font_size_and_color;
    private View layout_template;

    /**
     * Bottom container shared by the format panel and the template panel; only one panel is
     * attached to it at a time.
     */
    private LinearLayout view_bottom;

    private LayoutInflater mInflater;

    private String baseTemplatePath;
    private long startTime;
    /**
     * 加载本地Document
     */
    private Document loadDoc;

    //编辑器操作类
    private HtmlManager htmlManager;

    //自定义的滚轮适配器
    private FontGridViewAdapter fontGridViewAdapter;
    /**
     * Current font family name, also used as the font file name without ".ttf"; "def" is the one
     * font that needs no downloaded file.
     */
    public String typeFaceName = "def";

    //模板名称
    private String mBaseThemeName = "DiaryTheme";
    /**
     * Starts as the default template and is replaced by the saved template name in initThemeEdit.
     */
    private String mThemeName = "DiaryOne";

    private String templatePath;
    private TemplateSelectLayoutManager templateSelectLayout;
    /**
     * Theme resource id taken from the intent extra "theme"; 0 means keep the activity's own
     * theme. It is also passed on to the template selector.
     */
    private int mCurrTheme;

    //系统设置--字体大小、颜色
    private SettingInfo settingInfo;
    /**
     * Size level 1 to 7 from the size wheel; 0 means no size chosen, so resetHtml does not apply a
     * size.
     */
    private int fontSize = 0;
    /**
     * Color as "#rrggbb" in lowercase; any value that does not start with "#" is treated as unset.
     */
    private String fontColor = "";
    //当前模板用到的组件信息
    private String json = "{\"yinji_templates_diary_wether\":{\"type\":\"image\",\"value\":\"images/litter_icon/wether/edit/edit_icon_wether_sunny.png\",\"attachment\":\"false\"},\"yinji_templates_diary_mood\":{\"type\":\"image\",\"value\":\"images/litter_icon/mood/edit/edit_icon_mood_sleep.png\",\"attachment\":\"false\"},\"yinji_templates_card_time\":{\"type\":\"date\",\"value\":\"1479052800000\",\"attachment\":\"false\"}," +
            "\"yinji_templates_card_content\":{\"type\":\"text\",\"value\":\"<font id=\\\\\"show_demo\\\\\">{0$}</font>\",\"attachment\":\"true\"}}";

    /**
     * Script tags are built from ResourceManager paths when the instance is created and are added
     * to every loaded page by initloadUrl.
     */
    private String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/editor_look.js\"></script>\n";

    private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n" +
            "<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";

    private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";

    /**
     * Declares seven font families backed by files in FONT_PATH, so any family chosen in the grid
     * can be used by the page once its file exists.
     */
    private String fontTypeface =
            "<style type=\"text/css\">\n" +
                    "@font-face {font-family: \"def\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"young\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"kai\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"xingkai\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"cardo\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"quicksand\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n" +
                    "@font-face {font-family: \"dadhand\";" +
                    "src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n" +
                    "</style>\n";

    /**
     * Touch-down Y position and time (startTime) that MyOnTouch uses to detect a short tap.
     */
    private int starty = -1;
    /**
     * True while a font download is running; the font grid ignores other picks until the
     * download-complete callback clears it.
     */
    private boolean isDowning = false;
    /**
     * Starting wheel positions; initSizeData and initColorData add the saved entry's offset to
     * them once each.
     */
    private int sizeSelectPosition = 2100;
    private int colorSelectPosition = 1400;

    /**
     * js基础地址路径
     */
    public String jsBasePath = "";

    public String themeScript = "";

    /**
     * 加载本地话当页配置
     */
    public String jsBrowsedPagePath = "";
    /**
     * Tracks whether view_bottom currently has a nonzero height, so showLayout does not resize it
     * again and a tap knows whether to collapse it.
     */
    private boolean bottomIsShow = false;

    private String newBrowsterScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_browster.js\"></script>\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. The settings must be read before initBottom, which
        // uses fontSize and fontColor to place the wheels. initView must run before HtmlManager is
        // created, because HtmlManager wraps the web view. initListener sets the WebViewClient
        // before initThemeEdit starts loading the page, so onPageFinished will fire.
        super.onCreate(savedInstanceState);
        //step1:设置主题
        mCurrTheme = getIntent().getIntExtra("theme", 0);
        if (mCurrTheme != 0) {
            setTheme(mCurrTheme);
        }
        //step2:设置布局
        setContentView(R.layout.act_default_setting);
        mInflater = LayoutInflater.from(this);
        // The settings are read under the default base theme name, while saveSetting writes them
        // under whatever mBaseThemeName is when the user saves.
        settingInfo = SettingManager.getInstance(mBaseThemeName).getAllSetting();
        fontSize = settingInfo.fontSize;
        fontColor = settingInfo.fontColor;
        typeFaceName = settingInfo.fontFamily;
        initView();
        htmlManager = new HtmlManager(diary_view_setting);
        initBottom();
        initListener();
        initThemeEdit();
        templateSelectLayout = new TemplateSelectLayoutManager.Builder(this, true).setBaseThemeName(
                mBaseThemeName).setTemplateName(mThemeName).setTemplateLayout(layout_template).setSystemThemeValue(
                mCurrTheme).build();

        //初始化添加模板fragment
        templateSelectLayout.initTemplateFragment();

        // The two-argument callback keeps the current name whenever an argument is null and then
        // reloads the preview; the one-argument variant does nothing.
        templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String baseTemplate, String templateName) {
                if(baseTemplate != null) {
                    mBaseThemeName = baseTemplate;
                }

                if(templateName != null) {
                    mThemeName = templateName;
                }
                getThemeHTMLAndroid();
            }

            @Override
            public void changeTemplate(String templateName) {

            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
    }

    /**
     * 所要查看的主题模板
     */
    private void initThemeEdit() {
        // An empty saved template name keeps the default template name.
        if (!TextUtils.isEmpty(settingInfo.templateName)) {
            mThemeName = settingInfo.templateName;
        }
        loadWriteTheme(mBaseThemeName, mThemeName);
    }

    private void initView() {
        diary_view_setting = (DiaryWriteViewer) findViewById(R.id.diary_view_setting);
        TextView title = (TextView) findViewById(R.id.tv_top_tip);
        title.setText(getResources().getString(R.string.new_next_save_user_diary));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_setting_save).setOnClickListener(this);
        ib_size_and_color = (ImageButton) findViewById(R.id.ib_size_and_color);
        ib_template_select = (ImageButton) findViewById(R.id.ib_template_select);

        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);

        layout_size_and_color = mInflater.inflate(R.layout.layout_size_color, null);
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def, null);
    }

    private void initBottom() {
        // Only hides the alignment row of the size-and-color layout; that layout is never attached
        // to view_bottom.
        layout_size_and_color.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
        // Each entry text is used directly as a font file name and as a CSS family name, so it has
        // to match one of the families declared in fontTypeface.
        final ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.def));
        list.add(getResources().getString(R.string.young));
        list.add(getResources().getString(R.string.kai));
        list.add(getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, list);
        initSizeData();
        initColorData();
        // Opens the format panel at startup; view_bottom is still empty here, so adding the panel
        // cannot conflict with another panel.
        showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
    }

    private void initListener() {
        ib_size_and_color.setOnClickListener(this);
        ib_template_select.setOnClickListener(this);

        diary_view_setting.setOnTouchListener(new MyOnTouch());

        diary_view_setting.setWebViewClient(new WebViewClient() {
            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On the first load the "{0$}" placeholder is replaced with the sample poem text
                // and the result is stored back in json. Later reloads find no placeholder and
                // reuse the same text.
                json = json.replace("{0$}", DefaultSetNewActivity.this.getString(R.string.diary_def_format_poetry));
                // The single quotes around json are safe here because the JSON uses only double
                // quotes; any single quote in the poem string would break this JavaScript call.
                diary_view_setting.loadUrl("javascript:cj_editor.init('" + json + "','android')");
                // A freshly loaded template shows none of the current choices, so they are applied
                // again after each page load.
                resetHtml();
            }
        });


    }

    private void initFontData(View view, final ArrayList<String> list) {
        GridView gridView = (GridView) view.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(this, list);
        gridView.setAdapter(fontGridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // This local variable hides the field of the same name; the field is only changed
                // after the font is known to be usable.
                final String typeFaceName = list.get(position);
                String fontPath = ResourceManager.FONT_PATH + File.separator + typeFaceName + ".ttf";
                File file = new File(fontPath);
                if (isDowning) {
                    Toast.makeText(DefaultSetNewActivity.this, getString(R.string.diary_def_format_downloading), Toast.LENGTH_SHORT).show();
                } else if (file.exists() && file.length() > 0 || typeFaceName.equals("def")) {
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    htmlManager.setLookFontTypeface(typeFaceName);
                    DefaultSetNewActivity.this.typeFaceName = typeFaceName;
                } else {
                    // The new cell is highlighted before the user answers the download dialog;
                    // both dialog buttons that give up reset the highlight to the previous font.
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    showDownloadFontDialog(view, typeFaceName);
                }
            }
        });
    }

    private void showDownloadFontDialog(final View view, final String typeFaceName) {
        // The progress wave view is looked up inside the clicked grid cell, so progress shows on
        // that cell.
        final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(DefaultSetNewActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView on = (TextView) myDialog.findViewById(R.id.on);
        final TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the highlight from the field, which still holds the previously
                // applied font.
                fontGridViewAdapter.setSelectPosition(DefaultSetNewActivity.this.typeFaceName);
                myDialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(DefaultSetNewActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(DefaultSetNewActivity.this.typeFaceName);
                    myDialog.dismiss();
                    return;
                }
                // The flag is set before the download starts, so further grid clicks are blocked
                // until onDownloadComplete. The dialog is closed right away without waiting for
                // the download to finish.
                isDowning = true;
                wave_view_font.setVisibility(View.VISIBLE);
                new DownLoadFont(DefaultSetNewActivity.this, typeFaceName, wave_view_font).downloadFont(new OnDownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The font is applied only here, after the download completes; the field
                        // is updated in the same step so that a later save records the font that
                        // was downloaded.
                        isDowning = false;
                        wave_view_font.setVisibility(View.GONE);
                        fontGridViewAdapter.setSelectPosition(typeFaceName);
                        htmlManager.setLookFontTypeface(typeFaceName);
                        DefaultSetNewActivity.this.typeFaceName = typeFaceName;
                    }
                });
                myDialog.dismiss();
            }
        });
    }

    private void initSizeData() {
        Gallery gallery = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        // The gallery positions go far past the list length; the click handler maps a position
        // back onto the list with a modulo.
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(this, sizeList);
        gallery.setAdapter(sizeGridViewAdapter);
        gallery.setSpacing(0);   //设置间隔
        // A saved level L selects offset L-1; for example, level 2 gives 2100 + 1 = 2101. With no
        // saved level, offset 3 (level 4) is used.
        if (fontSize > 0) {
            sizeSelectPosition += fontSize - 1;
        } else {
            sizeSelectPosition += 3;
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sizeGridViewAdapter.setCilckedPosition(position);
                // The wheel stores display values and not levels. The value is matched against
                // EditorConst.SIZE_VALUES, and index k gives level k+1. A value that matches none
                // leaves level 0, which resetHtml and the saved setting treat as unset.
                int str = sizeList.get(position % sizeList.size());
                int size = 0;
                if (str == EditorConst.SIZE_VALUES[0]) {
                    size = 1;
                } else if (str == EditorConst.SIZE_VALUES[1]) {
                    size = 2;
                } else if (str == EditorConst.SIZE_VALUES[2]) {
                    size = 3;
                } else if (str == EditorConst.SIZE_VALUES[3]) {
                    size = 4;
                } else if (str == EditorConst.SIZE_VALUES[4]) {
                    size = 5;
                } else if (str == EditorConst.SIZE_VALUES[5]) {
                    size = 6;
                } else if (str == EditorConst.SIZE_VALUES[6]) {
                    size = 7;
                }
                htmlManager.setLookSize(size);
                DefaultSetNewActivity.this.fontSize = size;
            }
        });
        //滚动中触发
        gallery.setCallbackDuringFling(false);
        // Sets the starting position and highlight only; nothing is sent to the page here, because
        // resetHtml applies the saved size once the page has loaded.
        gallery.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);

    }

    private void initColorData() {
        Gallery gallery = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(this, colorList);
        gallery.setAdapter(colorGridViewAdapter);
        gallery.setSpacing(0);   //设置间隔
        // A saved "#" color is looked up in the list to find its offset; any other value starts
        // the wheel at offset 10.
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            int colorIndex = getColorIndex(colorList);
            colorSelectPosition += colorIndex;
        } else {
            colorSelectPosition += 10;
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorGridViewAdapter.setCilckedPosition(position);
                // colorList holds color resource ids, so each id is resolved to an ARGB int before
                // it is turned into a hex string.
                int colorId = getResources().getColor(colorList.get(position % colorList.size()));
                setInitColor(colorId);
            }
        });

        //滚动中触发
        gallery.setCallbackDuringFling(false);
        gallery.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    /**
     * 获取设置颜色的位置标记
     */
    private int getColorIndex(final ArrayList<Integer> colorList) {
        // Returns the first list index whose color, converted with getInitColor, exactly equals
        // fontColor. Because the comparison is case-sensitive and the list uses lowercase, a saved
        // color written in uppercase never matches. No match returns 0, the same result as the
        // first entry.
        for (int i = 0; i < colorList.size(); i++) {
            int colorId = colorList.get(i);
            int color = getResources().getColor(colorId);
            String colorHex = getInitColor(color);
            if (fontColor.equals(colorHex)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 对默认颜色值进行处理
     */
    private String getInitColor(int color) {
        // Adding 0x01000000 makes an opaque alpha byte of 0xFF wrap to 0x00, so toHexString gives
        // just the six RGB digits: 0xFFFF0000 becomes 0x00FF0000, then "ff0000", then "#ff0000".
        // The digits are lowercase and zero-padded to at least six.
        String strC = String.format("%06x", color + 0x01000000);
        return "#" + (strC.length() < 6 ? "000000" : strC);
    }

    /**
     * 初始化保存颜色和显示颜色
     */
    private void setInitColor(int color) {
        // Uses the same conversion as getInitColor, so a color saved from here later matches in
        // getColorIndex.
        String strC = String.format("%06x", color + 0x01000000);
        strC = "#" + (strC.length() < 6 ? "000000" : strC);
        fontColor = strC;
        htmlManager.setLookColor(strC);
    }

    public void getThemeHTMLAndroid() {

        // Reloads the preview with the current names; the choices are applied again in
        // onPageFinished.
        loadWriteTheme(mBaseThemeName, mThemeName);

    }

    /**
     * js html还原设置
     */
    private void resetHtml() {
        // Sends only values that are actually set: size above 0, colors starting with "#", and
        // fonts other than "def". Anything else is left to the template's own styling.
        if (fontSize > 0) {
            htmlManager.setLookSize(fontSize);
        }
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            htmlManager.setLookColor(fontColor);
        }

        if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
            htmlManager.setLookFontTypeface(typeFaceName);
            // Also re-highlights the grid cell, because the adapter starts from its own default
            // and does not know the saved font.
            fontGridViewAdapter.setSelectPosition(typeFaceName);
        }
    }

    /**
     * 更新标记值并加载模板
     */
    public void loadWriteTheme(String theme, String themeName) {
        mBaseThemeName = theme;
        mThemeName = themeName;
        // For example, theme "DiaryTheme" and name "DiaryOne" give THEME_PATH/DiaryTheme/DiaryOne/
        // with a trailing separator, and index.html, js/browsedPage.js and the base URL are all
        // built from it. theme.js is taken one level up, from the base theme folder.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + theme + File.separator + themeName + File.separator;

        jsBasePath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";

        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + theme + "/theme.js\"></script>\n";

        final File file = new File(baseTemplatePath + "index.html");
        if (file.exists()) {
            // The wait runs on a plain thread so the UI thread is not blocked, and the load is
            // posted back with runOnUiThread because the web view may only be touched from the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(120);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initloadUrl(file);
                        }
                    });
                }

            }).start();

        } else {
            // A missing index.html closes the activity instead of showing a blank preview.
            CommLog.e("tem", "加载error");
            finish();
        }

    }

    /**
     * 隐藏显示字体大小颜色的的布局
     */
    private void hideBottom() {
        hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
        hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
        bottomIsShow = false;
        // Collapses the container by setting its height to 0 rather than hiding it, and detaches
        // whichever panel was in it.
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 显示字体大小颜色的的布局
     */
    private void showBottom() {
        bottomIsShow = true;
        // Uses the stored "BoardKeyHeight" preference as the panel height, or 800 when it has
        // never been stored.
        int keyBoadHeight = CommUtils.getPreferenceInt("BoardKeyHeight", 800);
        view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyBoadHeight));
    }

    private void hideLayout(final ImageButton ib, final int id) {
        ib.setImageDrawable(getResources().getDrawable(id));
        // Removes every child and not just this button's panel, which is what lets the other panel
        // be added next without a view having two parents.
        view_bottom.removeAllViews();
        ib.setTag(null);

    }

    /**
     * The caller must empty view_bottom first; onClick does this by calling hideLayout on the
     * other button. The tag set at the end marks this panel as open, which onClick checks to
     * decide between toggling it off and switching panels.
     */
    private void showLayout(final ImageButton ib, final View view1, final int id) {
        ib.setImageDrawable(getResources().getDrawable(id));
        view_bottom.addView(view1);
        if (!bottomIsShow) {
            showBottom();
        }
        ib.setTag(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same update as the template listener's callback. In addition, the selector is told the
        // new names and its fragment is rebuilt so its highlight matches.
        if(requestCode == 1121 && data != null) {
            String baseTemplate = data.getStringExtra("mBaseTheme");//板块皮肤
            String templateName = data.getStringExtra("mThemeName");//皮肤名字
            if(baseTemplate != null) {
                mBaseThemeName = baseTemplate;
            }

            if(templateName != null) {
                mThemeName = templateName;
            }
            templateSelectLayout.setSomeSetName(mBaseThemeName,mThemeName);
            templateSelectLayout.initTemplateFragment();
            getThemeHTMLAndroid();
        }
    }

    /**
     * 尝试恢复模板
     */
    private boolean TryToRecoverTemplate(File file)
    {
        if(file == null)
        {
            return false;
        }
        if(file.exists())
        {
            return true;
        }
        ArrayList<String> needDownFiles = new ArrayList<>();
        needDownFiles.add("file://" + file.getAbsolutePath());
        if(ResourceManager.getInstance().checkLoadFileList(needDownFiles))
        {
            return true;
        }
        return false;
    }

    /**
     * 加载url文件
     */
    private void initloadUrl(File file) {
        try {
            // If parsing fails, loadDoc becomes null and nothing is loaded, so the web view keeps
            // whatever page it showed before.
            loadDoc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            loadDoc = null;
            e.printStackTrace();
        }
        if (loadDoc != null) {
            // Each prepend goes before the previous one, so the body starts with the font-face
            // styles, then the CSS, then jQuery. The appends keep their call order at the end of
            // the body: browser script, theme.js, browsedPage.js, then editor_look.js.
            loadDoc.body().prepend(jqueryScript);
            loadDoc.body().prepend(this.jqueryCss);
            loadDoc.body().prepend(fontTypeface);
            loadDoc.body().append(this.newBrowsterScript);
            loadDoc.body().append(this.themeScript);
            loadDoc.body().append(this.jsBrowsedPagePath);
            loadDoc.body().append(this.whiteJsScript);
            // The base URL is the template folder, so relative resource paths inside index.html
            // resolve against it.
            diary_view_setting.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.ib_size_and_color) {
            // A non-null tag means this button's panel is the one showing, so a second tap
            // collapses the container.
            if (ib_size_and_color.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
                showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
            }
        } else if (id == R.id.ib_template_select) {
            if (ib_template_select.getTag() != null) {
                hideBottom();
            } else {
                hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
                showLayout(ib_template_select, layout_template, R.mipmap.btn_defoult_activated);
            }
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_setting_save) {
            saveSetting();
        }
    }

    /**
     * 弹出提示框
     */
    private void showSaveFontSettingDialog() {
        final MyDialog myDialog = new MyDialog(DefaultSetNewActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_save_setting, 0, 0);

        final TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        TextView dialog_text = (TextView) myDialog.findViewById(R.id.tv_success_tip);

        dialog_text.setText(getResources().getString(R.string.next_save_user_diary));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only way out of this dialog's confirm button; the
                // save has already happened before the dialog is shown.
                CommUtils.showToast(getString(R.string.diary_def_format_save_success));
                finish();
                myDialog.dismiss();
            }
        });
    }

    /**
     * 保存默认设置
     */
    private void saveSetting() {
        // Copies the current choices into the settings object and stores it under the current base
        // theme name; the confirmation dialog then closes the activity.
        settingInfo.fontSize = fontSize;
        settingInfo.fontColor = fontColor;
        settingInfo.templateName = mThemeName;
        settingInfo.fontFamily = typeFaceName;
        SettingManager.getInstance(mBaseThemeName).setEditorDefaultSetting(settingInfo);
        showSaveFontSettingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only unregistered when its own flag says it is registered. If
        // unregistering throws because the receiver was not registered, the flag is cleared and
        // the log line is skipped.
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException e) {
                DownLoadFont.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DownLoadFont");
        }
    }


    /**
     * Treats a touch that ends within 140 ms and moves less than 10 px vertically as a tap, and
     * collapses the bottom panel on such a tap. It returns false so the web view still handles the
     * same touch.
     */
    private class MyOnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    int endy = (int) event.getY();
                    long thisTime = System.currentTimeMillis();
                    // For example, a touch released after 100 ms with a 4 px vertical move counts
                    // as a tap, while a 200 ms touch or a 15 px move does not.
                    if ((thisTime - startTime) < 140 && Math.abs(starty - endy) < 10) {
                        if (bottomIsShow) {
                            hideBottom();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            return false;
        }
    }


}
