/*
 * Shows the add-feedback fragment in the shared account container, routes the back key through
 * onBackPressed and forwards activity results to visible fragments. initView sets fragmentManager,
 * so it must run before onActivityResult can work.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.FeedBackAddFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;

import java.util.List;

/**
 * 添加反馈activity
 */
public class FeedBackAddActivity extends BaseFragmentActivity {

    private FeedBackAddFragment feedBackAddFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_account_unit);
        initView();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        // After recreation the framework restores the fragment into the container, so the existing
        // one is reused instead of adding a duplicate.
        Fragment existing = fragmentManager.findFragmentById(R.id.ll_frag_container);
        if (existing instanceof FeedBackAddFragment) {
            feedBackAddFragment = (FeedBackAddFragment) existing;
            return;
        }
        feedBackAddFragment = new FeedBackAddFragment();
        Bundle args = new Bundle();
        feedBackAddFragment.setArguments(args);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.ll_frag_container, feedBackAddFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through onBackPressed; other keys get the default
        // handling.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果转发给当前显示的fragment
        List<Fragment> fragments = fragmentManager.getFragments();
        // Each visible fragment receives the same request code, result code and data, while hidden
        // fragments get nothing.
        for (Fragment f : fragments) {
            // 判断fragment是否显示
            if(f.isVisible()){
                // 调用fragment接受onActivityResult方法
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
