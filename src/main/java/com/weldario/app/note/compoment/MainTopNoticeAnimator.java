/*
 * Slides a notice bar in from the top and fades it in while playing a one-shot Lottie animation.
 * It can also slide the bar up by its own measured height, fade it to 0.3 and cancel that
 * animation. The bar starts hidden because the constructor calls showTopTip(false) right after
 * finding the views. Tapping the bar opens the messages screen, then hides the bar and the red-dot
 * ImageView last passed to showRedPoint.
 */
package com.weldario.app.note.compoment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;

public class MainTopNoticeAnimator implements View.OnClickListener {

    /**
     * Target state of the bar. The animator's end listener reads it to decide whether to set the
     * bar GONE once the slide finishes.
     */
    private boolean isShow;
    private Activity mActivity;
    /**
     * Measured height of the bar, refreshed on every showTopTip call and used as the upward slide
     * distance.
     */
    private int bottomLayoutHeight = 0;
    private LinearLayout ll_notice_tip;
    private LottieAnimationView animationView;
    private Animator.AnimatorListener noticeListener;
    private ImageView imageView;

    public MainTopNoticeAnimator(Activity mActivity) {
        this.mActivity = mActivity;
        initView();
        showTopTip(false);
    }

    private void initView() {
        animationView = mActivity.findViewById(R.id.animation_view);
        ll_notice_tip = (LinearLayout) mActivity.findViewById(R.id.ll_notice_tip);
        ll_notice_tip.setOnClickListener(this);
        // View.animate() returns the same ViewPropertyAnimator for this view on every call, so
        // this listener stays attached to later show and hide animations. A hide ends with GONE,
        // while a show leaves the bar visible.
        ll_notice_tip.animate().setListener(new AnimatorListenerAdapter(){
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow)
                    ll_notice_tip.setVisibility(View.GONE);
            }
        });
    }

    private void initHeight(){
        bottomLayoutHeight = CommUtils.getMeasureHeight(ll_notice_tip);
    }

    public void showTopTip(boolean showTip){
        ll_notice_tip.clearAnimation();
        isShow = showTip;
        // isShow is set before the animations start so the end listener sees the new state, and
        // the bar is measured again in case its content changed.
        initHeight();
        if(showTip){
            ll_notice_tip.setVisibility(View.VISIBLE);
            ll_notice_tip.animate()
                .translationX(0)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator());
            ll_notice_tip.animate().alpha(1);
            //开始播放通知动画
            playAnimation();
        }else{
            // Example: a bar measured at 120 px moves to translationY -120, ending just above its
            // laid-out position before it is set GONE. Showing moves it back to 0.
            ll_notice_tip.animate()
                .translationX(0)
                .translationY(-bottomLayoutHeight)
                .setInterpolator(new DecelerateInterpolator());
            ll_notice_tip.animate().alpha(0.3f);
            //停止播放通知动画
            clearAnimation();
        }
    }

    /**通知动画*/
    private void playAnimation(){
        animationView.setAnimation("anim/anim_newmes.json");
        animationView.loop(false);
        animationView.playAnimation();
        // Drops the listener added by the previous call, so repeated shows keep only one listener
        // on the animation view.
        animationView.removeAnimatorListener(noticeListener);
        animationView.addAnimatorListener(noticeListener = new Animator.AnimatorListener() {

            @Override public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void clearAnimation(){
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_notice_tip:
                //跳转Notices页面
                Intent intent = new Intent();
                // The implicit action is limited to this app's own package, so only a component of
                // this app can receive it.
                intent.setAction("com.weldario.app.MESSAGES");
                intent.setPackage(mActivity.getPackageName());
                mActivity.startActivity(intent);
                showTopTip(false);
                dismissRedPoint();
                break;
        }
    }

    public void showRedPoint(ImageView imageView) {
        // The view is kept so dismissRedPoint can hide it later. A null argument clears the
        // reference, and dismissRedPoint then does nothing.
        this.imageView = imageView;
        if (this.imageView != null)
            this.imageView.setVisibility(View.VISIBLE);
    }

    public void dismissRedPoint() {
        if (imageView != null)
            imageView.setVisibility(View.GONE);
    }
}
