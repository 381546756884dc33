/*
 * Drives a send-verification-code button through its states and runs a 60-second countdown on its
 * first child TextView. setStatus picks the label, background and clickability for each state, and
 * STATUS_SEND_SUCCESS starts the countdown by sending a message to a Handler on a dedicated
 * HandlerThread. Each message posts a UI update to the main-thread Handler and, while mToggle is
 * set, schedules the next message one second later. When the count reaches zero the view switches
 * itself to STATUS_RESEND_CODE. onDestoryRes quits the background thread.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;

/**
 * 验证码 发送按钮样式
 */

public class VerifyCodeView extends RelativeLayout {

    private static final String TAG = VerifyCodeView.class.getSimpleName();
    public static final int STATUS_CAN_TOUCH = 2;  //按钮可点击
    public static final int STATUS_INIT = 1;  //按钮不可点击
    public static final int STATUS_SENDING = 3;
    public static final int TIME_DOWNING = 0x110; //验证码倒计时信息
    public static final int STATUS_SEND_SUCCESS = 4;
    public static final int STATUS_RESEND_CODE = 5;

    @Deprecated
    public static final int STATUS_SEND_FAILED = -1;

    private TextView mChildView;  //子节点视图
    /**
     * The constructor replaces this with STATUS_INIT, so every instance starts at 1.
     */
    private int mStatus = STATUS_SEND_FAILED; //控制 验证码控件的状态值
    private Drawable mShapeInit; //控件初始化背景
    private Drawable mShapeHighLight; //控件可点击时的背景
    private HandlerThread mHandlerThread;  //开启新线程进行定时操作
    private Handler mHandler; //异步线程中的Handler
    /**
     * Written on the main thread by setTickTack and updateTimeDownUI, and read on the timer thread
     * to decide whether to schedule another tick.
     */
    private boolean mToggle; //是否开启定时器
    private int mTimeBackwords;  //60秒的倒计时
    private Context mContext; //上下文对象
    private Handler mMainHandler = new Handler(); //主线程中的Handler


    public VerifyCodeView(Context context) {
        this(context, null);

    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The two shorter constructors pass a null AttributeSet and a -1 style into here; initView has
     * to run before setBackground so that mShapeInit is already resolved.
     */
    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mStatus = STATUS_INIT;
        mTimeBackwords = 60;
        initHandlerThread();
        initView(context, attrs, defStyleAttr);
        setBackground(mShapeInit);

    }


    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
            final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.verifyCodeView);
        mShapeHighLight = array.getDrawable(R.styleable.verifyCodeView_vcv_high_light);
        mShapeInit = array.getDrawable(R.styleable.verifyCodeView_vcv_init_background);
        // Each drawable falls back to a bundled shape when its layout attribute is missing or
        // attrs is null.
        if (mShapeHighLight == null) {
            mShapeHighLight = ContextCompat.getDrawable(context, R.drawable.shape_verify_high_light);
        }
        if (mShapeInit == null) {
            mShapeInit = ContextCompat.getDrawable(context, R.drawable.shape_verify_init);
        }
        // Releases the TypedArray, which must not be read after this.
        array.recycle();
    }


    private void initHandlerThread() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandlerThread = new HandlerThread("time-count-down");
        mHandlerThread.start();
        // Runs on the time-count-down thread, so it never touches views directly and only hands
        // the update to mMainHandler.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkTimeDown();
                if (mToggle) {
                    CommLog.d(TAG, "time back words:" + mTimeBackwords);
                    mHandler.sendEmptyMessageDelayed(TIME_DOWNING, 1000);
                }
            }
        };
    }


    /**
     * 检查倒计时时间、改变UI
     */
    private void checkTimeDown() {
        try {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTimeDownUI();
                }
            });
        } catch (Exception e) {
            CommLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 更新时间倒计时UI
     */
    private void updateTimeDownUI() {
        // Trace: setTickTack sets 60 and the first tick shows "59 S" at once. Each later tick, a
        // second apart, decrements and shows the new value down to "0 S", and the tick after that
        // finds 0, stops the loop and shows the resend text.
        if (mTimeBackwords == 0) {
            mToggle = false;
            setStatus(STATUS_RESEND_CODE);
        } else {
            if (mChildView != null) {
                // The pre-decrement sits inside the null check, so without a child view the count
                // does not move and the countdown does not reach zero.
                mChildView.setText(--mTimeBackwords + " S");
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Takes the first child as the label, so it must be a TextView or the cast throws; the
        // setStatus cases that set text rely on this having run.
        if (getChildCount() > 0) {
            mChildView = (TextView) getChildAt(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    private void setCustomClickable(boolean isClickable) {
        setClickable(isClickable);
    }

    public void setStatus(int status) {
        mStatus = status;
        switch (status) {
            case STATUS_INIT:

                mChildView.setText(mContext.getResources().getString(R.string.get_verify_code));
                setCustomClickable(false);
                break;

            case STATUS_CAN_TOUCH:

                // Only this state changes the background, and no other case resets it to
                // mShapeInit.
                setBackground(mShapeHighLight);
                setCustomClickable(true);

                break;
            case STATUS_SENDING:

                mChildView.setText(mContext.getResources().getString(R.string.pass_code_sending));
                setCustomClickable(false);
                break;
            case STATUS_SEND_SUCCESS:

                setTickTack();
                break;

            case STATUS_RESEND_CODE:

                mChildView.setText(mContext.getResources().getString(R.string.resend_verify_code_message));
                setCustomClickable(true);
                break;

        }
    }

    /**
     * 开始定时 60S
     */
    private void setTickTack() {
        // Any pending tick is removed before a new one is sent, so a restart during a countdown
        // keeps a single tick chain and starts over at 60.
        mTimeBackwords = 60;
        mToggle = true;
        mHandler.removeMessages(TIME_DOWNING);
        mHandler.sendEmptyMessage(TIME_DOWNING);
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);


    }

    public void onDestoryRes() {
        // Once the thread's Looper has quit, later STATUS_SEND_SUCCESS calls no longer run a
        // countdown.
        mHandlerThread.quit();

    }


    public interface VerifyFeedbackListener {
        void stateFailed();

    }


}
