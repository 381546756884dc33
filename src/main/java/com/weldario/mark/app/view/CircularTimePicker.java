/*
 * Draws a circular dial with a draggable thumb bitmap and turns the thumb's angle into a progress
 * value and a time string, in one of two looks chosen by ViewType. onMeasure derives all geometry
 * from the smaller side of the view, and onDraw paints ring, arcs, text and thumb from
 * currentAngle and the thumb centre. Touch and setCurrentTime change that angle. setAngle and
 * setProgress keep currentAngle, progress and progressPercent in step, using CALLED_FROM_ANGLE so
 * they do not convert back and forth. setCurrentTime animates on a DrawingThread that shares the
 * angle and thumb position with the touch path under the view's lock, and a touch or a newer
 * animation cancels it.
 */
package com.weldario.mark.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldario.mark.app.R;

public class CircularTimePicker extends View {
	/**
	 * Added to the hour in the time text and dial labels: AM keeps hours 0 to 12, PM shifts them
	 * by 12, so the label 3 reads 15.
	 */
	public static final int AM = 0;
	public static final int PM = 12;
	/**
	 * The int value is what the XML style attribute holds: 1 selects Clock, any other number
	 * selects TimePiker.
	 */
	public enum ViewType {
		Clock(1), TimePiker(2);
		private final int value;

		private ViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private ViewType viewType = ViewType.TimePiker;
	private float textSize;
	private Paint paint_arc_bg, paint_arc, paint_grey, paint_text, paint_text_num, paint_arc_clock;
	private int arcBgColor, arcColor, outerCircleColor;

	private RectF innerRectf, outterRectf;

	private float innerLeft, innerTop, innerRight, innerBottom;

	private float outterLeft, outterTop, outterRight, outterBottom;
	private float arcStrokeWidth;
	private float cX, cY; // Center coordinates of the view
	private float textX, textY;
	private Bitmap bitmap;
	/**
	 * Top-left corner where the thumb bitmap is drawn, recomputed in each onDraw from the thumb
	 * centre.
	 */
	private double dx, dy;

	/**
	 * currentAngle over 360 scaled to maxProgress and rounded; TimePiker mode shows it directly as
	 * the minutes of the text.
	 */
	private int progress;
	
	DashPathEffect effect = new DashPathEffect(new float[] { 4, 4 }, 0);

	private float circleRadius, num_text_size;
	private int totalSize;
	private float common_size;

	public OnSeekChangeListener getmListener() {
		return mListener;
	}

	/**
	 * Centre of the thumb on the circle of circleRadius around (cX, cY); written by touch, by the
	 * animation thread and by setProgress.
	 */
	private double curBitmapX, curBitmapY;

	/**
	 * The callback which lets the listener know if progress has been changed.
	 * */
	private OnSeekChangeListener mListener;
	private int time_style = 0;

	public void setSeekChangeListener(OnSeekChangeListener mListener) {
		this.mListener = mListener;
	}

	private int progressPercent;
	private float currentAngle = 0;
	/**
	 * Set by setAngle just before it calls setProgress, so setProgress stores the value without
	 * turning it back into an angle; setProgress clears it on every call.
	 */
	private boolean CALLED_FROM_ANGLE = false;
	private int maxProgress = 60;
	private float settedDegree;
	/**
	 * The animation allowed to move the thumb; a DrawingThread that no longer equals this field
	 * stops, so assigning a new one or null cancels the old one.
	 */
	private volatile DrawingThread drawingThread;

	public CircularTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcBgColor = Color.parseColor("#40f16c50");
		arcColor = Color.parseColor("#d2767c");
		outerCircleColor = Color.parseColor("#d4d4d4");
		// With null attrs this block is skipped, so neither bitmap nor paints exist until the
		// three-argument constructor sets them.
		if (attrs != null) {
			// Index 0 is the style as a string, 1 the text size and 2 the thumb drawable; the text
			// size read here is replaced in onMeasure.
			TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TimeSelectorAttr);
			String styleStr = tArray.getString(0);
			System.out.println("style = " + styleStr);
			textSize = tArray.getDimension(1, -1);
			System.out.println("textSize = " + textSize);
			int srcId = tArray.getResourceId(2, -1);
			tArray.recycle();
			// A style that is not a number makes Integer.parseInt throw NumberFormatException.
			int style = styleStr == null ? ViewType.TimePiker.getValue() : Integer.parseInt(styleStr);
			if (style == ViewType.Clock.getValue()) {
				viewType = ViewType.Clock;
			} else {
				viewType = ViewType.TimePiker;
			}
			// -1 is the default given to getResourceId, meaning no drawable was set, so the
			// bundled thumb is used.
			if (srcId < 0) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.thumb_time_picker);
			} else {
				bitmap = BitmapFactory.decodeResource(context.getResources(), srcId);
			}
			init();

		}
	}

	public CircularTimePicker(Context context, int srcId, ViewType viewType) {
		this(context, null);
		this.viewType = viewType;
		// Replaces any bitmap from XML and runs init, which this(context, null) skipped.
		bitmap = BitmapFactory.decodeResource(context.getResources(), srcId);
		init();
	}

	private void init() {
		innerRectf = new RectF();
		outterRectf = new RectF();

		paint_arc_bg = new Paint();
		paint_arc_bg.setColor(arcBgColor);
		paint_arc_bg.setAntiAlias(true);
		paint_arc_bg.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint_arc_bg.setStyle(Style.STROKE);

		paint_arc = new Paint();
		paint_arc.setColor(arcColor);
		paint_arc.setAntiAlias(true);
		paint_arc.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint_arc.setStyle(Style.STROKE);

		paint_arc_clock = new Paint();
		paint_arc_clock.setColor(arcColor);
		paint_arc_clock.setAntiAlias(true);
		paint_arc_clock.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint_arc_clock.setStyle(Style.STROKE);
		

		// Both TimePiker arcs are drawn as 4-pixel dashes with 4-pixel gaps; the Clock arc stays
		// solid.
		paint_arc_bg.setPathEffect(effect );
		paint_arc.setPathEffect(effect );

		paint_grey = new Paint();
		paint_grey.setColor(outerCircleColor);
		paint_grey.setAntiAlias(true);
		paint_grey.setStyle(Style.STROKE);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setTextAlign(Align.CENTER);
		paint_text.setStyle(Style.FILL);
		paint_text.setColor(Color.parseColor("#80000000"));

		paint_text_num = new Paint();
		paint_text_num.setAntiAlias(true);
		paint_text_num.setTextAlign(Align.CENTER);
		paint_text_num.setStyle(Style.FILL);
		paint_text_num.setColor(outerCircleColor);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The square dial uses the smaller side split into 18 units; for a 360 by 500 view
		// common_size is 20, so the inner arc box runs from 65 to 295 on both axes.
		int size = 0;
		if (widthSize > heightSize) {
			size = heightSize;
		} else {
			size = widthSize;
		}
		totalSize = size;
		common_size = totalSize / 18f;
		innerLeft = common_size * 3 + 5;
		innerTop = common_size * 3 + 5;
		innerRight = common_size * 15 - 5;
		innerBottom = common_size * 15 - 5;
		switch (viewType) {
		case Clock:
			arcStrokeWidth = common_size * 0.8f;
			textSize = common_size * 3.5f;

			num_text_size = common_size * 1.2f;
			paint_text_num.setTextSize(num_text_size);

			// The outer box grows by half the thumb and half the stroke so the thumb centre runs
			// along the outer circle; bitmap must already be set here.
			outterLeft = innerLeft - bitmap.getWidth() / 2 - arcStrokeWidth / 2;
			outterTop = innerTop - bitmap.getHeight() / 2 - arcStrokeWidth / 2;
			outterRight = innerRight + bitmap.getWidth() / 2 + arcStrokeWidth / 2;
			outterBottom = innerBottom + bitmap.getHeight() / 2 + arcStrokeWidth / 2;

			textX = (innerRight - innerLeft) / 2 + innerLeft;
			// Adding a share of the text size to the centre lowers the baseline so the digits sit
			// near the vertical middle.
			textY = (innerBottom - innerTop) / 2 + innerTop + textSize / 3;

			paint_grey.setStrokeWidth(arcStrokeWidth);
			paint_arc_clock.setStrokeWidth(arcStrokeWidth);
			break;
		case TimePiker:
			arcStrokeWidth = common_size * 1;
			textSize = common_size * 2;

			paint_arc_bg.setStrokeWidth(arcStrokeWidth);
			
			outterLeft = innerLeft - bitmap.getWidth() / 2 - arcStrokeWidth / 2 - 5;
			outterTop = innerTop - bitmap.getHeight() / 2 - arcStrokeWidth / 2 - 5;
			outterRight = innerRight + bitmap.getWidth() / 2 + arcStrokeWidth / 2 + 5;
			outterBottom = innerBottom + bitmap.getHeight() / 2 + arcStrokeWidth / 2 + 5;

			textX = (innerRight - innerLeft) / 2 + innerLeft;
			textY = (innerBottom - innerTop) / 2 + innerTop + textSize / 2;

			paint_grey.setStrokeWidth(3);
			break;

		default:
			// do nothing
			break;
		}

		paint_arc.setStrokeWidth(arcStrokeWidth);
		innerRectf.set(innerLeft, innerTop, innerRight, innerBottom);
		outterRectf.set(outterLeft, outterTop, outterRight, outterBottom);

		paint_text.setTextSize(textSize);
		paint_text.setStrokeWidth(4);

		cX = (innerRight - innerLeft) / 2 + innerLeft;
		cY = (innerBottom - innerTop) / 2 + innerTop;
		// Radius of both the grey ring and the thumb path, half the outer box height.
		circleRadius = (outterBottom - outterTop) / 2;

		curBitmapX = cX;
		curBitmapY = cY - circleRadius;

		// Gradient from dark red to arcColor across the inner box diagonal, used only by the Clock
		// arc.
		Shader redShader = new LinearGradient(0, 0, common_size * 15, common_size * 15, new int[] { Color.parseColor("#bd081c"), arcColor }, null, TileMode.REPEAT); // 线性渐变  
		paint_arc_clock.setShader(redShader);																					// 沿线性方向渐变  
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn as ring, dial arcs, text, then thumb, so the thumb stays on top of the arc.
		canvas.drawCircle(cX, cY, circleRadius, paint_grey);

		// Draw Outer circle
		drawDial(canvas);
		/**
		 * Draw the time text
		 * */

		String text = getTextToDraw();

		canvas.drawText(text, textX, textY, paint_text);
		/**
		 * Draw the arms
		 * */

		dx = getXFromAngle();
		// Converts the thumb centre to the bitmap's top-left corner just before drawing.
		dy = getYFromAngle();
		drawMarkerAtProgress(canvas);
	}

	/**
	 * set time style
	 * 
	 * @param time_style
	 *            CircularTimePicker.AM OR CircularTimePicker.PM
	 * */
	public void setTimeStyle(int time_style) {
		// Redraws so labels and text take the new offset, and reports the changed text to any
		// listener at once.
		this.time_style = time_style;
		invalidate();
		if (mListener != null) {
			mListener.onProgressChange(this, getProgress(), getTextToDraw());
		}
	}

	/**
	 * Builds the time text for selected angle
	 * */
	private String getTextToDraw() {
		String text = "";
		int mins = 0;
		int hr = 0;
		switch (viewType) {
		case Clock:
			// Every 5 degrees is ten minutes: 75 degrees gives 15 steps, so hour 15/6 = 2 plus
			// time_style and minutes 15%6*10 = 30, which reads 02:30 for AM and 14:30 for PM.
			mins = (int) (currentAngle / 5);
			hr = mins / 6 + time_style;

			mins = mins % 6;
			mins = mins * 10;
			// Pads each part below 10 with a leading zero, so hour 2 and minute 0 give 02:00.
			if (mins < 10 && hr < 10) {
				text = "0" + hr + ":0" + mins;
			} else if (mins < 10) {
				text = hr + ":0" + mins;
			} else if (hr < 10) {
				text = "0" + hr + ":" + mins;
			} else {
				text = hr + ":" + mins;
			}
			break;
		case TimePiker:
			// Progress is shown as minutes under a fixed zero hour; with maxProgress 60, 90
			// degrees gives 00:15.
			if (progress < 10) {
				text = "00:0" + progress;
			} else {
				text = "00:" + progress;
			}
			break;

		default:
			break;
		}

		return text;
	}

	private void drawMarkerAtProgress(Canvas canvas) {
		canvas.drawBitmap(bitmap, (float) dx, (float) dy, null);
	}

	/**
	 * Draws the outer rim
	 * */
	public void drawDial(Canvas canvas) {
		switch (viewType) {
		case Clock:
			// Hour labels sit inside the ring at 3, 6, 9 and 12 o'clock, each with a 5-pixel dot
			// nearer the rim; PM draws 15, 18, 21 and 24.
			canvas.drawText(3 + time_style + "", cX + circleRadius - num_text_size * 1.65f, cY + num_text_size / 3, paint_text_num);
			canvas.drawCircle(cX + circleRadius - num_text_size, cY, 5, paint_text_num);
			canvas.drawText(6 + time_style + "", cX, cY + circleRadius - num_text_size * 1.2f, paint_text_num);
			canvas.drawCircle(cX, cY + circleRadius - num_text_size, 5, paint_text_num);
			canvas.drawText(9 + time_style + "", cX - circleRadius + num_text_size * 1.65f, cY + num_text_size / 3, paint_text_num);
			canvas.drawCircle(cX - circleRadius + num_text_size, cY, 5, paint_text_num);
			canvas.drawText(12 + time_style + "", cX, cY - circleRadius + num_text_size * 2, paint_text_num);
			canvas.drawCircle(cX, cY - circleRadius + num_text_size, 5, paint_text_num);

			// Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock and the arc
			// sweeps currentAngle degrees clockwise to the thumb.
			canvas.drawArc(outterRectf, 270, currentAngle, false, paint_arc_clock);
			break;
		case TimePiker:
			paint_arc.setPathEffect(effect );
			// The background arc covers the rest of the circle from the thumb back to 12 o'clock
			// and the foreground arc the swept part; at 90 degrees they split 270 and 90.
			canvas.drawArc(innerRectf, 270 + currentAngle, 360-currentAngle, false, paint_arc_bg);
			canvas.drawArc(innerRectf, 270, currentAngle, false, paint_arc);
			break;

		default:
			break;
		}

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		float xPos = event.getX();
		float yPos = event.getY();
		boolean up = false;
		// Returning true keeps the MOVE and UP events of the gesture coming to this view; the
		// thumb follows MOVE, and only UP notifies the listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveArm(xPos, yPos, up);
			break;
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				mListener.onProgressChange(this, getProgress(), getTextToDraw());
			}
			break;
		}
		return true;
	}

	/**
	 * 根据 xPos yPos 触摸的手势来计算触屏点的相关值。<br>
	 * 来确定手指实际位置和 弧的末尾的细点。<br>
	 * 直角坐标系(x,y)<br>
	 * x 笛卡尔坐标系中x轴是向右增加的。 <br>
	 * y axis in the Android coordinate system is increasing towards down
	 * 
	 * @param xPos
	 *            x .
	 * @param yPos
	 *            y .
	 * */
	private synchronized void moveArm(float xPos, float yPos, boolean up) {
		// Cancels any running setCurrentTime animation; DrawingThread takes this same view lock
		// before moving the thumb.
		drawingThread = null;

		// atan2 gets the x offset first and the upward y offset second, giving the angle clockwise
		// from 12 o'clock; subtracting pi/2 returns to the screen angle for cos and sin. A touch
		// straight above the centre puts the thumb at (cX, cY - circleRadius).
		curBitmapX = cX + circleRadius * Math.cos(Math.atan2(xPos - cX, cY - yPos) - Math.PI / 2);
		curBitmapY = cY + circleRadius * Math.sin(Math.atan2(xPos - cX, cY - yPos) - Math.PI / 2);

		// Adding 360 and taking the remainder maps atan2's -180 to 180 onto 0 to 360; a touch to
		// the left gives -90, then 270.
		float degree = (float) ((float) (Math.toDegrees(Math.atan2(xPos - cX, cY - yPos)) + 360.0) % 360.0);

		if (degree < 0) {

			degree += 6.283185307179586;

		}
		invalidate();
		setAngle(degree);
	}

	private void generateArmPosByDegree(float degree) {
		// Same placement as in moveArm but from degrees clockwise from 12 o'clock; 90 puts the
		// thumb at (cX + circleRadius, cY).
		curBitmapX = cX + circleRadius * Math.cos((degree / 180f * Math.PI) - Math.PI / 2);
		curBitmapY = cY + circleRadius * Math.sin((degree / 180f * Math.PI) - Math.PI / 2);
	}

	public void setCurrentTime(String time_hour_minute) {
		float degree = 0;
		try {
			int hour = Integer.parseInt(time_hour_minute.split(":")[0]);

			// Hours of 12 or more fold onto the 12-hour dial.
			if (hour >= 12) {
				hour = hour - 12;
			}
			int minute = Integer.parseInt(time_hour_minute.split(":")[1]);
			// Half a degree per minute with integer division: 14:30 gives (2*60+30)/2 = 75
			// degrees, and 14:31 also gives 75.
			degree = (hour * 60 + minute) / 2;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		settedDegree = degree;

		// Replacing the field makes any older animation stop at its next check.
		drawingThread = new DrawingThread();

	}

	/**
	 * Moves the thumb from the current angle to settedDegree: one 300 ms wait, then 3.6 degrees
	 * every 15 ms, so a full turn takes 100 steps. A finished run snaps to the exact target,
	 * redraws and calls the listener on this worker thread, not the UI thread.
	 */
	class DrawingThread implements Runnable {

		private Thread t = new Thread(this);
		private int state = 0;

		public DrawingThread() {
			t.start();
		}

		@Override
		public void run() {
			// If the angle already meets the target, the loop runs once, waiting only the 300 ms
			// before snapping.
			do {
				switch (state) {
				// State 0 is the start delay; an interruption leaves it in state 0 for the next
				// pass.
				case 0:
					try {
						Thread.sleep(300);
						state = 1;
					} catch (InterruptedException e) {
						// stay in the waiting state and try again
					}
					break;
				case 1:
					try {
						Thread.sleep(15);
						synchronized (CircularTimePicker.this) {
							// Steps only while still current, checked under the lock moveArm
							// holds, so a stale step cannot overwrite a touch.
							if (drawingThread == this) {
								currentAngle = currentAngle + 3.6f;
								generateArmPosByDegree(currentAngle);
							}
						}
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			} while (!(currentAngle >= settedDegree) && drawingThread == this);
			// Rechecks under the lock, so a touch or newer animation that took over after the loop
			// keeps its angle and no callback is sent.
			synchronized (CircularTimePicker.this) {
				if (drawingThread != this) {
					return;
				}
				// The last step can pass the target by up to 3.6 degrees; this sets the exact
				// target and its progress.
				setAngle(settedDegree);
				generateArmPosByDegree(settedDegree);
			}
			postInvalidate();
			if (mListener != null) {
				mListener.onProgressChange(CircularTimePicker.this, getProgress(), getTextToDraw());
			}
		}
	}

	private void setAngle(float degree) {
		currentAngle = degree;
		// 90 degrees gives percentage 25 and, with maxProgress 60, progress 15; both are rounded.
		float percentage = currentAngle / 360f * 100;
		float progress = currentAngle / 360f * getMaxProgress();

		setProgressPercent(Math.round(percentage));

		CALLED_FROM_ANGLE = true;
		setProgress(Math.round(progress));
	}

	public interface OnSeekChangeListener {
		/**
		 * Notification that the progress level has changed.
		 * 
		 * @param seekArc
		 *            The CircularTimePicker whose progress has changed
		 * @param progress
		 *            The current progress level. This will be in the range
		 *            0..max where max was set by
		 *            {@link com.weldario.mark.app.view.CircularTimePicker#setMaxProgress(int)}.
		 *            (The default value for max is 60.)
		 * @param timeFormat
		 *            The current time text.
		 */
		public void onProgressChange(CircularTimePicker seekArc, int progress, String timeFormat);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Only later conversions use the new maximum; the current progress and angle are not
	 * recalculated.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// A value set from outside becomes an angle in integer arithmetic: 15 of 60 gives 90
		// degrees and 25 percent; a maxProgress of 0 throws ArithmeticException.
		if (this.progress != progress) {
			this.progress = progress;

			if (!CALLED_FROM_ANGLE) {
				int fake_progress = this.progress;
				int percent = fake_progress * 100 / maxProgress;
				int angle = fake_progress * 360 / maxProgress;
				// setAngle sets the flag and calls back with the same value, which is equal and
				// returns at once.
				setAngle(angle);
				generateArmPosByDegree(angle);
				invalidate();
				setProgressPercent(percent);
			}
		}
		CALLED_FROM_ANGLE = false;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	public double getXFromAngle() {
		int bitmap_Size = bitmap.getWidth();
		double x = curBitmapX - bitmap_Size / 2d;
		return x;
	}

	public double getYFromAngle() {
		int bitmap_Size = bitmap.getHeight();
		double y = curBitmapY - bitmap_Size / 2d;
		return y;
	}

}
