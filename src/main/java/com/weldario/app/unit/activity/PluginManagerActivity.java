/*
 * Shows whether the plugin apk for this phone's CPU is installed and lets the user download it or
 * download it again. initData builds two paths from the CPU name: a download path under
 * PluginManager.PLUGIN_PATH, and a copy in the private "plugin_opt" directory whose presence
 * counts as installed. Tapping the progress bar downloads only when the network is up and no copy
 * was found. Long-pressing the voice row downloads again after a confirmation dialog.
 * downingPlugin clears both private plugin directories, then hands the progress bar and info text
 * to PluginDownView. When the download completes, the callback loads the apk and deletes the
 * downloaded file.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.PluginDownView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

public class PluginManagerActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar plugin_progress;

    private TextView tv_info;
    /**
     * Where the downloaded apk is read from: PLUGIN_PATH, a separator, the CPU name, then
     * PLUGIN_LAST_NAME. The download-complete callback loads this file and then deletes it.
     */
    private String apk_path;
    /**
     * The same file name inside the private "plugin_opt" directory. Only its existence is checked,
     * in initData, to decide whether the plugin counts as installed.
     */
    private String apkDataPath;
    //插件是否已经存在本地
    private boolean isExisted;
    private RelativeLayout rl_plugin_voice;

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_plugin_manager);

        initView();
        initData();
        initListener();
    }

    /**
     * Must run after initView, because the installed branch writes to plugin_progress and tv_info.
     */
    private void initData() {
        String cpu = PluginManager.getPhoneCPU();
        apk_path = PluginManager.PLUGIN_PATH + File.separator + cpu + PluginManager.PLUGIN_LAST_NAME;
        apkDataPath = getDir("plugin_opt", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + cpu + PluginManager.PLUGIN_LAST_NAME;
        File file = new File(apkDataPath);
        if (file.exists()) {
            isExisted = true;
            plugin_progress.setVisibility(View.GONE);
            tv_info.setText(R.string.plugin_manage_downloaded);
            tv_info.setTextColor(Color.GRAY);
        }
    }

    private void initView() {
        plugin_progress = (ProgressBar) findViewById(R.id.plugin_progress);
        tv_info = (TextView) findViewById(R.id.tv_info);
        rl_plugin_voice = (RelativeLayout) findViewById(R.id.rl_plugin_voice);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_plugin_management);
        tv_title.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        plugin_progress.setOnClickListener(this);
        rl_plugin_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNewDownDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void showNewDownDialog() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 150} with repeat index -1 means no delay, then one 150 ms buzz, played once.
        vibrator.vibrate(new long[]{0, 150}, -1);
        new MaterialDialog.Builder(this)
                .content(R.string.plugin_manage_dialog_re_download_voice_plugin)
                .positiveText(R.string.plugin_manage_dialog_positive)
                .negativeText(R.string.plugin_manage_dialog_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        downingPlugin();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.plugin_progress) {
            // The else branch covers both a missing network and an already present plugin, and
            // shows the same message for each.
            if (CommUtils.isNetAvailable(this) && !isExisted) {
                downingPlugin();
            } else {
                toast(R.string.plugin_manage_net_error);
            }
        }
    }

    /**
     * Reached from a tap on the progress bar or from the positive button of the re-download
     * dialog.
     */
    private void downingPlugin() {
        String optPath = getDir("plugin_opt", Context.MODE_PRIVATE).getAbsolutePath();
        String pluginPath = getDir("plugin_file", Context.MODE_PRIVATE).getAbsolutePath();
        /**
         * 将上次文件删除
         */
        File optDir = new File(optPath);
        // Clearing plugin_opt removes the copy that initData treats as the installed marker. The
        // download then starts from a state with no installed plugin.
        if (optDir.exists()) {
            FileUtils.deleteFileNoDirectory(optDir);
        }
        File pluginDir = new File(pluginPath);
        if (pluginDir.exists()) {
            FileUtils.deleteFileNoDirectory(pluginDir);
        }
        plugin_progress.setVisibility(View.VISIBLE);
        tv_info.setTextColor(Color.WHITE);
        // PluginDownView is given the progress bar and info text, so it can update them while the
        // download runs.
        PluginDownView pluginDownView = new PluginDownView(this, plugin_progress, tv_info);
        pluginDownView.downloadPlugin(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                // The apk is loaded from the download path before that file is deleted. The
                // deletion only runs if the file exists.
                PluginManager.loadApk(apk_path);
                File f = new File(apk_path);
                if (f.exists())
                    f.delete();
                plugin_progress.setVisibility(View.GONE);
                tv_info.setText(R.string.plugin_manage_downloaded);
                tv_info.setTextColor(Color.GRAY);
            }
        });
    }

    /**
     * 提示 重启应用对话框强制使用新的插件
     */
    private void showRestartAppDialog() {
        // The positive button fetches this package's launch intent, adds FLAG_ACTIVITY_CLEAR_TOP,
        // starts it, then ends the process with System.exit(0). The next start therefore runs in a
        // fresh process.
        new MaterialDialog.Builder(this)
                .content(R.string.plugin_manage_dialog_voice_downloaded)
                .positiveText(R.string.plugin_manage_positive_restart)
                .negativeText(R.string.plugin_manage_dialog_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage(getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        System.exit(0);
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                    }
                }).show();
    }
}
