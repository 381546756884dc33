package com.weldario.app.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.PushManager;

import java.util.HashMap;

public class MyMessagesActivity extends BaseActivity implements View.OnClickListener {

    private static final int GET_NOTICE_COUNT = 0x121;
    private TextView tv_new_count;
    private TextView tv_new_comment_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_my_messages);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_secret_letter).setOnClickListener(this);
        tv_new_count = (TextView) findViewById(R.id.tv_new_count);
        tv_new_comment_count = (TextView) findViewById(R.id.tv_new_comment_count);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_comment) {
            updateNoticeStutes("1");
            startActivity(new Intent(this, BottleCommentsActivity.class));
        } else if (id == R.id.ll_secret_letter) {
            updateNoticeStutes("2");
            startCommentDetailActivity();
        }
    }

    private void updateNoticeStutes(final String type) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                PushManager.updatePushInfoReadStatus(type);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        PushManager.asyncGetAllUnreadCount(new ICallBack() {
            @Override
            public void onSuccess(Object... results) {
                HashMap<String, String> map = (HashMap<String, String>) results[0];
                String typeOne = map.get("1");
                String typeTwo = map.get("2");
                if(TextUtils.isEmpty(typeTwo)){
                    typeTwo = "0";
                }
                if(TextUtils.isEmpty(typeOne)){
                    typeOne = "0";
                }
                Object[] objects = new Object[]{Integer.parseInt(typeTwo), Integer.parseInt(typeOne)};
                sendMainHandlerMessage(GET_NOTICE_COUNT, objects);
            }

            @Override
            public void onFailed(Object... errorInfos) {

            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_NOTICE_COUNT:
                Object[] objects = (Object[]) msg.obj;
                int letterCount = (int) objects[0];
                if (letterCount > 0) {
                    tv_new_count.setVisibility(View.VISIBLE);
                    tv_new_count.setText("" + letterCount);
                } else {
                    tv_new_count.setVisibility(View.GONE);
                }

                int commentCount = (int) objects[1];
                if (commentCount > 0) {
                    tv_new_comment_count.setVisibility(View.VISIBLE);
                    tv_new_comment_count.setText("" + commentCount);
                } else {
                    tv_new_comment_count.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void startCommentDetailActivity(){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("dataUrl", NetManager.pageUrl("bottle_share/letter_list/index.php"));
        intent.putExtra("dataTitle", "收到来信");
        startActivity(intent);
    }

}
