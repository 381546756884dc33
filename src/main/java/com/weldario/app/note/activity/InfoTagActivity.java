package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.InfoTagController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.QuickIndexBar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.manager.NotebookManager;

import java.lang.reflect.Constructor;

public class InfoTagActivity extends BaseActivity implements View.OnClickListener {

    public EditText et_add_tag;
    public Button btn_add_tag;

    public QuickIndexBar quick_index_bar;

    public String dataCategory;
    public String tagClickIntentAction;
    public LinearLayout encrypted_tips_container;
    public ListView list_view_container;
    public LinearLayout ll_error_page;
    public LinearLayout ll_content_container;
    private ImageView iv_back;
    private View mViewEncryption;

    public TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_info_tag);
        dataCategory = getIntent().getStringExtra("data_category");
        tagClickIntentAction = getIntent().getStringExtra("tag_click_intent_action");
        initView();
        baseController = new InfoTagController(this);
        String str = this.getPackageName();
        if (!str.equals("")) {
            try {
                Class ctrClass = Class.forName(str
                        + ".controller.InfoTagController");
                Constructor controllerConstructor = ctrClass.getConstructor(InfoTagActivity.class);
                BaseController bc = (BaseController) controllerConstructor.newInstance(this);
                otherControllers.add(bc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        list_view_container = (ListView) findViewById(R.id.list_view_container);
        quick_index_bar = (QuickIndexBar) findViewById(R.id.quick_index_bar);
        et_add_tag = (EditText) findViewById(R.id.et_add_tag);
        btn_add_tag = (Button) findViewById(R.id.btn_add_tag);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_error_page = (LinearLayout) findViewById(R.id.ll_error_page);
        ll_content_container = (LinearLayout) findViewById(R.id.ll_content_container);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_tag);
        encrypted_tips_container = (LinearLayout) findViewById(R.id.encrypted_tips_container);
        checkEncryptNotice();

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            onBack();
        }
        if (v.getId() == R.id.iv_clear) {
            encrypted_tips_container.removeAllViews();
        }
    }

    private void onBack() {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkEncryptNotice() {
        if (NotebookManager.isPasswordSet()) {
            mViewEncryption = View.inflate(this, R.layout.view_encrypted_content_tips, null);
            ImageView mDelete = (ImageView) mViewEncryption.findViewById(R.id.iv_clear);
            mDelete.setOnClickListener(this);
            encrypted_tips_container.addView(mViewEncryption);
        }
    }


}
