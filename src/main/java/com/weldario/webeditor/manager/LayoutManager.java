/*
 * Makes a web-based editor's soft keyboard and a bottom panel area take turns in the same space,
 * and keeps a row of toolbar buttons in step with them. A Builder gathers the views, and the
 * private constructor runs init. init looks up the buttons by id, restores a saved keyboard
 * height, registers a keyboard listener, and hooks the web viewer's focus and a JavaScript
 * callback. Keyboard-open events size view_bottom to the keyboard height and filter the toolbar by
 * the config string the page last sent; panel buttons swap content through showLayout, hideOthers
 * and hideAllLayout. A button's tag records its state: 1 means active, null means inactive.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.webeditor.R;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.utils.SoftKeyBoardListener;
import com.weldario.mark.imageeditor.component.KeyboardState;
import com.weldario.webeditor.view.DiaryWriteViewer;

public class LayoutManager {

    /**
     * Static, so these three flags and mConfig are shared by all LayoutManager instances, and a
     * new instance starts from whatever an earlier one left.
     */
    public static boolean keyBoardIsOpen = false;//软键盘是否打开
    public static boolean webIsFocus = false; //webview是否获取焦的点
    public static boolean bottomIsShow = false;//底部是否显示
    /**
     * Last config string the page passed through GetConfig. It is read only when the keyboard
     * opens, so a new value takes effect at the next open; the initial empty string hides the
     * toolbar container.
     */
    public static String mConfig = "";
    public Activity mActivity;
    public DiaryWriteViewer diaryWriteViewer;
    public HtmlManager htmlManager;
    public TextView tv_no_height_tip;
    public ImageButton rb_image;//自定义编辑栏执行图片
    public ImageButton rb_size_color;//自定义编辑栏执行颜色字体
    public ImageButton rb_record;//自定义编辑栏执行录音
    public ImageButton rb_emoj;//自定义编辑栏执行表情
    public ImageButton rb_board;//自定义编辑栏执行切换键盘
    public LinearLayout view_bottom;//所有底部弹出界面
    public ImageView iv_change_template;//切换模板按钮
    protected int mSysCurrentTheme = 0;
    public boolean isOnlySaveRecord = false;
    public LayoutInflater mInflater;
    /**
     * Height given to view_bottom by showBottom. It stays 0 until a stored or newly measured value
     * arrives, and until then opening the bottom area leaves it zero-high.
     */
    public int keyBoardHeight;

    /**
     * Keywords matched against the config by position: index i controls toolbar child i, so voice
     * is child 0, font child 1, pic child 2, template child 3 and emoj child 4. Reordering this
     * array or the toolbar's children changes which button each keyword affects.
     */
    private String[] configArr = new String[]{
            "voice", "font", "pic", "template", "emoj"
    };
    private View rootView;
    private HorizontalYJToolbar horizontalYJToolbar;

    /**
     * Order matters: initView must run first, because initKeyBoardHeight may show tv_no_height_tip
     * and the listener's callbacks use the buttons.
     */
    protected void init() {
        initView();
        initKeyBoardHeight();
        initKeyBoardListener();
        initWriteViewer();
    }

    /**
     * Looks the views up in the activity, so its content view must already be set when build() is
     * called. rb_image is found here, but none of the reset methods below touch it.
     */
    private void initView() {
        tv_no_height_tip = mActivity.findViewById(R.id.tv_no_height_tip);
        rb_image = mActivity.findViewById(R.id.iv_edit_pic_select);
        rb_size_color = mActivity.findViewById(R.id.iv_edit_size_and_color_select);
        rb_record = mActivity.findViewById(R.id.iv_edit_record_select);
        rb_emoj = mActivity.findViewById(R.id.iv_edit_emoj_select);
        rb_board = mActivity.findViewById(R.id.iv_edit_board_select);
    }

    //初始化键盘高度
    private void initKeyBoardHeight() {
        // A height stored in an earlier session; without one (0 or less), the tip stays visible
        // until the keyboard first opens and the listener records a height.
        int keyHeight = CommUtils.getPreferenceInt("BoardKeyHeight");
        if (keyHeight > 0) {
            keyBoardHeight = keyHeight;
        } else {
            tv_no_height_tip.setVisibility(View.VISIBLE);
        }
    }

    //键盘监听实现
    private void initKeyBoardListener() {
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void initKeyboardHeight(int keyboardHeight) {
                // Ignores non-positive readings, so a bad measurement never overwrites a good
                // saved height.
                if (keyboardHeight > 0) {
                    keyBoardHeight = keyboardHeight;
                    CommUtils.savePreference("BoardKeyHeight", keyboardHeight);
                }
            }

            @Override
            public void keyBoardState(KeyboardState state) {

                // Runs on every state change, open or hide, before the branches below; it is
                // skipped when the Builder got a null HtmlManager.
                if (Build.VERSION.SDK_INT > 19) {
                    CommLog.e("web", "手机版本大于");
                    if (htmlManager != null)
                        htmlManager.loadWhoTouchFocus();
                }

                // Keyboard open: the bottom area is expanded to keyBoardHeight and emptied of any
                // panel. The other buttons are reset while rb_board is marked active with tag 1,
                // and the toolbar is filtered by the last config.
                if (state == KeyboardState.STATE_OPEN) {
                    tv_no_height_tip.setVisibility(View.GONE);
                    keyBoardIsOpen = true;
                    showBottom();
                    clearLayout();
                    // The SaveKeyboard variant is needed here because hideOthers would close the
                    // keyboard that has just opened.
                    hideOthersSaveKeyboard(rb_board);
                    rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_activation));
                    rb_board.setTag(1);
                    CommLog.e("有时候获取的值是null：" + mConfig);
                    showOrHideToolbar(mConfig);
                } else if (state == KeyboardState.STATE_HIDE) {
                    keyBoardIsOpen = false;
                    if (rb_board.getTag() != null) {
                        hideBottom();
                    }
                    // Picks the night or day inactive icon from the night_mode preference, which
                    // defaults to false; the same choice repeats in every reset below.
                    if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                        rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_unactivated_night));
                    } else {
                        rb_board.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_keyboard_unactivated));
                    }
                    rb_board.setTag(null);
                }
            }

        });
    }

    /**
     * diaryWriteViewer is dereferenced here, so the Builder must get a non-null viewer. Page
     * scripts reach GetConfig under the name getConfig, and webIsFocus tracks focus for
     * setOnBoardClick.
     */
    private void initWriteViewer() {
        //供js进行调用
        diaryWriteViewer.addJavascriptInterface(new GetConfig(), "getConfig");
        //焦点状态监听
        diaryWriteViewer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                webIsFocus = hasFocus;
            }
        });
    }

    /**
     * Bridge object for page JavaScript. It only stores the string in the static mConfig and
     * changes no views, so a new config shows up at the next keyboard open.
     */
    class GetConfig {
        @JavascriptInterface
        public void getConfig(String config) {
            mConfig = config;
        }
    }

    //控制底部toolbar显示
    private void showOrHideToolbar(String config) {
        // Without a toolbar container from the Builder, the method does nothing, even for an empty
        // config.
        if (rootView == null) {
            return;
        }
        // Example: config "font,emoj" shows the container and hides children 0, 2 and 3; children
        // 1 and 4 become visible if they have click listeners. A null or empty config hides the
        // whole container.
        if (config == null || config.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
            for (int i = 0; i < configArr.length; i++) {
                // This uses a substring match. Each child is shown or hidden to match the current
                // config; a missing child, or a button the toolbar left unwired (the picture
                // button without a camera), is not shown.
                View child = horizontalYJToolbar.getChildAt(i);
                if (!config.contains(configArr[i])) {
                    child.setVisibility(View.GONE);
                } else if (child != null && child.hasOnClickListeners()) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resets one button to the given inactive icon and a null tag. It also empties all of
     * view_bottom, not just that button's panel, so calling it after showLayout removes the panel
     * just added.
     */
    private void hideLayout(ImageButton bt, int resImage) {
        bt.setImageDrawable(mActivity.getResources().getDrawable(resImage));
        if (view_bottom != null) {
            view_bottom.removeAllViews();
        }
        bt.setTag(null);
    }

    private void clearLayout() {
        if (view_bottom != null) {
            view_bottom.removeAllViews();
        }
    }

    /**
     * Marks bt active, adds yourLayout to view_bottom and expands the area if it is collapsed. It
     * adds without clearing, so any panel still in view_bottom stays there; hideOthers or
     * clearLayout beforehand empties it.
     */
    protected void showLayout(ImageButton bt, View yourLayout, int resDrawable) {
        bt.setImageDrawable(mActivity.getResources().getDrawable(resDrawable));
        if (view_bottom != null) {
            view_bottom.addView(yourLayout);
        }
        if (!bottomIsShow)
            showBottom();
        bt.setTag(1);
    }

    /**
     * Collapses the area to height 0 rather than changing its visibility, and brings back the
     * template button that showBottom hides. Together the two methods keep bottomIsShow in step
     * with the area's height.
     */
    protected void hideBottom() {
        bottomIsShow = false;
        if (iv_change_template != null) {
            iv_change_template.setVisibility(View.VISIBLE);
        }
        if (view_bottom != null) {
            view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

    }

    /**
     * Hides the template button while the area is open, so the button and a panel are not shown
     * together.
     */
    private void showBottom() {
        bottomIsShow = true;
        if (iv_change_template != null) {
            iv_change_template.setVisibility(View.GONE);
        }
        if (view_bottom != null) {
            view_bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight));
        }

    }

    /**
     * Collapses the area and resets the format, record, emoji and keyboard buttons to inactive
     * icons with null tags. Each reset also clears view_bottom, so no panel remains; the keyboard
     * itself is not closed here.
     */
    public void hideAllLayout() {
        hideBottom();
        if (rb_size_color != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }

        if (rb_record != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }

        if (rb_emoj != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }

        if (rb_board != null) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }


    /**
     * Prepares for rb to take over: it closes the keyboard if the static flag says it is open,
     * then resets every other panel button. Passing rb_board resets only the other three.
     */
    protected void hideOthers(ImageButton rb) {
        if (keyBoardIsOpen) {
            EditorUtils.hideKeyBoard(diaryWriteViewer);
        }
        if (rb_size_color != null && rb_size_color != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }
        if (rb_record != null && rb_record != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }
        if (rb_emoj != null && rb_emoj != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }
        if (rb_board != null && rb_board != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }

    /**
     * Same resets as hideOthers, but leaves the keyboard alone; the keyboard-open callback uses
     * it.
     */
    protected void hideOthersSaveKeyboard(ImageButton rb) {
        if (rb_size_color != null && rb_size_color != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated_night);
            } else {
                hideLayout(rb_size_color, R.mipmap.btn_format_unactivated);
            }
        }
        if (rb_record != null && rb_record != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated_night);
            } else {
                hideLayout(rb_record, R.mipmap.btn_tape_unactivated);
            }
        }
        if (rb_emoj != null && rb_emoj != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated_night);
            } else {
                hideLayout(rb_emoj, R.mipmap.btn_emoji_unactivated);
            }
        }
        if (rb_board != null && rb_board != rb) {
            if (CommUtils.getPreferenceBoolean("night_mode", false)) {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated_night);
            } else {
                hideLayout(rb_board, R.mipmap.btn_keyboard_unactivated);
            }
        }
    }

    /**
     * Toggle for the keyboard button, driven by its tag. Inactive: other panels are reset, then
     * the keyboard is requested if the editor has focus, and the open callback marks the button
     * active; without focus, everything is reset instead. Active: with focus, the keyboard is
     * closed and the area collapsed; otherwise everything is reset.
     */
    public void setOnBoardClick() {
        if (rb_board.getTag() == null) {//note:代表默认没有开启键盘
            hideOthers(rb_board);
            if (webIsFocus) {
                EditorUtils.showKeyBoard(diaryWriteViewer);
            } else {
                hideAllLayout();
            }
        } else {
            if (webIsFocus) {
                EditorUtils.hideKeyBoard(diaryWriteViewer);
                hideBottom();
            } else {
                hideAllLayout();
            }
        }
    }

    /**
     * Reachable only through Builder.build(). init runs last, after all Builder values are copied,
     * because its steps read those fields.
     */
    private LayoutManager(Builder builder) {
        mActivity = builder.mActivity;
        diaryWriteViewer = builder.diaryWriteViewer;
        htmlManager = builder.htmlManager;
        view_bottom = builder.view_bottom;
        rootView = builder.rootView;
        isOnlySaveRecord = builder.isOnlySaveRecord;
        horizontalYJToolbar = builder.yj_web_toolbar;
        mSysCurrentTheme = builder.systemThemeValue;
        iv_change_template = builder.iv_change_template;
        mInflater = LayoutInflater.from(mActivity);
        init();
    }

    /**
     * Collects the views before construction. Only the activity, viewer and HtmlManager are set in
     * the constructor; the rest stay null, false or 0 when not supplied.
     */
    public static class Builder {
        private Activity mActivity;
        private DiaryWriteViewer diaryWriteViewer;
        private HtmlManager htmlManager;
        private LinearLayout view_bottom = null;//底部所有界面
        private ImageView iv_change_template = null;//更换底部界面索引按钮
        private View rootView;//底部控制显示的区域
        private HorizontalYJToolbar yj_web_toolbar;//具体的控制
        private boolean isOnlySaveRecord;//是否仅仅保存当前录音
        private int systemThemeValue;

        public Builder(Activity activity, DiaryWriteViewer diaryWriteViewer, HtmlManager htmlManager) {
            this.mActivity = activity;
            this.diaryWriteViewer = diaryWriteViewer;
            this.htmlManager = htmlManager;
        }

        public Builder viewbottom(LinearLayout view) {
            this.view_bottom = view;
            return this;
        }

        public Builder imageviewChangeTemplate(ImageView iv) {
            this.iv_change_template = iv;
            return this;
        }

        public Builder toolbarContainerParent(View view) {
            this.rootView = view;
            return this;
        }

        public Builder setYjWebToolbar(HorizontalYJToolbar yj_web_toolbar) {
            this.yj_web_toolbar = yj_web_toolbar;
            return this;
        }

        public Builder setOnlySaveRecord(boolean onlySaveRecord) {
            isOnlySaveRecord = onlySaveRecord;
            return this;
        }

        /**
         * Acts on rootView at call time, so it must come after toolbarContainerParent; if called
         * earlier, it finds null and does nothing.
         */
        public Builder hideToolbarContainer() {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setSystemThemeValue(int themeValue) {
            systemThemeValue = themeValue;
            return this;
        }

        /**
         * Constructs the manager, which at once looks up views and registers its listeners.
         */
        public LayoutManager build() {
            return new LayoutManager(this);
        }

    }

}
