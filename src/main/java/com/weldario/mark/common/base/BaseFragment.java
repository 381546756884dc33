/*
 * Base fragment with the same controller wiring as BaseActivity. Its main-thread Handler passes
 * every message to processMainHandleMessage, which hands it to baseController and then to each
 * entry of otherControllers. Start, resume, pause, stop, destroy and activity results are
 * forwarded the same way. Visibility reported through setUserVisibleHint updates isVisible and
 * calls onSelected or unSelected. It has no loading dialog, and controllers built on a fragment
 * post into this handler.
 */
package com.weldario.mark.common.base;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.mark.common.utils.CommLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {


    /**
     * Public no-op Runnable that subclasses may replace.
     */
    public Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {

        }
    };
    public BaseController baseController;
    /**
     * Last value seen by setUserVisibleHint; false until the first call.
     */
    protected boolean isVisible;
    protected List<BaseController> otherControllers = new ArrayList<>(3);
    /**
     * Created with the fragment, on the thread that instantiates it; unlike the activity's handler
     * it does no dialog handling.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processMainHandleMessage(msg);
        }
    };

    public BaseFragment() {
        super();
    }

    /**
     * The argument is ignored; this matches the no-argument constructor.
     */
    public BaseFragment(FragmentActivity mCtx) {
        super();
    }


    /**
     * 获取 mainHand
     *
     * @return the mainHandler
     */
    public Handler getMainHandler() {
        // Only rebuilt if something set the field to null.
        if (mainHandler == null)
            initMainHandler();
        return mainHandler;
    }

    private void initMainHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processMainHandleMessage(msg);
            }
        };
    }


    /**
     * No null check; fails if mainHandler was set to null.
     */
    protected void sendMainHandlerMessage(int what, Object obj) {
        Message msg = mainHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mainHandler.sendMessage(msg);
    }

    /**
     * 主线程消息处理，子类实现
     *
     * @param msg
     */
    protected void processMainHandleMessage(Message msg) {
        CommLog.d("baseFrag processMainHandleMessage " + "" + " msg.what:" + msg.what);

        if (baseController != null) {
            baseController.processMainHandleMessage(msg);
        } else {
            CommLog.d("baseController null");
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.processMainHandleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommLog.initLogger(this.getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the value super just stored. Both branches run on every call, even when
        // visibility did not change.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            unSelected();
        }

    }

    /**
     * 可见
     */
    protected void onVisible() {
        // Each change to visible ends in the subclass's onSelected.
        onSelected();
    }

    /**
     * 不可见
     */
    public void unSelected() {

    }

    /**
     * 刷新fragment数据
     */
    public void refresh() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns Fragment's default view, so a subclass supplies its layout by overriding this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (baseController != null) {
            baseController.onStart();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (baseController != null) {
            baseController.onResume();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (baseController != null) {
            baseController.onPause();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (baseController != null) {
            baseController.onStop();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (baseController != null) {
            // Each controller nulls its cached handler and host references here.
            baseController.onDestroy();
        }

        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onDestroy();
            }
        }
    }

    /**
     * Not a Fragment callback; returns false unless a subclass overrides it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseController != null) {
            baseController.onActivityResult(requestCode, resultCode, data);
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public abstract void onSelected();

    /**
     * No-op hook that subclasses override when they use a service connection.
     */
    public void doData(ServiceConnection conn) {

    }

}
