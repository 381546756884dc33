/*
 * Calls the notification service's onStartCommand directly with the intents a push click or
 * dismissal would carry. It then reads from the service's shadow which activity, if any, was
 * started. A click should open the web view screen on the message's URL, passed as dataUrl. A
 * dismissal and a null intent should start nothing.
 */
package com.weldario.app.note;

import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.weldario.app.note.service.NotificationService;
import com.weldario.app.unit.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tapped push notification opens the page its title names; a dismissed one opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aTappedPushOpensItsPageAndADismissedOneDoesNot() {
        NotificationService service = Robolectric.setupService(NotificationService.class);
        CPushMessage message = new CPushMessage("http://127.0.0.1/notice");
        // The message rides in the "message" extra, and the action string decides between click
        // and dismiss.
        service.onStartCommand(new Intent("com.coocoo.action.push_click").putExtra("message", message), 0, 1);
        Intent page = shadowOf(service).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", page.getStringExtra("dataUrl"));

        // Reuses the same message with the dismiss action, so only the action differs from the
        // first call.
        service.onStartCommand(new Intent("com.coocoo.action.push_delete").putExtra("message", message), 0, 2);
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void aStickyRestartWithNoIntentKeepsTheServiceRunning() {
        NotificationService service = Robolectric.setupService(NotificationService.class);
        // A null intent is what the system delivers when it restarts a sticky service. The service
        // must cope with it and still return START_STICKY.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
