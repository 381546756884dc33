/*
 * Draws up to five rows of a string list: the selected item in the middle row, colored and
 * followed by the unit text, with up to two neighbours on each side in gray. Vertical drags move
 * the selection one item per row height, clamped to the ends of the list. Lifting or cancelling
 * the touch reports the selected text to the listener when the list is not empty.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖向拖动换选中项，松手时通知选中的文字；text为选中项后的单位(如"时")
 */
public class WheelView extends View {
    /**
     * Number of rows that fit the view's height; it also sets the row height.
     */
    private static final int SHOWN = 5;
    private ArrayList<String> data = new ArrayList<String>();
    private int selected = 0;
    private String text = "";
    private int selectedColor = Color.BLACK;
    private float lastY;
    private float moved;
    private onSelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // Clamps the old selection into the new list: with 3 items a selection of 7 becomes 2, and
        // an empty list gives 0.
        selected = Math.min(selected, Math.max(data.size() - 1, 0));
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setTextColorResId(int colorResId) {
        selectedColor = getResources().getColor(colorResId);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    private float itemHeight() {
        // The height is floored at 1, so a view not yet laid out gets a row height of 0.2 instead
        // of 0.
        return Math.max(getHeight(), 1) / (float) SHOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                moved = 0;
                // Returning true for DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moved += event.getY() - lastY;
                lastY = event.getY();
                // Drag distance carries over between events; in a 500 px view each row is 100 px,
                // so a 250 px drag down steps back 2 items and 50 px stays for the next move.
                int steps = (int) (moved / itemHeight());
                if (steps != 0) {
                    // Dragging down makes steps positive and moves to earlier items; on an empty
                    // list the clamp still yields 0.
                    selected = Math.max(0, Math.min(data.size() - 1, selected - steps));
                    moved -= steps * itemHeight();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectListener != null && !data.isEmpty()) {
                    selectListener.onSelect(getSelectedText());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is half a row, and each baseline sits 0.2 row below its row's center so the
        // glyphs sit roughly centered in the row.
        paint.setTextSize(h * 0.5f);
        for (int i = -SHOWN / 2; i <= SHOWN / 2; i++) {
            int index = selected + i;
            // Rows beyond either end of the list are left blank.
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? selectedColor : Color.GRAY);
            String label = i == 0 ? data.get(index) + text : data.get(index);
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + i * h + h * 0.2f, paint);
        }
    }
}
