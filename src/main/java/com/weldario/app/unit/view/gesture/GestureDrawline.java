/*
 * Holds the points reached so far in mSelected, in the order the finger reached them, and redraws
 * after every touch event. A down clears the list, moves add points, and an up turns a non-empty
 * list into a digit string, hands it to the callback by mode and switches touch off. The owner
 * must call clearDrawlineState to clear the path and switch touch on again.
 */
package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The drawing surface of a 3x3 gesture lock. A drawn path is read as the digits 1-9 of the points
 * it passes (row by row). In verify mode it is compared with the stored code; otherwise it is handed
 * over as it is. Touch stays off from the end of a path until clearDrawlineState has run.
 */
public class GestureDrawline extends View {
    private final int mBlockWidth;
    private final boolean mIsVerify;
    private final String mPassWord;
    private final GestureCallBack mCallBack;
    private final ArrayList<Integer> mSelected = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX, mTouchY;
    private boolean mTouchEnabled = true;
    private boolean mError;

    public GestureDrawline(Context context, int blockWidth, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        mBlockWidth = blockWidth;
        mIsVerify = isVerify;
        mPassWord = passWord;
        mCallBack = callBack;
    }

    /**
     * Points are numbered 0-8 row by row; point 5 sits in column 2, row 1, so its centre is (2.5,
     * 1.5) cells.
     */
    private float centerX(int point) {
        return (point % 3 + 0.5f) * mBlockWidth;
    }

    private float centerY(int point) {
        return (point / 3 + 0.5f) * mBlockWidth;
    }

    private void selectAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            // A point is hit within 0.35 of a cell from its centre and is added only once, so
            // passing back over it changes nothing.
            if (!mSelected.contains(i) && Math.hypot(x - centerX(i), y - centerY(i)) < mBlockWidth * 0.35f) {
                mSelected.add(i);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are swallowed, not passed on, while a finished path waits to be cleared.
        if (!mTouchEnabled) return true;
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSelected.clear();
                selectAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // An up with no points leaves touch on and calls nothing.
                if (mSelected.isEmpty()) break;
                mTouchEnabled = false;
                StringBuilder code = new StringBuilder();
                // Digits are point numbers plus one: the top row left to right, then the centre,
                // gives 1235.
                for (int point : mSelected) code.append(point + 1);
                if (!mIsVerify) {
                    mCallBack.onGestureCodeInput(code.toString());
                } else if (code.toString().equals(mPassWord)) {
                    mCallBack.checkedSuccess();
                } else {
                    mCallBack.checkedFail();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Clears the drawn path after the delay (showing it as wrong meanwhile) and lets touch in again.
     */
    public void clearDrawlineState(long delayTime) {
        // A zero delay clears without the error colour; a positive one shows the error colour
        // until the delayed run.
        mError = delayTime > 0;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelected.clear();
                mError = false;
                mTouchEnabled = true;
                invalidate();
            }
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mError ? Color.rgb(0xe5, 0x3e, 0x3e) : Color.rgb(0x4a, 0x90, 0xe2);
        mPaint.setStrokeWidth(mBlockWidth / 30f);
        for (int i = 0; i < 9; i++) {
            boolean on = mSelected.contains(i);
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(on ? color : Color.GRAY);
            // Selected points are small filled dots, the rest larger grey rings.
            canvas.drawCircle(centerX(i), centerY(i), mBlockWidth * (on ? 0.12f : 0.25f), mPaint);
        }
        mPaint.setColor(color);
        for (int i = 1; i < mSelected.size(); i++) {
            canvas.drawLine(centerX(mSelected.get(i - 1)), centerY(mSelected.get(i - 1)), centerX(mSelected.get(i)), centerY(mSelected.get(i)), mPaint);
        }
        // The line from the last point to the finger is drawn only while touch is on, so it
        // vanishes once a path ends.
        if (mTouchEnabled && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
        }
    }

    public interface GestureCallBack {
        /** A path drawn outside verify mode. */
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }
}
