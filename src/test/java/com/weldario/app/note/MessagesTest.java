/*
 * Robolectric test of the path from a push notice to the messages page. Three push notices are
 * stored: two of type "1" and one of type "2". A "notice" broadcast makes the home screen show its
 * tip, and clicking the tip starts MyMessagesActivity. The test builds that activity from the
 * captured intent and checks both unread counters. It then opens the comment list and waits for
 * three items. After a pause and resume of the messages page, the comment counter is hidden.
 */
package com.weldario.app.note;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.activity.BottleCommentsActivity;
import com.weldario.app.note.activity.MyMessagesActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.model.entity.PushInfo;
import com.weldario.mark.model.manager.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.weldario.mark.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A notice's top tip on the home screen opens the messages page, which counts the unread comments and letters. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Every stored notice has the same content and time; only the message type varies between
     * calls.
     */
    private static void received(String type) {
        PushInfo push = new PushInfo();
        push.push_msg_type = type;
        push.push_content = "A reply to your bottle";
        push.push_time = "100000";
        PushManager.addPushInfo(push);
    }

    @Test
    public void theNoticeTipOpensTheMessagesWithTheirUnreadCounts() throws Exception {
        received("1");
        received("1");
        received("2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The custom action with type "notice" is what makes the home screen show ll_notice_tip.
        home.sendBroadcast(new Intent("com.weldario.mark.app.animal_notice").putExtra("type", "notice"));
        waitFor(() -> true);
        home.findViewById(R.id.ll_notice_tip).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The intent is resolved through the package manager instead of read with getComponent.
        // The check then holds whether the intent names the class or only matches a manifest
        // entry.
        assertEquals(MyMessagesActivity.class.getName(), home.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        ActivityController<MyMessagesActivity> messages = Robolectric.buildActivity(MyMessagesActivity.class, opened).setup();
        final TextView comments = messages.get().findViewById(R.id.tv_new_comment_count);
        waitFor(() -> comments.getVisibility() == View.VISIBLE);
        // The two type "1" notices give "2" on tv_new_comment_count, and the one type "2" notice
        // gives "1" on tv_new_count.
        assertEquals("2", comments.getText().toString());
        assertEquals("1", ((TextView) messages.get().findViewById(R.id.tv_new_count)).getText().toString());

        messages.get().findViewById(R.id.ll_comment).performClick();
        // The comment list is built from the intent the messages page started when ll_comment was
        // clicked.
        final BottleCommentsActivity list = Robolectric.buildActivity(BottleCommentsActivity.class,
                shadowOf(messages.get()).getNextStartedActivity()).setup().get();
        final RecyclerView.Adapter adapter = ((RecyclerView) list.findViewById(R.id.recycle_comment)).getAdapter();
        waitFor(() -> adapter.getItemCount() == 3);
        // The pause and resume make the messages page recount after the comment list was shown,
        // and the comment counter then goes hidden.
        messages.pause().resume();
        waitFor(() -> comments.getVisibility() == View.GONE);
    }
}
