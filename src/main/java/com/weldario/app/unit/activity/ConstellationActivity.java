/*
 * Shows a titled list screen. initView looks up a RecyclerView, the title and the back icon, and
 * then a controller is given this activity, with public fields for the list and the back icon.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.ConstellationController;
import com.weldario.mark.common.base.BaseActivity;

public class ConstellationActivity extends BaseActivity{
    public RecyclerView rv_container;
    public ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated views use the current day or
        // night theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_constellation);
        initView();
        // Built after initView, so rv_container and iv_back are already assigned when the
        // controller receives the activity.
        baseController = new ConstellationController(this);
    }

    private void initView(){
        rv_container = (RecyclerView) findViewById(R.id.rv_container);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_constellation);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
