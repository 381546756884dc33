/*
 * Shows reminders in two pages held in a ViewPager, "valid" and "invalid", each a
 * RemindMyValidFragment. A cursor image slides under the tab labels, and the selected label is
 * drawn at full opacity while the other is at half. onCreate must run in order: InitView fills
 * fragmentList and finds the labels, initCursorPos divides by the list size and sets offset and
 * bmpw, and then initViewPager creates MyPageChangeListener. That listener copies offset and bmpw
 * when it is constructed. Tapping a label sets the pager's page, which triggers the same
 * onPageSelected animation as swiping.
 */
package com.weldario.mark.app.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.RemindListPagerAdapter;
import com.weldario.mark.app.controller.RemindListNewController;
import com.weldario.mark.app.fragment.RemindMyValidFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.ArrayList;

public class RemindListNewActivity extends BaseFragmentActivity {
    ViewPager mPager = null;
    ImageView remind_add;
    /**
     * Its size sets how wide each tab is in initCursorPos, so it must be filled before that method
     * runs.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private ImageView cursor;
    private int bmpw = 0; // 动画图片宽度
    private int offset = 0; // 动画图片偏移
    private int currIndex = 0; // 当前页卡编号
    TextView view_my;
    TextView view_other;

    private RemindListNewActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_remind_list_new);
        baseController = new RemindListNewController(this);
        InitView();
        initCursorPos();
        initViewPager();
        initEventListener();
    }

    public void InitView() {
        view_my = (TextView) this.findViewById(R.id.text_my);
        view_other = (TextView) this.findViewById(R.id.text_other);

        // The string selects which reminders each fragment shows; page 0 is valid and page 1 is
        // invalid.
        Fragment firstFragment = RemindMyValidFragment.newInstance("valid",this);
        Fragment secondFragment = RemindMyValidFragment.newInstance("invalid",this);

        fragmentList.add(firstFragment);
        fragmentList.add(secondFragment);
    }

    protected void initEventListener() {
        view_my.setOnClickListener(new txListener(0));
        view_other.setOnClickListener(new txListener(1));
    }

    /**
     * 初始化动画坐标
     */
    public void initCursorPos() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // The bitmap is decoded only to measure its width.
        bmpw = BitmapFactory.decodeResource(getResources(),
                R.mipmap.remindlist_cursor).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor within the first tab. For example, screen 1080, two tabs and a cursor
        // 60 wide give (540 - 60) / 2 = 240.
        offset = (screenW / fragmentList.size() - bmpw) / 2;// 计算偏移量

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);// 将动画图片偏移到正中间
        cursor.setImageMatrix(matrix);

    }

    public void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new RemindListPagerAdapter(getSupportFragmentManager(),
                fragmentList));
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new MyPageChangeListener());
    }

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The width of one tab, ignoring integer rounding. With the numbers above, 240 * 2 + 60 =
         * 540, so two is 1080.
         */
        int one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        // TranslateAnimation deltas are relative to the matrix offset already
                        // applied, so 0 is the first tab's position and one is the second's. For
                        // example, going from page 0 to page 1 slides from 0 to 540.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    view_my.setAlpha(1f);
                    view_other.setAlpha(0.5f);
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    view_my.setAlpha(0.5f);
                    view_other.setAlpha(1f);
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // Updated before the animation starts, so the next selection starts from this page.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // The slide takes 200 ms.
            animation.setDuration(200);
            cursor.startAnimation(animation);
        }

    }


    public class txListener implements View.OnClickListener {
        /**
         * The page index to show when this label is tapped: 0 for "my" and 1 for "other".
         */
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

}
