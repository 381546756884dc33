/*
 * Paints white fades over the top and bottom quarters of the view and leaves the middle half
 * untouched. The gradients are built in onMeasure from the measured height, so onDraw relies on a
 * measure pass having run.
 */
package com.weldario.mark.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

public class CoverView extends View{

	Paint pu;
	Paint pd;
	int w;
	int h;
	public CoverView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		w = MeasureSpec.getSize(widthMeasureSpec);
		h = MeasureSpec.getSize(heightMeasureSpec);
		pu = new Paint();
		
		//纵向渐变
		LinearGradient lg = new LinearGradient(0, 0, 0, h/4, Color.WHITE, 0x00FFFFFF, TileMode.MIRROR);
	    pu.setShader(lg);
	    pd = new Paint();
		//纵向渐变
		LinearGradient lgd = new LinearGradient(0, h*3/4, 0, h, 0x00FFFFFF,Color.WHITE,  TileMode.MIRROR);
	    pd.setShader(lgd);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, w, h/4, pu);
		canvas.drawRect(0, h*3/4, w, h, pd);
	}

}
