/*
 * Robolectric test that starts OpenActivity with a url and an "es" extra. It checks through the
 * WebView's shadow that exactly that url was loaded, then clicks the presenter's back view and
 * expects the activity to finish.
 */
package com.jalmelio.orex.orig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalmelio.orex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    @Test
    public void showsTheGivenUrlAndClosesFromItsBackView() {
        String url = "http://127.0.0.1:8080/landing.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenActivity.class).putExtra("url", url).putExtra("es", "charge");
        OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.b_web_view);
        // The shadow records the last url handed to the WebView; no network request is made.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        activity.presenter.backView.performClick();
        assertTrue(activity.isFinishing());
    }
}
