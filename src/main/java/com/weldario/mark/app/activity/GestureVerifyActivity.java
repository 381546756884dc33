/*
 * A screen that checks the stored gesture, used either to unlock the app or to turn gesture lock
 * off. onCreate reads the mode and the version-update extras that GestureVerifyController later
 * passes on, then installs that controller.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When true, a successful check clears the stored gesture instead of opening MainActivity.
     */
    public boolean isCancel;

    public String newVersionUrl;

    public String versionInfo;

    public TextView mTextTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        // The extra key is spelled "cancle"; callers have to use that exact key.
        isCancel = getIntent().getBooleanExtra("cancle", false);
        if (!isCancel) {
            // The version extras are read only in unlock mode, because only that path forwards
            // them to MainActivity.
            newVersionUrl = getIntent().getStringExtra("newVersionUrl");
            versionInfo = getIntent().getStringExtra("versionInfo");
        }
        this.baseController = new GestureVerifyController(this);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        mTextTip = (TextView) findViewById(R.id.text_tip);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public Context getContext() {
        return this;
    }

}
