/*
 * Reads and sets a pixel font size on the editor's selection through AbsoluteSizeSpan. The largest
 * size among spans touching the selection is reported. Applying first splits each touching span so
 * its parts outside the selection keep their old size. It then lays the new size over the
 * selection, or only clears the selection when given null.
 */
package com.weldario.mark.yinjieditor.effect;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import com.weldario.mark.yinjieditor.base.Selection;

/**
 * 字号（像素）
 */
public class AbsoluteSizeEffect extends Effect<Integer> {

    @Override
    public boolean existsInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        return getSpans(editor.getText(), selection).length > 0;
    }

    @Override
    public Integer valueInSelection(EditText editor) {
        Selection selection = new Selection(editor);
        AbsoluteSizeSpan[] spans = getSpans(editor.getText(), selection);
        if (spans.length == 0) {
            return null;
        }
        int size = 0;
        for (AbsoluteSizeSpan span : spans) {
            // With spans of 14 and 20 px touching the selection, 20 is reported.
            size = Math.max(size, span.getSize());
        }
        return size;
    }

    @Override
    public void applyToSelection(EditText editor, Integer size) {
        Selection selection = new Selection(editor);
        Spannable spannable = editor.getText();
        for (AbsoluteSizeSpan span : getSpans(spannable, selection)) {
            int spanStart = spannable.getSpanStart(span);
            // A span over 0–10 with a selection of 4–7 keeps 0–4 and 7–10 at the old size, while
            // 4–7 is freed for the new one.
            if (spanStart < selection.start) {
                spannable.setSpan(new AbsoluteSizeSpan(span.getSize()), spanStart, selection.start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int spanEnd = spannable.getSpanEnd(span);
            if (spanEnd > selection.end) {
                spannable.setSpan(new AbsoluteSizeSpan(span.getSize()), selection.end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(span);
        }
        if (size != null) {
            // With a caret and no selection, an inclusive zero-length span lets text typed at the
            // caret take the new size; otherwise only text typed at the selection end extends it.
            spannable.setSpan(new AbsoluteSizeSpan(size), selection.start, selection.end,
                    selection.start == selection.end ? Spannable.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private AbsoluteSizeSpan[] getSpans(Spannable spannable, Selection selection) {
        return spannable.getSpans(selection.start, selection.end, AbsoluteSizeSpan.class);
    }
}
