/*
 * Stores a to-do note, opens it in the note viewer and sends it to the desktop widget through the
 * viewer's more menu. The widget's list factory from ListViewService is then created and asked for
 * its rows. Each row is rendered by applying its RemoteViews, so the item texts can be checked.
 * Finally, a CHANGE_IMAGE broadcast to the widget provider with a row position is expected to
 * start the viewer on that note.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.receiver.ListViewService;
import com.weldario.app.note.receiver.WidgetDeskProvider;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.weldario.mark.app.TestSupport.addNote;
import static com.weldario.mark.app.TestSupport.addNotebook;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The to-do widget lists the items of the note sent to it from the viewer; a row opens that note. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Inflates the RemoteViews for one row with no parent and returns the text of the given
     * TextView.
     */
    private static String rowText(RemoteViewsService.RemoteViewsFactory rows, int position, int textId) {
        View row = rows.getViewAt(position).apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void theWidgetListsTheItemsOfTheToDoNoteSentToIt() throws Exception {
        NoteDataInfo todo = addNote(addNotebook("Home").dataId, "Shopping", 100000L);
        // ntype and templateName point at the to-do theme and its paper, and the content is then
        // set by hand.
        todo.ntype = "TodoTheme";
        todo.templateName = "TodoOne";
        // The to-do value is JSON nested as strings two levels deep, hence the layered escapes.
        // Item 1 is "milk" with item_done 0, and item 2 is "eggs" with item_done 1.
        todo.dataContent = "{\"yinji_title\":\"Shopping\",\"yinji_todo\":{\"type\":\"todo\",\"value\":"
                + "\"{\\\"1\\\":\\\"{\\\\\\\"item_done\\\\\\\":\\\\\\\"0\\\\\\\",\\\\\\\"item_text\\\\\\\":\\\\\\\"milk\\\\\\\"}\\\","
                + "\\\"2\\\":\\\"{\\\\\\\"item_done\\\\\\\":\\\\\\\"1\\\\\\\",\\\\\\\"item_text\\\\\\\":\\\\\\\"eggs\\\\\\\"}\\\"}\"}}";
        // Stores the edited note so that the viewer loads the content above.
        NoteManager.editNoteDataDelay(todo);

        // The viewer takes the note to show and the list it pages through, here just that one
        // note.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteViewFragmentActivity.class)
                .putExtra("dataId", todo.dataId)
                .putStringArrayListExtra("dataIds", new ArrayList<>(singletonList(todo.dataId)));
        NoteViewFragmentActivity viewer = Robolectric.buildActivity(NoteViewFragmentActivity.class, intent).setup().get();
        viewer.iv_note_view_more.performClick();
        // The more menu is opened first, and the desktop option inside it is clicked.
        viewer.info_set_desktop.performClick();

        // The factory comes from a fresh service given an empty intent, so the rows must come from
        // what the viewer stored, not from this intent.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(ListViewService.class)
                .onGetViewFactory(new Intent());
        rows.onCreate();
        // Two items: milk renders in the tv_item view, and eggs, marked done, in the tv_item_done
        // view.
        assertEquals(2, rows.getCount());
        assertEquals("milk", rowText(rows, 0, R.id.tv_item));
        assertEquals("eggs", rowText(rows, 1, R.id.tv_item_done));

        // A broadcast carrying row position 1 should open the note the widget lists.
        new WidgetDeskProvider().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(WidgetDeskProvider.CHANGE_IMAGE).putExtra(ListViewService.INITENT_DATA, 1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteViewFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(todo.dataId, opened.getStringExtra("dataId"));
    }
}
