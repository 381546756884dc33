/*
 * Draws a ring progress indicator in a square area, with three centered text lines inside it: a
 * label, the current size and the total size. Callers set progress and the size strings through
 * setters. setProgress and setProgressNotInUiThread trigger a repaint, while the other setters
 * only store values until the next draw. onDraw uses one shared Paint for the ring and for each
 * text helper, and every helper resets it first, so each line starts from default paint settings.
 * After clearView the Paint is null and onDraw returns before touching it.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.ScreenUtils;

import java.text.DecimalFormat;

/**
 * 圆形进度条，可显示当前大小和总共大小
 */
public class CircleProgressView extends View {

    private static final String TAG = "CircleProgressBar";
    private Context mContext;
    /**
     * Divisor for the arc sweep: at 100, a progress of 25 sweeps 90 degrees.
     */
    private int mMaxProgress = 100;
    private int mProgress = 0;
    /**
     * Starts as a dp value and becomes px in the constructor; onDraw uses it as both the stroke
     * width and the inset of the oval.
     */
    private int mCircleLineStrokeWidth = 50; // 画笔宽度
    private final RectF mRectF;
    private Paint mPaint;
    private int mTextSize = 14;
    private int mCurrentTextSize = 36;
    private final int mTxtStrokeWidth = 2;
    /**
     * Parsed as a float on every draw, so it must hold numeric text. Values are shown with an M
     * suffix, or as G once they exceed 1024.
     */
    private String mTextCurrentSize = "0.0";
    private String mTextTargetSize = "5";

    /**
     * 为true时不再绘制（clearView之后画笔已被释放）.
     */
    public boolean isClose = false;

    /**
     * Sets the flag before releasing the Paint so any later onDraw returns early instead of using
     * the null Paint.
     */
    public void clearView() {
        isClose = true;
        mPaint.reset();
        mPaint = null;
    }

    /**
     * 默认总大小5，线宽和字号由dp转换为px.
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
        // Field initializers have already run when this body executes, so dip2px converts the
        // defaults of 50, 14 and 36 dp to pixels for this screen.
        mCircleLineStrokeWidth = ScreenUtils.dip2px(context,
                mCircleLineStrokeWidth);
        mTextSize = ScreenUtils.dip2px(context, mTextSize);
        mCurrentTextSize = ScreenUtils.dip2px(context, mCurrentTextSize);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 已关闭时画笔为null，不能再绘制
        if (isClose) {
            return;
        }

        // Uses the shorter side for both dimensions so the ring stays circular. A 300x200 view
        // draws in a 200x200 square anchored at the top-left.
        int width = getWidth();
        int height = getHeight();
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // 设置画笔相关属性
        /**
         * 抗锯齿
         */
        mPaint.setAntiAlias(true);
        mPaint.setColor(mContext.getResources().getColor(
                R.color.green_space));

        canvas.drawColor(0);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on the oval's outline, so the rect is inset by half the stroke.
        // With a 50 px stroke and a 200 px side, the rect spans 25..175 and the ring's outer edge
        // touches 0 and 200.
        mRectF.left = mCircleLineStrokeWidth / 2; // 左上角x
        mRectF.top = mCircleLineStrokeWidth / 2; // 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; // 右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2; // 右下角y

        // 绘制圆圈，进度条背景
        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        mPaint.setColor(mContext.getResources().getColor(
                R.color.green_progress_space));
        // The float cast keeps the ratio from truncating to 0 under integer division. Progress 30
        // of 120 gives 0.25 * 360 = 90 degrees, drawn clockwise from 12 o'clock over the full
        // background circle.
        canvas.drawArc(mRectF, -90, ((float) mProgress / mMaxProgress) * 360,
                false, mPaint); // 根据进度画圆弧

        // The three lines are placed top, middle and bottom. Each helper resets the paint, so the
        // ring's stroke style and color do not carry into the text.
        setCanvasUseTextContent(width, height, canvas);//已用空间文本
        setCanvasTextContent(width, height, canvas); //当前大小文本
        setCanvasTargetTextContent(width, height, canvas);//总共大小的文本

    }

    // 绘制已用空间文本
    private void setCanvasUseTextContent(int containerWidth,
                                         int containerHeight, Canvas canvas) {
        String txtContent = mContext.getString(R.string.space_size_used);
        // The baseline is a quarter of the height plus two fifteenths. For a height of 300 that is
        // 75 + 2 * 20 = 115.
        int marginNum = containerHeight / 15;
        mPaint.reset();
        mPaint.setStrokeWidth(mTxtStrokeWidth);
        float txtWidth;
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mContext.getResources().getColor(
                R.color.green_text_space));
        // Alpha is set after setColor because setColor replaces the alpha with the color's own.
        mPaint.setAlpha(125);
        txtWidth = mPaint.measureText(txtContent, 0, txtContent.length());
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(txtContent, containerWidth / 2 - (int) txtWidth / 2,
                containerHeight / 4 + marginNum * 2, mPaint);
    }


    // 绘制当前大小文本
    private void setCanvasTextContent(int containerWidth, int containerHeight,
                                      Canvas canvas) {
        mPaint.reset();
        mPaint.setStrokeWidth(mTxtStrokeWidth);
        String txtContent;

        // Text that is not a number throws NumberFormatException here, during drawing.
        float currentSize = Float.parseFloat(mTextCurrentSize);
        // Above 1024 the value is divided and shown in G with at most two decimals, so 1536
        // becomes "1.5G". Exactly 1024 stays "1024M".
        if (currentSize > 1024) {
            DecimalFormat df = new DecimalFormat(".##");
            float formatsize = currentSize / 1024;
            txtContent = df.format(formatsize) + "G";
        } else {
            txtContent = mTextCurrentSize + "M";
        }

        int marginNum;
        float txtWidth;

        // The baseline sits height/8/2 below the center. For a height of 300 that is 150 + 37 / 2
        // = 168.
        marginNum = containerHeight / 8;
        mPaint.setTextSize(mCurrentTextSize);
        mPaint.setColor(mContext.getResources().getColor(
                R.color.green_text_space));
        txtWidth = mPaint.measureText(txtContent, 0, txtContent.length());
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(txtContent, containerWidth / 2 - (int) txtWidth / 2,
                containerHeight / 2 + marginNum / 2, mPaint);

    }

    // 绘制总大小文本
    private void setCanvasTargetTextContent(int containerWidth,
                                            int containerHeight, Canvas canvas) {
        // The total size is inserted as the argument of a formatted string resource.
        String txtContent = mContext.getString(
                R.string.space_size_used_count, mTextTargetSize);
        int marginNum = containerHeight / 15;
        mPaint.reset();
        mPaint.setStrokeWidth(mTxtStrokeWidth);
        float txtWidth;
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mContext.getResources().getColor(
                R.color.green_text_space));
        mPaint.setAlpha(125);
        txtWidth = mPaint.measureText(txtContent, 0, txtContent.length());
        mPaint.setStyle(Paint.Style.FILL);
        // For a height of 300 the baseline is 225 - 20 = 205.
        canvas.drawText(txtContent, containerWidth / 2 - (int) txtWidth / 2,
                containerHeight * 3 / 4 - marginNum, mPaint);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Does not repaint; the new maximum applies at the next draw.
     */
    public void setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
        // invalidate must be called on the UI thread; from other threads use
        // setProgressNotInUiThread, which posts the repaint.
        invalidate(); // 重新绘制
    }

    public void setProgressNotInUiThread(int mProgress) {
        this.mProgress = mProgress;
        this.postInvalidate();
    }

    public void setTextCurrentSize(String mCurrentSize) {
        // Turns ".0" into "0.0" before storing. Nothing is redrawn here.
        if (mCurrentSize.equals(".0")) mCurrentSize = "0.0";
        this.mTextCurrentSize = mCurrentSize;
    }

    public void setTextTargetSize(String mTargetSize) {
        this.mTextTargetSize = mTargetSize;
    }

    /**
     * 设置进度但不重绘，进度为0时按1处理
     */
    public void setCurrentProgress(int mProgress) {
        this.mProgress = mProgress;
        // The check reads the parameter, so a zero still draws a 1-unit arc. With a maximum of 100
        // that is 3.6 degrees.
        if (mProgress == 0) this.mProgress = 1;
    }

}
