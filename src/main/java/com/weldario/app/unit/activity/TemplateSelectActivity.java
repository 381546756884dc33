/*
 * Shows a grid of templates, or the templates of one theme, and returns the user's choice to the
 * calling activity as a result. onCreate reads the intent extras, builds the grid adapter and
 * starts an asynchronous load; the callback posts a message that processMainHandleMessage handles
 * on the main thread, where it flattens the grouped result, writes a name-to-group properties file
 * and feeds the adapter. DownloadManager.isTheme is static state set by getTemplateList and read
 * later when the list arrives and when the result is returned. After the first resume,
 * ShareTemplateLock rechecks lock status, and its refresh listener reloads the list.
 */
package com.weldario.app.unit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.TemplateConfigInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.downloadmanager.DownloadManager;
import com.weldario.webeditor.utils.EditorConst;
import com.tencent.tauth.Tencent;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class TemplateSelectActivity extends BaseActivity {
    /**
     * Flattened templates shown in the grid; processMainHandleMessage clears and refills it on
     * every load.
     */
    private ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
    private final static int GET_ALL_TEMPLATE_FINSH = 1002;
    private final static int GET_ALL_TEMPLATE_FAILED = 1003;
    /**
     * Static handle on the live instance; set in onCreate and cleared in onDestroy only if it
     * still points to this instance, so a newer instance is not cleared.
     */
    public static TemplateSelectActivity activity;
    private TextView tv_template_save;

    private GridView gv_template;

    /**
     * Name of the currently selected template, seeded from the intent and used to mark the
     * selected grid position after each load.
     */
    public static String templateName;
    public static String mBaseTheme;

    public static boolean should_notify_again = false;

    private ProgressDialog mTaskDialog;
    private StickyGridHeadersSimpleArrayAdapter adapter;
    /**
     * Name passed in at launch; exitTemplate returns it so that leaving without saving reports the
     * original choice.
     */
    private String firstTemplateName;
    private boolean isBrower;
    private int sysTheme;
    public ShareTemplateLock shareTemplateLock;
    //首次加载时跳过一次OnResume中的刷新
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sysTheme = getIntent().getIntExtra("theme", 0);
        if (sysTheme != 0) setTheme(sysTheme);
        // Must be set before showLoadTemplateDialog, which reads the loading message through this
        // static field.
        activity = this;
        setContentView(R.layout.act_template_mark_select);
        templateName = getIntent().getStringExtra("templateName");
        isBrower = getIntent().getBooleanExtra("isBrower", false);
        mBaseTheme = getIntent().getStringExtra("mBaseTheme");
        // Kept apart from templateName so that the starting choice can still be returned after the
        // selection changes.
        firstTemplateName = templateName;
        shareTemplateLock = new ShareTemplateLock(this);
        initView();
        initListener();
        showLoadTemplateDialog();
        // The adapter is created before the load starts, so it already exists when the result
        // message arrives.
        setTemplateAdapter();
        getTemplateList();
    }

    /**
     * Picks the theme or the plain-template source by whether a base theme was passed, and records
     * the mode in DownloadManager.isTheme for the later result handling.
     */
    private void getTemplateList() {
        if (mBaseTheme != null) {
            DownloadManager.isTheme = true;
            initTheme();
        } else {
            DownloadManager.isTheme = false;
            initTemplate();
        }
    }

    private void initView() {
        findViewById(R.id.tv_template_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitTemplate();
                finish();
            }
        });
        gv_template = (GridView) findViewById(R.id.gv_template);
        tv_template_save = (TextView) findViewById(R.id.tv_template_save);
    }

    private void initListener() {
        tv_template_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemplate();
            }
        });
        shareTemplateLock.setRefreshTemplateLockListener(new ShareTemplateLock.RefreshTemplateLockListener() {
            @Override
            public void refreshTemplateLock() {
                getTemplateList();
            }
        });
    }

    private void saveTemplate() {
        getTemplateName(templateName);
    }

    /**
     * Reports the name the screen started with rather than the current selection, so backing out
     * discards any change.
     */
    private void exitTemplate() {
        if (firstTemplateName != null && firstTemplateName.equals(templateName)) {
            finish();
        }
        getTemplateName(firstTemplateName);
    }

    /**
     * Theme mode returns the base theme and the chosen name under result code 1121; template mode
     * returns only the name under 1120, then the screen closes.
     */
    private void getTemplateName(String templateName) {
        Intent intent = new Intent();
        if (DownloadManager.isTheme) {
            intent.putExtra("mBaseTheme", mBaseTheme);
            intent.putExtra("mThemeName", templateName);
            setResult(1121, intent);
        } else {
            intent.putExtra("template_save_name", templateName);
            setResult(1120, intent);
        }
        finish();
    }

    private void showLoadTemplateDialog() {
        mTaskDialog = new ProgressDialog(this);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(activity.getString(R.string.letters_template_loading));
        mTaskDialog.show();
    }

    private void dismissLoadTemplateDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) mTaskDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the Tencent SDK with the shared QQ listener; for the
        // request and result codes listed below, the data also goes to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareContentUtils.QQShareListener);
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitTemplate so that the caller still receives the original name
        // as its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTemplate();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTemplate() {
        // Both callbacks forward only their first argument to the main-thread handler; on success
        // that is the grouped template list cast in processMainHandleMessage.
        TemplateManager.asyncGetTemplateList(UserManager.getInstance().getUserInfo(), new ICallBack() {
            @Override
            public void onSuccess(Object... objs) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH, objs[0]);
            }

            @Override
            public void onFailed(Object... objs) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FAILED, objs[0]);
            }
        });
    }

    private void initTheme() {
        TemplateManager.asyncGetTemplateListByThemeId(mBaseTheme, new ICallBack() {
            @Override
            public void onSuccess(Object... objs) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FINSH, objs[0]);
            }

            @Override
            public void onFailed(Object... objs) {
                sendMainHandlerMessage(GET_ALL_TEMPLATE_FAILED, objs[0]);
            }
        });
    }

    /**
     * Records, for each template, its protocol_name as key and the first key of the map containing
     * it as value, in UTF-8 properties format at the given path. IOException is only printed, so a
     * failed write leaves the screen to carry on with the loaded list.
     */
    private void saveTemplateProperty(ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList, String path) {
        Properties props = new Properties();
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            for (int i = 0; i < templateList.size(); i++) {
                HashMap<String, ArrayList<TemplateInfo>> hashMap = templateList.get(i);
                for (Map.Entry<String, ArrayList<TemplateInfo>> entry : hashMap.entrySet()) {
                    ArrayList<TemplateInfo> array = entry.getValue();
                    for (TemplateInfo temInfo : array) {
                        // A fresh iterator per template means each entry gets its map's first key;
                        // with a single-key map such as {"Basic": [a, b]}, both a and b map to
                        // "Basic".
                        Iterator<String> keyIterator = hashMap.keySet().iterator();
                        if (keyIterator.hasNext()) {
                            props.setProperty(temInfo.protocol_name, keyIterator.next());
                        }
                    }
                }
            }
            props.store(writer, "Template classify Information!");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void processMainHandleMessage(android.os.Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_ALL_TEMPLATE_FINSH:
                // The list holds maps of group name to templates, in the shape that the load
                // callbacks pass on.
                ArrayList<HashMap<String, ArrayList<TemplateInfo>>> templateList = (ArrayList<HashMap<String, ArrayList<TemplateInfo>>>) msg.obj;
                if (list != null) list.clear();
                // Download state from an earlier load is cleared before the grid is rebuilt.
                clearDownloadInfoMap();
                if (DownloadManager.isTheme) {
                    saveTemplateProperty(templateList, EditorConst.THEME_PROPERTY_PATH);
                    list.addAll(sortTemplate(templateList));
                    // Theme mode shows the flattened order reversed: groups [x, y] then [z] become
                    // z, y, x.
                    Collections.reverse(list);
                } else {
                    saveTemplateProperty(templateList, EditorConst.TEMPLATE_PROPERTY_PATH);
                    list.addAll(sortTemplate(templateList));
                    // getNewTemplateInfo reads list, so it must run after the addAll above; its
                    // copies are put first in the grid.
                    list.addAll(0, getNewTemplateInfo());
                }
                dismissLoadTemplateDialog();
                // Selection is set before the list so the adapter can mark the chosen template
                // when it binds the new data.
                adapter.setSelectPosition(templateName);
                adapter.setTemplateList(list);
                break;
            case GET_ALL_TEMPLATE_FAILED:
                dismissLoadTemplateDialog();
                ToastUtil.makeText(this, R.string.template_load_failure);
                break;
        }
    }

    private void clearDownloadInfoMap() {
        if (DownloadManager.getInstance().downloadInfoMap != null) {
            DownloadManager.getInstance().downloadInfoMap.clear();
        }
    }

    /**
     * For each configured type, in config order, copies every listed template of that type; the
     * original's type is then blanked so no later config entry matches it again. With config [A,
     * B] and list types [B, A], the result is [copy of A, copy of B]. Templates with an empty or
     * null type are skipped.
     */
    private ArrayList<TemplateInfo> getNewTemplateInfo() {
        ArrayList<TemplateConfigInfo> templatesConfig = TemplateManager.getTemplateConfig();
        ArrayList<TemplateInfo> newTemplateInfo = new ArrayList<TemplateInfo>();
        for (TemplateConfigInfo configInfo : templatesConfig) {
            for (TemplateInfo tempInfo : list) {
                if (null != tempInfo.type && !tempInfo.type.isEmpty()) {
                    if (configInfo.type.equals(tempInfo.type)) {
                        TemplateInfo info = new TemplateInfo();
                        info.theme_id = tempInfo.theme_id;
                        info.template_id = tempInfo.template_id;
                        info.template_name = tempInfo.template_name;
                        info.down_url = tempInfo.down_url;
                        info.templateSize = tempInfo.templateSize;
                        info.thumbnail_url = tempInfo.thumbnail_url;
                        info.protocol_name = tempInfo.protocol_name;
                        info.down_js = tempInfo.down_js;
                        info.size = tempInfo.size;
                        info.update = tempInfo.update;
                        info.order = tempInfo.order;
                        info.font = tempInfo.font;
                        info.lock = tempInfo.lock;
                        info.type = tempInfo.type;
                        info.type_name = tempInfo.type_name;
                        tempInfo.type = "";
                        newTemplateInfo.add(info);
                    }
                }
            }
        }
        return newTemplateInfo;
    }

    /**
     * Concatenates the groups in list order and, within each map, in its entry iteration order; no
     * sorting by any field takes place.
     */
    private ArrayList sortTemplate(ArrayList<HashMap<String, ArrayList<TemplateInfo>>> list) {
        ArrayList sortList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, ArrayList<TemplateInfo>> hashMap = list.get(i);
            for (Map.Entry<String, ArrayList<TemplateInfo>> entry : hashMap.entrySet()) {
                ArrayList<TemplateInfo> array = entry.getValue();
                sortList.addAll(array);
            }
        }
        return sortList;
    }

    /**
     * 设置模板适配器
     */
    private void setTemplateAdapter() {
        adapter = new StickyGridHeadersSimpleArrayAdapter<TemplateInfo>(this, R.layout.header, R.layout.item_template);
        gv_template.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already started a load, so the first resume skips the lock refresh.
        if (isFirstLoad) {
            isFirstLoad = false;
            return;
        }
        // On later resumes, such as a return from an OAuth bind, the bind state is updated before
        // the lock check.
        shareTemplateLock.bindOAuthResume();
        shareTemplateLock.showIsBind();

        //绑定成功要解锁相应的分享内容
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                //延迟500毫秒后再检查锁定状态
                SystemClock.sleep(500);
                shareTemplateLock.checkIsLock();
            }
        });
        if (should_notify_again && adapter != null) {
            should_notify_again = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Download state is cleared when the screen goes so it is not carried into the next one.
        clearDownloadInfoMap();
        if (activity == this) activity = null;
    }
}
