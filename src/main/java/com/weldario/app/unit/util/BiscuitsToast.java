/*
 * Shows short text messages through one shared Toast with a custom layout. The toast, its root
 * view and its text view are static, so repeated calls reuse the same toast and only replace its
 * text rather than building a new toast each time.
 */
package com.weldario.app.unit.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;

public class BiscuitsToast {
    private static Toast toast;
    private static TextView textView;
    private static View view;

    public static void makeText(Context context, String text) {
        // The view is inflated once, from the application context; later calls only change the
        // text.
        if (toast == null) {
            // The application context lets the static toast outlive any single Activity without
            // holding a reference to it.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_biscuits, null);
            textView = (TextView) view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        textView.setText(text);
        toast.show();
    }
}
