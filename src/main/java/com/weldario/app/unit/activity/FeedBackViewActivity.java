/*
 * Shows the feedback-viewing fragment in the shared account container and routes the back key
 * through onBackPressed; unlike the add screen, it doesn't forward activity results.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackViewFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * 查看反馈activity
 */
public class FeedBackViewActivity extends BaseFragmentActivity {

    private FeedBackViewFragment feedBackViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_account_unit);
        initView();
    }

    private void initView() {
        // Reuses a FeedBackViewFragment that is already in the container, as after recreation, so
        // a second one isn't added; otherwise it adds a new one with empty arguments and no
        // transition.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
        if (existing instanceof FeedBackViewFragment) {
            feedBackViewFragment = (FeedBackViewFragment) existing;
            return;
        }
        feedBackViewFragment = new FeedBackViewFragment();
        Bundle args = new Bundle();
        feedBackViewFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.ll_frag_container, feedBackViewFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and hands it to onBackPressed; other keys keep the default
        // behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
