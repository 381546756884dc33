/*
 * Base class for the app's activities. It records live instances in static fields, owns a loading
 * dialog and a main-thread Handler, and forwards lifecycle callbacks, activity results, clicks,
 * key presses and handler messages to a primary BaseController and then to any extra controllers
 * in otherControllers. Handler messages first drive the loading dialog, then pass through
 * processMainHandleMessage to the controllers. When the window gains focus in a package whose name
 * contains "mark", a link copied to the clipboard is offered to a collect helper found by
 * reflection. A shared overlay dims the screen while the "night_mode" preference is set.
 */
package com.weldario.mark.common.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.weldario.mark.common.R;
import com.weldario.mark.common.ui.LoadingDialog;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {

    /**
     * The activity most recently created, or the one that last offered a clipboard link; onDestroy
     * clears it only while it still points at the finishing activity.
     */
    public static Activity instance;
    /**
     * Every BaseActivity from onCreate to onDestroy, in creation order; being static, one list is
     * shared by all subclasses, and its capacity of 5 grows as needed.
     */
    public static ArrayList<BaseActivity> listActivity = new ArrayList<>(5);

    /**
     * Message code whose obj must be an IOException, because processMainHandleMessage casts it
     * without checking.
     */
    protected static final int MSG_EXCEPTION = -100;
    protected LoadingDialog loadingDialog;// loading加载效果

    /**
     * Assigned by subclasses; while null, each forwarding step skips it and goes straight to
     * otherControllers.
     */
    public BaseController baseController;//用户获取新建的controller中
    public List<BaseController> otherControllers = new ArrayList<>(3);//baseController 不够用的情况下

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the activity. MSG_SHOW expects obj to be the String shown in the dialog.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LoadingDialog.MSG_SHOW:
                    if (loadingDialog != null) {
                        loadingDialog.show((String) msg.obj);
                    }
                    break;
                case LoadingDialog.MSG_CLOSE:
                    if (loadingDialog != null) {
                        loadingDialog.dissmis();
                    }
                    break;
            }
            // Runs for every message, including MSG_SHOW and MSG_CLOSE, so controllers also see
            // the dialog codes.
            processMainHandleMessage(msg);
        }
    };
    protected String subLogTag = "BaseAct";
    private String mCollUrl;
    private WindowManager mWindowManager = null;
    private LayoutParams mNightViewParam;
    private boolean nightModeEnable = true;
    private ClipboardManager mClipManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is set, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listActivity.add(this);
        // Created here, so getLoadingDialog returns null before onCreate; controllers built after
        // super.onCreate cache a non-null dialog.
        loadingDialog = new LoadingDialog(this);

        CommLog.initLogger(this.getClass().getSimpleName());
        mClipManager = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
        instance = this;
        // Checked on each new activity; changeToNight returns early if the shared overlay is
        // already on screen.
        boolean nightMode = CommUtils.getPreferenceBoolean("night_mode", false);
        if (nightMode) {
            changeToNight();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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

    /**
     * 获取 mainHand
     *
     * @return the mainHandler
     */
    public Handler getMainHandler() {
        // The field starts non-null, so a rebuild only happens after setMainHandler(null); the
        // rebuilt handler behaves like the original.
        if (mainHandler == null) {
            initMainHandler();
        }
        return mainHandler;
    }

    /**
     * Controllers cache the handler in their constructors, so those already built keep posting to
     * the old one after a swap.
     */
    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    private void initMainHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LoadingDialog.MSG_SHOW:
                        if (loadingDialog != null) {
                            loadingDialog.show((String) msg.obj);
                        }
                        break;
                    case LoadingDialog.MSG_CLOSE:
                        if (loadingDialog != null) {
                            loadingDialog.dissmis();
                        }
                        break;
                }
                processMainHandleMessage(msg);
            }
        };
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Unlike the controller's version there is no null check, so this throws if the handler was
     * set to null; the message is queued and handled later on the handler's thread.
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
        // A MSG_EXCEPTION whose obj is not an IOException fails with ClassCastException here;
        // after processing, the message still goes on to the controllers.
        if (msg.what == MSG_EXCEPTION) {
            IOException e = (IOException) msg.obj;
            processException(e);
        }
        CommLog.d("baseact processMainHandleMessage " + "" + " msg.what:" + msg.what);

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

    /**
     * Default handling prints the stack trace; subclasses override it to react to errors posted as
     * MSG_EXCEPTION.
     */
    protected void processException(IOException e) {
        if (e instanceof java.net.SocketTimeoutException) {

        }

        e.printStackTrace();
    }

    /**
     * 用户处理View点击的监听
     *
     * @param v
     */
    public void onViewClick(View v) {
        // The click is not consumed: every non-null controller receives the same view.
        if (baseController != null) {
            baseController.onViewClick(v);
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onViewClick(v);
            }
        }
    }

    /**
     * 子类继承处理跳转问题
     *
     * @param clazz
     */
    public void startDataActivity(Class clazz) {
        Intent itent = new Intent(this, clazz);
        startActivity(itent);
    }

    public void startDataActivity(Intent itent) {
        startActivity(itent);
    }

    /**
     * 子类分装startActivityForResult
     *
     * @param clazz
     */
    public void startDataActivityForResult(Class clazz, int requestCode) {
        Intent itent = new Intent(this, clazz);
        // The result returns through onActivityResult above, which hands it to each controller.
        super.startActivityForResult(itent, requestCode);
    }

    /**
     * 子类继承处理结束activity
     */
    public void finishDataActivity() {
        finish();
    }

    /**
     * 子类分装finishActivity
     */
    public void finishDataActivity(int requestCode) {
        // Finishes an activity this one started with that request code, not this activity itself.
        finishActivity(requestCode);
    }

    /**
     * 打印Toast
     *
     * @param msg
     */
    public void toast(String msg) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(
                this.getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    public void toast(int msg) {
        Toast.makeText(
                this.getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    public String getSubLogTag() {
        return subLogTag;
    }

    public void setSubLogTag(String subLogTag) {
        this.subLogTag = subLogTag;
    }

    protected void onRestart() {

        super.onRestart();
        if (baseController != null) {
            baseController.onRestart();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onRestart();
            }
        }

    }

    protected void onStart() {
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

    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause, which runs after the controllers have paused.
        MobclickAgent.onResume(this);
        if (baseController != null) {
            baseController.onResume();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onResume();
            }
        }
    }

    protected void onPause() {

        super.onPause();
        if (baseController != null) {
            baseController.onPause();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onPause();
            }
        }

        MobclickAgent.onPause(this);
    }

    protected void onStop() {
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

    public void onDestroy() {
        boolean nightMode = CommUtils.getPreferenceBoolean("night_mode", false);
        super.onDestroy();
        if (listActivity != null) {
            listActivity.remove(this);
        }
        // A newer activity may already have replaced instance; this check keeps its reference from
        // being wiped.
        if (instance == this) {
            instance = null;
        }
        // Controllers clear their own cached references in onDestroy; the activity keeps its
        // references to them.
        if (baseController != null) {
            baseController.onDestroy();
        }
        for (BaseController baseController : otherControllers) {
            if (baseController != null) {
                baseController.onDestroy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Extra controllers are asked first, then the primary one. The first that returns false
        // ends the call with false, so later controllers and super.onKeyDown never see the key.
        // Example: with two extras where the first returns false, neither the second extra nor
        // baseController is called.
        for (BaseController baseController : otherControllers) {
            if (baseController != null
                    && !Boolean.valueOf(baseController.onKeyDown(keyCode, event))) {
                return false;
            }
        }
        if (baseController != null
                && !Boolean.valueOf(baseController.onKeyDown(keyCode, event))) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns when the user comes back to the app, for example after copying a link in
        // another app.
        if (hasFocus && judgeForFavorite()) {
            checkLinkCollection();
        }
    }

    public void checkLinkCollection() {
        if (mClipManager != null && mClipManager.hasPrimaryClip()) {
            boolean isNetworkAvailabel = CommUtils.isNetAvailable(this);
            if (!isNetworkAvailabel) {
                return;
            }
            ClipData clipData = mClipManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence clipText = item.getText();
            if (item == null || clipText == null) {
                return;
            }
            String itemText = clipText.toString();
            itemText = itemText.trim();
            if (itemText.equals("")) {
                return;
            }

            int lastHttp = itemText.lastIndexOf("http");
            if (lastHttp != -1) {
                String title = itemText.substring(0, lastHttp);
                String url = itemText;
                if (!CommUtils.isUrl(url)) {
                    url = CommUtils.separateUrl(itemText);
                }
                boolean isDuplicate = false;// 是否重复收藏（URL相同则会重复采集）
                // Only the URL whose MD5 is stored under "spCollectUrlMD5" counts as a duplicate;
                // this method reads that value but never writes it.
                String urlMD5 = CommUtils.getPreference("spCollectUrlMD5");
                if (urlMD5 != null && urlMD5.equals(CommUtils.md5(url))) {
                    isDuplicate = true;
                }
                if (!isDuplicate && title.length() < 1024 && CommUtils.isUrl(url)) {
                    mCollUrl = url;
                    // Set before the helper runs, so the helper can reach this activity through
                    // the static field.
                    instance = this;
                    showCollectUrlDialog(mCollUrl);
                }
            }
        }
    }

    private void showCollectUrlDialog(String mCollUrl) {
        try {
            // The helper is resolved at runtime: a class with a BaseActivity constructor and an
            // initCollect(String) method. Any reflection or invocation failure is caught and
            // printed, and then no dialog appears.
            Class cls = Class.forName("com.weldario.mark.app.compoment.CollectUrlUtils");
            Constructor constructor = cls.getConstructor(BaseActivity.class);
            Object object = constructor.newInstance(this);
            Method method = cls.getDeclaredMethod("initCollect", String.class);
            method.invoke(object, mCollUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 夜间模式
     */
    public void changeToNight() {
        // Only one overlay exists across activities, kept in CommUtils; if one is present, nothing
        // is added. The view takes no touches or focus, so the screen beneath stays usable. It is
        // built on the application context, so it keeps no activity alive. Any failure leaves the
        // screen undimmed.
        try {
            View addedView = CommUtils.getIsAddedView();
            if (addedView != null) {
                return;
            }
            mNightViewParam = new LayoutParams(LayoutParams.TYPE_TOAST,
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            mWindowManager = getWindowManager();
            final View nightView = new View(getApplicationContext());
            nightView.setBackgroundResource(R.color.night_color_masking);
            mWindowManager.addView(nightView, mNightViewParam);
            CommUtils.setIsAddedView(nightView);
        } catch (Exception localException) {

        }
    }


    public void changeToDay() {
        // Removes the shared overlay through mWindowManager, which only changeToNight on this same
        // activity sets, or else through this activity's window manager. It then clears the shared
        // reference so night mode can be turned on again.
        View addedView = CommUtils.getIsAddedView();
        if (addedView != null) {
            WindowManager windowManager = mWindowManager != null ? mWindowManager : getWindowManager();
            windowManager.removeViewImmediate(CommUtils.getIsAddedView());
            mWindowManager = null;
            CommUtils.setIsAddedView(null);
        }
    }


    /**
     * 判断是否供"收藏心情"使用
     *
     * @return
     */
    private boolean judgeForFavorite() {
        // True when the package name contains "mark" anywhere; for example "com.a.mark.b" gives
        // true.
        return !(getApplication().getPackageName().lastIndexOf("mark") == -1);
    }

    /**
     * No-op hook that subclasses override when they use a service connection.
     */
    public void doData(ServiceConnection conn) {

    }
}
