/*
 * Lists the user's reminders, with a back button, an add button that opens YJEditActivity for a
 * new entry, and two frames that the controller uses to filter the list by state. A divider line
 * changes colour depending on whether the list is scrolled to the top. A guide overlay can be
 * shown and is hidden with a single tap. The views are looked up before the RemindListController
 * is created, because the controller reads the package-private fields.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

public class RemindListActivity extends BaseActivity {
    ListView lv_remind_list;
    private RemindListActivity activity;
    RelativeLayout remind_guide;
    FrameLayout fl_remind_available;
    FrameLayout fl_remind_unavailable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remind_list);
        initView();
        // Created after initView, so that fl_remind_available and fl_remind_unavailable are
        // already set when the controller attaches its click listeners to them.
        baseController = new com.weldario.mark.app.activity.RemindListController(this);
    }

    private void initView() {
        remind_guide = (RelativeLayout) findViewById(R.id.remaind_guide);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.remind_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNew and openDialog ask the editor to start a blank entry and open its dialog
                // straight away.
                Intent intent = new Intent(getApplicationContext(), YJEditActivity.class);
                intent.putExtra("isNew",true);
                intent.putExtra("openDialog",true);
                startDataActivity(intent);
            }
        });
        lv_remind_list = (ListView) findViewById(R.id.lv_remind_list);
        final View line = findViewById(R.id.line);
        lv_remind_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The divider turns white once the first row has scrolled out of view, and returns
                // to grey (#e5e5e5) when the list is back at the top.
                if (firstVisibleItem != 0) {
                    line.setBackgroundColor(Color.WHITE);
                } else {
                    line.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
            }
        });
        // Package-private so that RemindListController can attach the valid (0) and invalid (-1)
        // filters to these frames.
        fl_remind_available = (FrameLayout) findViewById(R.id.fl_remind_available);
        fl_remind_unavailable = (FrameLayout) findViewById(R.id.fl_remind_unavailable);

    }

    /**
     * 显示新手引导，
     * 点击后隐藏
     */
    public void showGuide() {
        remind_guide.setVisibility(View.VISIBLE);
        remind_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide stays visible until it is tapped once, then it is removed from the
                // layout (GONE).
                remind_guide.setVisibility(View.GONE);
            }
        });
    }

}
