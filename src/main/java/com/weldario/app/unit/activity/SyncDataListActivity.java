/*
 * Displays the sync records from SyncManager as plain text: one entry per record showing its
 * dataId, operate and syncFlag, with a blank line between entries.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.manager.SyncManager;

import java.util.List;

public class SyncDataListActivity extends BaseActivity {

    private TextView tv_sync_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_sync_data_list);

        // initView must run first so that tv_sync_list is bound before initData writes to it.
        initView();
        initData();
    }

    /**
     * Builds the whole text by concatenation in one pass and sets it once. An empty list leaves
     * the view blank.
     */
    private void initData() {
        List<SyncInfo> syncDataList = SyncManager.getSyncDataList();
        String dataListText = "";
        for (SyncInfo info : syncDataList) {
            dataListText += "dataId:" + info.dataId
                    + " operate:" + info.operate
                    + " syncFlag:" + info.syncFlag
                    + "\n\n";
        }
        tv_sync_list.setText(dataListText.toString());
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_sync_list = (TextView) findViewById(R.id.tv_sync_list);
    }
}
