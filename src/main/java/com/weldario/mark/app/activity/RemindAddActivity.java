/*
 * Hosts the reminder add and edit screen. It binds the layout's views into package-visible fields
 * that the controllers read, such as iv_delete, bt_save, rg_remind_tone_type and
 * et_remind_container. It picks RemindAddController or RemindEditController from the "isNew"
 * extra. The back key is turned into a BACK_PRESSED message on mainHandler instead of the default
 * back handling.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

public class RemindAddActivity extends BaseActivity {

    /**
     * Message code that onKeyDown sends to mainHandler when the back key is pressed.
     */
    public static final int BACK_PRESSED = 0x36;
    /**
     * These fields are package-private so the controllers in this package can reach them through
     * their activity reference.
     */
    View iv_add_time;

    /**
     * 返回按钮
     */
    ImageView iv_back;
    /**
     * 删除键
     */
    ImageView iv_delete;
    /**
     * 保存按钮
     */
    ImageView bt_save;

    /**
     * 编辑内容区
     */
    EditText et_remind_container;
    /**
     * 时间点
     */
    TextView tv_current_time;
    /**
     * 选择时间
     */
    TextView tv_current_time_ymd;

    /**
     * 默认／自定义铃声选择 rg
     */
    RadioGroup rg_remind_tone_type;
    /**
     * 默认铃声
     */
    RadioButton rb_ring_tone_selected;

    /**
     * 音乐模块，ringtone的父view
     */
    private View fl_music_container;

    /**
     * 时间设置view
     */
    private View fl_time_container;

    private LinearLayout ll_remind_add_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_remind_add_new);

        // Views are bound before a controller is created, because both controllers read these
        // fields.
        initView();

        // When the extra is missing it defaults to true, so the screen opens in add mode. Edit
        // mode also needs a "dataInfo" extra, which RemindEditController reads.
        boolean isNew = getIntent().getBooleanExtra("isNew", true);
        if (isNew) {
            baseController = new RemindAddController(this);
        } else {
            baseController = new RemindEditController(this);
        }
    }

    private void initView() {
        /**
         * 返回按钮
         */
        iv_back = (ImageView) findViewById(R.id.iv_back);
        /**
         * 时间控件
         */
        iv_add_time = findViewById(R.id.iv_add_time);
        /**
         * 删除键
         */
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        /**
         * 保存按钮
         */
        bt_save = (ImageView) findViewById(R.id.bt_save);
        /**
         * 编辑内容区
         */
        et_remind_container = (EditText) findViewById(R.id.et_remind_container);
        /**
         * 设置的时间点
         */
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        /**
         * 设置的时间
         */
        tv_current_time_ymd = (TextView) findViewById(R.id.tv_current_time_ymd);

        rg_remind_tone_type = (RadioGroup) findViewById(R.id.rg_remind_tone_type);
        rb_ring_tone_selected = (RadioButton) findViewById(R.id.rb_ring_tone_selected);

        fl_music_container = findViewById(R.id.fl_music_container);
        fl_time_container = findViewById(R.id.fl_time_container);

        ll_remind_add_main = ((LinearLayout) findViewById(R.id.ll_remind_add_main));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the framework's default back action does
        // not run here; other keys go to the superclass.
        boolean isInterrupt = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果按下返回键...
            mainHandler.sendEmptyMessage(BACK_PRESSED);

        } else {
            isInterrupt = super.onKeyDown(keyCode, event);
        }

        return isInterrupt;
    }

}
