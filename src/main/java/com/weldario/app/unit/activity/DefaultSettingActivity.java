/*
 * Lets the user pick a default typeface, text size and text color, and previews each choice live
 * in an embedded diary viewer through HtmlManager. onCreate applies the theme from the intent and
 * binds the views. It then picks a diary or note controller from the isTheme extra, posts
 * INIT_WEB_EDIT and builds the bottom panel. The font grid, size wheel and color wheel each store
 * their choice in typeFaceName, fontSize or fontColor and push it to HtmlManager, and resetHtml
 * replays those fields. A font that isn't on disk yet is downloaded first, and isDowning blocks
 * other font picks until that download completes.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.DefaultSettingDiaryController;
import com.weldario.app.unit.controller.DefaultSettingNoteController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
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
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.util.ArrayList;

public class DefaultSettingActivity extends BaseActivity {

    /**
     * Message codes posted to the main handler: INIT_WEB_EDIT once from onCreate, and
     * LOAD_CHANGE_TEMPLATE after a template result comes back in onActivityResult.
     */
    public static final int INIT_WEB_EDIT = 12012;
    public static final int LOAD_CHANGE_TEMPLATE = 12013;

    public TextView tv_back, tv_top_tip, tv_setting_save;
    public ImageButton ib_size_and_color, ib_template_select;
    public DiaryWriteViewer diary_view_setting;
    public View layout_template, layout_font_size_and_color;
    public int mCurrTheme;//当前的主题
    public String mBaseThemeName = "", mThemeName = "";//当前基础主题名、主题名
    /**
     * Current choices: typeFaceName "def" means the built-in face, which needs no file; an empty
     * fontColor means no color was picked; fontSize 0 means no size level. resetHtml reapplies
     * only the values that differ from these.
     */
    public String typeFaceName = "def", fontColor = "";
    public int fontSize = 0;

    public TemplateSelectLayoutManager templateSelectLayout;
    private FontGridViewAdapter fontGridViewAdapter;
    private HtmlManager htmlManager;
    private LayoutInflater mInflater;
    private LinearLayout view_bottom;

    /**
     * Read from the "isTheme" intent extra; true selects the diary controller and false the note
     * controller.
     */
    public boolean isTheme = false;
    /**
     * True while a font download runs. Font grid clicks then only show a toast, and the flag
     * clears in the download's completion callback.
     */
    private boolean isDowning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system theme is set first so that a nonzero "theme" extra can override it; both
        // calls come before setContentView so they affect the inflated layout.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        mCurrTheme = getIntent().getIntExtra("theme", 0);
        isTheme = getIntent().getBooleanExtra("isTheme", false);
        if(mCurrTheme != 0)
            setTheme(mCurrTheme);
        setContentView(R.layout.act_default_setting);

        initView();
        // HtmlManager needs the viewer that initView binds, so this must follow initView.
        htmlManager = new HtmlManager(diary_view_setting);
        if (isTheme) {
            baseController = new DefaultSettingDiaryController(this);
        } else {
            baseController = new DefaultSettingNoteController(this);
        }
        sendMainHandlerMessage(INIT_WEB_EDIT, 0);
        initBottom();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        diary_view_setting = findViewById(R.id.diary_view_setting);
        tv_top_tip = findViewById(R.id.tv_top_tip);
        tv_back = findViewById(R.id.tv_back);
        tv_setting_save = findViewById(R.id.tv_setting_save);
        ib_size_and_color = findViewById(R.id.ib_size_and_color);
        ib_template_select = findViewById(R.id.ib_template_select);
        view_bottom = findViewById(R.id.view_bottom);


        View layout_size = mInflater.inflate(R.layout.layout_size_color, null);
        //隐藏对齐方式选择
        layout_size.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
        // The panels are inflated with no parent so that showLayout can attach them to view_bottom
        // later.
        layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color, null);
        layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def, null);
    }

    /*初始化底部区域显示内容*/
    private void initBottom() {
        // Font names in grid order; when a cell is clicked, the same string is used as the file
        // name under ResourceManager.FONT_PATH.
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.def));
        list.add(getResources().getString(R.string.young));
        list.add(getResources().getString(R.string.kai));
        list.add(getResources().getString(R.string.xingkai));
        initFontData(layout_font_size_and_color, list);
        initSizeData();
        initColorData();
        // 显示底部区域，选中字体、字号的Icon
        showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);

    }

    private void initFontData(View layout_font_size_and_color, ArrayList<String> list) {
        final GridView gridFont = layout_font_size_and_color.findViewById(R.id.grid_font);
        fontGridViewAdapter = new FontGridViewAdapter(this, list);
        gridFont.setAdapter(fontGridViewAdapter);
        gridFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                final String fontName = list.get(position);
                //判断本地是否有字体文件
                String path = ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
                // A font counts as missing when its .ttf file doesn't exist or has length 0, and
                // such a font opens the download dialog; the name "def" never needs a file.
                File file = new File(path);
                // A running download takes priority over every other case, so a second download
                // can't start.
                if (isDowning) {
                    Toast.makeText(DefaultSettingActivity.this, getString(R.string.note_def_format_downloading), Toast.LENGTH_SHORT).show();
                } else if ((!file.exists() || file.length() <= 0) && !fontName.equals("def")) {
                    //不存在则提示下载
                    fontGridViewAdapter.setSelectPosition(fontName);
                    showDownloadFontDialog(view, fontName);
                } else {
                    // 已经存在，显示字体。
                    fontGridViewAdapter.setSelectPosition(fontName);
                    htmlManager.setLookFontTypeface(fontName);
                    typeFaceName = fontName;
                }
            }
        });
    }

    /*显示下载字体对话框*/
    private void showDownloadFontDialog(View view, final String fontName) {
        // The progress wave is inside the clicked grid cell, so it is found from that cell's view
        // and not from the activity.
        final WaveView wave_view_font = view.findViewById(R.id.wave_view_font);
        final MyDialog myDialog = new MyDialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_test, 0, 0);
        TextView tv_on = (TextView) myDialog.findViewById(R.id.on);
        TextView tv_yes = (TextView) myDialog.findViewById(R.id.yes);
        tv_on.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel moves the grid highlight back to the font still in use, undoing the
                // provisional selection made before the dialog opened.
                fontGridViewAdapter.setSelectPosition(typeFaceName);
                myDialog.dismiss();

            }
        });

        tv_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network the provisional selection is reverted the same way as on
                // cancel, and nothing is downloaded.
                if (!CommUtils.hasInternet()) {
                    Toast.makeText(DefaultSettingActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
                    fontGridViewAdapter.setSelectPosition(typeFaceName);
                    myDialog.dismiss();
                    return;
                }
                isDowning = true;
                wave_view_font.setVisibility(View.VISIBLE);
                DownLoadFont downLoadFont = new DownLoadFont(DefaultSettingActivity.this, fontName, wave_view_font);
                //下载完成后选中并显示该字体
                downLoadFont.downloadFont(new OnDownloadCompleteListener() {

                    @Override
                    public void onDownloadComplete() {
                        isDowning = false;
                        wave_view_font.setVisibility(View.GONE);
                        fontGridViewAdapter.setSelectPosition(fontName);
                        htmlManager.setLookFontTypeface(fontName);
                        typeFaceName = fontName;
                    }
                });

                // The dialog closes as soon as the download starts; progress stays visible through
                // the wave view in the grid cell until the completion callback hides it.
                myDialog.dismiss();
            }
        });

    }

    /**
     * Starting adapter position for the size wheel. initSizeData adds the selected index to it,
     * and clicks map positions back with position % sizeList.size().
     */
    private int sizeSelectPosition = 2100;


    private void initSizeData() {
        final Gallery gl_wheel_size = layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
        final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(DefaultSettingActivity.this, sizeList);
        gl_wheel_size.setAdapter(sizeGridViewAdapter);
        gl_wheel_size.setSpacing(0);

        // With no size chosen the wheel starts at offset 3; otherwise it starts at fontSize - 1,
        // because size levels are 1-based. For example, fontSize 0 gives 2103 and fontSize 3 gives
        // 2102.
        if (fontSize > 0) {
            sizeSelectPosition += (fontSize - 1);
        } else {
            sizeSelectPosition += 3;
        }

        gl_wheel_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                sizeGridViewAdapter.setCilckedPosition(position);
                // The modulo folds any wheel position onto the list; with 7 sizes, position 2103
                // reads index 3.
                int text = sizeList.get(position%sizeList.size());
                //生成Html
                int loc = 0;
                if (text == EditorConst.SIZE_VALUES[0]) {
                    loc = 1;
                } else if (text == EditorConst.SIZE_VALUES[1]) {
                    loc = 2;
                } else if (text == EditorConst.SIZE_VALUES[2]) {
                    loc = 3;
                } else if (text == EditorConst.SIZE_VALUES[3]) {
                    loc = 4;
                } else if (text == EditorConst.SIZE_VALUES[4]) {
                    loc = 5;
                } else if (text == EditorConst.SIZE_VALUES[5]) {
                    loc = 6;
                } else if (text == EditorConst.SIZE_VALUES[6]) {
                    loc = 7;
                }
                htmlManager.setLookSize(loc);
                fontSize = loc;
            }
        });
        // setSelection does not fire the click listener, so the highlight is set separately and
        // HtmlManager isn't touched while the wheel opens on the stored size.
        gl_wheel_size.setCallbackDuringFling(false);
        gl_wheel_size.setSelection(sizeSelectPosition);
        sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);
    }

    /**
     * Starting adapter position for the color wheel; it is offset by the stored color's index, or
     * by 10 when no color is stored.
     */
    private int colorSelectPosition = 1400;

    private void initColorData() {
        final Gallery gl_wheel_color = layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
        final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(DefaultSettingActivity.this, colorList);
        gl_wheel_color.setAdapter(colorGridViewAdapter);
        gl_wheel_color.setSpacing(0);

        // Only a "#"-prefixed fontColor is looked up. getColorIndex returns 0 when no list color
        // matches, so an unknown color opens on offset 0.
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            int index = getColorIndex(colorList);
            colorSelectPosition += (index);
        } else {
            colorSelectPosition += 10;
        }

        gl_wheel_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                colorGridViewAdapter.setCilckedPosition(position);
                // Resolves the color resource at the folded position to an int, then stores and
                // applies it as a hex string through setInitColor.
                int text = getResources().getColor(colorList.get(position%colorList.size()));
                setInitColor(text);
            }
        });

        gl_wheel_color.setCallbackDuringFling(false);
        gl_wheel_color.setSelection(colorSelectPosition);
        colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
    }

    /**
     * Linear search that formats each list color with getInitColor and compares it to fontColor by
     * exact string equality, so the stored string must use that same lowercase six-digit format.
     */
    private int getColorIndex(ArrayList<Integer> colorList) {
        for (int i = 0; i < colorList.size(); i++) {
            int select = colorList.get(i);
            int color = getResources().getColor(select);
            String initStr = getInitColor(color);
            if (fontColor.equals(initStr)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 根据colorLong生成#开头的16进制颜色字符串
     */
    private String getInitColor(int colorLong) {
        String color = "";
        // Adding 16777216 (2^24) drops the alpha byte of an opaque color. Red 0xFFFF0000 is -65536
        // as an int, and -65536 + 16777216 = 16711680, which is hex "ff0000". Shorter results are
        // zero-padded to six digits: opaque blue gives 255, then "ff", then "#0000ff".
        String htmlColor = Integer.toHexString(16777216 + colorLong); // 转16进制
        if (htmlColor.length() < 6) {
            for (int i = htmlColor.length(); i < 6; i++) {
                color += "0";
            }
            color += htmlColor;
        } else {
            color = htmlColor;
        }
        color = "#" + color;
        return color;
    }

    /**
     * Same hex formatting as getInitColor, but the result becomes fontColor and is applied to the
     * preview.
     */
    private void setInitColor(int colorForLong) {
        String color = "";
        String htmlColor = Integer.toHexString(16777216 + colorForLong); // 转16进制
        if (htmlColor.length() < 6) {
            for (int i = htmlColor.length(); i < 6; i++) {
                color += "0";
            }
            color += htmlColor;
        } else {
            color = htmlColor;
        }
        color = "#" + color;
        fontColor = color;
        htmlManager.setLookColor(color);
    }

    /**
     * Reapplies each stored choice that differs from its default and re-highlights the font cell;
     * values still at 0, empty or "def" are skipped.
     */
    public void resetHtml() {
        if (fontSize > 0) {
            htmlManager.setLookSize(fontSize);
        }
        if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
            htmlManager.setLookColor(fontColor);
        }
        if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
            htmlManager.setLookFontTypeface(typeFaceName);
            fontGridViewAdapter.setSelectPosition(typeFaceName);
        }
    }

    /**
     * True while view_bottom has the keyboard height; showLayout resizes the panel only when this
     * is false.
     */
    public boolean bottomIsShow = false;

    public void hideBottom() {
        // 隐藏底部区域，字体、字号、模板选择Icon都设置为未选中状态
        hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
        hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
        bottomIsShow = false;
        // A height of 0 collapses the panel while keeping it in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        view_bottom.setLayoutParams(params);
    }

    private void showBottom() {
        bottomIsShow = true;
        // 获取用户设置的键盘高度
        int softInput = CommUtils.getPreferenceInt("BoardKeyHeight", 800);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, softInput);
        view_bottom.setLayoutParams(params);
    }

    /**
     * Sets the idle icon, empties the whole panel and clears the tag, which marks the button as
     * selected when set.
     */
    public void hideLayout(ImageButton imageButton, int drawable) {
        imageButton.setImageDrawable(getResources().getDrawable(drawable));
        view_bottom.removeAllViews();
        imageButton.setTag(null);
    }

    /**
     * Adds showView to the panel, grows the panel if it is collapsed and tags the button with 1 to
     * mark it selected; views already in the panel are not removed.
     */
    public void showLayout(ImageButton imageButton, View showView, int drawable) {
        imageButton.setImageDrawable(getResources().getDrawable(drawable));
        view_bottom.addView(showView);
        if (!bottomIsShow) showBottom();
        imageButton.setTag(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1120 returns only a saved template name, while 1121 returns both the base theme
        // and theme names. In both cases a null extra keeps the current value, the static
        // indicator position resets to 0, the template fragments are rebuilt and
        // LOAD_CHANGE_TEMPLATE is posted. templateSelectLayout is dereferenced here, so it must be
        // assigned before either result arrives.
        if (requestCode == 1120 && data != null) {
            String themeName = data.getStringExtra("template_save_name");
            ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
            if (themeName != null) mThemeName = themeName;
            templateSelectLayout.setSomeSetName(mThemeName);
            templateSelectLayout.initTemplateFragment();
            sendMainHandlerMessage(LOAD_CHANGE_TEMPLATE, 0);
        } else if (requestCode == 1121 && data != null) {
            String baseTheme = data.getStringExtra("mBaseTheme");
            String themeName = data.getStringExtra("mThemeName");
            if (baseTheme != null) mBaseThemeName = baseTheme;
            if (themeName != null) mThemeName = themeName;
            templateSelectLayout.setSomeSetName(mBaseThemeName, mThemeName);
            templateSelectLayout.initTemplateFragment();
            sendMainHandlerMessage(LOAD_CHANGE_TEMPLATE, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is a static on DownLoadFont and is unregistered only when its own flag says
        // it is registered. If unregistering throws IllegalArgumentException, the flag is cleared
        // and the method returns before logging.
        if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
            try {
                this.unregisterReceiver(DownLoadFont.receiver);
            } catch (IllegalArgumentException ex) {
                DownLoadFont.receiver.setRegisteFlag(false);
                ex.printStackTrace();
                return;
            }
            CommLog.e("注销了DownLoadFont");
        }
    }

}
