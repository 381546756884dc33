/*
 * Shows a list screen with back, edit and share buttons and acts on them through handler messages.
 * The controller created in onCreate turns taps into message codes, and processMainHandleMessage
 * handles them here. Back finishes the screen, and edit and share only show a toast. A list tap
 * starts a new activity with the tapped position as the pos extra.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;

public class TrackListActivity extends BaseActivity {

    /**
     * Message codes that TrackListController sends; each must differ from the others so the switch
     * below can tell them apart.
     */
    public static final int BACK = 10;
    public static final int EDIT = 11;
    public static final int SHARE = 12;
    public static final int GO_TO_DETAIL = 13;

    /**
     * Package-private so that TrackListController, in the same package, can attach the adapter and
     * listeners to these views.
     */
    ImageView iv_back;
    ImageView iv_big_pic_edit;
    ImageView iv_big_pic_share;
    ListView lv_big_pic_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_big_pic_list);
        // The views are looked up before the controller is created, so the fields it reads are
        // already filled.
        initView();
        baseController = new TrackListController(this);

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);
        iv_big_pic_edit = (ImageView) findViewById(R.id.iv_big_pic_edit);
        lv_big_pic_list = (ListView) findViewById(R.id.lv_big_pic_list);
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case BACK:
                finishDataActivity();
                break;
            case EDIT:
                Toast.makeText(this,"EDIT",Toast.LENGTH_SHORT).show();
                break;
            case SHARE:
                Toast.makeText(this,"SHARE",Toast.LENGTH_SHORT).show();
                break;
            case GO_TO_DETAIL:
                // The controller sends the row position boxed as an Integer in msg.obj; unboxing
                // here throws if obj is null.
                int pos = (Integer) msg.obj;
                Intent intent = new Intent();
                intent.putExtra("pos",pos);
                startDataActivity(intent);
                break;
        }
    }
}
