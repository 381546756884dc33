/*
 * Seeds notes with tags, opens the tag index screen and waits for its list adapter. It then
 * renders each row by hand to read the letter heading and the tag chips inside it. Each row is
 * compared as its letter followed by every chip's label, which checks both the grouping and the
 * per-tag note count. A chip click is checked through the intent it starts, which carries the tag
 * name without the count. A separate test checks that line breaks entered in the add-tag field are
 * dropped.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldario.app.note.activity.InfoTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static com.weldario.mark.app.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The A to Z tag index: tags grouped under their first letter, a tap lists the tag's notes. */
@RunWith(RobolectricTestRunner.class)
public class TagIndexTest {

    @Test
    public void tagsAreGroupedByLetterAndATapOpensTheTagsNotes() throws Exception {
        String book = addNotebook("Work").dataId;
        // Two notes share apple, so apple counts 2, while banana and 7up count 1 each; 7up starts
        // with a digit.
        addNote(book, "one", 100000L, "banana", "apple");
        addNote(book, "two", 200000L, "apple", "7up");
        final InfoTagActivity index = Robolectric.buildActivity(InfoTagActivity.class).setup().get();
        final ListView list = (ListView) index.findViewById(R.id.list_view_container);
        waitFor(() -> list.getAdapter() != null);

        ListAdapter rows = list.getAdapter();
        List<String> groups = new ArrayList<>();
        View appleTag = null;
        // Rows are built with getView and no recycled view, so the test does not depend on what
        // the list has laid out on screen.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // Each group string starts with the row's letter and gains one space plus one label
            // per chip, for example "A apple(2)".
            StringBuilder group = new StringBuilder(((TextView) row.findViewById(R.id.tv_pinyin_char)).getText());
            ViewGroup tags = (ViewGroup) row.findViewById(R.id.ctl_tags_container);
            for (int j = 0; j < tags.getChildCount(); j++) {
                TextView tag = (TextView) tags.getChildAt(j).findViewById(R.id.tv_item_tag_name);
                group.append(' ').append(tag.getText());
                // Keeps the apple chip's view for the click below; labels carry the count, hence
                // startsWith rather than equals.
                if (tag.getText().toString().startsWith("apple")) appleTag = tags.getChildAt(j);
            }
            groups.add(group.toString());
        }
        // Letter groups come A then B, and the tag starting with a digit falls under # after the
        // letters.
        assertEquals(asList("A apple(2)", "B banana(1)", "# 7up(1)"), groups);

        appleTag.performClick();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals("com.weldario.app.NOTELIST", opened.getAction());
        // The tag extra is the bare name, without the count shown on the chip.
        assertEquals("apple", opened.getStringExtra("tag"));
    }

    @Test
    public void aPastedTagNameWithLineBreaksStaysOnOneLine() throws Exception {
        InfoTagActivity index = Robolectric.buildActivity(InfoTagActivity.class).setup().get();
        // The two trailing line breaks are expected to be gone as soon as the text is set, leaving
        // "work".
        index.et_add_tag.setText("work\n\n");
        assertEquals("work", index.et_add_tag.getText().toString());
    }

    @Test
    public void aTagWithAParenthesisInItsNameOpensItsOwnNotes() throws Exception {
        String book = addNotebook("Work").dataId;
        // A name ending in a parenthesis looks like a count suffix. The test makes sure only the
        // chip's "(1)" is removed, not "(green)".
        addNote(book, "one", 100000L, "tea(green)");
        final InfoTagActivity index = Robolectric.buildActivity(InfoTagActivity.class).setup().get();
        final ListView list = (ListView) index.findViewById(R.id.list_view_container);
        waitFor(() -> list.getAdapter() != null);

        View row = list.getAdapter().getView(0, null, list);
        View tag = ((ViewGroup) row.findViewById(R.id.ctl_tags_container)).getChildAt(0);
        // The chip shows the name followed by the count: tea(green)(1).
        assertEquals("tea(green)(1)", ((TextView) tag.findViewById(R.id.tv_item_tag_name)).getText().toString());
        tag.performClick();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals("tea(green)", opened.getStringExtra("tag"));
    }
}
