/*
 * Uses the same split-and-replace scheme as the foreground color effect, but for typefaces carried
 * by FontSpan on an EditText's selection. Passing null to applyToSelection only removes the
 * typeface from the selected range.
 */
package com.weldario.mark.yinjieditor.effect;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.EditText;

import com.weldario.mark.yinjieditor.base.Selection;
import com.weldario.mark.yinjieditor.html.FontSpan;

/**
 * 字体
 */
public class TypeFaceEffect extends Effect<Typeface> {

    @Override
    public boolean existsInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();
        return getTypefaceSpans(spannable, selection).length > 0;
    }

    @Override
    public Typeface valueInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();
        FontSpan[] spans = getTypefaceSpans(spannable, selection);
        if (spans.length > 0 && 0 < spans.length) {
            // When several FontSpans overlap, only the first one returned by getSpans is reported.
            FontSpan span = spans[0];
            return span.getTypeface();
        } else {
            return null;
        }
    }

    @Override
    public void applyToSelection(EditText editor, Typeface typeface) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();

        for (FontSpan span : getTypefaceSpans(spannable, selection)) {
            int spanStart = spannable.getSpanStart(span);
            if (spanStart < selection.start) {
                // The part before the selection is exclusive at both ends, so text typed at the
                // selection start does not take the old typeface. The part after the selection
                // grows when text is typed at its end.
                spannable.setSpan(new FontSpan(span.getTypeface()), spanStart, selection.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int spanEnd = spannable.getSpanEnd(span);
            if (spanEnd > selection.end) {
                spannable.setSpan(new FontSpan(span.getTypeface()), selection.end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(span);
        }
        if (typeface != null) {
            // With start equal to end, the span is empty and inclusive on both sides, so text
            // typed at the cursor gets the typeface.
            spannable.setSpan(
                    new FontSpan(typeface),
                    selection.start,
                    selection.end,
                    selection.start == selection.end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private FontSpan[] getTypefaceSpans(Spannable spannable, Selection selection) {
        return spannable.getSpans(selection.start, selection.end, FontSpan.class);
    }
}
