/*
 * Runs the splash screen. The constructor shows the boot image, binds the reminder service and
 * starts a fade-in. Two events must both happen before the app moves on: the fade-in ends
 * (onAnimationEnd), and fetchSplashAD runs. fetchSplashAD also starts the background token,
 * storage and notebook-list work. Whichever of the two comes second either goes straight to the
 * next screen (VIP users) or first loads an ad. Every exit path ends in pageSkip. pageSkip builds
 * the next-screen Intent from the login state, plus any notebook list or version info that arrived
 * through the main-thread handler.
 */
package com.weldario.mark.app.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.weldario.app.note.compoment.TTAdManagerHolder;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.app.unit.connection.NoteServiceConnection;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.SplashActivity;
import com.weldario.mark.app.adapter.SplashGuideAdapter;
import com.weldario.mark.app.fragment.GuideOneFragment;
import com.weldario.mark.app.fragment.GuideThreeFragment;
import com.weldario.mark.app.fragment.GuideTwoFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.RemindService;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashController extends BaseController {
    private SplashActivity activity;
    /**
     * Set when the fade-in ends. fetchSplashAD reads it to learn that it is the second of the two
     * events and must start the next step itself.
     */
    private boolean animEnd = false;
    /**
     * Set by fetchSplashAD. onAnimationEnd reads it to learn that the animation is the second
     * event and must start the next step.
     */
    private boolean isOpenPermission = false;

    /** 获取用户笔记本列表结果 */
    private static final int GET_NOTEBOOKLIST_OK = 0x123;
    /** 获取最新已经有最新版 */
    private static final int NO_NEW_VERSION = 0x124;
    /** 获取最新版本有更新 */
    private static final int HAVE_NEW_VERSION = 0x125;

    /** 版本更新信息 */
    private VersionInfo mVersion = null;
    /**
     * Decoded from an asset in doAnimation and recycled in onDestroy.
     */
    private Bitmap splash_bg_bitmap = null;

    private SplashGuideAdapter adapter;
    /**
     * Filled by GET_NOTEBOOKLIST_OK messages. It goes into the next screen's Intent only if it is
     * non-empty when pageSkip runs, so a notebook fetch that finishes too late is not passed on.
     */
    private ArrayList<BaseDataInfo> list = new ArrayList<>();
    private TTAdNative mTTAdNative;
    /**
     * Passed to the ad SDK as the load timeout; if no ad arrives within it, onTimeout calls
     * pageSkip.
     */
    private static final int AD_TIME_OUT = 5000;

    /**
     * Set once the screen has been stopped. If the user then comes back, onResume goes straight on
     * instead of waiting for the ad.
     */
    private boolean mForceGoMain;
    // 是否使用模版广告
    private boolean mIsExpress = false;
    /**
     * Kept so onDestroy can unbind the same connection that initRemindService bound.
     */
    private NoteServiceConnection remindConnection;

    /**
     * The activity's view fields must already be set when this runs, because it changes their
     * visibility right away. The fade-in starts here, so the animation half of the handshake
     * begins as soon as the controller exists.
     */
    public SplashController(BaseFragmentActivity act) {
        super(act);
        activity = (SplashActivity) currFragAct;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        activity.boot_pic.setVisibility(View.VISIBLE);
        activity.splash_view_pager.setVisibility(View.GONE);
        activity.rl_bottom_select_style.setVisibility(View.GONE);
        initRemindService(CommUtils.getContext());

        doAnimation(act);
    }

    @Override
    protected void initData() {
    }

    /**
     * Loads default resources on a background task and requests the notebook list. A successful
     * result goes to the main handler as GET_NOTEBOOKLIST_OK. A failure is ignored, so the list
     * stays empty and pageSkip leaves it out.
     */
    private void addData(){
        AsyncTaskUtils.execute(() -> ApplicationResourceManager.getInstance().loadDefaultResource());
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                sendMainHandlerMessage(GET_NOTEBOOKLIST_OK, objects[0]);
            }

            @Override
            public void onFailed(Object... objects) {

            }
        });
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * 展示开屏背景渐显动画效果
     *
     */
    private void doAnimation(BaseFragmentActivity currAct) {
        // If the asset cannot be opened, the error is only printed: the image stays unset but the
        // fade-in still runs. The stream is closed in finally on every path.
        InputStream is = null;
        try {
            is = currAct.getAssets().open("img/img_splash_bg.png");
            if(is != null){
                splash_bg_bitmap = BitmapFactory.decodeStream(is);
                activity.boot_pic.setImageBitmap(splash_bg_bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        View splashContainer = currAct.findViewById(R.id.ll_splash_container);
        // Fades the container from 30% to full opacity over 1600 ms. setFillAfter keeps it at full
        // opacity after the animation ends.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1600);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Always records the end of the animation. If fetchSplashAD has already run, the
                // flag is reset and this callback takes the next step itself.
                animEnd = true;
                if (isOpenPermission) {
                    animEnd = false;
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // Users with isVip equal to 1 skip the ad and go straight on. Everyone else,
                    // including a null user, gets loadSplashAd.
                    if(userInfo != null && userInfo.isVip == 1) {
                        pageSkip();
                    }else {
                        loadSplashAd();
                    }
                }
            }
        });
        splashContainer.startAnimation(aa);
    }

    /**
     * True when the current app version differs from the version stored under "newMarkVersion".
     */
    private boolean isFirstStart() {
        return !CommUtils.getVersion().equals(CommUtils.getPreference("newMarkVersion"));
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_NOTEBOOKLIST_OK:
                // Appends, not replaces: a second successful notebook fetch would add its entries
                // after the first ones.
                list.addAll((ArrayList<BaseDataInfo>) msg.obj);
                break;
            case HAVE_NEW_VERSION:
                // Only HAVE_NEW_VERSION is stored. pageSkip reads it to add the url and info
                // extras.
                mVersion = ((VersionInfo) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. pageSkip returns at once if the activity is already
        // finishing.
        if (mForceGoMain) {
            pageSkip();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the splash bitmap only once. The null check and isRecycled check stop a second
        // recycle.
        if (splash_bg_bitmap != null && !splash_bg_bitmap.isRecycled()) {
            splash_bg_bitmap.recycle();
            splash_bg_bitmap = null;
            System.gc();
        }
        activity.boot_pic = null;
        if (remindConnection != null) {
            // The service was also started, not just bound, so under Android's rules unbinding
            // here does not by itself stop it.
            CommUtils.getContext().unbindService(remindConnection);
            remindConnection = null;
        }
    }

    private void pageSkip() {
        // Several callbacks can reach this method: ad skip, ad time-over, errors, onResume and the
        // VIP path. The first call calls finish(), so later calls return here and no second screen
        // is started.
        if (activity.isFinishing()) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Intent i = new Intent();
        i.setPackage(activity.getPackageName());

        try {
            // A null user, null userid or empty userid counts as not logged in and goes to
            // LoginRegisterActivity with "normal" set to true.
            if (userInfo == null || userInfo.userid == null || userInfo.userid.equals("")) {
                // 用户未登录
                i.setClass(activity, LoginRegisterActivity.class);
                i.putExtra("normal", true);
            } else if(UserManager.getInstance().isDidUser()) {
                i.setAction(YinjiApplication.getmMainAction());
            } else {
                // Even a logged-in user is sent back to login when the account needs updating. The
                // analytics event records that case.
                if (UserManager.isNeedUpdateUserInfo()) {
                    MobclickAgent.onEvent(CommUtils.getContext(),"帐户被踢出升级");
                    i.setClass(activity, LoginRegisterActivity.class);
                    i.putExtra("normal", true);
                } else {
                    // 用户登陆条件齐全
                    i.setAction(YinjiApplication.getmMainAction());
                }
            }
            if (list != null && list.size() > 0) {
                i.putExtra("notebookList", list);
                Storage.list = list;
            }
            if (mVersion != null){
                i.putExtra("newVersionUrl", mVersion.url);
                i.putExtra("versionInfo", mVersion.info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            i.setClass(activity, LoginRegisterActivity.class);
            i.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // 日夜间模式记录
        NightModeToggle.getState();
        activity.startActivity(i);
        activity.finish();
        System.gc();
    }

    private void checkNewVersion() {
        // Runs the version request off the main thread and reports back only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    VersionInfo info = DataManager.checkVersion();
                    // A non-empty url means an update is available: the whole VersionInfo goes as
                    // HAVE_NEW_VERSION. Otherwise only its info text goes as NO_NEW_VERSION.
                    if (info.url != null && !info.url.isEmpty()) {
                        sendMainHandlerMessage(HAVE_NEW_VERSION, info);
                    } else {
                        sendMainHandlerMessage(NO_NEW_VERSION, info.info
                        );
                    }
                } catch (IOException e) {
                    // A network failure is reported the same way as having no new version.
                    sendMainHandlerMessage(NO_NEW_VERSION,"当前版本是最新版");
                }
            }
        }.start();
    }

    /**
     * Builds a three-page guide pager. The page-change listener keeps the three dots and the
     * confirm button in step with the selected page.
     */
    private void initGuideFragment() {
        // 1.构造数据源
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideTwoFragment());
        fragments.add(new GuideThreeFragment());
        // 2.初始化adapter
        adapter = new SplashGuideAdapter(activity.getSupportFragmentManager());
        adapter.setFragment(fragments);
        // 3. viewPager绑定adapter
        activity.splash_view_pager.setAdapter(adapter);
        // 4.设置初始值
        activity.splash_view_pager.setCurrentItem(0);
        // 5.设置pagerChangeListener
        activity.splash_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                activity.guide_btn_ok.setVisibility(View.GONE);
                activity.ll_dot_parent.setVisibility(View.VISIBLE);
                // The dot for the selected page gets the solid shape and the others the ring. For
                // example, position 1 gives ring, solid, ring.
                if (position == 0) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity,R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if(position == 1) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if (position == 2) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    // On the last page (position 2) the confirm button shows and the dot row
                    // becomes INVISIBLE, so its space stays reserved. Going back to an earlier
                    // page reverses both through the first two lines of this method.
                    activity.guide_btn_ok.setVisibility(View.VISIBLE);
                    activity.ll_dot_parent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRemindService(Context context) {
        Intent intent = new Intent(context, RemindService.class);
        // Starts and then binds the service with the same Intent. The connection is built with the
        // user info as it is at this moment.
        context.startService(intent);
        remindConnection = new NoteServiceConnection(UserManager.getInstance().getUserInfo());
        context.bindService(intent, remindConnection, Context.BIND_AUTO_CREATE);
    }

    public void fetchSplashAD(ViewGroup container, View skipContainer, String appId, final String appKey,
                              int defaultResId) {
        //在后台获取token
        UserManager.getInstance().getToken(null);
        //在后台升级本地存储
        DataManager.updateDataForNewVersion();

        // The notebook request starts here, before the handshake, so the list may already be in
        // place by the time pageSkip runs.
        addData();
        //开屏权限申请完毕
        this.isOpenPermission = true;
        // If the fade-in already ended, this call is the second event and takes the next step
        // itself. Otherwise it leaves isOpenPermission set for onAnimationEnd.
        if (animEnd) {
            this.isOpenPermission = false;
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if(userInfo != null && userInfo.isVip == 1) {
                pageSkip();
            }else {
                loadSplashAd();
            }
        }
    }

    /**
     * 加载穿山甲开屏广告
     */
    private void loadSplashAd() {
        AdSlot adSlot = null;
        //1. 创建AdSlot
        if(mIsExpress) {
            //模板开屏需要传入期望广告view的宽、高
            adSlot = new AdSlot.Builder()
                    .setCodeId(YinjiApplication.getADSplashPosID())
                    .setExpressViewAcceptedSize(1080, 1920)
                    .build();
        } else {
            //自渲染开屏需要设置期望图片的大小
            adSlot = new AdSlot.Builder()
                    .setCodeId(YinjiApplication.getADSplashPosID())
                    .setImageAcceptedSize(1080,1920)
                    .build();
        }
        //请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                CommLog.e(String.valueOf(message));
                // A load error leaves the splash without an ad and moves on at once.
                pageSkip();
            }

            @Override
            public void onTimeout() {
                CommLog.e("开屏广告加载超时");
                pageSkip();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                CommLog.e("开屏广告请求成功");
                // A successful callback can still carry no ad. In that case the screen moves on
                // instead of waiting.
                if (splashAd == null) {
                    pageSkip();
                    return;
                }
                //获取SplashView
                View splashView = splashAd.getSplashView();
                // Moves on if there is no view to show, no container to show it in, or the
                // activity is already finishing.
                if (splashView == null || activity.container == null || activity.isFinishing()) {
                    pageSkip();
                    return;
                }
                // Clears the container first so only this splash view is shown in it.
                activity.container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                activity.container.addView(splashView);

                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        CommLog.e("开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        CommLog.e("开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        CommLog.e("开屏广告跳过");
                        // Both a user skip and the end of the ad countdown lead to pageSkip. If
                        // both fire, the finishing check there keeps it to one navigation.
                        pageSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        CommLog.e("开屏广告倒计时结束");
                        pageSkip();
                    }
                });

                // 4 为下载类广告
                if (splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    splashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }


                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }
}
