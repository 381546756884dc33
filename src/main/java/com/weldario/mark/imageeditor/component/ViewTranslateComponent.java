/*
 * Stores a Context in a static field and hands out one shared instance; it has no other behavior.
 */
package com.weldario.mark.imageeditor.component;

import android.content.Context;

@Deprecated
public class ViewTranslateComponent {
    private static Context mContext;
    private static ViewTranslateComponent instance = null;

    /**
     * Overwrites the shared static context with the given context as is, not its application
     * context, and the change is seen by every instance.
     */
    public ViewTranslateComponent(Context mContext) {
        ViewTranslateComponent.mContext = mContext;
    }

    public ViewTranslateComponent() {

    }

    /**
     * The first call stores the application context; later calls return the same instance and
     * leave the context unchanged.
     */
    public static ViewTranslateComponent getInstance(Context mContext) {
        if (instance == null) {
            synchronized (ViewTranslateComponent.class) {
                if (instance == null) {
                    ViewTranslateComponent.mContext = mContext.getApplicationContext();
                    instance = new ViewTranslateComponent();
                }
            }
        }
        return instance;
    }

}
