package com.jalmelio.orex.core.ui.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalmelio.orex.open.GoldNative;

import java.util.List;

/** Stand-in for the orex SDK's charging-screen ad slot: an empty view that shows no ad. */
public class AdController {

    private final View view;

    public AdController(Activity activity) {
        view = new FrameLayout(activity);
    }

    public View getView() {
        return view;
    }

    public void setGoldList(List<GoldNative> goldList) {
    }

    public void refresh() {
    }

    public void destroy() {
    }
}
