/*
 * Shows a static page in the current night-mode theme and closes itself when the back icon is
 * tapped.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;

/**
 * The "developer's voice" page of About: a fixed text with a back button.
 */
public class VoiceDeclareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout resolves its
        // attributes against it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_voice_declare);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
