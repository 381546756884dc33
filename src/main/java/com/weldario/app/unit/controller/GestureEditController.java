/*
 * Concrete edit controller that adds only the forced re-login after too many failed gesture
 * attempts.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureEditActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

public class GestureEditController extends GestureEditBaseController {

    /**
     * Set in the constructor, so it is usable before the base class's initView assigns its own
     * activity field, which this field hides.
     */
    private GestureEditActivity activity;

    public GestureEditController(BaseActivity activity) {
        super(activity);
        this.activity = (GestureEditActivity) activity;
    }

    @Override
    public void againLogin() {
        YinjiApplication.initUnbindPush();
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        YinjiApplication.should_load_note_book_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_collect_book_again = true;
        YinjiApplication.should_change_background = true;
        YinjiApplication.should_load_short_cut_again = true;
        YinjiApplication.should_load_me_profile_again = true;
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.putExtra("gestureLogin", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
