package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.FeedbackManager;

import java.util.List;

/**
 * Submits feedback and marks with a red point feedback messages not seen since the list was last
 * opened.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final int SUBMIT_FAILED = 0x56;
    private static final int SUBMIT_SUCCESS = 0x57;
    private EditText et_feed_back_content;
    private ImageView iv_feedback_red_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feed_back);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        displayFeedbackPoint();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_go_feed_back_list).setOnClickListener(this);
        et_feed_back_content = (EditText) findViewById(R.id.et_feed_back_content);
        iv_feedback_red_point = (ImageView) findViewById(R.id.iv_feedback_red_point);
        findViewById(R.id.tv_submit_feed_back).setOnClickListener(this);
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case SUBMIT_SUCCESS:
                dismissLoadingDialog();
                et_feed_back_content.setText("");
                openTipDialog();
                break;
            case SUBMIT_FAILED:
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * Shared by the loading dialog and the thank-you dialog. SUBMIT_SUCCESS dismisses the first
     * before opening the second.
     */
    private MaterialDialog mDialog;

    private void openTipDialog() {
        mDialog = new MaterialDialog.Builder(this)
                .title("谢谢")
                .iconRes(R.mipmap.ico_feedback_ok)
                .content(getResources().getString(R.string.feedback_submit_ok_dialog))
                .positiveText("OK")
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go_feed_back_list:
                startDataActivity(FeedBackListActivity.class);
                // Stores the current count as seen, so the red point stays hidden until more
                // matching messages arrive.
                CommUtils.savePreference("feedBackCount", count);
                iv_feedback_red_point.setVisibility(View.GONE);
                break;
            case R.id.tv_submit_feed_back:
                submit();
                break;
        }
    }

    /**
     * Number of stored feedback messages addressed to the feedback account. Counted once, in
     * onCreate.
     */
    private int count;

    private void displayFeedbackPoint() {
        int feedBackCount = CommUtils.getPreferenceInt("feedBackCount");
        List<DataInfo> point = FeedbackManager.getAllFeedback();
        if (point != null) {
            for (DataInfo dataInfo : point) {
                if (dataInfo.metaDataMessageInfo.toUser.contains("feedback@notes.example")) {
                    count++;
                }
            }
            // Visible only when the stored seen-count is below the current count. Nothing changes
            // when getAllFeedback returns null.
            iv_feedback_red_point.setVisibility(feedBackCount < count ? View.VISIBLE : View.GONE);
        }
    }

    private void submit() {
        // Every branch below sends a message that dismisses this dialog.
        showLoadingDialog();
        String content = et_feed_back_content.getText().toString().trim();
        if (content.isEmpty()) {
            toast("内容不能为空哦……");
            sendMainHandlerMessage(SUBMIT_FAILED, null);
        } else if (content.length() < 5) {
            sendMainHandlerMessage(SUBMIT_FAILED, null);
            toast("最好写5个字以上吧");
        } else {
            DataInfo info = new DataInfo();
            info.fullContent = content;
            FeedbackManager.addFeedback(info);
            sendMainHandlerMessage(SUBMIT_SUCCESS, null);
        }
    }

    private void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(this)
                .title("请稍后")
                .content("正在处理....")
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
