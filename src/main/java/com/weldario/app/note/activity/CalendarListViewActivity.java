/*
 * Calendar screen that lays out month pages, a time-picker panel and a theme panel. onCreate reads
 * the "from" extra, defaulting to "diary", and binds the views, which must happen before the rest
 * of its steps. It then works out the pager position of the current month relative to mMinMonth.
 * Next it creates a CalendarListViewController and tries to build a second controller by
 * reflection from the app's package name. Last, it fills in the year and month labels, the month
 * illustration and the title date. The back key closes an open animated panel before the screen
 * finishes with a fade transition. A scan result in onActivityResult opens the scanned text in
 * WebViewActivity.
 */
package com.weldario.app.note.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.CalendarListViewController;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.lunarcalendar.CalendarListMonth;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.app.unit.view.WrapContentHeightViewPager;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;

import java.util.Calendar;

/**
 *@Desc：日历列表界面
 */
public class CalendarListViewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Twelve illustrations in January-to-December order, indexed by CommUtils.getMonthOfIndex for
     * the shown month label, so that value must fall in 0..11.
     */
    public final static int[] MONTH_ILLUSTRATION_RES_ID = new int[]{
            R.mipmap.calendar_january,R.mipmap.calendar_february,R.mipmap.calendar_march,
            R.mipmap.calendar_april,R.mipmap.calendar_may,R.mipmap.calendar_june,
            R.mipmap.calendar_july,R.mipmap.calendar_august,R.mipmap.calendar_september,
            R.mipmap.calendar_october,R.mipmap.calendar_november,R.mipmap.calendar_december,
    };

    /**
     * Earliest month the index math counts from; index 0 is month 0 of its year.
     */
    public CalendarListMonth mMinMonth = new CalendarListMonth(2000,0,1);
    public WrapContentHeightViewPager cal_view_pager;
    public CalendarPageAdapter pageAdapter;
    /**
     * Pager position of the month on screen; mViewPagerPreItem starts equal to it.
     */
    public int mCurrentMonthPosition = 0;
    public int mViewPagerPreItem = 0;
    public TextView year;
    public TextView month;
    public TextView today;
    public RecyclerView mDayDataContainer;   //视图：日历视图
    public LinearLayout encrypted_tips_container;  //视图：密码日历视图
    public RelativeLayout calendar_beauty_top;  //视图：月份、切换日历视图
    public LinearLayout act_calendar_weekday_label;  //视图：星期一到星期天标签
    public TextView create_crash;  //修改：按钮

    public TextView date_select;      //视图：精选日
    public LinearLayout ll_main_parent;  //视图：主界面
    public ValueAnimatorHelper layoutMainCalendar, layoutMainTheme; //视图：日期选择，主题更改
    public LinearLayout ll_picker_time;    //视图：时间选择器
    public ImageView iv_pick_exit;         //视图：时间选择退回按钮
    public TextView tv_date;               //视图：时间选择：日
    public TextView tv_week;               //视图：时间选择：星期
    public TextView tv_time;               //视图：时间选择：时间
    public TextView tv_calendar_china;    //视图： 时间选择：农历
    public TextView tv_picker_today;      //视图：时间选择：今天
    public ImageView iv_goto_sel_time;    //视图：时间选择：前往按钮
    public ImageView iv_theme_more;       //视图：主题：更多按钮
    public TextView tv_theme_story;       //视图：主题：故事
    public TextView tv_theme_diary;       //视图：主题：日记
    public TextView tv_theme_to_do_list;  //视图：主题：待办
    public TextView tv_theme_card;        //视图：主题：卡片
    public TextView tv_theme_number;      //视图：主题：数字
    public TextView tv_title;             //视图：标签名称：标题
    public ImageView iv_write_note;       //视图：标签名称：写日志
    public LinearLayout mMonthIllustration;//视图：月份图例
    /**
     * Defaults to "diary" and is overwritten from the "from" extra; initView shows the write-note
     * and template buttons only for "diary".
     */
    public String mFromType = "diary"; //来源
    public ImageView iv_template;       //视图：标签名称：写日志：模板



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面主题样式
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_calendar_list_view);

        // The extra is read before initView because initView compares mFromType, and the null
        // fallback keeps that comparison from failing.
        mFromType = getIntent().getStringExtra("from");
        if (mFromType == null) {
            mFromType = "diary";
        }
        initView();
        mCurrentMonthPosition = getIndexOfCurrentMonth();
        mViewPagerPreItem = mCurrentMonthPosition;

        // baseController and otherControllers are held by BaseActivity; the controller
        // constructors receive this activity.
        baseController = new CalendarListViewController(this);
        // The class name is built from the runtime package name. If the class is absent, or has no
        // constructor taking this activity, the exception is printed and the screen carries on
        // with only baseController.
        String controllerPath = getPackageName();
        if (!controllerPath.equals("")) {
            try {
                Class<?> clazz = Class.forName(controllerPath + ".controller.CalendarListViewController");
                BaseController controller = (BaseController) clazz.getConstructor(CalendarListViewActivity.class).newInstance(this);
                otherControllers.add(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The year and month labels are derived from the current month's pager position.
        String yearNum = DateUtil.getYearByAdapterPos(mCurrentMonthPosition, "2000");
        String monthNum = DateUtil.getMonthByAdapterPos(this, mCurrentMonthPosition);
        year.setText(getResources().getString(R.string.calendar_top_year, yearNum));
        month.setText(monthNum);
        // parseInt only tests whether the month label is numeric. A non-numeric label is shrunk to
        // 20sp and cut to its first three characters, so "September" shows as "Sep".
        try {
            Integer.parseInt(monthNum);
        } catch (Exception e) {
            month.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            month.setText(monthNum.substring(0,3));
        }
        mMonthIllustration.setBackgroundResource(MONTH_ILLUSTRATION_RES_ID[CommUtils.getMonthOfIndex(monthNum)]);
        /* 加载标题行日期 */
        long timeInMillis = System.currentTimeMillis();
        String titleDate = CommUtils.formatDate(timeInMillis,getResources().getString(R.string.year_month_day));
        tv_title.setText(titleDate);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        cal_view_pager = (WrapContentHeightViewPager) findViewById(R.id.cal_view_pager);
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        today = (TextView) findViewById(R.id.today);
        create_crash = (TextView) findViewById(R.id.create_crash);
        create_crash.setOnClickListener(this);
        mDayDataContainer = (RecyclerView) findViewById(R.id.day_data_container);
        encrypted_tips_container = (LinearLayout) findViewById(R.id.encrypted_tips_container);
        calendar_beauty_top = (RelativeLayout) findViewById(R.id.calendar_beauty_top);
        ll_main_parent = (LinearLayout) findViewById(R.id.ll_main_parent);
        act_calendar_weekday_label = (LinearLayout) findViewById(R.id.act_calendar_weekday_label);
        mMonthIllustration = (LinearLayout) findViewById(R.id.ll_month_illustration);

        date_select = (TextView) findViewById(R.id.date_select);
        ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
        iv_pick_exit = (ImageView) findViewById(R.id.iv_pick_exit);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_calendar_china = (TextView) findViewById(R.id.tv_calendar_china);
        iv_goto_sel_time = (ImageView) findViewById(R.id.iv_goto_sel_time);
        tv_picker_today = (TextView) findViewById(R.id.tv_picker_today);
        iv_write_note = (ImageView) findViewById(R.id.iv_write_note);
        iv_template = (ImageView) findViewById(R.id.iv_template);

        // These four views are used only inside the two ValueAnimatorHelper instances built below.
        View view_masking = findViewById(R.id.view_masking);
        View view_theme_bg = findViewById(R.id.view_theme_bg);
        LinearLayout calendar_time_picker = (LinearLayout) findViewById(R.id.calendar_time_picker);
        LinearLayout layout_main_theme = (LinearLayout) findViewById(R.id.layout_main_theme);
        iv_theme_more = (ImageView) findViewById(R.id.iv_theme_more);
        tv_theme_story = (TextView) findViewById(R.id.tv_theme_story);
        tv_theme_diary = (TextView) findViewById(R.id.tv_theme_diary);
        tv_theme_to_do_list = (TextView) findViewById(R.id.tv_theme_to_do_list);
        tv_theme_card = (TextView) findViewById(R.id.tv_theme_card);
        tv_theme_number = (TextView) findViewById(R.id.tv_theme_number);
        // The write-note and template buttons appear only when the screen was opened from the
        // diary.
        if (mFromType.equals("diary")) {
            iv_write_note.setVisibility(View.VISIBLE);
            iv_template.setVisibility(View.VISIBLE);
        } else {
            iv_write_note.setVisibility(View.GONE);
            iv_template.setVisibility(View.GONE);
        }
        // Each helper pairs a panel with its background or mask view, and its open state decides
        // what the back key does.
        layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_theme_bg);
        layoutMainCalendar = new ValueAnimatorHelper(calendar_time_picker, view_masking);
        pageAdapter = new CalendarPageAdapter(this);
    }

    /**
     * 获取当前月的索引
     * 索引=月份+(总年-最小年)*12
     */
    public int getIndexOfCurrentMonth(){
        // Reads today's year and 0-based month from the system clock and converts them with
        // getIndexOfMonth.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return getIndexOfMonth(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH));
    }

    /**
     * 获取月份对应的索引
     * 索引=月份+(总年-最小年)*12
     */
    public int getIndexOfMonth(int year, int month){
        // Calendar.MONTH is 0-based. Example: month 4 in the third year after mMinMonth's year
        // gives 4 + 3 * 12 = 40. Years before the minimum year give negative indexes.
        return month + (year - mMinMonth.getYear()) * 12;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, and a view id matches at most one of them.
        int id = v.getId();
        /* 返回按钮 */
        if(id == R.id.iv_back){
            onBack();
        }
        /* 生成时光按钮 */
        if(id == R.id.create_crash){
            createCrash();
        }
        /* 条目-清空 */
        if(id == R.id.iv_clear){
            encrypted_tips_container.removeAllViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 退出 */
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Each back press closes at most one panel, the theme panel first and then the time
            // picker. The screen finishes only when neither panel is open.
            if(layoutMainTheme.getIsOpenChangeLayout()){
                layoutMainTheme.showChangeLayout(false);
                return false;
            }
            if(layoutMainCalendar.getIsOpenChangeLayout()){
                layoutMainCalendar.showChangeLayout(false);
                return false;
            }
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    public void onBack(){
        // overridePendingTransition comes after finish so the fade replaces the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }

    /**
     * 生成时光按钮
     */
    private void createCrash() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(1000);
        // Slides the main layout up by the top bar's height minus the weekday row's height over
        // one second. With a 300px bar and a 60px row, it ends at -240.
        ObjectAnimator creckAnimator = ObjectAnimator.ofFloat(ll_main_parent, "translationY",
                0, -(calendar_beauty_top.getHeight() - act_calendar_weekday_label.getHeight())).setDuration(1000);
        creckAnimator.start();
        // The listener, added after start, also copies each animated value into translationY.
        creckAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                ll_main_parent.setTranslationY(currentValue);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码跳转返回
        if (requestCode == 10005 && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle == null){
                return;
            }else if (bundle.getInt("result_type") == 1) {
                String text = bundle.getString("result_string");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("dataUrl", text);
                intent.putExtra("dataTitle", "");
                startActivity(intent);
            } else if(bundle.getInt("result_type") == 2){
                CommUtils.showToast(getResources().getString(R.string.collection_analysis_code_failure));
            }
        }
    }

    /**
     * 设置标题时间
     */
    public void setTitleDate(long timeInMillis) {
        // Uses the same format as the title set in onCreate, so callers can move the title to
        // another day.
        String titleDate = CommUtils.formatDate(timeInMillis,getResources().getString(R.string.year_month_day));
        tv_title.setText(titleDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Indexes below 3, negatives included, give 1 and all others give 2; so 0, 1 and 2 map to 1
     * and 3 maps to 2.
     */
    public int getStarType(int index){
        if(index < 3)
            return 1;
        return 2;
    }
}
