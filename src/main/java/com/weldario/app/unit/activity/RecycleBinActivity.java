/*
 * Sets up the views of the recycle-bin screen and hands the rest of its behaviour to
 * RecycleBinController, which receives this activity. The views live in public and package-private
 * fields rather than locals, so other code holding the activity can reach them. The activity
 * itself handles only the back arrow.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.SampleDialog;
import com.weldario.app.unit.controller.RecycleBinController;
import com.weldario.app.unit.view.SampleSwipeRefreshLayout;
import com.weldario.mark.common.base.BaseActivity;

public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {

    public TextView tv_select_all, tv_data_recover, tv_data_goodbye, tv_recycle_bin_clear;
    public RelativeLayout rl_no_content_page;
    public LinearLayout ll_container;
    public ExpandableListView mLvContainer;
    SampleSwipeRefreshLayout mRefreshListView;
    View mFooterView;
    ProgressBar mProgressBar;
    TextView mTextMore;

    private Context mContext;
    /**
     * Created once in onCreate with this activity as its context.
     */
    SampleDialog dialogInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_recycle_bin);

        mContext = this;
        // initView runs first so every view field is assigned before the controller receives the
        // activity.
        initView();

        dialogInstance = new SampleDialog(mContext);
        // baseController is inherited from BaseActivity.
        baseController = new RecycleBinController(this);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_recycle_bin);

        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_data_recover = (TextView) findViewById(R.id.tv_data_recover);
        tv_data_goodbye = (TextView) findViewById(R.id.tv_data_goodbye);
        tv_recycle_bin_clear = (TextView) findViewById(R.id.tv_recycle_bin_clear);
        rl_no_content_page = (RelativeLayout) findViewById(R.id.rl_no_content_page);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        mRefreshListView = (SampleSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mLvContainer = (ExpandableListView) findViewById(R.id.lv_trust_container);

        //加载更多页脚
        mFooterView = getLayoutInflater().inflate(R.layout.swipe_refresh_layout_footer, null);
        mTextMore = (TextView) mFooterView.findViewById(R.id.text_more);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.load_progress_bar);
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // while scrolling.
        mLvContainer.setCacheColorHint(0);
        mLvContainer.setFooterDividersEnabled(false);

        // The pull-to-refresh indicator cycles through these four colours.
        mRefreshListView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.black);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Routed through onBackPressed, so the arrow and the hardware back key take the
                // same path.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
