/*
 * Base controller for the default-format settings screens. It holds HTML snippets (script tags, a
 * stylesheet link and font-face rules) that subclasses inject into a template page. It wires the
 * activity's buttons and the preview WebView, and sends both template-load messages to
 * loadTemplate. Each finished page load calls diaryViewLoadComplete. Subclasses supply how
 * settings are loaded, saved and rendered; the shared save dialog closes the screen once
 * confirmed.
 */
package com.weldario.app.unit.controller;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.DefaultSettingActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.view.MyDialog;

public abstract class DefaultSettingBaseController extends BaseController {

    /**
     * js文件
     **/
    public String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH
            + "/editor_look.js\"></script>\n";

    public String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH
            + "/jquery-1.11.3.min.js\"></script>\n<script>var img_btn_delete = \"file://"
            + ResourceManager.WEB_DELETE_PATH + "\";var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH
            + "\";var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";

    /**
     * Link tag that applies the stylesheet at WEB_CSS_PATH to the template page.
     */
    public String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH
            + "\">\n";


    public String fontTypeface = "<style type=\"text/css\">\n" +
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
            "src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n"
            + "@font-face {font-family: \"dadhand\";" +
            "src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n" + "</style>\n";
    /**
     * Set in initView by casting currAct. Listeners and subclasses all reach the screen's views
     * and state through it, so it is null until initView has run.
     */
    protected DefaultSettingActivity mActivity;
    /**
     * Filled by each subclass's initData from SettingManager, and written back in saveSetting.
     */
    protected SettingInfo settingInfo;
    /**
     * Time in milliseconds of the last ACTION_DOWN on the preview; read on ACTION_UP to tell a tap
     * from a press.
     */
    private long startTime;

    public DefaultSettingBaseController(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        // Throws ClassCastException if the hosting activity is not a DefaultSettingActivity.
        mActivity = (DefaultSettingActivity) currAct;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        // Base handling runs first; both message codes then lead to the same full reload of the
        // template page.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case DefaultSettingActivity.INIT_WEB_EDIT:
                loadTemplate();
                break;
            case DefaultSettingActivity.LOAD_CHANGE_TEMPLATE:
                loadTemplate();
                break;
        }
    }

    @Override
    protected void initEventListener() {
        mActivity.tv_back.setOnClickListener(this);
        mActivity.tv_setting_save.setOnClickListener(this);
        mActivity.ib_size_and_color.setOnClickListener(this);
        mActivity.ib_template_select.setOnClickListener(this);
        // The touch listener only watches for taps, and the WebViewClient reports page completion.
        // onPageFinished fires after every loadDataWithBaseURL issued by loadTemplate, so subclass
        // page setup runs once the DOM exists.
        mActivity.diary_view_setting.setOnTouchListener(new MyOnTouch());
        mActivity.diary_view_setting.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                diaryViewLoadComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The two bottom buttons act as toggles. A non-null tag on the pressed button is read as
        // its panel being open, so a second press hides the bottom area. Otherwise the other
        // button is shown inactive and this button's panel is opened.
        if (id == R.id.ib_size_and_color) {
            if (mActivity.ib_size_and_color.getTag() != null) {
                mActivity.hideBottom();
            } else {
                mActivity.hideLayout(mActivity.ib_template_select, R.mipmap.btn_defoult_unactivated);
                mActivity.showLayout(mActivity.ib_size_and_color, mActivity.layout_font_size_and_color, R.mipmap.btn_format_activation);
            }
        } else if (id == R.id.ib_template_select) {
            if (mActivity.ib_template_select.getTag() != null) {
                mActivity.hideBottom();
            } else {
                mActivity.hideLayout(mActivity.ib_size_and_color, R.mipmap.btn_format_unactivated);
                mActivity.showLayout(mActivity.ib_template_select, mActivity.layout_template, R.mipmap.btn_defoult_activated);
            }
        } else if (id == R.id.tv_back) {
            mActivity.finish();
        } else if (id == R.id.tv_setting_save) {
            saveSetting();
        }
    }

    /**
     * Confirming shows a success toast, finishes the activity and dismisses the dialog. No other
     * button is wired here.
     */
    protected void showSaveFontSettingDialog() {
        final MyDialog myDialog = new MyDialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.dialog_save_setting, 0, 0);
        TextView confirmTv = (TextView) myDialog.findViewById(R.id.yes);
        TextView tv_success_tip = (TextView) myDialog.findViewById(R.id.tv_success_tip);
        tv_success_tip.setText(mActivity.getResources().getString(R.string.next_save_user_note));
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.diary_def_format_save_success));
                mActivity.finish();
                myDialog.dismiss();
            }
        });
    }

    /**
     * Copies the user's choices into settingInfo and persists them.
     */
    protected abstract void saveSetting();

    /**
     * Builds and loads the preview page for the current template.
     */
    protected abstract void loadTemplate();

    /**
     * Called from onPageFinished after each preview load.
     */
    protected abstract void diaryViewLoadComplete();

    /**
     * Y position of the last ACTION_DOWN; -1 until the first press.
     */
    private int starty = -1;

    /**
     * A touch counts as a tap when the finger lifts within 140 ms and has moved less than 10 px
     * vertically. A tap hides the bottom panel if it is showing. Example: down at y=300 and up at
     * y=306 after 90 ms gives a difference of 6, so it is a tap; up at y=330 gives 30, so nothing
     * happens.
     */
    private class MyOnTouch implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    int endy = (int) event.getY();
                    if ((System.currentTimeMillis() - startTime) < 140) {//点击
                        if (Math.abs((starty - endy)) < 10) {
                            if (mActivity.bottomIsShow) {
                                mActivity.hideBottom();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles its own touches.
            return false;
        }

    }
}
