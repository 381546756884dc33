package com.weldario.app.unit.view.gesture;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A square gesture lock as wide as the screen, holding the GestureDrawline that reads the path.
 */
public class GestureContentView extends ViewGroup {
    private final int mWidth;
    private final GestureDrawline mGestureDrawline;

    /**
     * @param isVerify true to compare each path with passWord, false to hand paths to the callback
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
        super(context);
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mGestureDrawline = new GestureDrawline(context, mWidth / 3, isVerify, passWord, callBack);
        addView(mGestureDrawline);
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(mWidth, mWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mGestureDrawline.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY));
        setMeasuredDimension(mWidth, mWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mGestureDrawline.layout(0, 0, mWidth, mWidth);
    }

    public void clearDrawlineState(long delayTime) {
        mGestureDrawline.clearDrawlineState(delayTime);
    }
}
