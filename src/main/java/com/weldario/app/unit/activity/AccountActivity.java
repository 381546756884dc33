/*
 * Hosts the account screen by placing an AccountFragment in the container. It also handles two
 * things on its own. When leaving after a day/night change, it restarts the main screen. During a
 * mode switch, nightSwitchAnim lays a snapshot of the screen over it and fades the snapshot out.
 * The snapshot bitmap is owned here and recycled before each new capture and again in onDestroy.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.BitmapUtils;

public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener{
    private AccountFragment mAccountFragment;
    /**
     * Static slot for another activity. When the mode has changed, onBackPressed calls changeToDay
     * and finish on it if it is non-null. It is never assigned in this class.
     */
    public static BaseFragmentActivity activity;
    private LinearLayout account_base;
    private Bitmap screenBit;
    private ImageView ivScreenShot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so the inherited setup and the layout both use
        // the current theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_unit);
        initView();
    }

    private void initView(){
        account_base = (LinearLayout) findViewById(R.id.account_base);
        ivScreenShot = (ImageView) findViewById(R.id.iv_screen_shot);
        // After a recreation the FragmentManager has already restored the fragment, so it is
        // reused rather than a second copy being stacked in the container.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.ll_frag_container);
        if (existing instanceof AccountFragment) {
            mAccountFragment = (AccountFragment) existing;
            return;
        }
        mAccountFragment = new AccountFragment();
        Bundle bundle = new Bundle();
        mAccountFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.ll_frag_container, mAccountFragment);
        transaction.commit();
    }
    

    @Override
    public void onClick(View v) {
    	// Only a default branch exists, so no click currently has any effect.
    	int id = v.getId();
    		switch(id) {
             default:
             	break;
         }    		   
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and sent to onBackPressed, so the mode-change handling
        // runs instead of the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared first, so only the first exit after a mode change restarts the main
        // screen.
        if(YinjiApplication.isModeChanged) {
            YinjiApplication.isModeChanged = false;
            Intent intent = new Intent();
            // An implicit intent by action, limited to this package, so only this app's activity
            // can match it.
            intent.setAction(YinjiApplication.getmMainAction());
            intent.setPackage(getPackageName());
            startActivity(intent);
            if(activity != null){
                activity.changeToDay();
                activity.finish();
            }

            this.finish();
        }
        // The exit animation applies on both paths, whether or not the main screen was restarted.
        overridePendingTransition(R.anim.anim_not_change, R.anim.anim_tra_f_right_t_left_hide);
    }

    public void nightSwitchAnim(){
        // The drawable is cleared before recycling, so the ImageView never draws a recycled
        // bitmap.
        if(screenBit != null && !screenBit.isRecycled()){
            ivScreenShot.setImageDrawable(null);
            screenBit.recycle();
        }
        // The snapshot covers account_base, and the fade then shows the live layout underneath.
        screenBit = BitmapUtils.getViewBitmap(account_base);
        ivScreenShot.setImageBitmap(screenBit);
        ivScreenShot.setVisibility(View.VISIBLE);
        startAnimation();
    }

    private void startAnimation(){
        // Fades from fully opaque to transparent over 1000 ms. fillAfter holds alpha at 0 until
        // the end listener hides the view.
        AlphaAnimation am  = new AlphaAnimation(1.0f,0.0f);
        am.setDuration(1000);
        am.setFillAfter(true);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ivScreenShot.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivScreenShot.startAnimation(am);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last snapshot and nulls the field, so its memory is not held after the
        // screen is destroyed.
        if(screenBit != null && !screenBit.isRecycled()){
            ivScreenShot.setImageDrawable(null);
            screenBit.recycle();
            screenBit = null;
        }
    }
}
