/*
 * Shows a swipeable pager of saved items, one NoteViewFragment per id in the id list from the
 * starting Intent, and keeps the title bar, info panel and template button in step with the page
 * on screen. onCreate binds views, reads the ids and start position, creates the controller and
 * the animator that shows and hides the top and bottom bars, builds the pager and, for users who
 * are not VIP, requests one banner ad. Page changes update index and call setNoteTitle, which
 * reloads mDataInfo for that position. A template change runs saveTemplate, then resetData, then
 * the NOTE_INIT_OK handler message and a pager rebuild, and runs setSaveTemplateName last when a
 * returned template name set the flag. Static flags and maps are shared across instances and are
 * reset or cleared by this activity's lifecycle.
 */
package com.weldario.app.note.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.compoment.TTAdManagerHolder;
import com.weldario.app.note.controller.NoteViewFragmentController;
import com.weldario.app.note.controller.NoteViewFragmentInitAnimator;
import com.weldario.app.note.fragment.NoteViewFragment;
import com.weldario.app.note.view.DislikeDialog;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareLoadUrlUtils;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NoteViewFragmentActivity extends BaseFragmentActivity {
    /**
     * Static, so other classes can read it; reset to true in every onCreate and checked by
     * setNoteTitle before the template button is shown.
     */
    public static boolean isShowTopAndBottom = true;

    /**
     * Static, so it can be set from elsewhere; onResume checks it and, when true, calls resetData
     * to reload the current item and rebuild the pager.
     */
    public static boolean SHOULD_GET_NOTE_AGIN = false;
    /**
     * Main-handler message code: processMainHandleMessage rebuilds the pager when it arrives after
     * resetData.
     */
    public static final int NOTE_INIT_OK = 12345;

    public static boolean SHOULD_GET_NOTE_TIME = false;
    /**
     * Static cache shared across instances; this activity only clears it in onDestroy.
     */
    public static HashMap<String, String> textCountMap = new HashMap<String, String>();
    /**
     * WebViews keyed by data id; goToPreview looks up the current item's view here to size the
     * preview, and onDestroy clears the map.
     */
    public static HashMap<String, WebView> viewMap = new HashMap<String, WebView>();

    //日历，显示时间
    public Calendar calCalendar;

    public boolean isNew = false;//是否是刚刚新建的note

    public static final int GET_MARK_LIST_SUCCESS = 12346;

    public static final int UPDATE_VIEW = 12347;
    public static final int UPDATE_FAIL = 12348;
    public static boolean SHOULD_GET_NOTE_TAG = false;
    public static boolean SHOULD_GET_NOTE_BOOK = false;

    /**
     * Data of the page on screen; replaced by initData, setNoteTitle and resetData, and may be a
     * NoteDataInfo, a FavoriteInfo or another BaseDataInfo.
     */
    public BaseDataInfo mDataInfo;

    public ShareLoadUrlUtils shareLoadUrlUtils;

    /**
     * Ids in pager order, taken from the starting Intent; the NOTE_INIT_OK handler replaces the
     * entry at index with the reloaded item's id.
     */
    public ArrayList<String> dataIds;

    public boolean isTheme = false;
    /**
     * Position of the current page in dataIds; -1 until initData finds the starting id, then
     * updated on each page selection.
     */
    public int index = -1;
    /**
     * When true, the next page selection logs no swipe event; onPageScrolled clears it once a drag
     * passes half the screen width.
     */
    public boolean isClicked = false;
    public String mBaseThemeName = "";
    public String mThemeName = "";

    public NoteViewFragmentInitAnimator noteViewFragmentInitAnimator;


    public ImageView iv_back;
    public ImageView diary_edit, iv_note_view_add_tag, iv_note_view_add_notebook, iv_note_view_share, iv_note_view_more;
    public TextView go_to_weixin, go_to_pengyouquan, go_to_sina, go_to_qq, go_to_qqzone;
    public TextView tv_share_cancel;
    public TextView tv_save_pic;
    public TextView tv_date;
    public TextView tv_week;
    public TextView tv_time;
    public TextView tv_calendar_china;
    public TextView tv_pic_share;
    public TextView tv_drift_bottle;
    public LinearLayout ll_pic_operate;

    public TextView info_set_top;
    public TextView info_set_desktop;
    public TextView info_copy_note;
    public TextView info_copy_text;
    public TextView info_send_short_cut;
    public TextView info_delete;
    public TextView info_edit_collect_title;
    public TextView info_mark_num;

    public TextView info_note_time;
    public TextView info_note_edit_time;
    public TextView info_text_count;
    public TextView tv_collect_cancel;
    public ImageView iv_pick_exit;
    public TextView info_collect_delete;

    public LinearLayout ll_picker_time;

    public ImageView iv_change_template;

    private AnimationDrawable animationDrawable;
    private ImageView animationIV;

    private TextView diary_title;

    private ViewPager mViewpager;

    public ImageView iv_save_create_time;
    public TextView tv_cancel, tv_pick_date, tv_pick_time;
    private NoteViewPagerAdapter noteViewPagerAdapter;

    public TemplateSelectLayoutManager templateSelectLayoutManager;

    /**
     * Set when a template name comes back for request code 1120, so that the NOTE_INIT_OK handler
     * re-initializes the template selector once after the reload.
     */
    private boolean shouldInitTemplateFragment;

    /**
     * Feeds the pager one NoteViewFragment per id; the list is held by reference, so pages are
     * built from dataIds as it stands when the pager asks for them.
     */
    private class NoteViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> ids;

        public NoteViewPagerAdapter(FragmentManager fm, ArrayList<String> ids) {
            super(fm);
            this.ids = ids;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets the bar-visibility and load-finished callbacks before the
            // pager uses it.
            Fragment fragment = NoteViewFragment.create(position,ids);
            setTopListener(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager.
            return ids == null ? 0 : ids.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs an analytics event each time the viewer opens.
        MobclickAgent.onEvent(NoteViewFragmentActivity.this,"查看笔记浏览页");

        // The theme must be set before setContentView so the layout is inflated with the current
        // day or night theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        isShowTopAndBottom = true;
        setContentView(R.layout.act_fargment_note_view);
        // initView must run first: setFragmentViewpager and the page listener use mViewpager, and
        // setNoteTitle uses the bound text and image views. initData may call finish(), but
        // onCreate still runs to its end.
        initView();
        initData();
        shareLoadUrlUtils = new ShareLoadUrlUtils(this);
        // The controller is created before the animator, which takes it as a constructor argument.
        baseController = new NoteViewFragmentController(this);

        // Builds a class name from the app's package name, loads it by reflection with a
        // constructor taking this activity, and adds the instance to otherControllers; any
        // failure, such as the class not existing, is printed and skipped.
        String className = getPackageName();
        if (!className.equals("")) {
            try {
                Class<?> clz = Class.forName(className + ".controller.NoteViewFragmentController");
                Constructor<?> contructor = clz.getConstructor(NoteViewFragmentActivity.class);
                Object obj = contructor.newInstance(this);
                otherControllers.add((BaseController) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        noteViewFragmentInitAnimator = new NoteViewFragmentInitAnimator(this, (NoteViewFragmentController) baseController);
        setFragmentViewpager();
        initFragmentViewPagerListener();

        //初始化穿山甲广告
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The ad is requested only when there is no user info or isVip is not 1; initTTSDKConfig
        // must run first because it sets the container and ad loader that loadExpressAd uses.
        if(userInfo == null || userInfo.isVip != 1) {
            initTTSDKConfig();
            loadExpressAd(YinjiApplication.getADBannerPosID());
        }
    }

    /**
     * 初始化头条穿山甲sdk
     */
    private FrameLayout mExpressContainer;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private TTAdDislike mTTAdDislike;
    private boolean mHasShowDownloadActive = false;
    /**
     * Binds the banner container and creates the ad loader with this Activity as context, then
     * asks the SDK holder to request permissions if needed.
     */
    private void initTTSDKConfig() {
        mExpressContainer = (FrameLayout) this.findViewById(R.id.bannerContainer);
        //创建TTAdNative对象,banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
    }
    /**
     * 单独填充广告布局--模板banner广告
     */
    private void loadExpressAd(String codeId) {
        // Clears any earlier banner before a new request; the accepted width is the full screen
        // width converted from pixels, and the height is 200 pixels converted the same way.
        mExpressContainer.removeAllViews();
        int expressViewWidth = ScreenUtils.px2dip(this, ScreenUtils.getScreenWidth(this));
        int expressViewHeight = ScreenUtils.px2dip(this, 200);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .build();
        //请求广告，异步处理结果回调
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // On an error the container is emptied, so no earlier banner stays visible.
            @Override
            public void onError(int i, String s) {
                //模版banner容器
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used, matching the request for one ad.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // 30 * 1000, so 30000 ms, is passed as the slide interval.
                mTTAd.setSlideIntervalTime(30*1000);
                // Listeners are bound before render() so the render-success callback can place the
                // view.
                bindAdListener(mTTAd);
                if (mTTAd != null) {
                    mTTAd.render();
                }
            }
        });
    }
    /**
     * Hooks render, dislike and, for download-type ads, download events onto the loaded ad.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }
            @Override
            public void onAdShow(View view, int type) {
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                CommLog.e("渲染成功");
                //模版banner容器
                mExpressContainer.removeAllViews();
                // Together with the removeAllViews call just above, this leaves only the newly
                // rendered view in the container.
                mExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Ads whose interaction type is not download get no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flips to true on the first progress report and stays true; nothing in this class
                // resets it.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }
            @Override
            public void onInstalled(String fileName, String appName) {
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }
    /**
     * 设置广告的不喜欢
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // This activity only passes false, so the default dislike dialog below is what runs here;
        // the custom branch needs a non-empty filter-word list or does nothing.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {

                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(NoteViewFragmentActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }
            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {

            }
        });
    }

    /**
     * Value holder pairing a banner size name with its width, height and ad code id.
     */
    public static class AdSizeModel {
        public String adSizeName;
        public int width;
        public int height;
        public String codeId;

        public AdSizeModel(String adSizeName, int width, int height, String codeId) {
            this.adSizeName = adSizeName;
            this.width = width;
            this.height = height;
            this.codeId = codeId;
        }
    }
    private List<AdSizeModel> mBannerAdSizeModelList;

    /**
     * Selection updates index and the title bar, and scrolling decides whether the next selection
     * counts as a swipe.
     */
    private void initFragmentViewPagerListener() {
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // The analytics call and index update run on a background task; setNoteTitle
                // touches views, so it is posted back to the UI thread.
                AsyncTaskUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!isClicked) {
                            MobclickAgent.onEvent(CommUtils.getContext(),"详情页左右滑动");
                            CommLog.e("NoteViewFragmentActivity:","详情页左右滑动");
                            isClicked = false;
                        }
                        // index is written here off the UI thread and read by resetData and the
                        // handler on the UI thread.
                        index = position;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNoteTitle(position);
                            }
                        });
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // Example: on a 1080-pixel-wide screen, a drag offset above 540 pixels clears
                // isClicked.
                if (positionOffsetPixels > ScreenUtils.getScreenWidth(NoteViewFragmentActivity.this) / 2)
                    isClicked = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reads the ids and start id from the Intent. Example: ids [a, b, c] with dataId b gives index
     * 1; a dataId not in the list gives -1, and the range check finishes the activity. Without an
     * id list a failure toast is shown before finishing.
     */
    private void initData() {
        isNew = getIntent().getBooleanExtra("isNew", false);
        dataIds = getIntent().getStringArrayListExtra("dataIds");
        if (dataIds != null) {
            String dataId = getIntent().getStringExtra("dataId");
            index = dataIds.indexOf(dataId);
        } else {
            CommUtils.showToast(getResources().getString(R.string.note_look_failure));
            finish();
            return;
        }

        if (index >= dataIds.size() || index < 0) {
            finish();
        } else {
            mDataInfo = DataManager.getDataInfoById(dataIds.get(index));
        }
    }

    /**
     * Binds the view fields and starts the loading animation, which the loadFinish callback set in
     * setTopListener stops.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //日历，显示时间
        calCalendar = Calendar.getInstance();

        animationIV = (ImageView) findViewById(R.id.animationIV);
        // The image's drawable is cast to AnimationDrawable, so the layout must give animationIV
        // an animation-list drawable.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();

        mViewpager = (ViewPager) findViewById(R.id.ll_fragment_note_viewpager);
        diary_edit = (ImageView) findViewById(R.id.diary_edit);
        iv_note_view_add_tag = (ImageView) findViewById(R.id.iv_note_view_add_tag);
        iv_note_view_add_notebook = (ImageView) findViewById(R.id.iv_note_view_add_notebook);
        iv_note_view_share = (ImageView) findViewById(R.id.iv_note_view_share);
        iv_note_view_more = (ImageView) findViewById(R.id.iv_note_view_more);

        diary_title = (TextView) findViewById(R.id.diary_title);

        info_send_short_cut = (TextView) findViewById(R.id.info_send_short_cut);
        info_copy_note = (TextView) findViewById(R.id.info_copy_note);
        info_copy_text = (TextView) findViewById(R.id.info_copy_text);

        info_note_edit_time = (TextView) findViewById(R.id.info_note_edit_time);
        info_note_time = (TextView) findViewById(R.id.info_note_time);
        info_text_count = (TextView) findViewById(R.id.info_text_count);

        info_set_top = (TextView) findViewById(R.id.info_set_top);
        info_set_desktop = (TextView) findViewById(R.id.info_set_desktop);
        info_delete = (TextView) findViewById(R.id.info_delete);

        info_edit_collect_title = (TextView) findViewById(R.id.info_edit_collect_title);
        info_mark_num = (TextView) findViewById(R.id.info_mark_num);
        info_collect_delete = (TextView) findViewById(R.id.info_collect_delete);
        tv_collect_cancel = (TextView) findViewById(R.id.tv_collect_cancel);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        //分享
        go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
        go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
        go_to_sina = (TextView) findViewById(R.id.go_to_sina);
        go_to_qq = (TextView) findViewById(R.id.go_to_qq);
        go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);
        tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);
        tv_save_pic = (TextView) findViewById(R.id.tv_save_pic);
        tv_pic_share = (TextView) findViewById(R.id.tv_pic_share);
        tv_drift_bottle = (TextView) findViewById(R.id.tv_drift_bottle);
        ll_pic_operate = (LinearLayout) findViewById(R.id.ll_pic_operate);
        //创建时间
        ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
        iv_pick_exit = (ImageView) findViewById(R.id.iv_pick_exit);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_calendar_china = (TextView) findViewById(R.id.tv_calendar_china);
        iv_save_create_time = (ImageView) findViewById(R.id.iv_save_create_time);
        tv_pick_date = (TextView) findViewById(R.id.tv_pick_date);
        tv_pick_time = (TextView) findViewById(R.id.tv_pick_time);
        iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When keycodeBack() returns false, super.onKeyDown is skipped and false is returned,
            // so the default back action that finishes the activity does not run.
            if (!noteViewFragmentInitAnimator.keycodeBack()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The maps are static, so clearing them here also clears what other instances stored.
        if (textCountMap != null)
            textCountMap.clear();
        if (viewMap != null)
            viewMap.clear();

        // Releases the banner ad, if one loaded.
        if(mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs once per setting of the flag, which is cleared right after.
        if (SHOULD_GET_NOTE_AGIN) {
            resetData();
            SHOULD_GET_NOTE_AGIN = false;
        }
        // Called for its side effect; the returned value is ignored here.
        noteViewFragmentInitAnimator.keycodeBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 重置数据
     */
    public void resetData() {
        mDataInfo = DataManager.getDataInfoById(dataIds.get(index));
        sendMainHandlerMessage(NOTE_INIT_OK, 0);
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            // With no data reloaded, the pager is left as it is.
            case NOTE_INIT_OK:
                if (mDataInfo == null)
                    return;
                noteViewFragmentInitAnimator.hide();

                // Replaces the id at index with the reloaded item's id before rebuilding, so the
                // page is built from that id; example: ids [a, b, c], index 1 and reloaded id b2
                // give [a, b2, c].
                dataIds.remove(index);
                dataIds.add(index, mDataInfo.dataId);
                setFragmentViewpager();

                // Only after a template name came back for request code 1120; the flag is cleared
                // first so the selector is re-initialized once.
                if(shouldInitTemplateFragment) {
                    shouldInitTemplateFragment = false;
                    setSaveTemplateName();
                }
                break;
            case GET_MARK_LIST_SUCCESS:
                // msg.obj must be an ArrayList of FavoriteInfo or null; null leaves the panel
                // unchanged.
                ArrayList<FavoriteInfo> arrayList = (ArrayList<FavoriteInfo>) msg.obj;
                if (arrayList == null)
                    return;
                info_mark_num.setText(getString(R.string.favorite_mark_list_number, arrayList.size()));
                noteViewFragmentInitAnimator.selectMoreCollectInformation(true);
                break;
            default:
                break;
        }
    }

    /**
     * A new adapter is created on each call, so every rebuild starts from the current dataIds and
     * returns to index.
     */
    private void setFragmentViewpager() {
        noteViewPagerAdapter = new NoteViewPagerAdapter(getSupportFragmentManager(), dataIds);
        mViewpager.setAdapter(noteViewPagerAdapter);
        mViewpager.setCurrentItem(index);
        setNoteTitle(index);
    }

    /**
     * 设置界面Title
     * @param position 当前页位置
     */
    private void setNoteTitle(final int position) {
        // An index outside dataIds finishes the activity. Otherwise the loaded item's category
        // picks which controls show: 1009 blanks the title and hides edit, 1006 shows the
        // collection title and hides edit, picture and template controls, and 1001 uses the item's
        // own title.
        if (position < 0 || !(dataIds.size() > position))
            finish();
        else {
            mDataInfo = DataManager.getDataInfoById(dataIds.get(position));
            if (mDataInfo == null)
                return;
            info_set_desktop.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mDataInfo.dataCategory) && mDataInfo.dataCategory.equals("1009")) {
                diary_title.setText("");
                diary_edit.setVisibility(View.GONE);
            }
            else if(!TextUtils.isEmpty(mDataInfo.dataCategory) && mDataInfo.dataCategory.equals("1006")) {
                diary_title.setText(getResources().getString(R.string.collection_title));
                diary_edit.setVisibility(View.GONE);
                ll_pic_operate.setVisibility(View.GONE);
                iv_change_template.setVisibility(View.GONE);
                // The mark count is hidden only for a FavoriteInfo whose cached value is "0".
                if (mDataInfo instanceof FavoriteInfo) {
                    if ("0".equals(((FavoriteInfo) mDataInfo).cached))
                        info_mark_num.setVisibility(View.GONE);
                    else
                        info_mark_num.setVisibility(View.VISIBLE);
                }
            }
            //随手记详情
            else if (!TextUtils.isEmpty(mDataInfo.dataCategory) && mDataInfo.dataCategory.equals("1001")) {
                if (mDataInfo instanceof NoteDataInfo) {
                    if (((NoteDataInfo) mDataInfo).ntype != null && !((NoteDataInfo) mDataInfo).ntype.isEmpty() && !((NoteDataInfo) mDataInfo).ntype.equals("note")) {
                        isTheme = true;
                        mBaseThemeName = ((NoteDataInfo) mDataInfo).ntype;
                        mThemeName = ((NoteDataInfo) mDataInfo).templateName;
                        if(!TextUtils.isEmpty(mBaseThemeName) && mBaseThemeName.equals("TodoTheme")){
                            info_set_desktop.setVisibility(View.VISIBLE);
                        } else {
                            info_set_desktop.setVisibility(View.GONE);
                        }
                        hideTemplateButton();
                        for (String name : EditorConst.THEME_NAME) {
                            if (name.equals(mBaseThemeName)) {
                                if (isShowTopAndBottom)
                                    showTemplateButton();
                            }
                        }
                    } else {
                        // Plain notes show the template button only while the top and bottom bars
                        // are visible.
                        if (isShowTopAndBottom)
                            showTemplateButton();
                        else
                            hideTemplateButton();
                        isTheme = false;
                    }
                }
                diary_title.setText(mDataInfo.dataTitle);
                diary_edit.setVisibility(View.VISIBLE);
                ll_pic_operate.setVisibility(View.VISIBLE);
                iv_note_view_add_notebook.setVisibility(View.VISIBLE);
            }
            String strTime = CommUtils.formatDate(mDataInfo.createTime,getResources().getString(R.string.year_month_day_hour_sec));
            info_note_time.setText(getString(R.string.info_time, strTime));

            // A zero or negative edit time is replaced by the create time on the data object
            // itself, so the edit line shows the create time instead of an unset value.
            if (mDataInfo.editTime <= 0) {
                mDataInfo.editTime = mDataInfo.createTime;
            }

            String editTime = CommUtils.formatDate(mDataInfo.editTime,getResources().getString(R.string.year_month_day_hour_sec));
            info_note_edit_time.setText(getString(R.string.info_edit_time, editTime));
        }
    }

    /**
     * Acts only on a real state change; clearing the animation first stops any running animation
     * on the button before its visibility changes.
     */
    private void showTemplateButton() {
        if (iv_change_template.getVisibility() == View.GONE) {
            iv_change_template.clearAnimation();
            iv_change_template.setVisibility(View.VISIBLE);
        }
    }

    private void hideTemplateButton() {
        if (iv_change_template.getVisibility() == View.VISIBLE) {
            iv_change_template.clearAnimation();
            iv_change_template.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment's hide and show requests drive the animator's bars, and its load-finished call
     * stops and hides the loading animation.
     */
    private void setTopListener(Fragment fragment) {
        ((NoteViewFragment) fragment).setTopBottomHiddenListener(new NoteViewFragment.TopBottomHiddenListener() {

            @Override
            public void hidden() {
                noteViewFragmentInitAnimator.showTopAndBottom(false);
            }

            @Override
            public void showTop() {
                noteViewFragmentInitAnimator.showTopAndBottom(true);
            }

            @Override
            public void loadFinish() {
                animationDrawable.stop();
                animationIV.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the picture preview for the given activity's current item. The width comes from that
     * item's WebView in viewMap. The template name falls back to TheOne when the item is not a
     * NoteDataInfo or its templateName is null or empty, for example for a FavoriteInfo.
     */
    public void goToPreview(String flag,NoteViewFragmentActivity activity){

        int dp = CommUtils.setWebviewWidth(activity, viewMap.get(activity.mDataInfo.dataId));

        Intent mintent = new Intent(activity, PreviewPictureActivity.class);
        String mTemplateName = (activity.mDataInfo instanceof NoteDataInfo) ? ((NoteDataInfo) activity.mDataInfo).templateName:"";
        mTemplateName = (mTemplateName != null && mTemplateName.length() > 0) ? mTemplateName : "TheOne";
        mintent.putExtra("shareDataInfo", activity.mDataInfo);
        mintent.putExtra("shareTemplate", mTemplateName);
        mintent.putExtra("tag", flag);
        mintent.putExtra("dp", dp);

        activity.startActivity(mintent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1120 carries a template name; an empty name changes nothing, otherwise the
        // flag is set before saving so the selector is refreshed after the reload.
        if(requestCode==1120 && data != null) {
            String templateName = data.getStringExtra("template_save_name");
            if (!TextUtils.isEmpty(templateName)) {
                shouldInitTemplateFragment = true;
                saveTemplate(templateName);
            }
        } else if(requestCode==1121 && data != null) {
            String theme = data.getStringExtra("mBaseTheme");
            String template = data.getStringExtra("mThemeName");

            // Missing extras keep the current theme and template names; the template name is saved
            // either way.
            if (theme != null)
                mBaseThemeName = theme;
            if (template != null)
                mThemeName = template;
            saveTemplate(mThemeName);
        } else if (requestCode == 10100) {
            // Share results are passed to the shared QQ share listener; the three listed result
            // codes are also handed to handleResultData.
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareContentUtils.QQShareListener);
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, ShareContentUtils.QQShareListener);
            }
        }
    }

    /***
     * 修改为已存在的字模，进行保存
     */
    public void setSaveTemplateName() {
        // Does nothing until templateSelectLayoutManager has been set.
        if(templateSelectLayoutManager == null) {
            return;
        }

        // Resets the indicator's shared static page position to 0 before re-initialization.
        ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
        if (isTheme == true) {
            templateSelectLayoutManager.setSomeSetName(mBaseThemeName, mThemeName);
        } else {
            // In the non-theme branch mDataInfo is cast to NoteDataInfo, so this path expects a
            // note item.
            if (((NoteDataInfo) mDataInfo).templateName != null) {
                templateSelectLayoutManager.setSomeSetName(((NoteDataInfo) mDataInfo).templateName);
            }
        }
        templateSelectLayoutManager.initTemplateFragment();
    }

    /***
     * 保存已修改过的模板名称
     * @param templateName 模板名称
     */
    public void saveTemplate(String templateName) {
        // Only note items carry a template name; for other items nothing is saved or reloaded.
        if (mDataInfo instanceof NoteDataInfo) {
            ((NoteDataInfo) mDataInfo).templateName = templateName;
            // Flags the application to reload notes, starts the asynchronous save, then reloads
            // this item and rebuilds the pager through resetData.
            YinjiApplication.should_load_note_again = true;
            NoteManager.asyncUpdateNote((NoteDataInfo) mDataInfo);
            resetData();
        }
    }

}
