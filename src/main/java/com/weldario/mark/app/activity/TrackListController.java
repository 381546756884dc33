/*
 * Turns taps on the track list screen into handler messages for TrackListActivity. Each of the
 * three buttons maps to BACK, SHARE or EDIT, and a row tap sends GO_TO_DETAIL with its position.
 * The controller reaches the activity's views through their package-private fields after casting
 * currAct.
 */
package com.weldario.mark.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.TrackListAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

public class TrackListController extends BaseController {
    private TrackListActivity trackListActivity;

    public TrackListController(BaseActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any view id not listed below; that code is still sent, and it matches no
        // case in the activity's switch.
        int what = -1;

        switch (v.getId()) {
            case R.id.iv_back:
                what = TrackListActivity.BACK;
                break;
            case R.id.iv_big_pic_share:
                what = TrackListActivity.SHARE;
                break;
            case R.id.iv_big_pic_edit:
                what = TrackListActivity.EDIT;
                break;
        }

        sendMainHandlerMessage(what, null);
    }

    @Override
    protected void initView() {
        // The cast assumes the controller was built with a TrackListActivity. initEventListener
        // also reads the views through this field, so the field must be set before listeners are
        // wired.
        trackListActivity = (TrackListActivity) currAct;
        initData();
        trackListActivity.lv_big_pic_list.setAdapter(new TrackListAdapter(trackListActivity,null));
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void initEventListener() {
        trackListActivity.iv_back.setOnClickListener(this);
        trackListActivity.iv_big_pic_edit.setOnClickListener(this);
        trackListActivity.iv_big_pic_share.setOnClickListener(this);
        trackListActivity.lv_big_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, boxed to Integer; the activity unboxes it into the pos
                // extra.
                sendMainHandlerMessage(TrackListActivity.GO_TO_DETAIL,i);
            }
        });
    }
}
