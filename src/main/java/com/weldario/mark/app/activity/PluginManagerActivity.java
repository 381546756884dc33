/*
 * Manages the voice plugin download screen. The plugin file name is built from
 * PluginManager.getPhoneCPU and PLUGIN_LAST_NAME. apk_path under PluginManager.PLUGIN_PATH is the
 * download target, and apkDataPath under the private plugin_opt directory is the file whose
 * existence marks the plugin as present. Tapping the progress bar downloads only when the network
 * is up and no plugin is present, while a long press on the voice row offers a forced re-download.
 * Each download first clears the private plugin_opt and plugin_file directories. When
 * PluginDownView reports completion, it loads the downloaded file and then deletes it.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.view.PluginDownView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

public class PluginManagerActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set only in initData when apkDataPath exists; downloads started from this screen do not
     * change it.
     */
    private boolean isExisted;
    private String apk_path;
    private String apkDataPath;
    private ProgressBar plugin_progress;
    private TextView tv_info;
    private RelativeLayout rl_plugin_voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_manager);
        // initView must run before initData and initListener, because both use the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        String phoneInfo = PluginManager.getPhoneCPU();
        apk_path = PluginManager.PLUGIN_PATH + File.separator + phoneInfo
                + PluginManager.PLUGIN_LAST_NAME;
        apkDataPath = this.getDir("plugin_opt",
                Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + phoneInfo
                + PluginManager.PLUGIN_LAST_NAME;
        // When the file exists, the progress bar is hidden and the label turns grey with the
        // downloaded text.
        if (new File(apkDataPath).exists()){
            isExisted = true;
            plugin_progress.setVisibility( View.GONE);
            tv_info.setText("已下载");
            tv_info.setTextColor(0xff888888);
        }
    }

    /**
     * 查找控件
     */
    private void initView() {
        //语音进度条
        plugin_progress = (ProgressBar) findViewById(R.id.plugin_progress);
        //可以下载文字提醒
        tv_info = (TextView) findViewById(R.id.tv_info);
        rl_plugin_voice = (RelativeLayout)findViewById(R.id.rl_plugin_voice);
    }

    /**
     * 事件监听
     */
    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        plugin_progress.setOnClickListener(this);
        rl_plugin_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNewDownDialog();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    private void showNewDownDialog() {
        Vibrator vibrator =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, then vibrates for 150 ms; the repeat index -1 plays it once.
        vibrator.vibrate(new long[]{0,150},-1);
        new MaterialDialog.Builder(this)
                .content("重新下载语音插件？")
                .positiveText("下载")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        downingPlugin();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.plugin_progress:
                // When the plugin is already present or the network is down, the no-network toast
                // is shown instead. A re-download of a present plugin goes through the long-press
                // dialog.
                if(!CommUtils.isNetAvailable(this) || isExisted){
                    toast("当前无网络");
                }else {
                    downingPlugin();
                }
                break;
        }
    }

    private void downingPlugin() {
        // 保证该目录下只存在当前手机合适的.so文件
        String apkData_PRIVATE_Path = this.getDir(
                "plugin_opt", Context.MODE_PRIVATE)
                .getAbsolutePath();
        String apkDex_PRIVATE_Path = this.getDir(
                "plugin_file", Context.MODE_PRIVATE)
                .getAbsolutePath();
        // getDir creates a missing directory, so these exists checks normally pass.
        if(new File(apkData_PRIVATE_Path).exists()) {
            FileUtils.deleteFileNoDirectory(new File(apkData_PRIVATE_Path));
        }
        if(new File(apkDex_PRIVATE_Path).exists()) {
            FileUtils.deleteFileNoDirectory(new File(apkDex_PRIVATE_Path));
        }
        // The progress bar is shown and the label turned white before both are handed to
        // PluginDownView.
        plugin_progress.setVisibility( View.VISIBLE);
        tv_info.setTextColor(0xffffffff);
        PluginDownView pdv_plugindownview = new PluginDownView(this, plugin_progress, tv_info);
        pdv_plugindownview.downloadPlugin(new PluginDownView.OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                // The load takes apk_path, so it runs before the downloaded file is deleted.
                PluginManager.loadApk(apk_path);
                // 删除下载下来的文件
                File apk = new File(apk_path);
                if (apk.exists()) {
                    apk.delete();
                }
                //隐藏进度条
                plugin_progress.setVisibility( View.GONE);
                tv_info.setText("已下载");
                tv_info.setTextColor(0xff888888);
            }
        });
    }

    /**
     * 重启程序
     */
    @SuppressWarnings("unused")
    private void showRestartAppDialog() {
        new MaterialDialog.Builder(this).content("语音插件已下载完成，重启后才能使用是否重启？")
                .positiveText("重启").negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Restarts the app by launching SplashActivity with CLEAR_TOP and then
                        // ending the process with System.exit(0).
                        Intent i = getPackageManager()
                                .getLaunchIntentForPackage(
                                        AppApplication.getInstance()
                                                .getPackageName());
                        i.setClass(PluginManagerActivity.this,
                                SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        System.exit(0);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }
}
