/*
 * Applies, detects and reads text color on an EditText's current selection through
 * ForegroundColorSpan. Each method builds a fresh Selection from the editor and works on the color
 * spans overlapping its start and end. Applying a color, or null to clear it, first cuts existing
 * color spans out of the selected range, keeping their parts outside it, then adds one new span.
 */
package com.weldario.mark.yinjieditor.effect;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.weldario.mark.yinjieditor.base.Selection;

/**
 * 前景色
 */
public class ForegroundColorEffect extends Effect<Integer> {

    @Override
    public boolean existsInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();
        return getForegroundColorSpans(spannable, selection).length > 0;
    }

    @Override
    public Integer valueInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();
        ForegroundColorSpan[] spans = getForegroundColorSpans(spannable, selection);
        // Returns the numerically largest color among overlapping spans. Colors compare as signed
        // ARGB ints, so opaque red 0xFFFF0000 (-65536) wins over opaque blue 0xFF0000FF
        // (-16776961). It returns null when no span overlaps.
        Integer mostVisibleColor = Integer.MIN_VALUE;
        if (spans.length > 0) {
            for (ForegroundColorSpan span : spans) {
                if (mostVisibleColor < span.getForegroundColor()) {
                    mostVisibleColor = span.getForegroundColor();
                }
            }
            return mostVisibleColor;
        } else {
            return null;
        }
    }

    @Override
    public void applyToSelection(EditText editor, Integer proportion) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();

        // Splits each overlapping span. For example, a span over 0-10 with selection 3-6 leaves
        // same-color copies over 0-3 and 6-10, and the original is then removed.
        for (ForegroundColorSpan span : getForegroundColorSpans(spannable, selection)) {
            int spanStart = spannable.getSpanStart(span);
            if (spanStart < selection.start) {
                spannable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), spanStart, selection.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int spanEnd = spannable.getSpanEnd(span);
            if (spanEnd > selection.end) {
                spannable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), selection.end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(span);
        }

        if (proportion != null) {
            // A bare cursor gets an inclusive empty span so text typed there takes the color. A
            // range grows only at its end.
            spannable.setSpan(
                    new ForegroundColorSpan(proportion),
                    selection.start,
                    selection.end,
                    selection.start == selection.end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private ForegroundColorSpan[] getForegroundColorSpans(Spannable spannable, Selection selection) {
        return spannable.getSpans(selection.start, selection.end, ForegroundColorSpan.class);
    }
}
