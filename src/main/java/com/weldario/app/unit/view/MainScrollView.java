/*
 * A ScrollView whose touch handling can be switched off: with setTouchEvent(false), all three
 * touch methods return false without calling ScrollView.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MainScrollView extends ScrollView {
	private boolean mFlag = true;
	public MainScrollView(Context context) {
		super(context);
	}
	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setTouchEvent(boolean flag){
		mFlag = flag;
	}
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 // Returning false reports the event as unhandled, so neither this view nor its children
		 // see the gesture.
		 if(mFlag)
			 return  super.dispatchTouchEvent(ev);
		 return mFlag;
	 }
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
		 if(mFlag)
			 return  super.onInterceptTouchEvent(ev);
		 return mFlag;
	 }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mFlag)
			return  super.onTouchEvent(ev);
		return mFlag;
	}
}
