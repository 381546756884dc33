/*
 * Hosts the diary editing screen and exposes its views as package-visible fields that the
 * controllers in this package read and wire up. onCreate inflates the layout and looks up the
 * views, then picks DiaryAddEditController or DiaryEditController from the isNew extra. Once the
 * editor has been laid out, its width is stored and IMAGE_VIEW_WIDTH_INIT_OK is sent; the
 * controller answers that message by filling the view. The back key is redirected to the
 * controller's save path through message 333.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.view.DiaryEditText;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 描述：日记编辑页面
 */
public class DiaryEditActivity extends BaseActivity {

    DiaryEditText et_diary_container;                                                        //录入日记的EditText
    DiaryTagView tv_tagView;                                                                    //同标签
    ImageView iv_back, bt_save, iv_btn_add;                                              //返回、保存按钮、添加
    /**
     * Zero until the posted runnable runs, so anything that sizes images from it has to wait for
     * IMAGE_VIEW_WIDTH_INIT_OK.
     */
    int imageView_width;                                            //内容中的图片宽度
    ImageView iv_pic_delete;

    static final int IMAGE_VIEW_WIDTH_INIT_OK = 41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_diary_edit);
        initView();

        // A missing extra defaults to true, so an intent without it opens a blank new diary.
        boolean isNew = getIntent().getBooleanExtra("isNew", true);
        if (isNew) {
            baseController = new DiaryAddEditController(this);
        } else {
            baseController = new DiaryEditController(this);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_save = (ImageView) findViewById(R.id.bt_save);
        et_diary_container = (DiaryEditText) findViewById(R.id.et_diary_container);

        // 布局完成后再获取宽度
        et_diary_container.post(new Runnable() {
            @Override
            public void run() {
                imageView_width = et_diary_container.getMeasuredWidth();
                sendMainHandlerMessage(IMAGE_VIEW_WIDTH_INIT_OK, null);
            }
        });


        //删除按钮
        iv_pic_delete = (ImageView) findViewById(R.id.iv_pic_delete);
        et_diary_container.setSelection(et_diary_container.getText().length());   //光标移动到末尾

        tv_tagView = (DiaryTagView) findViewById(R.id.tv_tagView);
        iv_btn_add = (ImageView) findViewById(R.id.iv_btn_add);
    }

    // 捕获返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed here so the activity is not finished directly; the controller
        // handles 333 by calling saveDiary, which stores the text and then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mainHandler.sendEmptyMessage(333);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
