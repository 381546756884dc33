/*
 * Drives a two-state vertical drag on a LinearLayout. Dragging up pulls the top header up until
 * only a strip as tall as its second child remains, and dragging down restores it. onLayout finds
 * the header, the pager and the RecyclerView by fixed child positions and measures them.
 * onInterceptTouchEvent claims mostly vertical drags in the direction that leaves the current
 * state. onTouchEvent then tracks the finger by shifting the top padding and shrinking the pager's
 * margins in proportion. On release it either animates back or snaps to the other state, switching
 * mDisplayMode and mGestureMode together.
 */
package com.weldario.app.note.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldario.app.unit.view.WrapContentHeightViewPager;
import com.weldario.mark.common.utils.CommLog;

/**
 * Child 0 must be a RelativeLayout whose child 1 is a LinearLayout. Child 1 must be a LinearLayout
 * holding the pager at index 0 and the RecyclerView at index 2. onLayout casts to these types, so
 * any other arrangement throws ClassCastException.
 */
public class CalendarVerticalScrollView extends LinearLayout {
    private static final String TAG = CalendarVerticalScrollView.class.getSimpleName();
    /**
     * The two display states: the header fully shown, or collapsed up to the week-label strip.
     */
    private static final int DISPLAY_NORMAL = 0;
    private static final int DISPLAY_SINGLE_LINE = 1;
    private Context mContext;
    private RelativeLayout mBeautyTop;
    private LinearLayout mWeekLabel;
    private WrapContentHeightViewPager mViewPager;
    private RecyclerView mRecycleView;
    /**
     * These heights are read in onLayout and stay 0 until the first layout pass.
     */
    private int mBeautyTopHeight = 0;
    private int mWeekLabelHeight = 0;
    private int mViewPagerHeight = 0;
    /**
     * Holds DISPLAY_NORMAL or DISPLAY_SINGLE_LINE; the ACTION_UP handling in onTouchEvent is the
     * only place it changes state.
     */
    private int mDisplayMode = 0;
    /**
     * Paired with mDisplayMode: GESTURE_PUSH goes with DISPLAY_NORMAL and GESTURE_PULL with
     * DISPLAY_SINGLE_LINE. onTouchEvent always sets both together. The interceptor and
     * animController branch on this string.
     */
    private String mGestureMode = GESTURE_PUSH;
    private static final String GESTURE_PULL = "handlePull";
    private static final String GESTURE_PUSH = "handlePush";
    /**
     * The pager's margins, captured during an upward drag. The collapsed state uses their
     * negatives as the pager's final top and bottom margins.
     */
    private int mSelLineMarginTop = 0;
    private int mSelLineMarginBottom = 0;
    /**
     * How far the padding may move the content up: header height minus week-label height.
     */
    private int mAllowPushRange;
    /**
     * Fraction of each pager margin removed per pixel of drag, equal to margin divided by
     * mAllowPushRange. Computed during upward drags and reused by single-line drags and by the
     * animations.
     */
    private float mMovingProportionT = 1;
    private float mMovingProportionB = 1;
    /**
     * Slop thresholds in pixels. A drag is treated as vertical only when it moves more than 60
     * vertically and less than 50 horizontally.
     */
    private int mMinimumValueOfScrollingX = 50;
    private int mMinimumValueOfScrollingY = 60;

    /**
     * Two separate origins: mDispatchDown* belongs to onInterceptTouchEvent and mDown* to
     * onTouchEvent. In both, the value 0 means no origin recorded yet.
     */
    private float mDispatchDownX = 0, mDispatchDownY = 0;
    private float mDownX = 0, mDownY = 0;
    /**
     * Last drag offsets computed in onTouchEvent during ACTION_MOVE in normal mode; ACTION_UP uses
     * its own local offsetY instead.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Snapshot of the pager's layout params, taken after a release in normal mode. Only the
     * single-line release log reads it.
     */
    private LinearLayout.LayoutParams mViewPagerLayoutParams;
    /**
     * Throwaway view created for each animation; only its translationY is animated, as a value
     * source for the update listeners.
     */
    private View mGhostView;
    /**
     * Release animation length in milliseconds, the unit ObjectAnimator.setDuration takes.
     */
    private static long ANIM_DURATION = 300l;
    /**
     * animController stores each new animator in mPullAndReleaseUpAnimator, replacing the previous
     * reference, whatever the direction.
     */
    public ObjectAnimator mPullAndReleaseUpAnimator;
    public ObjectAnimator mPullAndReleaseDownAnimator;
    public ObjectAnimator mPushAndReleaseUpAnimator;
    public ObjectAnimator mPushAndReleaseDownAnimator;

    public CalendarVerticalScrollView(Context context) {
        this(context, null);
    }

    public CalendarVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Both shorter constructors delegate here, so init runs once for every instance.
     */
    public CalendarVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts in the expanded state, with upward drags armed and proportions of 1 until the first
     * upward drag computes real ones.
     */
    private void init(Context context) {
        mContext = context;
        getChildCount();
        mDisplayMode = DISPLAY_NORMAL;
        mGestureMode = GESTURE_PUSH;
        mMovingProportionT = 1;
        mMovingProportionB = 1;
        mMinimumValueOfScrollingX = 50;
        mMinimumValueOfScrollingY = 60;
    }

    /**
     * Depth-first walk that keeps the last pager and last RecyclerView found in child order. It
     * does not descend into a pager or RecyclerView, because those checks come before the
     * ViewGroup branch.
     */
    private void traversalChild(ViewGroup viewGroup) {
        int child_count = viewGroup.getChildCount();
        for (int i = 0; i < child_count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof WrapContentHeightViewPager) {
                mViewPager = (WrapContentHeightViewPager) child;
            } else if (child instanceof RecyclerView) {
                mRecycleView = (RecyclerView) child;
            } else if (child instanceof ViewGroup) {
                traversalChild(((ViewGroup) child));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs on every layout pass, so the heights and mAllowPushRange follow any size change of the
     * header. The view references are re-read by index each time.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            mBeautyTop = (RelativeLayout) getChildAt(0);
            if (mBeautyTop != null) {
                mBeautyTopHeight = mBeautyTop.getHeight();
                mWeekLabel = (LinearLayout) mBeautyTop.getChildAt(1);
                if (mWeekLabel != null) {
                    mWeekLabelHeight = mWeekLabel.getHeight();
                }
                // Example: a 300 px header with a 60 px week label gives a push range of 240.
                mAllowPushRange = mBeautyTopHeight - mWeekLabelHeight;
            }
            mViewPager = (WrapContentHeightViewPager) ((LinearLayout) getChildAt(1)).getChildAt(0);
            mViewPagerHeight = mViewPager.getHeight();

            mRecycleView = (RecyclerView) ((LinearLayout) getChildAt(1)).getChildAt(2);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Claims the gesture from the children only for a mostly vertical drag in the direction that
     * leaves the current state. Up leaves normal mode and down leaves single-line mode; anything
     * else goes to the default behaviour.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDispatchDownX = ev.getX();
                mDispatchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero origin counts as unset, so the first MOVE seen becomes the origin.
                if (mDispatchDownX == 0) {
                    mDispatchDownX = ev.getX();
                }
                if (mDispatchDownY == 0) {
                    mDispatchDownY = ev.getY();
                }
                float currentX = ev.getX();
                float currentY = ev.getY();
                int offX = (int) (currentX - mDispatchDownX);
                int offY = (int) (currentY - mDispatchDownY);
                CommLog.d(TAG, " offset value:" + offX + "/" + offY);
                if (mGestureMode.equals(GESTURE_PUSH)) {
                    if (offY < 0) {
                        // Example: offY -70 and offX 20 pass both thresholds (70 > 60, 20 < 50)
                        // and the stream is intercepted. offX 55 would leave it with the child.
                        if (Math.abs(offY) > mMinimumValueOfScrollingY && Math.abs(offX) < mMinimumValueOfScrollingX) {
                            CommLog.d(TAG, " intercept PUSH ");
                            return true;
                        }
                    }
                } else if (mGestureMode.equals(GESTURE_PULL)) {
                    if (offY > 0) {
                        if (Math.abs(offY) > mMinimumValueOfScrollingY && Math.abs(offX) < mMinimumValueOfScrollingX) {
                            CommLog.d(TAG, " intercept PULL ");
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float x = ev.getX();
                float y = ev.getY();
                CommLog.d(TAG, "dispatch action up" + x + "/" + y);
                // Any release more than 60 px from the origin vertically is intercepted. The
                // origin is cleared first, so the next gesture starts fresh.
                int offsetY = (int) Math.abs(y - mDispatchDownY);
                mDispatchDownX = 0;
                mDispatchDownY = 0;
                if (offsetY > mMinimumValueOfScrollingY) {
                    return true;
                }
                break;
        }
        CommLog.d(TAG, "dispatch value:" + super.onInterceptTouchEvent(ev));
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CommLog.d(TAG, "onTouchEvent.....");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                CommLog.d(TAG, "action_down :" + mDownX + "/" + mDownY);
                break;
            case MotionEvent.ACTION_MOVE:

                // Normal mode follows only upward drags; single-line mode follows only downward
                // drags.
                switch (mDisplayMode) {
                    case DISPLAY_NORMAL:
                        CommLog.d(TAG, "moving---DISPLAY_NORMAL");
                        // As in the interceptor, a zero origin means unset, so the first MOVE
                        // becomes the origin.
                        if (mDownX == 0) {
                            mDownX = event.getX();
                        }
                        if (mDownY == 0) {
                            mDownY = event.getY();
                        }
                        CommLog.d(TAG, "moving--down :" + mDownX + "/" + mDownY);
                        float currentX = event.getX();
                        float currentY = event.getY();
                        offsetX = (int) (currentX - mDownX);
                        offsetY = (int) (currentY - mDownY);
                        CommLog.e(TAG, "offsetY:" + offsetY);
                        CommLog.e(TAG, "paddingTop:" + offsetY);
                        if (offsetY < 0) {//上拉
                            // The check reads the padding set by the previous MOVE. The padding
                            // therefore stops updating once it reaches the push range, rather than
                            // being clamped to it.
                            if (Math.abs(getPaddingTop()) < mAllowPushRange) {
                                setPadding(0, offsetY, 0, 0);
                                // The pager reports its own margins. Null is treated as zero
                                // margins, which gives zero proportions and leaves the pager
                                // margins at 0.
                                int[] marginTopAndBottom = mViewPager.getMarginTopAndBottom();
                                if (marginTopAndBottom == null) {
                                    marginTopAndBottom = new int[]{0, 0};
                                }
                                mSelLineMarginTop = marginTopAndBottom[0];
                                mSelLineMarginBottom = marginTopAndBottom[1];
                                CommLog.d(TAG, "selMargin：" + mSelLineMarginTop + "/" + mSelLineMarginBottom);
                                // 1 / (range / margin) is margin / range. Example: range 240 and
                                // margin 120 give 0.5. A zero margin gives 1 / Infinity = 0 in
                                // float arithmetic.
                                float proportionT = 1.0f / ((mAllowPushRange * 1.0f) / mSelLineMarginTop);
                                float proportionB = 1.0f / ((mAllowPushRange * 1.0f) / mSelLineMarginBottom);
                                mMovingProportionT = proportionT;
                                mMovingProportionB = proportionB;
                                CommLog.d(TAG, "proportion：" + proportionT + "/" + proportionB);
                                // The margins move by the same fraction of the drag. Example:
                                // offsetY -100 with proportion 0.5 gives a top margin of -50.
                                int marginT = (int) (offsetY * proportionT);
                                int marginB = (int) (offsetY * proportionB);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                layoutParams.topMargin = marginT;
                                layoutParams.bottomMargin = marginB;
                                mViewPager.setLayoutParams(layoutParams);
                                CommLog.d(TAG, "moving---DISPLAY_NORMAL：" + layoutParams.topMargin + "/" + layoutParams.bottomMargin);
                            }
                        }
                        break;
                    // Reverses the collapse. The padding starts at -mAllowPushRange and rises by
                    // the downward drag distance.
                    case DISPLAY_SINGLE_LINE:
                        CommLog.d(TAG, "moving---DISPLAY_SINGLE_LINE");
                        if (mDownX == 0) {
                            mDownX = event.getX();
                        }
                        if (mDownY == 0) {
                            mDownY = event.getY();
                        }
                        float currY = event.getY();
                        offsetY = (int) (currY - mDownY);
                        // A downward drag past the full range is held at +mAllowPushRange, which
                        // makes topValue 0.
                        if (offsetY > mAllowPushRange) {
                            offsetY = mAllowPushRange;
                            CommLog.d(TAG, "offsetY = mAllowPushRange");
                        }
                        // Example: range 240 and a 90 px drag down give topValue -150. Padding is
                        // -150, and with proportion 0.5 the top margin is -75.
                        int topValue = offsetY - mAllowPushRange;

                        CommLog.d(TAG, "singleLine moving top value:" + Math.abs(topValue) + "/" + offsetY + "/" + mAllowPushRange);
                        if (offsetY > 0) {//下拉
                            // After the clamp above, offsetY never exceeds the range, so this
                            // check always passes once offsetY is positive.
                            if (Math.abs(offsetY) <= mAllowPushRange) {
                                setPadding(0, topValue, 0, 0);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                layoutParams.topMargin = (int) (topValue * mMovingProportionT);
                                layoutParams.bottomMargin = (int) (topValue * mMovingProportionB);
                                mViewPager.setLayoutParams(layoutParams);
                            }
                        }

                        break;

                }
                break;
            case MotionEvent.ACTION_UP:
                event.getX();
                float y = event.getY();
                // This is the distance travelled in the direction that leaves the current mode, up
                // in normal mode and down in single-line mode; a drag the other way counts as 0.
                // The release decision compares it with half the header height. Example: a 300 px
                // header gives a threshold of 150.
                int offsetY = (int) Math.max(0, mDisplayMode == DISPLAY_NORMAL ? mDownY - y : y - mDownY);
                // Clears the origin so a zero origin marks the next gesture as fresh.
                mDownX = 0;
                mDownY = 0;
                switch (mDisplayMode) {
                    case DISPLAY_NORMAL:
                        CommLog.d(TAG, "up======DISPLAY_NORMAL");
                        // Collapse wins when the upward travel reaches half the header height. The
                        // pager's scrolling is switched off while collapsed.
                        if (offsetY >= mBeautyTopHeight / 2) {
                            mViewPager.setScrollPermission(false);
                            if (offsetY < mAllowPushRange) {
                                // animController reads mGestureMode, which is still PUSH here
                                // because the mode only changes below. That is how it picks the
                                // animation for the gesture just made. Updating the mode first
                                // would run the pull animation instead.
                                animController(offsetY, mBeautyTopHeight);
                            } else {
                                // Travel beyond the push range needs no animation, so the view
                                // jumps straight to the final collapsed padding and margins.
                                setPadding(0, -mAllowPushRange, 0, 0);
                                LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                viewLayoutParams.topMargin = -mSelLineMarginTop;
                                viewLayoutParams.bottomMargin = -mSelLineMarginBottom;
                                mViewPager.setLayoutParams(viewLayoutParams);
                            }
                            mDisplayMode = DISPLAY_SINGLE_LINE;
                            mGestureMode = GESTURE_PULL;
                        } else if (offsetY < mBeautyTopHeight / 2) {
                            mViewPager.setScrollPermission(true);

                            CommLog.e(TAG, "calc up:" + offsetY);
                            animController(offsetY, mBeautyTopHeight);
                            mDisplayMode = DISPLAY_NORMAL;
                            mGestureMode = GESTURE_PUSH;
                        }
                        // Saved so the single-line branch can log the pager margins at its next
                        // release.
                        mViewPagerLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();

                        break;
                    case DISPLAY_SINGLE_LINE:
                        CommLog.d(TAG, "up======DISPLAY_SINGLE_LINE" + mViewPagerLayoutParams.topMargin + "/" + mViewPagerLayoutParams.bottomMargin);

                        // Too short a downward drag animates back to the collapsed state; the
                        // pager's scrolling stays off.
                        if (offsetY < mBeautyTopHeight / 2) {
                            mViewPager.setScrollPermission(false);
                            animController(offsetY, mBeautyTopHeight);
                            mDisplayMode = DISPLAY_SINGLE_LINE;
                            mGestureMode = GESTURE_PULL;
                        } else if (offsetY >= mBeautyTopHeight / 2) {
                            mViewPager.setScrollPermission(true);
                            if (offsetY < mAllowPushRange) {
                                animController(offsetY, mBeautyTopHeight);
                            } else {
                                setPadding(0, 0, 0, 0);
                                LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                                viewLayoutParams.topMargin = 0;
                                viewLayoutParams.bottomMargin = 0;
                                mViewPager.setLayoutParams(viewLayoutParams);
                            }
                            mDisplayMode = DISPLAY_NORMAL;
                            mGestureMode = GESTURE_PUSH;
                        }

                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Builds and starts one release animation. It chooses among four by the gesture direction
     * (mGestureMode, not yet updated by the caller) and whether offsetY reached half the header.
     * The parameter mBeautyTopHeight shadows the field of the same name; callers pass the field.
     * Each update listener adds the animated value to the padding and, scaled by the proportions,
     * to the starting margins. Each end listener then writes the exact final state, so rounding
     * during the animation does not remain.
     */
    private synchronized void animController(final int offsetY, final int mBeautyTopHeight) {
        // A fresh, unattached view serves as the property target for each call. The animation is
        // only a source of values.
        mGhostView = new View(mContext);
        LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        // The margins at release are captured once, so each frame sets absolute values from this
        // start plus the animated change instead of accumulating.
        final float topMargin = viewLayoutParams.topMargin;
        final float bottomMargin = viewLayoutParams.bottomMargin;
        switch (mGestureMode) {
            case GESTURE_PUSH:
                if (offsetY < mBeautyTopHeight / 2) {
                    // Push released short, back to expanded. Example: offsetY 100 animates 0 to
                    // 100, so padding goes from -100 to 0. A start margin of -50 with proportion
                    // 0.5 returns to 0.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView, "translationY", 0, offsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cval = (float) animation.getAnimatedValue();
                            setPadding(0, (int) (-offsetY + cval), 0, 0);
                            float currentTopMargin = cval * mMovingProportionT;
                            float currentBottomMargin = cval * mMovingProportionB;
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = (int) (topMargin + currentTopMargin);
                            viewLayoutParams.bottomMargin = (int) (bottomMargin + currentBottomMargin);
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }
                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Final expanded state: no padding and zero pager margins.
                            setPadding(0, 0, 0, 0);
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = 0;
                            viewLayoutParams.bottomMargin = 0;
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();
                } else if (offsetY >= mBeautyTopHeight / 2) {
                    // Push released long but inside the range, on to collapsed. Example: range 240
                    // and offsetY 180 animate 0 to -60, so padding goes from -180 to -240.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView, "translationY", 0, offsetY - mAllowPushRange).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cval = (float) animation.getAnimatedValue();
                            setPadding(0, (int) (-offsetY + cval), 0, 0);
                            float currentTopMargin = cval * mMovingProportionT;
                            float currentBottomMargin = cval * mMovingProportionB;
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = (int) (topMargin + currentTopMargin);
                            viewLayoutParams.bottomMargin = (int) (bottomMargin + currentBottomMargin);
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }
                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Final collapsed state: content shifted up by the full range, pager
                            // margins at the negatives of its reported margins.
                            setPadding(0, -mAllowPushRange, 0, 0);
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = -mSelLineMarginTop;
                            viewLayoutParams.bottomMargin = -mSelLineMarginBottom;
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();
                }
                break;
            case GESTURE_PULL:
                if (offsetY < mBeautyTopHeight / 2) {
                    // Pull released short, back to collapsed. Example: range 240 and offsetY 100
                    // animate 0 to -100, so padding goes from -140 to -240.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView, "translationY", 0, -offsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cval = (float) animation.getAnimatedValue();

                            // Here -mAllowPushRange + offsetY equals the padding the drag left
                            // behind, so the animation starts exactly where the finger stopped.
                            setPadding(0, -mAllowPushRange + offsetY + (int) cval, 0, 0);
                            float currentTopMargin = cval * mMovingProportionT;
                            float currentBottomMargin = cval * mMovingProportionB;
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = (int) (topMargin + currentTopMargin);
                            viewLayoutParams.bottomMargin = (int) (bottomMargin + currentBottomMargin);
                            mViewPager.setLayoutParams(viewLayoutParams);
                            CommLog.d(TAG, "cval:" + cval);
                        }
                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Same collapsed state as the push branch, written exactly once the
                            // animation ends.
                            setPadding(0, -mAllowPushRange, 0, 0);
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = -mSelLineMarginTop;
                            viewLayoutParams.bottomMargin = -mSelLineMarginBottom;
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();
                } else if (offsetY >= mBeautyTopHeight / 2) {
                    // Pull released long but inside the range, on to expanded. Example: range 240
                    // and offsetY 150 animate 0 to 90, so padding goes from -90 to 0.
                    mPullAndReleaseUpAnimator = ObjectAnimator.ofFloat(mGhostView, "translationY", 0, mAllowPushRange - offsetY).setDuration(ANIM_DURATION);
                    mPullAndReleaseUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float cval = (float) animation.getAnimatedValue();
                            setPadding(0, (int) (-mAllowPushRange + offsetY + cval), 0, 0);
                            float currentTopMargin = cval * mMovingProportionT;
                            float currentBottomMargin = cval * mMovingProportionB;
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = (int) (topMargin + currentTopMargin);
                            viewLayoutParams.bottomMargin = (int) (bottomMargin + currentBottomMargin);
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }
                    });
                    mPullAndReleaseUpAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Final expanded state, matching the snap done in onTouchEvent when
                            // the drag passes the full range.
                            setPadding(0, 0, 0, 0);
                            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                            viewLayoutParams.topMargin = 0;
                            viewLayoutParams.bottomMargin = 0;
                            mViewPager.setLayoutParams(viewLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    mPullAndReleaseUpAnimator.start();
                }
                break;
        }

    }


}
