/*
 * Creates or edits a notebook: it reads "nType", "isNew" and "DataInfo" from the launching intent,
 * builds a list of cover images tagged by use, checks the typed name for banned characters and
 * hands further work to a controller. onCreate fills the cover list, looks up views and attaches
 * listeners before any controller is built, so the controller is constructed with this activity
 * once its public fields are set. New mode uses an add controller and edit mode an edit
 * controller. In each case a class of the same simple name under the app's package is also loaded
 * by reflection and queued in otherControllers. The focus listener and the text watcher share one
 * character check, but only the watcher sets notebookNameAvailable.
 */
package com.weldario.app.note.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.NotebookAddController;
import com.weldario.app.note.controller.NotebookEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class NotebookActivity extends BaseActivity {

    /**
     * Overwritten from the "isNew" extra, which also defaults to true; false selects the edit
     * controller and hides the save button.
     */
    public boolean isNew = true;

    /**
     * 标题提示
     */
    public TextView tv_page_title;

    /**
     * 用以在ViewPager中显示日记本封面
     */
    @Deprecated
    public ViewPager VpContainer;

    /**
     * 日记本封面Recycleview容器
     */
    public RecyclerView RvCoverContainer;

    /**
     * 要编辑的日记本的是数据
     */
    public BaseDataInfo mDataInfo;

    /**
     * 日记本名称
     */
    public EditText et_notebook_name;
    /**
     * Its background colour shows the name's state: crimson for banned characters, silver_white
     * otherwise, and alice_white once focus leaves.
     */
    public View notebook_under_line;

    /**
     * 密码相关布局及分界线
     */
    public LinearLayout ll_add_password, ll_forgot_password, ll_change_password, ll_del_notebook;
    public View divider_below_gallery, grey_area_bottom;


    /**
     * 日记本名称是否可用
     */
    public boolean notebookNameAvailable = false;

    /**
     * 日记本是否公开
     */
    public String openStatus = "0";

    //用于保存日记本封面列表
    public ArrayList<DiaryCoverModel> mDiaryCoverList = new ArrayList<>();
    private Context mContext;

    public TextView tv_set_open;
    public TextView tv_private;
    public TextView tv_open;
    public ValueAnimatorHelper layoutOpenPermission;
    public RelativeLayout rl_open_permission;
    public TextView tv_permission_des;
    public TextView tvSave;
    /**
     * Stays null when the launching intent has no "nType" extra, which is why initView null-checks
     * it.
     */
    public String notebookNType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //按当前系统主题初始化
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_notebook);
        // Kept so the inner listeners can reach resources, toasts and animations.
        mContext = this;

        //初始化NTYpe
        notebookNType = getIntent().getStringExtra("nType");

        isNew = getIntent().getBooleanExtra("isNew", true);
        // When present it is cast to NoteBookInfo in initViewPagerData, so any other BaseDataInfo
        // subtype would throw ClassCastException there.
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");


        //初始化所有用到的View
        initViewPagerData();
        initView();
        // Must follow initView, which assigns et_notebook_name.
        initListener();
        if (isNew) {
            baseController = new NotebookAddController(this);
            // The reflected class name is the app package plus
            // ".controller.NotebookAddController". Any failure is caught and printed, leaving only
            // baseController: a missing class, no public constructor taking NotebookActivity, or a
            // result that is not a BaseController.
            String otherControllerName = getPackageName();
            if (!otherControllerName.equals("")) {
                try {
                    //反射类的构造器进行实例化
                    Class<?> demo = Class.forName(otherControllerName + ".controller.NotebookAddController");
                    Constructor<?> con = demo.getConstructor(NotebookActivity.class);
                    BaseController ms = (BaseController) con.newInstance(this);
                    //添加到队列中
                    otherControllers.add(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Edit mode follows the same steps, looking up ".controller.NotebookEditController"
            // instead.
            baseController = new NotebookEditController(this);
            String otherControllerName = getPackageName();
            if (!otherControllerName.equals("")) {
                try {
                    //反射类的构造器进行实例化
                    Class<?> demo = Class.forName(otherControllerName + ".controller.NotebookEditController");
                    Constructor<?> con = demo.getConstructor(NotebookActivity.class);
                    BaseController ms = (BaseController) con.newInstance(this);
                    otherControllers.add(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化日记本封面数据
     */
    private void initViewPagerData() {
        // Cleared first so that a repeat call does not append duplicate covers.
        mDiaryCoverList.clear();
        ArrayList<File> files = NotebookManager.getCoverList();
        ArrayList<NoteBookInfo> usedNotebookList = NotebookManager.getNotebookListAll();
        // Holds the cover the edited notebook already uses. It is kept out of the list during the
        // loop and inserted at the front afterwards.
        DiaryCoverModel dataLet = null;
        for (int i = 0; i < files.size(); i++) {
            DiaryCoverModel coverModel = new DiaryCoverModel();
            coverModel.isSelect = false;
            coverModel.file = files.get(i);

            // A cover whose file name matches any existing notebook's cover file name gets
            // property 1.
            for (NoteBookInfo database : usedNotebookList) {
                //如果有日记本的封面文件名与此相同，说明这张封面已被使用
                if (database.coverInfo.fileInfo.filename.equals(coverModel.file.getName()))
                    coverModel.property = 1;
            }

            // Runs after the usage check, so a cover named in NOTEBOOK_COVER_LIST ends with
            // property 2 even if a notebook uses it.
            for (String s : ResourceManager.NOTEBOOK_COVER_LIST) {
                if (coverModel.file.getName().equals(s)) {
                    coverModel.property = 2;
                }
            }

            //如果是编辑模式，要把已选的封面拿出来放到第一位
            if (null != mDataInfo
                    && null != ((NoteBookInfo) mDataInfo).coverInfo
                    && ((NoteBookInfo) mDataInfo).coverInfo.fileInfo.filename
                    .equals(coverModel.file.getName()))
                dataLet = coverModel;
            else
                mDiaryCoverList.add(coverModel);
        }
        // Example: for files A, B and C with the edited notebook on B, the list becomes B, A, C.
        // If several files matched, only the last would be kept and the earlier ones would not be
        // added.
        if (null != dataLet) {
            mDiaryCoverList.add(0, dataLet);
        }
    }

    /**
     * 初始化普通控件
     */
    private void initView() {
        et_notebook_name = (EditText) findViewById(R.id.et_notebook_name);//日记本名称
        notebook_under_line = findViewById(R.id.notebook_name_under_line);
        tvSave = (TextView) findViewById(R.id.tv_diary_book_save);//保存按钮
        // Edit mode has no save button here.
        if (!isNew) {  //编辑状态
            tvSave.setVisibility(View.GONE);
        }
        tv_page_title = (TextView) findViewById(R.id.tv_page_title);//标题
        VpContainer = (ViewPager) findViewById(R.id.view_pager_container);//封面显示容器
        RvCoverContainer = (RecyclerView) findViewById(R.id.notebook_cover_container);//封面容器
        ll_add_password = (LinearLayout) findViewById(R.id.ll_add_password);//添加密码
        ll_forgot_password = (LinearLayout) findViewById(R.id.ll_forgot_password);//忘记密码
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);//修改密码
        ll_del_notebook = (LinearLayout) findViewById(R.id.ll_del_notebook);//删除日记本
        divider_below_gallery = findViewById(R.id.divider_below_gallery);
        grey_area_bottom = findViewById(R.id.grey_area_bottom);
        rl_open_permission = (RelativeLayout) findViewById(R.id.rl_open_permission);
        LinearLayout layoutChange = (LinearLayout) findViewById(R.id.layout_open_permission);
        View view_bg = findViewById(R.id.view_bg);
        tv_open = (TextView) findViewById(R.id.tv_open);
        tv_private = (TextView) findViewById(R.id.tv_private);
        tv_set_open = (TextView) findViewById(R.id.tv_set_open);
        tv_permission_des = (TextView) this.findViewById(R.id.tv_permission_des);

        //初始化hint
        if (null != notebookNType && notebookNType.equals("favorite")) {
            et_notebook_name.setHint(getResources().getString(R.string.notebook_collect_input_name));
        }

        // Wraps the permission panel and its background view. onKeyDown asks it whether the panel
        // is open.
        layoutOpenPermission = new ValueAnimatorHelper(layoutChange, view_bg);
    }

    /**
     * 初始化日记本名称输入监听
     */
    private void initListener() {
        et_notebook_name.setOnFocusChangeListener(new NotebookNameFocusChangeListener());
        et_notebook_name.addTextChangedListener(new NameTextChangeListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the permission panel is open, Back only closes it. Skipping super keeps the
        // activity from finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layoutOpenPermission.getIsOpenChangeLayout()) {
                layoutOpenPermission.showChangeLayout(false);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //判断日记本名称中是否含有非法字符
    private boolean isHasNotAvailableChar(String strName) {
        // Returns true on the first banned character, from the nine chars " * / : < \ | > ?. An
        // empty name returns false. Example: "a/b" gives true, while "ab" gives false.
        for (char c : strName.toCharArray()) {
            if (c == '"'
                    || c == '*'
                    || c == '/'
                    || c == ':'
                    || c == '<'
                    || c == '\\'
                    || c == '|'
                    || c == '>'
                    || c == '?') {
                return true;
            }
        }
        return false;
    }

    /**
     * Recolours the field on every focus change. When focus is lost and the name has a banned
     * character, it also shakes the field and shows a toast. It never touches
     * notebookNameAvailable.
     */
    class NotebookNameFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String input = et_notebook_name.getText().toString();
            //在焦点改变的时候判断日记本名字是否可用
            if (input.isEmpty()) {
                notebook_under_line.setBackgroundResource(R.color.silver_white);
                et_notebook_name.setTextColor(
                        mContext.getResources().getColor(R.color.slate_grey));
            } else {
                if (isHasNotAvailableChar(input)) {
                    notebook_under_line.setBackgroundResource(R.color.crimson);
                    et_notebook_name.setTextColor(
                            mContext.getResources().getColor(R.color.crimson));
                } else {
                    notebook_under_line.setBackgroundResource(R.color.silver_white);
                    et_notebook_name.setTextColor(
                            mContext.getResources().getColor(R.color.slate_grey));
                }
            }

            // On blur the underline is set to alice_white whether or not the name is valid,
            // replacing the colour set just above.
            if (!hasFocus) {
                if (isHasNotAvailableChar(input)) {
                    Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);//加载动画资源文件
                    et_notebook_name.startAnimation(shake);
                    // The format argument supplies the banned-character list shown in the message.
                    ToastUtil.makeText(mContext, getResources().getString(R.string.notebook_name_not_include_chars, "\n\t\\ / : * ? < > | "));
                }
                notebook_under_line.setBackgroundResource(R.color.alice_white);
            }
        }
    }

    /**
     * Keeps notebookNameAvailable in step with every edit. Only afterTextChanged does any work.
     */
    class NameTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text passes this test. It is then judged only by the character check.
            if (s.length() > 0 && (!s.toString().isEmpty())) {
                if (!isHasNotAvailableChar(s.toString())) {
                    notebookNameAvailable = true;
                    notebook_under_line.setBackgroundResource(R.color.silver_white);
                    et_notebook_name.setTextColor(
                            mContext.getResources().getColor(R.color.slate_grey));
                } else {
                    // Banned characters mark the name unavailable and colour the field and
                    // underline crimson.
                    notebookNameAvailable = false;
                    notebook_under_line.setBackgroundResource(R.color.crimson);
                    et_notebook_name.setTextColor(
                            mContext.getResources().getColor(R.color.crimson));
                }
            } else {
                // An empty name is unavailable but keeps the neutral colours, so a cleared field
                // is not shown as an error.
                notebookNameAvailable = false;
                notebook_under_line.setBackgroundResource(R.color.silver_white);
                et_notebook_name.setTextColor(
                        mContext.getResources().getColor(R.color.slate_grey));
            }
        }
    }

}
