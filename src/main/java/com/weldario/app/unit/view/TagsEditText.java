/*
 * Keeps the tags in mTags and rebuilds the whole text from them as a highlighted prefix,
 * remembering that prefix's length. Each user edit reaches onTextEdited, which compares the text
 * with the prefix: shorter means a tag was deleted into, longer means a word is being typed after
 * it. Rebuilding calls setText, so mUpdating hides those writes from the watcher.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An edit box that turns typed words into tags: a word ends with Enter, or with a space unless
 * tags may hold spaces. Tags show marked, each followed by a space; deleting into the last tag
 * removes it.
 */
public class TagsEditText extends EditText {
    private final ArrayList<String> mTags = new ArrayList<>();
    private boolean mTagsWithSpacesEnabled;
    private TagsEditListener mListener;
    /**
     * Length of the rebuilt prefix, every tag plus one space; text beyond it is the word being
     * typed.
     */
    private int mTagsLength;
    private boolean mUpdating;

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mUpdating) onTextEdited(s.toString());
            }
        });
    }

    private void onTextEdited(String text) {
        // Example: tags a and bc give the prefix "a bc " of length 5; one backspace leaves 4
        // characters, so bc is dropped and any typed word is cleared too.
        if (text.length() < mTagsLength) {
            if (!mTags.isEmpty()) mTags.remove(mTags.size() - 1);
            showTags("");
            notifyTagsChanged();
            return;
        }
        String pending = text.substring(mTagsLength);
        // Enter always ends the word; a space ends it only while tags may not hold spaces.
        boolean ended = pending.endsWith("\n") || (!mTagsWithSpacesEnabled && pending.endsWith(" "));
        if (!ended) return;
        String tag = pending.trim();
        // Blank words and duplicates are not added, but the text is still rebuilt, which clears
        // what was typed.
        if (!tag.isEmpty() && !mTags.contains(tag)) mTags.add(tag);
        showTags("");
        notifyTagsChanged();
    }

    private void notifyTagsChanged() {
        if (mListener != null) mListener.onTagsChanged(new ArrayList<>(mTags));
    }

    private void showTags(String pending) {
        mUpdating = true;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String tag : mTags) {
            int start = builder.length();
            builder.append(tag);
            builder.setSpan(new BackgroundColorSpan(Color.rgb(0xd8, 0xf1, 0xf2)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        mTagsLength = builder.length();
        builder.append(pending);
        setText(builder);
        setSelection(builder.length());
        mUpdating = false;
    }

    /**
     * Repeated tags keep their first place; unlike user edits this does not call the listener.
     */
    public void setTags(String... tags) {
        mTags.clear();
        for (String tag : tags) if (!mTags.contains(tag)) mTags.add(tag);
        showTags("");
    }

    public Collection<String> getTags() {
        return new ArrayList<>(mTags);
    }

    public void setTagsWithSpacesEnabled(boolean enabled) {
        mTagsWithSpacesEnabled = enabled;
    }

    public void setTagsListener(TagsEditListener listener) {
        mListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (mListener != null) mListener.onEditingFinished();
    }

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }
}
