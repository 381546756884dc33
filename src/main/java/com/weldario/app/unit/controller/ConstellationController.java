/*
 * Shows the constellation list for picking one. The entry passed in the "constellation" extra is
 * preselected, and tapping an item returns its name with result code 110 and closes the screen.
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ConstellationActivity;
import com.weldario.app.unit.adapter.ConstellationAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

public class ConstellationController extends BaseController {

    private ConstellationActivity activity;
    private ConstellationAdapter mAdapter;

    public ConstellationController(BaseActivity currAct) {
        super(currAct);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back)
            activity.onBackPressed();
    }

    @Override
    protected void initView() {
        activity = (ConstellationActivity)currAct;
        mAdapter = new ConstellationAdapter(activity);
        activity.rv_container.setHasFixedSize(true);
        activity.rv_container.setLayoutManager(new LinearLayoutManager(activity));
        activity.rv_container.setAdapter(mAdapter);
        // A missing or unknown extra falls back to index 0, so the first item is preselected.
        int index = matchConstellation(activity.getIntent().getStringExtra("constellation"));
        mAdapter.setItemSelect(index);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        mAdapter.setOnItemListener(new ConstellationAdapter.OnItemListener() {
            @Override
            public void onClick(View v, String constellation) {
                Intent intent = new Intent();
                intent.putExtra("constellation", constellation);
                // Callers must check for result code 110, not RESULT_OK, to read the choice.
                activity.setResult(110, intent);
                activity.finish();
            }
        });
        activity.iv_back.setOnClickListener(this);
    }

    /**
     * Searches R.array.constellation in order for an exact, case-sensitive match; data equal to
     * the third entry returns 2. Empty or null data skips every entry and returns 0, as does no
     * match.
     */
    public int matchConstellation(String data) {
        String[] constellation = activity.getResources().getStringArray(R.array.constellation);
        for (int i = 0; i < constellation.length; i++) {
            if (TextUtils.isEmpty(data)) continue;
            if (data.equals(constellation[i])) {
                return i;
            }
        }
        return 0;
    }
}
