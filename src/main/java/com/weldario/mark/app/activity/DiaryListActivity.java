/*
 * Shows the diary list screen. It has a back button, an add button that opens YJEditActivity with
 * "isNew" set to true, and a list inside a pull-to-refresh layout with a "load more" footer. The
 * views are bound in initView before DiaryListController is created.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.view.RefreshLayout;
import com.weldario.mark.common.base.BaseActivity;

public class DiaryListActivity extends BaseActivity {

    ListView lv_diary_list;
    RefreshLayout mRefreshListView;
    ImageView diary_add;
    TextView tv_diary_title;
    View mFooterView;
    TextView mTextMore;
    ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_diary_list);
        initView();
        // Created after initView, so every view is bound and the footer is attached by then.
        baseController = new DiaryListController(this);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.diary_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), YJEditActivity.class);
                intent.putExtra("isNew", true);
                startDataActivity(intent);
            }
        });
        tv_diary_title = (TextView) findViewById(R.id.tv_diary_title);
        lv_diary_list = (ListView) findViewById(R.id.lv_diary_list);
        diary_add = (ImageView) findViewById(R.id.diary_add);
        mRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
        // Inflated without a parent and attached below as the list footer; its text and progress
        // bar show the loading state.
        mFooterView = getLayoutInflater().inflate(R.layout.item_footer, null);
        mTextMore = (TextView) mFooterView.findViewById(R.id.text_more);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.load_progress_bar);
        // Added before any adapter is set, so the footer is part of the list from the start.
        lv_diary_list.addFooterView(mFooterView);
        // Tells the refresh layout which list it wraps.
        mRefreshListView.setChildView(lv_diary_list);
        // The refresh spinner cycles through these four colours.
        mRefreshListView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.black);
    }

}
