package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.model.manager.HintManager;

/**
 * 帮助与反馈activity
 */
public class FeedBackActivity extends BaseFragmentActivity {

    private FeedBackFragment feedBackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_account_unit);
        // Opening this screen clears the unread feedback count.
        HintManager.cleanFeedBackUnreadNum();
        initView();
    }

    private void initView() {
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
        if (existing instanceof FeedBackFragment) {
            feedBackFragment = (FeedBackFragment) existing;
            return;
        }
        feedBackFragment = new FeedBackFragment();
        Bundle args = new Bundle();
        feedBackFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Goes into ll_frag_container of act_account_unit, the layout all feedback screens share.
        transaction.add(R.id.ll_frag_container, feedBackFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent to onBackPressed and consumed, so super.onKeyDown never sees it.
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
