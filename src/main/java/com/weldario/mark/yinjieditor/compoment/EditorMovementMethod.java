/*
 * Keeps the arrow-key caret and selection handling of an editable TextView, and on each finger
 * lift also checks whether the touch landed on a ClickableSpan. If it did, the first such span's
 * onClick runs and the event is consumed. One shared instance is created lazily on first request.
 */
package com.weldario.mark.yinjieditor.compoment;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Editing movement that also runs a ClickableSpan (the voice icon) when it is tapped.
 */
public class EditorMovementMethod extends ArrowKeyMovementMethod {
    private static EditorMovementMethod instance;

    public static EditorMovementMethod getInstance() {
        if (instance == null) {
            instance = new EditorMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            if (layout != null) {
                // Converts the touch point to layout coordinates by subtracting padding and adding
                // scroll: a tap 10px right of the left padding, in a view scrolled 30px across,
                // lands at x 40.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (spans.length > 0) {
                    spans[0].onClick(widget);
                    return true;
                }
            }
        }
        // Down and move events always reach the inherited handler, so the caret still follows the
        // finger.
        return super.onTouchEvent(widget, buffer, event);
    }
}
