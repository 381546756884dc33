package com.weldario.app.note.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.MarkViewController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.MarkDataInfo;

public class MarkViewActivity extends BaseActivity {
    public ValueAnimatorHelper layoutMarkShare;
    public ImageView mark_edit;

    public TextView go_to_weixin;
    public TextView go_to_pengyouquan;
    public TextView go_to_sina;
    public TextView go_to_qq;
    public TextView go_to_qqzone;
    public TextView tv_share_cancel;
    public ImageView iv_mark_view_share;
    public ImageView iv_mark_view_delete;
    private ImageView iv_back;

    public MarkDataInfo markDataInfo;

    public DiaryViewer mContainer;

    public boolean isShowTopAndBottom;
    private RelativeLayout rl_view_bottom;
    private int bottomHeight;
    ScaleAnimation animationHide;
    ScaleAnimation animationShow;
    public ImageView animationIV;
    public AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_mark_view);
        markDataInfo = (MarkDataInfo) getIntent().getSerializableExtra("markinfo");
        initView();
        scaleShowHideTop();
        bottomHeight = CommUtils.getMeasureHeight(rl_view_bottom);
        baseController = new MarkViewController(this);
        showTopAndBottom(false);

    }

    private void initView() {
        mContainer = (DiaryViewer) findViewById(R.id.mark_view_container);
        animationIV = (ImageView) findViewById(R.id.animationIV);
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        rl_view_bottom = (RelativeLayout) findViewById(R.id.rl_view_bottom);
        LinearLayout layoutDiaryShare = (LinearLayout) findViewById(R.id.layout_diary_share);
        View viewBg = findViewById(R.id.view_bg);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mark_edit = (ImageView) findViewById(R.id.mark_edit);
        go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
        go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
        go_to_sina = (TextView) findViewById(R.id.go_to_sina);
        go_to_qq = (TextView) findViewById(R.id.go_to_qq);
        go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);
        tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);
        findViewById(R.id.ll_pic_operate).setVisibility(View.GONE);
        iv_mark_view_share = (ImageView) findViewById(R.id.iv_mark_view_share);
        iv_mark_view_delete = (ImageView) findViewById(R.id.iv_mark_view_delete);
        layoutMarkShare = new ValueAnimatorHelper(layoutDiaryShare, viewBg);
        mContainer.setOnTouchListener(new MyOnTouch());
    }


    public void showTopAndBottom(boolean isShow) {
        isShowTopAndBottom = isShow;
        hideImage(iv_back, isShow);
        hideImage(mark_edit, isShow);
        iv_back.setClickable(isShowTopAndBottom);
        mark_edit.setClickable(isShowTopAndBottom);

        rl_view_bottom.clearAnimation();
        if (isShow) {
            rl_view_bottom.animate().translationX(0).translationY(0);
            rl_view_bottom.animate().alpha(1);
        } else {
            rl_view_bottom.animate().translationX(0).translationY(bottomHeight);
            rl_view_bottom.animate().alpha((float) 0.5);
        }
    }

    private void hideImage(ImageView imageView, boolean isShow) {
        imageView.clearAnimation();
        if (isShow) {
            imageView.startAnimation(animationShow);
        } else {
            imageView.startAnimation(animationHide);
        }
    }

    public void scaleShowHideTop() {
        animationShow = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationShow.setDuration(300);
        animationShow.setFillAfter(true);
        animationShow.setInterpolator(new OvershootInterpolator());
        animationHide = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationHide.setDuration(300);
        animationHide.setFillAfter(true);
    }

    private int sy = -1;
    private int starty = -1;
    private long startTime;
    private long endTime;

    public class MyOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommLog.e("aaa", "按下了");
                    sy = (int) event.getY();
                    starty = (int) event.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                    if (y - sy > 20) {
                        if (!isShowTopAndBottom) {
                            showTopAndBottom(true);
                        }
                    } else if (y - sy < -20) {
                        if (isShowTopAndBottom) {
                            showTopAndBottom(false);
                        }
                    }
                    sy = y;
                    break;
                case MotionEvent.ACTION_UP:
                    int ey = (int) event.getY();
                    endTime = System.currentTimeMillis();
                    if (endTime - startTime < 140 && Math.abs(starty - ey) < 10) {
                        CommLog.e("aaa", "放开了");
                        if (!isShowTopAndBottom) {
                            showTopAndBottom(true);
                        } else {
                            showTopAndBottom(false);
                        }
                    }
                    break;
            }
            return false;
        }
    }


}
