/*
 * Base for controllers that hold the view setup and event logic of a BaseActivity,
 * BaseFragmentActivity or BaseFragment. Each constructor caches the host's loading dialog and main
 * Handler, then calls initView and initEventListener. The host then calls its lifecycle, click,
 * key and message hooks, which are no-ops by default, and onDestroy drops every cached reference.
 */
package com.weldario.mark.common.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.weldario.mark.common.ui.LoadingDialog;

public abstract class BaseController implements android.view.View.OnClickListener {
    protected BaseActivity currAct;// 当前activity
    protected BaseFragmentActivity currFragAct; // 当前fragmentactivity
    protected BaseFragment currFrag;// 当前fragment
    protected View currFragView;// 当前的Fragment的view

    protected LoadingDialog loadingDialog;
    protected Handler mainHandler;

    public BaseController(BaseActivity currAct) {
        super();
        this.currAct = currAct;
        this.loadingDialog = currAct.getLoadingDialog();
        this.mainHandler = currAct.getMainHandler();
        // These run inside super(), before the subclass's own field initializers and constructor
        // body, so they must not rely on subclass fields.
        initView();
        initEventListener();
    }

    public BaseController(BaseFragmentActivity currFragAct) {
        super();
        this.currFragAct = currFragAct;
        this.loadingDialog = currFragAct.getLoadingDialog();
        this.mainHandler = currFragAct.getMainHandler();
        initView();
        initEventListener();
    }

    public BaseController(BaseFragmentActivity currFragAct, BaseFragment currFrag,
                             View currFragContentView) {
        super();
        this.currFragAct = currFragAct;
        this.currFrag = currFrag;
        this.currFragView = currFragContentView;
        // Uses the fragment's handler, so posted messages reach the fragment's
        // processMainHandleMessage rather than the activity's.
        this.mainHandler = currFrag.getMainHandler();
        this.loadingDialog = currFragAct.getLoadingDialog();
        initView();
        initEventListener();
    }

    /**
     * With this constructor loadingDialog stays null.
     */
    public BaseController(BaseFragment currFrag) {
        super();
        this.currFrag = currFrag;
        this.mainHandler = currFrag.getMainHandler();
        initView();
        initEventListener();
    }

    public void sendMainHandlerMessage(int what, Object obj) {
        // Null after onDestroy, so messages sent after destruction are dropped silently.
        if (this.mainHandler != null) {
            Message msg = mainHandler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            mainHandler.sendMessage(msg);
        }

    }

    /**
     * 加载界面UI
     */
    protected abstract void initView();

    /**
     * 初始状态
     */
    protected abstract void initData();

    /**
     * 加载监听
     */
    protected abstract void initEventListener();

    /**
     * 主线程处理消息
     */

    public void processMainHandleMessage(Message msg) {

    }

    /**
     * 功能：用于处理各种按钮的点击监听(添加view点击的监听）
     *
     * @see OnClickListener#onClick(View)
     */
    @Override
    public abstract void onClick(View v);


    public void onViewClick(View v) {

    }

    /**
     * 分装fragment 中的BaseController对fragment中的onDestroy生命周期
     * 注意 ：为了防止内存泄漏，这里做回收引用对象
     */
    public void onDestroy() {
        // Once this runs, sendMainHandlerMessage does nothing and the host fields are null.
        mainHandler = null;
        loadingDialog = null;
        currAct = null;
        currFrag = null;
        currFragAct = null;
    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onResume() {

    }

    /**
     * True lets the key pass on to the next controller and the host's default handling; false
     * stops it in BaseActivity.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 拖动条进度变化时回调，子类按需实现
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {

    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

}
