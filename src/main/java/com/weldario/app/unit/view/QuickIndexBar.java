/*
 * A vertical A–Z plus # index strip where each letter has an equal-height cell. The touch Y
 * divided by the cell height gives the letter index, and the listener is told when the index
 * changes to a letter that is not excluded. onSizeChanged computes the cell sizes used by both
 * onDraw and onTouchEvent. When idle, onDraw highlights mIndex with a black circle and a red
 * letter. While dragging, the circle follows the finger instead. Lifting the finger calls
 * onIsShowText(true).
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class QuickIndexBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint mPaint;
	private int mCellWidth;
	private float mCellHeight;
	private Rect mBounds;
	private float mCellCircleRadius;
	/**
	 * Starts at 0, so "A" is highlighted first, and touching A fires no callback until another
	 * letter has been chosen.
	 */
	private int mIndex = 0;
	private Context mContext;
	/**
	 * Letters that may not be selected; null allows all of them.
	 */
	private ArrayList<String> notContainsList;

	public QuickIndexBar(Context context) {
		this(context, null);
	}

	public QuickIndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OnLetterChangeListener getOnLetterChangeListener() {
		return mOnLetterChangeListener;
	}

	public void setOnLetterChangeListener(
			OnLetterChangeListener onLetterChangeListener) {
		mOnLetterChangeListener = onLetterChangeListener;
	}

	private OnLetterChangeListener mOnLetterChangeListener;

	/**
	 * 自定义View的时候走这个方法
	 */
	public QuickIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {

		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);// 设置粗体
		mPaint.setTextSize(dp2px(mContext, 12));// 字体尺寸
		mPaint.setColor(Color.WHITE);// 画笔颜色

		mBounds = new Rect();
	}

	/**
	 * Shared with onDraw: set during a move, cleared on lift, with the last touch Y kept in getY.
	 */
	boolean ismoving = false;
	float getY;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ismoving) {
			mPaint.setColor(Color.BLACK);
			// Centered horizontally at x equal to the radius, at the finger's Y, and 3 px smaller
			// than half the width.
			canvas.drawCircle(mCellCircleRadius, getY, mCellCircleRadius - 3,
					mPaint);
		}
		// 遍历绘制所有索引字符
		for (int i = 0; i < LETTERS.length; i++) {
			String text = LETTERS[i];

			// 绘制文本x坐标（文本水平居中）
			float textWidth = mPaint.measureText(text);
			float textX = mCellWidth * 0.5f - textWidth * 0.5f;

			// 绘制文本y坐标
			mPaint.getTextBounds(text, 0, text.length(), mBounds);
			float textBoundsHeight = mBounds.height();
			// Cell center plus half the glyph height. With a cell of 20 px, index 2 and a 10 px
			// glyph: 10 + 5 + 40 = 55.
			float textY = mCellHeight * 0.5f + textBoundsHeight * 0.5f
					+ i * mCellHeight;

			mPaint.setColor(Color.WHITE);
			canvas.drawText(text, textX, textY, mPaint);

			if (mIndex == i && !ismoving) {
				mPaint.setColor(Color.BLACK);
				canvas.drawCircle(mCellCircleRadius, i * mCellHeight + 0.5f
						* mCellHeight, mCellCircleRadius - 3, mPaint);
				mPaint.setColor(Color.RED);
				// Redraws the highlighted letter in red on top of its white copy.
				canvas.drawText(text, textX, textY, mPaint);
			}
		}
	}

	// 尺寸变化时根据View的宽高计算单元格大小
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mCellWidth = getMeasuredWidth();
		mCellCircleRadius = mCellWidth * 1.0f / 2;
		// Float cell height lets 27 cells divide the height evenly; 540 px gives 20 px per letter.
		mCellHeight = getMeasuredHeight() * 1.0f / LETTERS.length;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int currentIndex = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getY = event.getY();
			// 计算所触摸的字母下标 getY / mCellHeight
			currentIndex = (int) (getY / mCellHeight);

			if (currentIndex < LETTERS.length && mIndex != currentIndex) {
				if (mOnLetterChangeListener != null) {
					if (notContainsList != null) {
						// An excluded letter fires no callback and leaves mIndex on the previous
						// letter.
						if (!notContainsList.contains(LETTERS[currentIndex])) {
							mOnLetterChangeListener
									.onLetterChange(LETTERS[currentIndex]);
							mIndex = currentIndex;
						}
					} else {
						mOnLetterChangeListener
								.onLetterChange(LETTERS[currentIndex]);
						mIndex = currentIndex;
					}

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			ismoving = true;
			getY = event.getY();
			// 计算所触摸的字母下标 getY / mCellHeight
			currentIndex = (int) (getY / mCellHeight);

			if (currentIndex < LETTERS.length && mIndex != currentIndex) {
				if (mOnLetterChangeListener != null) {
					if (currentIndex >= 0) {
						if (notContainsList != null) {
							if (!notContainsList
									.contains(LETTERS[currentIndex])) {
								mOnLetterChangeListener
										.onLetterChange(LETTERS[currentIndex]);
								mIndex = currentIndex;
							}
						} else {
							mOnLetterChangeListener
									.onLetterChange(LETTERS[currentIndex]);
							mIndex = currentIndex;
						}
					}
				}
			}
			// Resets a negative index, such as one passed to setCurrentIndex, to 0.
			if (mIndex < 0) {
				mIndex = 0;
			}

			break;
		case MotionEvent.ACTION_UP:
			ismoving = false;
			if (mOnLetterChangeListener != null) {
				mOnLetterChangeListener.onIsShowText(true);
			}
			break;

		default:
			break;
		}

		// Repaints on every event so the highlight tracks the finger. Returning true keeps the
		// MOVE and UP events of the gesture coming here.
		invalidate();
		return true;
	}


	/**
	 * Does not call the listener or check the range; onDraw highlights only an index matching one
	 * of the 27 cells.
	 */
	public void setCurrentIndex(int currentIndex) {
		mIndex = currentIndex;
		invalidate();
	}

	public interface OnLetterChangeListener {
		void onLetterChange(String text);

		void onIsShowText(Boolean isShowText);
	}

	public void setUnTouchLetter(ArrayList<String> letters) {
		// Keeps the caller's list itself, so later changes to that list take effect on the next
		// touch.
		this.notContainsList = letters;
	}

	public static int dp2px(Context context, float dp) {
		// 获得densitydpi 工具类 0.75 1 1.5 2
		// 320*480 density 1 一个dp相当于一个px
		// 1280*720 density 2 一个dp相当于2个px
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 12 dp at a
		// density of 1.33 gives 15.96 + 0.5, which becomes 16.
		int px = (int) (dp * density + 0.5f);// 加0.5是为了四舍五入更准确
		return px;
	}

}
