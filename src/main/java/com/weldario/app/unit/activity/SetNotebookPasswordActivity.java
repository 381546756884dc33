/*
 * Hosts the notebook-password screen for the create, modify, check, delete, edit and close modes.
 * The "type" extra chooses the mode and defaults to create. onCreate reads the mode, the "channel"
 * extra and the optional "dataInfo" extra, then binds views and runs initData. initData resets the
 * current user's notebook-password error count and adjusts the title and notices for the mode.
 * After that, a SetNotebookPasswordController is attached as baseController, and a controller of
 * the same name is loaded by reflection into otherControllers if the lookup succeeds. The mode,
 * channel, data, views and the mFirstPwd/mSecondPwd pair are public fields, and nothing in this
 * class assigns the password pair.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.SetNotebookPasswordController;
import com.weldario.app.unit.view.gridpasswordview.GridPasswordView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

import java.lang.reflect.Constructor;

/**
 * 设置笔记本密码-- 创建、修改、删除、验证
 */
public class SetNotebookPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    /**
     * Intent extra key for the mode, which holds one of the TYPE_ constants.
     */
    public static final String TYPE = "type";

    public static final String FROM_MAIN = "fromMain";
    public static final String FROM_ACCOUNT = "fromAccount";

    /**
     * This default only lasts until onCreate, which replaces it with the intent value. That value
     * also falls back to TYPE_CREATE.
     */
    public int mType = TYPE_CREATE;
    public static final int TYPE_CLOSE = 0;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_MODIFY = 2;
    public static final int TYPE_CHECK = 3;
    public static final int TYPE_DELETE = 4;    // 删除密码
    public static final int TYPE_EDIT = 5;      // 编辑

    /**
     * onCreate overwrites this with the "channel" extra, which is null when the extra is absent.
     * In that case FROM_MAIN does not survive.
     */
    public String checkChannel = FROM_MAIN;
    public BaseDataInfo mDataInfo = null;
    public static final int REQUEST_CODE = 10086;

    public TextView tv_title, notices, error_notices, tv_cancel;
    public GridPasswordView password_view;
    /**
     * A hidden field that takes keyboard input alongside the grid view.
     */
    public EditText et_ghost;//隐藏输入框-输入识别中文
    public String mFirstPwd, mSecondPwd;
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        // Asks for the soft keyboard to open as soon as the window shows, so the user can type the
        // grid password straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//软键盘自动弹出
        setContentView(R.layout.act_set_notebook_password);
        mCtx = this;
        mType = getIntent().getIntExtra(TYPE, TYPE_CREATE);
        checkChannel = getIntent().getStringExtra("channel");
        // This is null when the caller passes no "dataInfo" extra.
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("dataInfo");
        initView();
        initEvent();
        initData();

        baseController = new SetNotebookPasswordController(this);
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                Class c = Class.forName(packageName + ".controller.SetNotebookPasswordController");
                Constructor<?> cst = c.getConstructor(SetNotebookPasswordActivity.class);
                BaseController baseController = (BaseController) cst.newInstance(this);
                otherControllers.add(baseController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_set_notebook_password));
        tv_title.setVisibility(View.VISIBLE);
        notices = (TextView) findViewById(R.id.notices);
        password_view = (GridPasswordView) findViewById(R.id.password_view);
        et_ghost = (EditText) findViewById(R.id.et_ghost);
        error_notices = (TextView) findViewById(R.id.error_notices);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }


    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void initData() {
        //重置笔记本密码错误次数
        UserInfo user = UserManager.getInstance().getUserInfo();
        // The reset is skipped when no user is signed in or the user id is empty, so the stored
        // count is left unchanged.
        if (user != null && !TextUtils.isEmpty(user.userid)) {
            NotebookManager.resetErrorCount(user.userid);
        }

        switch (mType) {
            // Create, delete, edit and close keep the layout's default title and notice text.
            case TYPE_CREATE:
                break;
            case TYPE_MODIFY:
                notices.setText(getResources().getString(R.string.please_record_new_notebook_password));
                break;
            // Check mode swaps the back arrow for a cancel button and retitles the screen as a
            // safety check. Both buttons still lead to onBackPressed.
            case TYPE_CHECK:
                tv_title.setText(getResources().getString(R.string.title_safety_check));
                tv_cancel.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                break;
            case TYPE_DELETE:
                break;
            case TYPE_EDIT:
                break;
            case TYPE_CLOSE:
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Both checks run, but a view has only one id, so at most one onBackPressed call happens
        // per click.
        if (v.getId() == R.id.iv_back)
            onBackPressed();

        if (v.getId() == R.id.tv_cancel)
            onBackPressed();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
